/*
 * Stateless helpers that OCR form code uses to move data between the server and custom controls
 * and to record interface calls. No helper depends on another, so they may be called in any order.
 */
package kd.ai.cvp.utils;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OcrControlUtils {

    /** 转为Base64 */
    public static String getFileBase64ByIO(InputStream in) throws IOException {
        // The whole stream is read into memory before encoding. The stream is not closed here, so
        // the caller keeps ownership of it.
        return Base64.getEncoder().encodeToString(ByteStreams.toByteArray(in));
    }

    /** 向自定义控件发送 {事件: 数据} */
    public static void setTdaOrTieCustomcontrolData(IFormView view, String controlKey, String event, Object data) {
        // The control receives a one-entry map keyed by event. For example, event "init" with a
        // list as data arrives as {init: list}.
        view.<CustomControl>getControl(controlKey).setData(Collections.singletonMap(event, data));
    }

    /** 保存一条接口调用记录 */
    public static void saveApiInfo(String type, int errorCode, Object planId, String planName, long costTime,
                                   RequestContext rc, String billKey, Object taskId) {
        DynamicObject info = BusinessDataServiceHelper.newDynamicObject("cvp_api_info");
        // Keys and values are paired by index, so a new field must go at the same position in both
        // arrays. If values is shorter, the loop throws ArrayIndexOutOfBoundsException; extra
        // values are silently dropped.
        String[] keys = {"type", "errorcode", "planid", "planname", "costtime", "traceid", "userid", "billkey",
            "taskid", "createtime"};
        Object[] values = {type, errorCode, planId, planName, costTime, rc.getTraceId(), rc.getCurrUserId(), billKey,
            taskId, new Date()};
        for (int i = 0; i < keys.length; i++) {
            info.set(keys[i], values[i]);
        }
        SaveServiceHelper.save(new DynamicObject[]{info});
    }

    /** 前端控件异常时提示并返回true */
    public static boolean checkWebStatus(IFormView view, String event, String args) {
        // Any event other than webError returns false so the caller goes on handling it. For
        // webError, args is shown verbatim as the tip.
        if (!"webError".equals(event)) {
            return false;
        }
        view.showTipNotification(args);
        return true;
    }
}
