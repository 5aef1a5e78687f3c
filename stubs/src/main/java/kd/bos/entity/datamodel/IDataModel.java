// Stand-in of the host platform's data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    void setDataChanged(boolean changed);

    DynamicObject getDataEntity();

    IDataEntityType getDataEntityType();

    DynamicObjectCollection getEntryEntity(String name);

    int getEntryCurrentRowIndex(String name);
}
