/*
 * Form plugin that lets a user pick a registered service method, shows only the input fields that
 * method needs, and on the OK button calls that method and writes the JSON result into the result
 * field. Choosing an interface in propertyChanged sets field visibility and clears the old result;
 * click hands off to callCVPmservice, which splits the chosen "Service#method" value and either
 * calls the service once or passes the work to getTempFileAndReqMservice. That helper reads the
 * uploaded attachments from the page cache and makes one call per file, using getBase64StrByUrl
 * for recognition or a copy in attachment storage for classification. All calls add to one result
 * list, which is serialized once at the end.
 */
package kd.ai.cvp.msdemo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Files;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.utils.CvpFileServiceUtils;
import kd.ai.cvp.utils.OcrControlUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

import org.apache.pdfbox.io.IOUtils;

/**
 * Listens for clicks on btnok and is added as an upload listener on the attachment panel; the
 * string constants below are field keys of the form and "Service#method" values that both switch
 * statements compare against.
 */
public class CvpMserviceTestPlugin extends AbstractFormPlugin implements UploadListener {

    /**
     * LOG
     */
    private static final Log logger = LogFactory.getLog(CvpMserviceTestPlugin.class);
    /**
     * The value stored in this field is the "Service#method" text itself, so it has to match one
     * of the VALUE_ constants or the literal template-fields case exactly to be handled.
     */
    private static final String KEY_INTERFACE = "interface_service";//接口--服务类--方法
    private static final String ATTACHMENT = "attachmentfield";//附件
    private static final String BUSINESSOBJECT = "businessobject";//业务场景
    private static final String CLOUDID = "cloudid";//云ID
    private static final String APPID = "appid";//应用ID
    /**
     * Same key as KEY_CLASSIFY; callCVPmservice reads the selected classification through this
     * name.
     */
    private static final String CLASSIFY = "classify";//文档分类

    //分类【单张分类】
    private static final String KEY_CLASSIFY = "classify";
    //模板编码【识别模板+读取模板字段信息】
    private static final String KEY_TEMPLATENUMBER = "templatenumber";
    //附件【单张识别+单张分类】
    private static final String KEY_ATTACHMENTFIELD = "attachmentfield";
    //预置模板【单张识别】
    private static final String KEY_GENERALTABLEPRESET = "generaltablepreset";
    //返回结果
    private static final String KEY_RESULTAP = "resultap";


    //提取变量位置
    private static final String KEY_EXTRACT_VARIABLE_SITE = "exparam";
    //一对多匹配结果
    private static final String KEY_TIE_PLAN = "multieplan";

    //——服务名------------------------------------------------------------------------------------------------------

    //方法获取全部一对多匹配结果
    private static final String VALUE_TIEFIELDS = "OcrService#getAllTieFields";
    //提取变量位置
    private static final String VALUE_EXTRACTVARIABLESSITE = "OcrService#extractVariablesSite";
    //单张图片分类
    private static final String VALUE_CLASSIFY = "OcrClassifierService#singleClassify";
    //单张图片识别
    private static final String VALUE_OCRIMAGE = "OcrService#distinguishOcrImage";
    //检查CVP许可
    private static final String VALUE_CHECKELICENSE = "OcrService#checkCVPLicense";
    //校验当前用户是否存在扩展实体使用权限
    private static final String VALUE_VALID_AIS_USABLE = "AisEntityService#validAisUsable";
    //复选框：使用预置模板识别
    private static final String KEY_CHECKBOX = "checkboxfield";

    //——————————————————————————————————————————————————————————————————————————————————————————————————————————————

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //绑定附件控件和上传附件事件
        AttachmentPanel attachmentEdit = this.getView().getControl(ATTACHMENT);
        // The attachment listener is added only when the panel exists on the form.
        if (attachmentEdit != null) {
            attachmentEdit.addUploadListener(this);
        }
        //获取按钮控件
        Button btnok = this.getView().getControl("btnok");
        btnok.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IFormView view = this.getView();
        // Only the btnok key starts a call; other clicks just go through the base handler.
        if ("btnok".equals(key)) {
            callCVPmservice(view);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        // The starting layout shows only the template number, the same layout used for the
        // template-field lookup.
        view.setVisible(Boolean.TRUE, KEY_TEMPLATENUMBER);
        view.setVisible(Boolean.FALSE, KEY_CLASSIFY, KEY_ATTACHMENTFIELD, KEY_GENERALTABLEPRESET, KEY_CHECKBOX, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String key = property.getName();
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        ChangeData[] changeSet = e.getChangeSet();
        try {
            for (ChangeData changeData : changeSet) {
                Object newValue = changeData.getNewValue();
                String newValueStr = "";
                if (newValue != null) {
                    newValueStr = newValue.toString();
                }
                // The current interface is read on each change and is used only by the checkbox
                // branch below; if no interface is chosen it is null, and the resulting exception
                // is caught by the generic handler, which shows its tip.
                Object value = model.getValue(KEY_INTERFACE);
                if (KEY_INTERFACE.equals(key)) {
                    // Clears the result text whenever a new interface is picked, so output from a
                    // different method is not left on screen.
                    model.setValue(KEY_RESULTAP, "");
                    switch (newValueStr) {
                        case VALUE_OCRIMAGE:
                            //单张图片识别
                            view.setVisible(Boolean.TRUE, KEY_TEMPLATENUMBER, KEY_CHECKBOX, KEY_ATTACHMENTFIELD);
                            view.setVisible(Boolean.FALSE, KEY_CLASSIFY, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        case VALUE_CLASSIFY:
                            //单张分类
                            view.setVisible(Boolean.TRUE, KEY_CLASSIFY, KEY_ATTACHMENTFIELD);
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER, KEY_GENERALTABLEPRESET, KEY_CHECKBOX, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        // This literal is also matched in callCVPmservice; changing one without
                        // the other leaves the choice with visibility handling but no call.
                        case "OcrTemplateFiledsService#getFiledInfoByNumber":
                            //读取模板字段信息
                            view.setVisible(Boolean.TRUE, KEY_TEMPLATENUMBER);
                            view.setVisible(Boolean.FALSE, KEY_CLASSIFY, KEY_GENERALTABLEPRESET, KEY_ATTACHMENTFIELD, KEY_CHECKBOX, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        case VALUE_CHECKELICENSE:
                            //检查CVP许可接口
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER, KEY_CLASSIFY, KEY_GENERALTABLEPRESET, KEY_ATTACHMENTFIELD, KEY_CHECKBOX, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        case VALUE_VALID_AIS_USABLE:
                            //校验当前用户是否存在扩展实体使用权限
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER, KEY_CLASSIFY, KEY_GENERALTABLEPRESET, KEY_CHECKBOX, KEY_ATTACHMENTFIELD, KEY_TIE_PLAN, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        // The tie-fields and extract-variables choices only change visibility
                        // here; callCVPmservice has no case for them, so pressing OK shows its
                        // unknown-handling tip.
                        case VALUE_TIEFIELDS:
                            //一对多匹配结果
                            view.setVisible(Boolean.TRUE, KEY_TIE_PLAN);
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER, KEY_CHECKBOX, KEY_CLASSIFY, KEY_GENERALTABLEPRESET, KEY_ATTACHMENTFIELD, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        case VALUE_EXTRACTVARIABLESSITE:
                            //提取变量位置
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER, KEY_CHECKBOX, KEY_CLASSIFY, KEY_GENERALTABLEPRESET, KEY_ATTACHMENTFIELD, KEY_TIE_PLAN);
                            view.setVisible(Boolean.TRUE, KEY_EXTRACT_VARIABLE_SITE);
                            break;
                        default:
                            break;
                    }
                } else if (KEY_CHECKBOX.equals(key)) {
                    // The preset-template checkbox only means something for single-image
                    // recognition: checked, the preset list replaces the template number;
                    // unchecked, the template number comes back.
                    if (value.toString().equals(VALUE_OCRIMAGE)) {
                        if (newValue.equals(Boolean.TRUE)) {
                            view.setVisible(Boolean.TRUE, KEY_ATTACHMENTFIELD, KEY_GENERALTABLEPRESET);
                            view.setVisible(Boolean.FALSE, KEY_TEMPLATENUMBER);
                        } else {
                            view.setVisible(Boolean.TRUE, KEY_TEMPLATENUMBER);
                            view.setVisible(Boolean.FALSE, KEY_GENERALTABLEPRESET);
                        }
                    } else {
                        view.showTipNotification("仅支持注册服务为：“自定义模板+预置模板微服务测试”时使用。");
                        // Any other interface turns the checkbox back off, and the data-changed
                        // flag is reset so this forced reset does not mark the form as edited.
                        model.setValue(KEY_CHECKBOX, Boolean.FALSE);
                        model.setDataChanged(false);
                    }
                }
            }
        } catch (KDBizException kde) {
            // A business exception shows its own message when it has one, otherwise a generic tip;
            // any other exception always shows the generic tip.
            logger.error("业务异常，微服务测试异常。", kde);
            this.getView().showTipNotification(!StringUtils.isEmpty(kde.getMessage()) ? kde.getMessage() : "微服务测试异常，请联系管理员处理。");
        } catch (Exception ex) {
            logger.error("系统异常。", ex);
            this.getView().showTipNotification("微服务测试异常，请联系系统管理员处理。");
        }
    }


    /**
     * 根据选择的接口，调用对应微服务，并写入返回结果。
     */
    private void callCVPmservice(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject entity = model.getDataEntity();
        String businessobject = entity.getString(BUSINESSOBJECT);
        String cloudid = entity.getString(CLOUDID);
        String appid = entity.getString(APPID);
        String interfaceMethod = entity.getString(KEY_INTERFACE);
        // The interface value must have the form "Service#method". For example,
        // "OcrService#checkCVPLicense" gives interfaceName "OcrService" and methodName
        // "checkCVPLicense". No interface, or a value without '#', fails here inside the try
        // block, so the form shows its failure tip.
        try {
            String[] parts = interfaceMethod.split("#");
            String interfaceName = parts[0];
            String methodName = parts[1];
            // The map carries the call parameters to getTempFileAndReqMservice for the file-based
            // methods; the direct calls below pass their arguments themselves.
            Map<String, Object> map = new HashMap<>();
            map.put("cloudid", cloudid);
            map.put("appid", appid);
            map.put("interfaceName", interfaceName);
            map.put("methodName", methodName);
            map.put("businessobject", businessobject);
            Object resultObj = null;
            // Collects one entry per direct call or per attachment file, so the result field
            // always holds a JSON array.
            List<Object> resultList = new ArrayList<>();
            String templatenumber = "";
            switch (interfaceMethod) {
                case VALUE_CHECKELICENSE:
                    //检查CVP许可接口。
                    resultObj = DispatchServiceHelper.invokeBizService(cloudid, appid, interfaceName, methodName, new Object[]{});
                    resultList.add(resultObj);
                    break;
                case VALUE_OCRIMAGE:
                    //单张识别
                    Object value = model.getValue(KEY_CHECKBOX);
                    // Checked checkbox: the preset list value becomes the template number as text.
                    // Unchecked: the "number" of the selected template record is used, and an
                    // empty template field throws here, which the outer catch turns into the
                    // failure tip.
                    if (value.equals(Boolean.TRUE)) {
                        templatenumber = String.valueOf(model.getValue(KEY_GENERALTABLEPRESET));
                    } else {
                        templatenumber = entity.getDynamicObject(KEY_TEMPLATENUMBER).getString("number");
                    }
                    map.put("templatenumber", templatenumber);
                    // The view passed is this.getView(), the same view click passed in, so the
                    // page cache and tips refer to the current page.
                    getTempFileAndReqMservice(this.getView(), map, resultList, interfaceMethod);
                    break;
                case "OcrTemplateFiledsService#getFiledInfoByNumber":
                    //读取模板字段信息
                    templatenumber = entity.getDynamicObject(KEY_TEMPLATENUMBER).getString("number");
                    resultObj = DispatchServiceHelper.invokeBizService(cloudid, appid, interfaceName, methodName, new Object[]{businessobject, templatenumber});
                    resultList.add(resultObj);
                    break;
                case VALUE_CLASSIFY:
                    //单张分类
                    map.put("classifyId", entity.getDynamicObject(CLASSIFY).getPkValue());
                    getTempFileAndReqMservice(this.getView(), map, resultList, interfaceMethod);
                    break;
                case VALUE_VALID_AIS_USABLE:
                    //校验当前用户是否存在扩展实体使用权限
                    resultObj = DispatchServiceHelper.invokeBOSService("ais", interfaceName, methodName, new Object[]{});
                    resultList.add(resultObj);
                    break;
                default:
                    // Returning here skips writing the result, so the result field keeps whatever
                    // it held before.
                    view.showTipNotification("未知处理，请联系管理员处理。");
                    return;
            }
            // The list is serialized as a single JSON array, one element per call or per file.
            model.setValue(KEY_RESULTAP, SerializationUtils.toJsonString(resultList));
        } catch (Exception e) {
            logger.error("调用mservice失败...", e);
            view.showTipNotification("请求失败，系统异常，请查看日志。");
        }
    }

    /**
     * 提取 url，从附件中获取文件（多个），调用检测微服务，返回单个／多个 结果集。
     */
    private void getTempFileAndReqMservice(IFormView view, Map<String, Object> map, List<Object> resultList, String interfaceMethod) throws IOException {
        // An empty map is only logged; the method carries on, using the empty-string and zero
        // defaults below.
        if (map.isEmpty()) {
            logger.error("必要入参为空，结束。。。");
        }
        Object cloudidObj = map.get("cloudid");
        Object appidObj = map.get("appid");
        Object interfaceNameObj = map.get("interfaceName");
        Object methodNameObj = map.get("methodName");
        Object businessobjectObj = map.get("businessobject");

        Object classifyIdObj = map.get("classifyId");
        Object templatenumberObj = map.get("templatenumber");

        String cloudid = "";
        String appid = "";
        String interfaceName = "";
        String methodName = "";
        String businessobject = "";
        // Stays 0 unless a classification ID was put in the map, which only the classify branch
        // does.
        long classifyId = 0L;
        String templatenumber = "";

        if (cloudidObj != null) {
            cloudid = cloudidObj.toString();
        }
        if (appidObj != null) {
            appid = appidObj.toString();
        }
        if (interfaceNameObj != null) {
            interfaceName = interfaceNameObj.toString();
        }
        if (methodNameObj != null) {
            methodName = methodNameObj.toString();
        }
        if (businessobjectObj != null) {
            businessobject = businessobjectObj.toString();
        }
        if (classifyIdObj != null) {
            // The ID goes through its string form, e.g. a primary key of 123456 becomes "123456"
            // and then 123456L.
            classifyId = Long.parseLong(classifyIdObj.toString());
        }
        if (templatenumberObj != null) {
            templatenumber = templatenumberObj.toString();
        }

        //附件取临时文件
        String storageType = "tmp";
        IPageCache cache = view.getService(IPageCache.class);
        // The page cache holds the upload info as JSON under "TampAttCache" plus the page ID,
        // keyed by the attachment field, with one object per file carrying url, name and size. If
        // nothing is cached for this page, the parse or lookup fails and the caller's catch shows
        // its tip.
        String tmpAttInfo = cache.get("TampAttCache" + this.getView().getPageId());
        JSONObject attMap = (JSONObject) JSON.parse(tmpAttInfo);
        JSONArray atts = (JSONArray) attMap.get(KEY_ATTACHMENTFIELD);
        for (Object att : atts) {
            String filePath = String.valueOf(((JSONObject) att).get("url"));
            String fileName = String.valueOf(((JSONObject) att).get("name"));
            // The Guava helper returns the text after the last dot without the dot, e.g.
            // "scan.PNG" gives "PNG"; the case is kept as it is.
            String fileType = Files.getFileExtension(fileName);
            long fileSize = Long.parseLong(String.valueOf(((JSONObject) att).get("size")));
            Object resultObj = null;
            // Each file gets its own service call, so two uploaded files add two results to the
            // list.
            switch (interfaceMethod) {
                case VALUE_OCRIMAGE:
                    //单张图片识别
                    resultObj = DispatchServiceHelper.invokeBizService(cloudid, appid, interfaceName, methodName, new Object[]{businessobject, templatenumber, getBase64StrByUrl(filePath, fileName)});
                    resultList.add(resultObj);
                    break;
                case VALUE_CLASSIFY:
                    //单张分类识别：临时文件转存为附件后调用
                    StorageTypeEnum temp = StorageTypeEnum.getStorageTypeEnum(storageType);
                    String targetStorageType = "att";
                    byte[] fileBytes;
                    // try-with-resources closes the temporary-file stream before the bytes are
                    // written to attachment storage.
                    try (InputStream fileIn = CvpFileServiceUtils.getFileIn(temp, filePath)) {
                        fileBytes = IOUtils.toByteArray(fileIn);
                    }
                    String file = CvpFileServiceUtils.saveFile(StorageTypeEnum.ATTACHMENT, "ces1.jpg", fileBytes);
                    try {
                        resultObj = DispatchServiceHelper.invokeBizService(cloudid, appid, interfaceName, methodName, new Object[]{businessobject, classifyId, fileName, fileType, fileSize, file, targetStorageType});
                        resultList.add(resultObj);
                    } finally {
                        // The saved copy is deleted only after the call ends, because the service
                        // reads it during the call.
                        FileServiceFactory.getAttachmentFileService().delete(file);
                    }
                    break;
                default:
                    // Reached once per file, so the tip is shown again for each attachment.
                    view.showTipNotification("未知错误，请联系管理员处理。");
                    break;
            }
        }
    }

    /*
     * 根据文件名判断文件类型，读取临时文件并转为带前缀的Base64字符串
     */
    private String getBase64StrByUrl(String tempUrl, String fileName) {
        // The suffix is taken after the last dot, e.g. "scan.v2.PDF" gives "PDF"; a null name or a
        // name with no dot gives an empty suffix.
        String suffixStr = (fileName != null && fileName.contains(".")) ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        // Empty or blank suffixes are rejected before any file is read.
        if (StringUtils.isEmpty(suffixStr) || StringUtils.isEmpty(suffixStr.trim())) {
            throw new KDBizException("文件格式识别失败，请稍后再试。");
        }
        String fileBase64Str;
        String baseStr = "";
        // Temporary uploads are read through the common temp-file cache using the url taken from
        // the page cache.
        TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = downLoad.getInputStream(tempUrl)) {
            // The whole file is Base64-encoded before the type check, so even an unsupported type
            // is read completely first.
            fileBase64Str = OcrControlUtils.getFileBase64ByIO(inputStream);
            // 转换为小写以匹配case
            switch (suffixStr.toLowerCase(Locale.ENGLISH)) {
                case "jpg":
                    // intentional fall-through
                case "jpeg":
                    baseStr = "data:image/jpeg;base64,";
                    break;
                case "png":
                    baseStr = "data:image/png;base64,";
                    break;
                case "pdf":
                    baseStr = "data:application/pdf;base64,";
                    break;
                default:
                    // This exception is thrown inside the try, so the catch below replaces its
                    // message with the general upload-failure message.
                    throw new KDBizException("未知文件格式，请稍后再试。");
            }
            // The result is a full data URI, e.g. "data:image/png;base64," followed by the encoded
            // bytes.
            return baseStr.concat(fileBase64Str);
        } catch (Exception e) {
            // Every failure, including a missing temp file or an unsupported type, is logged and
            // rethrown as one business exception, which ends the per-file loop and reaches the
            // catch in callCVPmservice.
            logger.error("上传过程处理失败", e);
            throw new KDBizException("上传处理失败，请联系管理员处理。");
        }
    }


}
