// Stand-in of the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    IDataModel getModel();

    String getPageId();

    <T> T getService(Class<T> type);

    IPageCache getPageCache();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrMessage(String message, String title);

    FormShowParameter getFormShowParameter();

    IFormView getViewNoPlugin(String pageId);
}
