/*
 * Drives the document-difference comparison screen. tdaCustomOpreat routes each event from the
 * customtda web control to file validation, task creation, polling, history listing, deletion or
 * cancellation, and every handler answers through OcrControlUtils on that control. A saved task
 * first has its license checked against the summed page count of both files. Both files are then
 * posted to the remote algorithm service, a cvp_tda_task_history row is stored in status running
 * and the flush executor is started; test tasks only keep the task id in the page cache.
 * Completion handlers write results back with SQL that only changes rows still marked running.
 */
package kd.ai.cvp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.ai.cvp.common.Enum.FileValidTypeEnum;
import kd.ai.cvp.common.Enum.LicenseCountServiceNameEnum;
import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.VisualTypeEnum;
import kd.ai.cvp.common.TdaCommon;
import kd.ai.cvp.entity.AlgoResultData;
import kd.ai.cvp.entity.param.OcrParam;
import kd.ai.cvp.entity.tda.CompareData;
import kd.ai.cvp.entity.tda.CompareResult;
import kd.ai.cvp.entity.tda.InitCustomVO;
import kd.ai.cvp.entity.tda.StartComparison;
import kd.ai.cvp.entity.tda.StartComparisonFile;
import kd.ai.cvp.entity.tda.TdaBatchTaskInfoResult;
import kd.ai.cvp.entity.tda.TdaCancelTaskResultVO;
import kd.ai.cvp.entity.tda.TdaCancelTaskVO;
import kd.ai.cvp.entity.tda.TdaOneHistory;
import kd.ai.cvp.entity.tda.TdaOneTaskInfo;
import kd.ai.cvp.entity.tda.TdaTaskDelVO;
import kd.ai.cvp.entity.tda.algoCompare.AlgoCompareData;
import kd.ai.cvp.entity.tda.algoCompare.ConversionAlgoInfo;
import kd.ai.cvp.entity.tda.algoCompare.DiffDetails;
import kd.ai.cvp.entity.tda.algoCompare.DiffSummary;
import kd.ai.cvp.task.TdaFlushDataExcutors;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.threads.ThreadPool;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;
import kd.bos.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * ------------功能描述--------------
 * 文档比对 - 工具类
 */
public class TdaUtils {

    private static Log LOGGER = LogFactory.getLog(TdaUtils.class);

    /**
     * 临时图片缓存时长
     */
    private static final int timeout = 3600 * 24;

    /**
     * Sent as the startComparison payload when the license pre-check returns false or throws. This
     * lets the front end tell a license rejection apart from a real task id, which is sent under
     * the same key on success.
     */
    private static final String VALID_LICENSE_ERROR = "validLicenseError";

    /**
     * Only static helpers live here, so the constructor throws. Even a reflective instantiation
     * fails.
     */
    private TdaUtils() {
        throw new KDBizException("init error");
    }

    /**
     * Checks a plan form before it is saved, in this order: number present, number not used by
     * another plan, name present, business object chosen, business object not bound to another
     * plan, preset flag unchecked. Each failing check shows a localized tip, cancels the operation
     * through args.setCancel(true) and returns. Only the first broken rule is reported per
     * attempt.
     */
    public static void volidModleData(IFormView view, IDataModel model,
                                      BeforeDoOperationEventArgs args) {
        DynamicObject entity = model.getDataEntity();

        String number = entity.getString("number");
        if (StringUtils.isEmpty(number)) {
            view.showTipNotification(ResManager.loadKDString("方案编码不能为空,请先填写方案编码",
                "TdaPlanPlugin_0", "ai-cvp-plugin"));
            args.setCancel(true);
            return;
        }
        // Re-saving a plan finds its own row by number, so only a different id counts as a clash.
        // Editing plan 100 that keeps its number finds id 100 and passes. A new plan with pk 200
        // that reuses the number of plan 100 is rejected.
        Long pkValue = (Long) entity.getPkValue();
        QFilter filter = new QFilter("number", "=", number);
        QFilter[] filters = {filter};
        DynamicObject dbEntity = QueryServiceHelper.queryOne("cvp_tda_plan", "id", filters);
        if (dbEntity != null && pkValue.compareTo(dbEntity.getLong("id")) != 0) {
            view.showTipNotification(ResManager.loadKDString("方案编码已经存在,请重新输入",
                "TdaPlanPlugin_1", "ai-cvp-plugin"));
            args.setCancel(true);
            return;
        }

        String name = entity.getString("name");
        if (StringUtils.isEmpty(name)) {
            view.showTipNotification(ResManager.loadKDString("方案名称不能为空,请先填写方案名称",
                "TdaPlanPlugin_2", "ai-cvp-plugin"));
            args.setCancel(true);
            return;
        }

        DynamicObject busibessObject = entity.getDynamicObject("businessobject");

        if (busibessObject == null) {
            view.showTipNotification(ResManager.loadKDString("使用的业务对象不能为空,请先选择使用的业务对象",
                "TdaPlanPlugin_3", "ai-cvp-plugin"));
            args.setCancel(true);
            return;
        }

        // The business object's primary key is a string form key. A plan is looked up by that key
        // so each business object has at most one plan.
        String businessName = (String) busibessObject.getPkValue();
        QFilter tdaFilter = new QFilter("businessobject", "=", businessName);
        QFilter[] tdaFilters = {tdaFilter};
        DynamicObject data = QueryServiceHelper.queryOne("cvp_tda_plan", "id", tdaFilters);
        if (data != null) {
            long oldPk = (Long) data.get("id");
            // oldPk is a primitive long, so pkValue is unboxed and the two ids are compared by
            // value, not by reference.
            if (oldPk != pkValue) {
                view.showTipNotification(ResManager.loadKDString("该业务对象已配置方案,请重新选择",
                    "TdaPlanPlugin_4", "ai-cvp-plugin"));
                args.setCancel(true);
                return;
            }
        }

        // Plans entered through the UI may not be flagged as preset data. This is the last check,
        // so no return follows the cancel.
        boolean isSys = entity.getBoolean("issys");

        if (isSys) {
            view.showTipNotification(ResManager.loadKDString("界面新增数据不能为预置数据，请取消勾选‘预置’字段！",
                "TdaPlanPlugin_5", "ai-cvp-plugin"));
            args.setCancel(true);
        }

    }

    /**
     * 初始化自定义控件
     *
     * @param view
     */
    public static void initCustom(IFormView view) throws IOException {
        String domainContextUrl = UrlService.getDomainContextUrl();
        // The attachment upload endpoint under the current domain context is handed to the control
        // in every init shape, so the front end can upload files directly.
        String attUrl = String.format("%s/attachment/upload.do", domainContextUrl);
        FormShowParameter showParameter = view.getFormShowParameter();
        // The operate type picks one of three init shapes. tda_test_task gives an upload-only
        // screen. tda_show_task replays a saved task loaded by its history id. Any other value
        // opens a bill-bound screen, where billid goes through String.valueOf, so a missing billid
        // becomes the text "null".
        String opreate = (String) showParameter.getCustomParam("tda_operate_type");
        InitCustomVO initDataVO;
        if ("tda_test_task".equals(opreate)) {
            initDataVO = new InitCustomVO(opreate, attUrl);
        } else if ("tda_show_task".equals(opreate)) {
            String billId = (String) showParameter.getCustomParam("billid");
            // The id custom parameter must hold a long; getHistoryShowParameter(long) puts it
            // there as one.
            long fid = (long) showParameter.getCustomParam("id");
            TdaOneTaskInfo oneTaskInfo = getTdaOneTaskInfo(fid);
            // A history row removed since the screen was opened gives null. The user gets a tip,
            // the control receives tdaBreakOff true to stop, and init data is never sent.
            if (oneTaskInfo == null) {
                String message = ResManager.loadKDString("该任务不存在，请确定该比对任务是否已被清理",
                    "TdaInfoPlugin_1", "ai-cvp-plugin");
                LOGGER.info(String.format("视觉识别服务-差异分析，%s", message));
                view.showTipNotification(message);
                OcrControlUtils.setTdaOrTieCustomcontrolData(view,
                    "customtda", "tdaBreakOff", Boolean.TRUE);
                return;
            }
            initDataVO = new InitCustomVO(opreate, attUrl, billId,
                oneTaskInfo.getFileData(), oneTaskInfo.getTdaData());
        } else {
            Object billId = showParameter.getCustomParam("billid");
            initDataVO = new InitCustomVO(opreate, attUrl, String.valueOf(billId));
        }
        OcrControlUtils.setTdaOrTieCustomcontrolData(view,
            "customtda", "init", initDataVO);
    }

    /**
     * 文本文件变为json串
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    public static String netTxtFile2Json(String filePath) throws IOException {
        // Reads the whole attachment file at filePath one character at a time and returns the
        // text; the stream is closed by try-with-resources. getCompareData uses it to load the
        // stored JSON image lists of a finished task.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(filePath)) {
            Reader reader = new InputStreamReader(in);
            StringBuilder s = new StringBuilder();
            int ch;
            while ((ch = reader.read()) != -1) {
                s.append((char) ch);
            }
            return s.toString();
        }
    }

    /**
     * Opens the common modal in test mode with the plan id. initCustom then takes its upload-only
     * branch, and createTask later starts the task without saving history.
     */
    public static FormShowParameter getTestShowParameter(long tdaPlanId) {
        FormShowParameter showParameter = getFormShowParameter();
        showParameter.setCustomParam("tda_plan_id", tdaPlanId);
        showParameter.setCustomParam("tda_operate_type", "tda_test_task");
        return showParameter;
    }

    /**
     * 明细单据查看历史信息
     *
     * @param view
     * @param id
     * @return
     */
    public static FormShowParameter getHistoryShowParameter(IFormView view, long id) {
        // Carries the bill context of the current form (name, number, bill id, business object)
        // into a new modal, keyed to the entry id. Its operate type taskhistoryview is handled by
        // initCustom's default, bill-bound branch.
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        FormShowParameter showParameter = getFormShowParameter();
        showParameter.setCustomParam("entryid", id);
        showParameter.setCustomParam("tda_bill_name", params.get("tda_bill_name"));
        showParameter.setCustomParam("tda_bill_number", params.get("tda_bill_number"));
        showParameter.setCustomParam("billid", params.get("billid"));
        showParameter.setCustomParam("businessobject", params.get("businessobject"));
        showParameter.setCustomParam("tda_operate_type", "taskhistoryview");
        return showParameter;
    }

    /**
     * tda插件查看历史任务详细数据
     *
     * @param id
     * @return
     */
    public static FormShowParameter getHistoryShowParameter(long id) {
        // Loads the history row first and throws if it was removed. The bill id is passed as a
        // string because initCustom casts billid to String in its tda_show_task branch, while id
        // stays a long for the (long) cast there.
        QFilter qFilter = new QFilter("id", "=", id);
        DynamicObject historyObj = QueryServiceHelper.queryOne("cvp_tda_task_history",
            "id,billname,billno,billid", new QFilter[]{qFilter});
        if (historyObj == null) {
            throw new KDBizException("查询不到记录，请刷新后重试！");
        }
        FormShowParameter showParameter = getFormShowParameter();
        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("tda_operate_type", "tda_show_task");
        showParameter.setCustomParam("billid", String.valueOf(historyObj.getLong("billid")));
        showParameter.setCustomParam("tda_bill_number", historyObj.getString("billno"));
        showParameter.setCustomParam("tda_bill_name", historyObj.getString("billname"));
        return showParameter;
    }

    /**
     * Every show-parameter builder starts here: form cvp_tda_info shown modal at 90% width and 90%
     * height.
     */
    public static FormShowParameter getFormShowParameter() {
        FormShowParameter showParameter = new FormShowParameter();
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("90%");
        styleCss.setHeight("90%");
        showParameter.setFormId("cvp_tda_info");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        return showParameter;
    }

    /**
     * tda产品开始分析
     *
     * @param args
     * @param businessConfig
     * @throws Exception
     */
    public static void tdaStartTask(IFormView view, String args, String businessConfig, boolean isSave) throws Exception {
        // Starts a comparison. It refreshes both temp file ids, pre-checks the license for saved
        // tasks, posts both files to /vrsp/doc/createTask and pushes the task id to the control. A
        // saved task then gets a history row and cache entry; a test task only stores its id in
        // the page cache. Any exception after the license step propagates to tdaCustomOpreat's
        // catch.
        StartComparison startComparison = JSON.parseObject(args, StartComparison.class);

        StartComparisonFile baseFile = startComparison.getBaseFile();
        StartComparisonFile compareFile = startComparison.getCompareFile();
        //保存到临时文件，更新tempFileId
        String baseFileUrl = baseFile.getUrl();
        String baseTempFileId = baseFile.getTempFileId();

        String compareFileUrl = compareFile.getUrl();
        String compareTempFileId = compareFile.getTempFileId();

        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();

        // Each tempFileId is replaced with the one LocalTempFileCache.updateTempFileId returns for
        // the stored id and url. This must happen before the license check and the upload, because
        // both open the files from TMP storage by these ids.
        baseFile.setTempFileId(
            LocalTempFileCache.updateTempFileId(baseTempFileId, baseFileUrl, FileValidTypeEnum.BASE, attachmentFileService));
        compareFile.setTempFileId(
            LocalTempFileCache.updateTempFileId(compareTempFileId, compareFileUrl, FileValidTypeEnum.COMPARISON, attachmentFileService));

        // countKey ties the license reservation in preCheckLicense to the task. After saving,
        // setTracIdAndTaskId caches it against the returned task id.
        String countKey = UUID.randomUUID().toString();

        // Only saved tasks are license-checked. A false result or a KDBizException both send
        // VALID_LICENSE_ERROR and return before any file is uploaded. Other exception types are
        // not caught here.
        if (isSave) {
            try {
                boolean status = preCheckLicense(countKey, baseFile, compareFile);
                LOGGER.info("许可校验结果：" + status + " （注：true为许可校验通过且流量校验通过，false为许可校验异常）。");
                //许可预校验
                if (!status) {
                    OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda", "startComparison", VALID_LICENSE_ERROR);
                    return;
                }
            } catch (KDBizException e) {
                LOGGER.error("许可校验异常", e);
                view.showTipNotification(e.getMessage());
                OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda", "startComparison", VALID_LICENSE_ERROR);
                return;
            }

        }
        CustomControl customcontrol = view.getControl("customtda");
        // toWeb carries a single key, startComparison, whose value is the new task id as text.
        Map<String, Object> toWeb = new HashMap<>(2);

        // Both temp streams are opened in one try-with-resources, so each is closed after the
        // request, including when it throws.
        try (InputStream baseIn = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, baseFile.getTempFileId());
             InputStream compareIn = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, compareFile.getTempFileId());) {

            if (baseIn == null || compareIn == null) {
                throw new KDBizException("系统异常，获取文件异常，请联系管理员处理。");
            }

            // A UTF-8 charset in browser-compatible mode governs how part headers, such as the
            // file names given to addBinaryBody, are encoded in the request.
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setCharset(StandardCharsets.UTF_8);
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addBinaryBody("originalFile", baseIn, ContentType.MULTIPART_FORM_DATA,
                baseFile.getFileName());
            multipartEntityBuilder.addBinaryBody("compareFile", compareIn, ContentType.MULTIPART_FORM_DATA,
                compareFile.getFileName());
            // The service receives the two files as originalFile and compareFile, plus the
            // caller's businessConfig, sourceType cvp and resultTime true.
            multipartEntityBuilder.addTextBody("businessConfig", businessConfig);
            multipartEntityBuilder.addTextBody("sourceType", "cvp");
            multipartEntityBuilder.addTextBody("resultTime", "true");
            HttpEntity httpEntity = multipartEntityBuilder.build();

            LOGGER.info("TDA 创建分析任务");
            // Only the HTTP call is timed; the elapsed milliseconds go to saveApiInfo below.
            long startTime = System.currentTimeMillis();
            String resultStr = OcrHttpClientUtils.kdCloudHttpClientPost("/vrsp/doc/createTask", httpEntity);
            long endTime = System.currentTimeMillis();
            LOGGER.info(String.format("TDA 创建分析任务完成,请求返回结果：%s", resultStr));

            AlgoResultData resultData = JSON.parseObject(resultStr, AlgoResultData.class);
            Object data = resultData.getData();
            Object taskId = null;
            Object createTime = null;
            // A response without data means no task was created, and the exception reaches the
            // control's error handling.
            if (null == data) {
                throw new KDBizException("创建文档差异分析任务失败，请联系管理员处理。");
            }

            // data is turned back into text and reparsed so taskId and createTime can be read as
            // JSON fields. A missing taskId is sent to the web as the text "null".
            JSONObject createTaskObj = JSON.parseObject(String.valueOf(data));
            taskId = createTaskObj.get("taskId");
            createTime = createTaskObj.get("createTime");
            toWeb.put("startComparison", String.valueOf(taskId));
            if (isSave) {
                // Bill context comes from the custom parameters first. tdaPlan is non-null here
                // because createTask checks the same cache lookup before calling with isSave true.
                FormShowParameter showParameter = view.getFormShowParameter();
                String parentPageId = (String) showParameter.getCustomParam("pageId");
                Object billId = showParameter.getCustomParam("billid");
                String billKey = (String) showParameter.getCustomParam("businessobject");
                String billNumber = (String) showParameter.getCustomParam("tda_bill_number");
                String billName = (String) showParameter.getCustomParam("tda_bill_name");
                QFilter filter = new QFilter("businessobject", "=", billKey);
                DynamicObject tdaPlan = BusinessDataServiceHelper.loadSingleFromCache("cvp_tda_plan", new QFilter[]{filter});

                // If the opening page is still present, its entity is reloaded from the database.
                // The reloaded id, entity name, number and name replace the parameters, so the
                // history row points at the persisted parent bill.
                if (!StringUtils.isEmpty(parentPageId) && view.getViewNoPlugin(parentPageId) != null) {
                    IDataModel parentModel = view.getViewNoPlugin(parentPageId).getModel();
                    DynamicObject parentObj = BusinessDataServiceHelper
                        .loadSingle(parentModel.getDataEntity().getPkValue(), parentModel.getDataEntityType());
                    billId = parentObj.getPkValue();
                    billKey = parentObj.getDataEntityType().getName();
                    billNumber = CommonUtil.getBillNumber(parentObj);
                    billName = CommonUtil.getBillName(parentObj);
                }

                // Records the API call with plan id and name, elapsed milliseconds, entity key and
                // task id.
                OcrControlUtils.saveApiInfo("D", resultData.getErrorCode(), tdaPlan.getPkValue(),
                    tdaPlan.getString("name"), endTime - startTime, RequestContext.get(), billKey, taskId);
                String planName = tdaPlan.getString("name");
                DynamicObject busObj = tdaPlan.getDynamicObject("businessobject");
                DynamicObject historyTask = BusinessDataServiceHelper.newDynamicObject("cvp_tda_task_history");
                historyTask.set("billid", billId);
                historyTask.set("billno", billNumber);
                historyTask.set("billname", billName);
                historyTask.set("billcreaterid", RequestContext.get().getCurrUserId());
                historyTask.set("billvalid", "1");
                // createTime from the service is treated as epoch milliseconds; without it the
                // current time is stored.
                historyTask.set("billcreatedate", createTime != null ? new Date((long) createTime) : new Date());

                historyTask.set("billoriginaldoc", baseFile.getFileName());
                historyTask.set("billcomparedoc", compareFile.getFileName());

                historyTask.set("billoriginaldocpath", baseFileUrl);
                historyTask.set("billcomparedocpath", compareFileUrl);

                // running is the status that updateSuc and updateFailed require before writing
                // results, and that cancelTdaTask and delTdaHistory check.
                historyTask.set("billstatus", "running");
                historyTask.set("taskid", taskId);
                historyTask.set("planname", planName);
                historyTask.set("businessobj", busObj);

                // The history row is saved first, then the task id is mapped to countKey, then the
                // flush executor is started with the current request context.
                SaveServiceHelper.save(new DynamicObject[]{historyTask});
                setTracIdAndTaskId(String.valueOf(taskId), countKey);
                TdaFlushDataExcutors.excuteTask(RequestContext.get());
            } else {
                // Test tasks write nothing to the database; the task id is kept in the page cache
                // under tdaTestTaskId_ plus the page id, with an empty string when no id came
                // back.
                IPageCache pageCache = view.getPageCache();
                String pageId = pageCache.getPageId();
                pageCache.put("tdaTestTaskId_".concat(pageId), taskId != null ? taskId.toString() : "");
            }
            // The task id reaches the control only after all steps above succeed.
            customcontrol.setData(toWeb);
        }
    }

    /**
     * Estimates the page cost of a comparison and checks the flow license for it. The page counts
     * of both files are computed concurrently on the ThreadUtils pool with the current request
     * context, summed and passed to LicenseUtils.checkLicense. For example, a 3-page base and a
     * 5-page comparison file ask for 8 pages. Any failure while opening or counting is logged and
     * rethrown as a localized KDBizException.
     */
    private static boolean preCheckLicense(String countKey, StartComparisonFile originalFile,
                                           StartComparisonFile compareFile) throws Exception {
        //预估当前调用页数
        int total = 1;
        try (
            InputStream orin = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, originalFile.getTempFileId());
            InputStream cmin = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, compareFile.getTempFileId());
        ) {

            if (orin == null || cmin == null) {
                throw new KDBizException("系统异常，获取文件异常。");
            }
            String baseFileName = originalFile.getFileName();
            String compareFileName = compareFile.getFileName();

            ThreadPool threadPool = ThreadUtils.get();
            Callable<Integer> baseTask = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return CommonUtil.getFilePageNum(orin, baseFileName);
                }
            };

            Future<Integer> baseFuture = threadPool.submit(baseTask, RequestContext.get());
            // The wrappers are created already complete, so join returns at once. The waits that
            // block are baseFuture.get() and compareFuture.get(), which rethrow a counting failure
            // as ExecutionException. They run inside the try, so both streams stay open until
            // counting ends.
            CompletableFuture<Future<Integer>> baseCompFuture = CompletableFuture.completedFuture(baseFuture);

            Callable<Integer> compareTask = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return CommonUtil.getFilePageNum(cmin, compareFileName);
                }
            };

            Future<Integer> compareFuture = threadPool.submit(compareTask, RequestContext.get());
            CompletableFuture<Future<Integer>> compareCompFuture = CompletableFuture.completedFuture(compareFuture);

            CompletableFuture<Void> lastFuture = CompletableFuture.allOf(baseCompFuture, compareCompFuture);
            lastFuture.join();
            Integer basePageNum = baseFuture.get();
            Integer comparePageNum = compareFuture.get();
            LOGGER.info("baseNum:{},compareNum:{}", basePageNum, comparePageNum);
            // A null page count fails on unboxing and is turned into the same KDBizException as
            // other counting errors.
            total = basePageNum + comparePageNum;
        } catch (Exception e) {
            LOGGER.error(String.format("视觉识别服务许可，文件解析获取页数异常，操作请求信息: %s", e.getMessage()));
            throw new KDBizException(ResManager.loadKDString("视觉识别服务-许可服务，解析文件获取页数异常",
                "TdaEntityOperate_5", "ai-cvp-common"));
        }
        //预校验流量许可
        return LicenseUtils.checkLicense(total, LicenseCountServiceNameEnum.TDA_SERVICE_FOR_PDF.getName(), countKey);
    }

    /**
     * tda校验
     *
     * @param baseFile
     * @param compareFile
     * @throws Exception
     */
    private static void validFileParam(StartComparisonFile baseFile, StartComparisonFile compareFile) throws Exception {
        if (baseFile == null || compareFile == null) {
            throw new KDBizException("原文档或比对文档为空，请上传后再试！");
        }
        String baseUrl = baseFile.getUrl();
        String baseFileName = baseFile.getFileName();
        String baseTempFileId = baseFile.getTempFileId();

        String compareUrl = compareFile.getUrl();
        String compareFileName = compareFile.getFileName();
        String compareTempFileId = compareFile.getTempFileId();

        if (StringUtils.isEmpty(baseUrl) || StringUtils.isEmpty(compareUrl)
            || StringUtils.isEmpty(baseFileName) || StringUtils.isEmpty(compareFileName)) {
            throw new KDBizException("校验失败，必要参数为空，请联系管理员处理。");
        } else {
            ThreadPool threadPool = ThreadUtils.get();
            Callable<Void> baseValidTask = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CommonUtil.fileValid(baseTempFileId, baseFileName, FileValidTypeEnum.BASE,
                        VisualTypeEnum.DIFF_COMPARISON.getFileTypes(), VisualTypeEnum.DIFF_COMPARISON.getMaxSize(),
                        VisualTypeEnum.DIFF_COMPARISON.getMaxPages());
                    return null;
                }
            };
            Future<Void> baseValidFuture = threadPool.submit(baseValidTask, RequestContext.get());
            CompletableFuture<Future<Void>> baseCompFuture = CompletableFuture.completedFuture(baseValidFuture);

            Callable<Void> compareValidTask = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    CommonUtil.fileValid(compareTempFileId, compareFileName, FileValidTypeEnum.COMPARISON,
                        VisualTypeEnum.DIFF_COMPARISON.getFileTypes(), VisualTypeEnum.DIFF_COMPARISON.getMaxSize(),
                        VisualTypeEnum.DIFF_COMPARISON.getMaxPages());
                    return null;
                }
            };

            Future<Void> compareValidFuture = threadPool.submit(compareValidTask, RequestContext.get());
            CompletableFuture<Future<Void>> compareCompFuture = CompletableFuture.completedFuture(compareValidFuture);

            CompletableFuture<Void> totalValidFuture = CompletableFuture.allOf(baseCompFuture, compareCompFuture);
            // 等待两个文件校验结束，校验异常由 get 抛出
            baseValidFuture.get();
            compareValidFuture.get();
            // The md5 check is chained after both validations. join rethrows its failure as a
            // CompletionException whose cause is the original exception.
            CompletableFuture<Void> lastMd5Future = totalValidFuture
                .thenRun(() -> CommonUtil.md5SumValid(baseTempFileId, compareTempFileId));

            lastMd5Future.whenComplete((result, e) -> {
                if (e != null) {
                    throw new KDBizException(e.getMessage());
                }
            });

            lastMd5Future.join();

        }
    }

    /**
     * 缓存taskId与traceId的对应关系
     *
     * @param taskId
     * @param traceId
     */
    private static void setTracIdAndTaskId(String taskId, String traceId) {
        boolean cvprn_License = LicenseServiceHelper.checkPerformGroup("PROCVPRN").getHasLicense();
        String productVersion = LicenseServiceHelper.getProductVersion();
        // 无许可不刷新缓存
        if ("1.0".equalsIgnoreCase(productVersion) || !cvprn_License) {
            return;
        }
        IAppCache appCache = AppCache.get("ai-cvp");
        appCache.put(taskId, traceId);

    }

    /**
     * 刷新预置数据
     *
     * @param taskId
     */
    public static void refreshCache(String taskId) {
        boolean hasRDLicense = LicenseUtils.checkHasRDLicense();
        if (hasRDLicense) {
            return;
        }

        boolean cvprn_License = LicenseServiceHelper.checkPerformGroup("PROCVPRN").getHasLicense();
        String productVersion = LicenseServiceHelper.getProductVersion();
        // 无许可不刷新缓存
        if ("1.0".equalsIgnoreCase(productVersion) || !cvprn_License) {
            return;
        }
        RequestContext rc = RequestContext.get();
        String tenantCode = rc.getTenantCode();
        String tenantName = rc.getTenantInfo().getName();
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        String productID = productInfo.get("productID");
        LOGGER.info("刷新缓存时间。。。");
        LicenseUtils.refreshPresetNumInCache(tenantCode, tenantName, productID, taskId);
    }

    /**
     * Finishes a task the batch query no longer reports as running. success stores the images and
     * the encrypted result with a localized progress text; error stores the failure with progress
     * cleared; cancel keeps the service's progress. Any other status writes nothing. The call
     * count is then confirmed asynchronously, counted only on success. A KDBizException from the
     * updates is logged and confirmed as a failed call; other exception types propagate.
     */
    public static void execNotRunningTask(TdaBatchTaskInfoResult.BatchTaskInfoVO taskInfoVO) {
        String taskId = taskInfoVO.getTaskId();
        try {
            // Result writes use direct SQL on the aidb route rather than entity saves.
            DBRoute dbRoute = DBRoute.of("aidb");
            boolean isSuc = false;
            if ("success".equals(taskInfoVO.getStatus())) {
                isSuc = true;
                taskInfoVO.setProgress(ResManager
                        .loadKDString("比对完成", "TdaUtils_001", "ai-cvp-common"));
                updateSuc(taskInfoVO, dbRoute);
            } else if ("error".equals(taskInfoVO.getStatus())) {
                updateFailed(taskInfoVO, dbRoute, true);
            } else if ("cancel".equals(taskInfoVO.getStatus())) {
                updateFailed(taskInfoVO, dbRoute, false);
            }
            LicenseUtils.ensureCallNumToAlgoAsync(isSuc, taskId, SourceTypeEnum.FILEDIFFERENCE);
        } catch (KDBizException e) {
            LOGGER.error("执行任务的完毕处理时失败，请查看此处。", e);
            LicenseUtils.ensureCallNumToAlgoAsync(false, taskId, SourceTypeEnum.FILEDIFFERENCE);
        }
    }

    /**
     * 批量更新任务进度信息
     *
     * @param runningTasks
     */
    public static void batchUpdateTdaTasks(List<TdaBatchTaskInfoResult.BatchTaskInfoVO> runningTasks) {
        if (runningTasks == null || runningTasks.isEmpty()) {
            return;
        }
        List<String> taskList = runningTasks.stream().map(TdaBatchTaskInfoResult.BatchTaskInfoVO::getTaskId)
            .collect(Collectors.toList());
        QFilter taskIdFilter = new QFilter("taskid", "in", taskList);
        DynamicObject[] taskObjArr = BusinessDataServiceHelper
            .load("cvp_tda_task_history", "id,taskid,billstatus,progressinfo",
                new QFilter[]{taskIdFilter});
        if (taskObjArr == null || taskObjArr.length <= 0) {
            return;
        }
        // Every loaded row comes from cvp_tda_task_history, so the first row's entity type serves
        // for the batch save.
        IDataEntityType dataEntityType = taskObjArr[0].getDataEntityType();
        runningTasks.forEach(rTask -> {
            String taskId = rTask.getTaskId();
            String progress = rTask.getProgress();
            Arrays.stream(taskObjArr).forEach(toa -> {
                if (toa.getString("taskid").equals(taskId)) {
                    toa.set("progressinfo", progress);
                }
            });
        });
        SaveServiceHelper.save(dataEntityType, taskObjArr);
        LOGGER.info("更新任务进度信息结束，更新列表：{}", JSON.toJSONString(taskList));
    }

    /**
     * Writes a failed or cancelled result. The where clause also requires fbillstatus running, so
     * a row already finished or cancelled is left unchanged. The whole task VO is stored encrypted
     * as JSON, which getCompareData parses back for error status. clearProgress empties the
     * progress for errors and keeps the service's text for cancellations.
     */
    private static void updateFailed(TdaBatchTaskInfoResult.BatchTaskInfoVO taskInfo, DBRoute dbRoute,
                                     boolean clearProgress) {

        String sql =
            "update t_cvp_tda_comparison_task set fbillstatus=?,fbillenddate=?,fbilltdaresult=?,fprogressinfo=? where ftaskid=? and fbillstatus=?";
        String encode = CommonUtil.encryptString(SerializationUtils.toJsonString(taskInfo));
        Object[] parmas = {taskInfo.getStatus(), taskInfo.getEndDate(), encode,
            clearProgress ? "" : taskInfo.getProgress(), taskInfo.getTaskId(),
            "running"};
        DB.update(dbRoute, sql, parmas);
    }

    /**
     * Stores a successful result. Both image lists are first downloaded into the image service and
     * saved as cvp_tda_task_image rows tagged originalFile and compareFile. The summary, details
     * and image lists are then saved encrypted, with the diff count in its own column. If an image
     * upload throws, the update never runs and the row stays running.
     */
    private static void updateSuc(TdaBatchTaskInfoResult.BatchTaskInfoVO taskInfo, DBRoute dbRoute) {
        batchUpload(taskInfo.getTaskId(), "originalFile", taskInfo.getBaseImageList());
        batchUpload(taskInfo.getTaskId(), "compareFile", taskInfo.getCompareImageList());

        DiffSummary diffSummary = JSON.parseObject(taskInfo.getSummary(), DiffSummary.class);
        List<DiffDetails> diffDetails = JSON.parseArray(taskInfo.getDetails(), DiffDetails.class);
        AlgoCompareData compareData = new AlgoCompareData(diffSummary, diffDetails,
            taskInfo.getBaseImageList(), taskInfo.getCompareImageList());
        String encode = CommonUtil.encryptString(SerializationUtils.toJsonString(compareData));
        String sql =
            "update t_cvp_tda_comparison_task set fbillstatus=?,fbillenddate=?,fdifnumber=?,fbilltdaresult=?,fprogressinfo=? where ftaskid=? and fbillstatus=?";
        Object[] parmas = {taskInfo.getStatus(), taskInfo.getEndDate(), diffSummary.getDiffSum(),
            encode, taskInfo.getProgress(), taskInfo.getTaskId(),
            "running"};
        DB.update(dbRoute, sql, parmas);
    }

    /**
     * 查询差异分析任务
     *
     * @param view
     * @param args
     * @throws Exception
     */
    public static void excuteQueryTask(IFormView view, String args) throws Exception {
        String opreateType = (String) view.getFormShowParameter().getCustomParam("tda_operate_type");
        JSONObject objMap = JSON.parseObject(args);
        String taskId = (String) objMap.get("taskId");

        LOGGER.info(String.format("TDA 查询差异分析任务，任务ID：%s , 业务操作类型：%s ，traceId：%s",
            taskId, opreateType, RequestContext.get().getTraceId()));
        CompareData compareData;
        if ("tda_test_task".equals(opreateType)) {
            compareData = tdaTestDataTempSave(taskId);
        } else {
            QFilter historyFilter = new QFilter("taskid", "=", taskId);
            DynamicObject taskInfo = getTaskInfoByFilters(new QFilter[]{historyFilter});
            if (taskInfo != null) {
                compareData = getCompareData(taskInfo);
            } else {
                compareData = new CompareData(RequestContext.get().getTraceId(), taskId, "error");
            }
        }
        OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda", "polling", compareData);
    }

    /**
     * 查询测试任务结果，成功时下载算法服务图片并缓存为临时访问地址
     *
     * @param taskId
     * @throws Exception
     */
    private static CompareData tdaTestDataTempSave(String taskId) throws Exception {
        List<OcrParam> params = new ArrayList<>(2);
        params.add(new OcrParam("taskId", taskId));
        params.add(new OcrParam("resultIncludeFileContent", false));
        String resultQuery =
            OcrHttpClientUtils.kdCloudHttpClientGet("/vrsp/doc/queryCompareDataByTaskId", params);
        CompareResult compareResult = JSON.parseObject(resultQuery, CompareResult.class);
        if (0 == compareResult.getErrorCode()) {
            CompareData compareData = compareResult.getData();
            if ("success".equals(compareData.getStatus())) {
                AlgoCompareData algoCompareData = compareData.getCompareData();
                batchTempUpload(taskId, "originalFile", algoCompareData.getBaseImageList());
                batchTempUpload(taskId, "compareFile", algoCompareData.getCompareImageList());
            }
            return compareData;
        }
        return new CompareData(RequestContext.get().getTraceId(), taskId, "error");
    }

    /**
     * Selects the ten fields that getCompareData and getTdaStartComparison read. queryOne gives
     * one matching row, or null.
     */
    public static DynamicObject getTaskInfoByFilters(QFilter[] historyFilters) {
        String selectFiled =
            String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", "billoriginalimagespath",
                "billcompareimagespath", "billtdaresult", "billcomparedocpath",
                "billoriginaldocpath", "billstatus", "taskid", "billoriginaldoc",
                "billcomparedoc", "progressinfo");
        return QueryServiceHelper.queryOne("cvp_tda_task_history", selectFiled, historyFilters);
    }

    /**
     * Rebuilds the control's CompareData from a history row according to its status. success
     * decodes the stored result and fills the image lists, from the two stored JSON files when
     * both paths are set, otherwise from cvp_tda_task_image rows. error uses the stored result
     * parsed as CompareData with the current trace id, or a fixed message if parsing gives null.
     * Any other status, running or cancel, reports the saved progress text or a waiting message.
     */
    private static CompareData getCompareData(DynamicObject historyTask) throws IOException {
        String orImagePath = historyTask.getString("billoriginalimagespath");
        String cmImagePath = historyTask.getString("billcompareimagespath");
        String progressInfo = historyTask.getString("progressinfo");
        String historyResult = CommonUtil.decodeString(historyTask.getString("billtdaresult"));
        String historyStatus = historyTask.getString("billstatus");
        String historyTaskId = historyTask.getString("taskid");

        CompareData compareData =
            new CompareData(RequestContext.get().getTraceId(), historyTaskId, historyStatus);
        if ("success".equals(historyStatus)) {
            AlgoCompareData algoCompareData =
                JSON.parseObject(historyResult, AlgoCompareData.class);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(orImagePath)
                && org.apache.commons.lang3.StringUtils.isNotBlank(cmImagePath)) {
                String orJson = netTxtFile2Json(orImagePath);
                String cmJson = netTxtFile2Json(cmImagePath);
                List<ConversionAlgoInfo> orImages = JSON.parseArray(orJson, ConversionAlgoInfo.class);
                List<ConversionAlgoInfo> cmImages = JSON.parseArray(cmJson, ConversionAlgoInfo.class);
                algoCompareData.setBaseImageList(orImages);
                algoCompareData.setCompareImageList(cmImages);
            } else {
                //根据TaskID从表中获取数据
                getAlgoComareDataImageURL(historyTaskId, algoCompareData);
            }
            compareData.setCompareData(algoCompareData);
            compareData.setProgress("比对完成");
        } else if ("error".equals(historyStatus)) {
            CompareData compareDataAlgo = JSON.parseObject(historyResult, CompareData.class);
            if (compareDataAlgo != null) {
                compareData = compareDataAlgo;
                compareData.setTraceId(RequestContext.get().getTraceId());
            } else {
                compareData.setProgress("差异分析服务异常，请联管理员");
            }
        } else {
            if (StringUtils.isEmpty(progressInfo)) {
                progressInfo = "文档差异分析中，请稍候...";
            }
            compareData.setProgress(progressInfo);
        }

        return compareData;

    }

    /**
     * Loads the saved page images of a task in two queries split by the sourcefiletype that
     * batchUpload writes (originalFile, compareFile), each sorted by page number ascending. Every
     * row becomes a ConversionAlgoInfo with a full image url built from its stored path.
     */
    private static void getAlgoComareDataImageURL(String historyTaskId, AlgoCompareData algoCompareData) {
        String selectFile = "imageid,imagepath,imagewidth,imageheight,pagenum";
        String oderBys = "pagenum asc";
        QFilter oriFilter = new QFilter("taskid", "=", historyTaskId)
            .and("sourcefiletype", "=", "originalFile");
        QFilter comFilter = new QFilter("taskid", "=", historyTaskId)
            .and("sourcefiletype", "=", "compareFile");
        DynamicObjectCollection oris = QueryServiceHelper.query("cvp_tda_task_image",
            selectFile, new QFilter[]{oriFilter}, oderBys);
        DynamicObjectCollection coms = QueryServiceHelper.query("cvp_tda_task_image",
            selectFile, new QFilter[]{comFilter}, oderBys);
        List<ConversionAlgoInfo> oriConversion = oris.stream().map(o ->
            new ConversionAlgoInfo(o.getLong("imageid"),
                UrlService.getImageFullUrl(o.getString("imagepath")), o.getInt("imagewidth"),
                o.getInt("imageheight"), o.getInt("pagenum"))
        ).collect(Collectors.toList());

        List<ConversionAlgoInfo> comConversion = coms.stream().map(o ->
            new ConversionAlgoInfo(o.getLong("imageid"),
                UrlService.getImageFullUrl(o.getString("imagepath")), o.getInt("imagewidth"),
                o.getInt("imageheight"), o.getInt("pagenum"))
        ).collect(Collectors.toList());
        algoCompareData.setBaseImageList(oriConversion);
        algoCompareData.setCompareImageList(comConversion);

    }

    /**
     * 返回自定义控件界面需要的文件信息
     *
     * @param historyTask
     * @return
     */
    private static StartComparison getTdaStartComparison(DynamicObject historyTask) {

        String orName = historyTask.getString("billoriginaldoc");
        String orPath = historyTask.getString("billoriginaldocpath");
        String cmName = historyTask.getString("billcomparedoc");
        String cmPath = historyTask.getString("billcomparedocpath");
        return new StartComparison(new StartComparisonFile(orPath, orName),
            new StartComparisonFile(cmPath, cmName));
    }

    /**
     * tda自定义控件处理
     *
     * @param view
     * @param eventName
     * @param args
     */
    public static void tdaCustomOpreat(IFormView view, String eventName, String args) {

        LOGGER.info(String.format("TDA 自定义控件操作 - 当前操作类型 ：%s ，参数：%s", eventName, args));
        if (OcrControlUtils.checkWebStatus(view, eventName, args)) {
            return;
        }
        try {
            if ("validBaseFile".equals(eventName)
                || "validCompareFile".equals(eventName)) {
                CommonUtil.validSelectedFile(view, args, "customtda", eventName,
                    VisualTypeEnum.DIFF_COMPARISON);
                return;
            }

            if ("validRepeatFile".equals(eventName)) {
                md5SumValid(view, args, "customtda", eventName);
                return;
            }

            if ("startComparison".equals(eventName)) {
                createTask(view, args);
                return;
            }

            // 获取任务结果
            if ("polling".equals(eventName)) {
                excuteQueryTask(view, args);
                return;
            }

            //初始化界面
            if ("init".equals(eventName)) {
                initCustom(view);
                return;
            }

            if ("getAttachmentList".equals(eventName)) {
                CommonUtil.createAttachmentList(view, args, "customtda",
                    "getAttachmentList", TdaCommon.Tda.TDA_FILTER_TYPES);
                return;
            }

            //获取历史数据
            if ("getHistoricalDataList".equals(eventName)) {
                // args is the bill id as decimal text; a non-numeric value fails here and lands in
                // the catch below.
                long billid = Long.parseLong(args);
                List<TdaOneHistory> tdahistorys = getTdaHistoriesByBillId(billid);
                OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda",
                    "getHistoricalDataList", tdahistorys);
                return;
            }

            // A missing history row shows the same tip as initCustom and breaks off the control
            // instead of returning data.
            if ("getHistoricalDetailById".equals(eventName)) {

                long fid = Long.parseLong(args);
                TdaOneTaskInfo oneTaskInfo = getTdaOneTaskInfo(fid);
                if (oneTaskInfo != null) {
                    OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda",
                        "getHistoricalDetailById", oneTaskInfo);
                } else {
                    String message = ResManager.loadKDString("该任务不存在，请确定该比对任务是否已被清理",
                        "TdaInfoPlugin_1", "ai-cvp-plugin");
                    LOGGER.info(String.format("视觉识别服务-差异分析，%s", message));
                    view.showTipNotification(message);
                    OcrControlUtils.setTdaOrTieCustomcontrolData(view,
                        "customtda", "tdaBreakOff", Boolean.TRUE);
                }
                return;
            }

            if ("deleteHistoricalDetailById".equals(eventName)) {
                delTdaHistory(view, args);
                return;
            }

            if ("cancelComparison".equals(eventName)) {
                cancelTdaTask(view, args, "customtda", eventName);
            }

        } catch (Exception ex) {
            view.showErrMessage(ex.getMessage(),
                ResManager.loadKDString("文档差异分析异常:", "TdaInfoPlugin_0", "ai-cvp-plugin"));
            LOGGER.error(" 自定义差异分析 控件 操作码: " + eventName + "文档差异分析异常: " + ex.getMessage() + "agrs参数: " + args, ex);
            String traceId = RequestContext.get().getTraceId();
            LicenseUtils.ensureCallNumToAlgo(false, traceId, SourceTypeEnum.FILEDIFFERENCE);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda",
                "tdaBreakOff", Boolean.TRUE);
        }
    }

    /**
     * 取消比对任务
     *
     * @param view
     * @param args
     */
    private static void cancelTdaTask(IFormView view, String args, String selfControlName, String commandStr) throws Exception {
        if (StringUtils.isEmpty(args)) {
            String tips = ResManager.loadKDString("必要参数为空，请检查后重试。", "TdaUtils_009",
                    "ai-cvp-common");
            view.showTipNotification(tips);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }

        TdaCancelTaskVO tdaCancelTaskVO = JSON.parseObject(args, TdaCancelTaskVO.class);

        // Either fid or taskId must be present; a null or empty VO stops here with the same tip as
        // empty args.
        if (tdaCancelTaskVO == null || (StringUtils.isEmpty(tdaCancelTaskVO.getFid()) && StringUtils.isEmpty(tdaCancelTaskVO.getTaskId()))) {
            LOGGER.info("必要参数为空...");
            String tips = ResManager.loadKDString("必要参数为空，请检查后重试。", "TdaUtils_009",
                    "ai-cvp-common");
            view.showTipNotification(tips);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }
        String taskId = tdaCancelTaskVO.getTaskId();
        String fid = tdaCancelTaskVO.getFid();

        List<QFilter> filters = new ArrayList<>();
        // fid takes precedence; a non-numeric fid throws NumberFormatException, which reaches
        // tdaCustomOpreat's catch.
        if (StringUtils.isNotEmpty(fid)) {
            filters.add(new QFilter("id", "=", Long.parseLong(fid)));
        } else if (StringUtils.isNotEmpty(taskId)) {
            filters.add(new QFilter("taskid", "=", taskId));
        }

        if (filters.isEmpty()) {
            String tips = ResManager.loadKDString("取消任务失败，必要参数为空。", "TdaUtils_010",
                    "ai-cvp-common");
            view.showTipNotification(tips);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }

        DynamicObject taskObj = BusinessDataServiceHelper.loadSingle("cvp_tda_task_history", "id,taskid,billstatus,progressinfo,billenddate", filters.toArray(new QFilter[0]));

        if (taskObj == null) {
            String noTaskTips = ResManager.loadKDString("任务不存在，请核实后重试。", "TdaUtils_023",
                    "ai-cvp-common");
            view.showTipNotification(noTaskTips);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }

        // The task id is taken from the loaded row, so a request given only fid still cancels the
        // remote task stored for it.
        taskId = taskObj.getString("taskid");
        if (StringUtils.isEmpty(taskId)) {
            LOGGER.error("任务不存在，请查看日志。");
            String noTaskTips = ResManager.loadKDString("任务不存在，请核实后重试。", "TdaUtils_023",
                    "ai-cvp-common");
            view.showTipNotification(noTaskTips);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }

        String billstatus = taskObj.getString("billstatus");
        if (!"running".equals(billstatus)) {
            LOGGER.error("非运行中的任务，无法取消。");
            view.showTipNotification(ResManager.loadKDString("非运行中的任务，无法取消。", "TdaUtils_021",
                    "ai-cvp-common"));
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
            return;
        }
        TdaCancelTaskResultVO resultVO = null;
        int usedCount = 0;
        int totalCount = 0;
        try {
            resultVO = doCancelTask(taskId);
            if (resultVO == null) {
                throw new KDBizException(ResManager.loadKDString("取消任务失败。", "TdaUtils_020", "ai-cvp-common"));
            }
            // A refused cancellation is turned into a KDBizException. Each of the three codes
            // handled below gets its own localized message; any other code leaves the message
            // empty, and the catch then shows a generic retry tip.
            boolean result = resultVO.getCancelResult();
            if (!result) {
                int code = resultVO.getCode();
                String alertMsg = "";
                switch (code) {
                    case 30007:
                        alertMsg = ResManager.loadKDString("文档已完成识别，无法取消任务。结果正在同步中，请耐心等待。", "TdaUtils_003", "ai-cvp-common");
                        break;
                    case 30008:
                        alertMsg = ResManager.loadKDString("取消任务失败，已取消的任务无法再次取消。", "TdaUtils_004", "ai-cvp-common");
                        break;
                    case 30009:
                        alertMsg = ResManager.loadKDString("取消任务失败，异常的任务无法取消。", "TdaUtils_005", "ai-cvp-common");
                        break;
                    default:
                        break;
                }
                throw new KDBizException(alertMsg);
            }
            // Pages are charged before the row is changed. The progress text keeps the counts;
            // with 10 pages in total and 4 recognized it reads 共10页，已识别  4  页，请稍候....
            ensureCallPages(resultVO, taskId);
            usedCount = resultVO.getUsedNum();
            totalCount = resultVO.getTotalNum();
            taskObj.set("billstatus", "cancel");
            taskObj.set("billenddate", new Date());
            taskObj.set("progressinfo", String.format("共%s页，已识别  %s  页，请稍候...", totalCount, usedCount));

            SaveServiceHelper.save(new DynamicObject[]{taskObj});
            view.showSuccessNotification(ResManager.loadKDString(String.format("取消任务成功，任务编码：%s，当前已识别页数：%d，已识别的页数已计入许可消耗数量中。", taskId, usedCount), "TdaUtils_013",
                    "ai-cvp-common"));
        } catch (KDBizException ke) {
            LOGGER.error("取消任务失败。", ke);
            String message = ke.getMessage();
            if (StringUtils.isEmpty(message)) {
                message = ResManager.loadKDString("取消失败，若任务还未停止，请再次尝试。", "TdaUtils_014",
                        "ai-cvp-common");
            }
            view.showTipNotification(message);
        } catch (Exception e) {
            LOGGER.error("未知异常，请检查。", e);
            view.showTipNotification(ResManager.loadKDString("未知异常，若任务还未停止，请再次尝试。若多次出现本提示，请联系管理员处理。", "TdaUtils_015",
                    "ai-cvp-common"));
            LicenseUtils.ensureCallNumToAlgoAsync(false, taskId, SourceTypeEnum.FILEDIFFERENCE);
        }
        OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr, "");
    }

    /**
     * Charges the license only for pages recognized before the cancel. The charge needs
     * cancelResult true and usedNum above 0, so a task stopped at 0 pages costs nothing. The pages
     * are counted against TDA_SERVICE_FOR_PDF under the task id.
     */
    private static void ensureCallPages(TdaCancelTaskResultVO resultVO, String taskId) {
        boolean result = resultVO.getCancelResult();
        int usedCount = resultVO.getUsedNum();
        if (result && usedCount > 0) {
            boolean ensureResult = LicenseUtils.ensurePracticalCallNumByTaskIdAndPageNum(taskId,
                    usedCount,
                    LicenseCountServiceNameEnum.TDA_SERVICE_FOR_PDF.getName(),
                    SourceTypeEnum.FILEDIFFERENCE);
            LOGGER.info("取消任务成功,任务id:{},核销结果：{}", taskId, ensureResult);
        }
    }

    /**
     * Calls /vrsp/doc/cancelTask with task and user id and returns only a parsed result. A
     * transport failure throws with code 40000. Error code 0 with data returns the parsed
     * TdaCancelTaskResultVO. A non-zero code throws with code 40007 and the service's description,
     * or the default text if it is empty. An empty response, or code 0 without data, throws with
     * code 40000 and the default text.
     */
    public static TdaCancelTaskResultVO doCancelTask(String taskId, String traceId, long userId) {
        List<OcrParam> params = new ArrayList<>(1);
        params.add(new OcrParam("taskId", taskId));
        params.add(new OcrParam("userId", userId));
        LOGGER.info("请求取消任务, taskId:{},userId:{},traceId:{}", taskId, userId, traceId);
        String resultQuery = null;
        try {
            resultQuery =
                    OcrHttpClientUtils.kdCloudHttpClientGet("/vrsp/doc/cancelTask", params);
        } catch (Exception e) {
            throw new KDBizException(new ErrorCode(String.valueOf(40000),
                    ResManager.loadKDString("请求失败，请联系管理员处理。", "TdaUtils_024",
                            "ai-cvp-common")));
        }

        LOGGER.info("取消结果, result:{},traceId:{}", resultQuery, traceId);

        String description = ResManager.loadKDString("取消任务失败，请稍后再试。", "TdaUtils_012",
                "ai-cvp-common");
        int errorCode = 40000;
        if (!StringUtils.isEmpty(resultQuery)) {
            AlgoResultData resultData = JSON.parseObject(resultQuery, AlgoResultData.class);
            if (0 == resultData.getErrorCode()) {
                if (resultData.getData() != null) {
                    LOGGER.info("取消返回结果:{}", JSON.toJSONString(resultData.getData()));
                    return JSON.parseObject(resultData.getData().toString(),
                            TdaCancelTaskResultVO.class);
                }
            } else {
                LOGGER.info("取消任务接口返回code:{}", resultData.getErrorCode());
                errorCode = 40007;
                String apiResDescription = resultData.getDescription();
                description = StringUtils.isEmpty(apiResDescription) ? description : apiResDescription;
            }
        }

        throw new KDBizException(
                new ErrorCode(String.valueOf(errorCode), description));
    }

    /**
     * Takes trace id and user id from the current request context.
     */
    private static TdaCancelTaskResultVO doCancelTask(String taskId) {
        String traceId = RequestContext.get().getTraceId();
        long currUserId = RequestContext.get().getCurrUserId();
        return doCancelTask(taskId, traceId, currUserId);
    }

    /**
     * 整单、明细 - 差异分析 MD5 标识校验
     *
     * @param args
     */
    private static void md5SumValid(IFormView view, String args, String selfControlName, String commandStr) {
        Map<String, Object> resultMap = new HashMap<>();
        StartComparison tdaRepeatValidVO = JSON.parseObject(args, StartComparison.class);
        if (tdaRepeatValidVO == null) {
            String errorTips = ResManager.loadKDString("文件重复性校验失败，必要参数为空。", "TdaUtils_022",
                    "ai-cvp-common");
            CommonUtil.tdaErrorTips(view, resultMap, errorTips, errorTips, selfControlName, commandStr);
            return;
        }
        StartComparisonFile baseFile = tdaRepeatValidVO.getBaseFile();
        StartComparisonFile compareFile = tdaRepeatValidVO.getCompareFile();
        if (null == baseFile || null == baseFile.getTempFileId() || null == baseFile.getUrl()
            || null == compareFile || null == compareFile.getTempFileId() || null == compareFile.getUrl()) {
            String errorTips = ResManager.loadKDString("文件重复性校验失败，必要参数为空。", "TdaUtils_022",
                    "ai-cvp-common");
            CommonUtil.tdaErrorTips(view, resultMap, errorTips, errorTips, selfControlName, commandStr);
            return;
        }

        try {
            validTdaFileExist(baseFile, FileValidTypeEnum.BASE, resultMap);
            validTdaFileExist(compareFile, FileValidTypeEnum.COMPARISON, resultMap);
            validFileParam(baseFile, compareFile);
            resultMap.put("validResult", Boolean.TRUE);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, selfControlName, commandStr,
                resultMap);
        } catch (KDBizException kde) {
            LOGGER.error("文件校验失败，返回错误提示为：{}", kde.getMessage(), kde);
            String tips =
                StringUtils.isEmpty(kde.getMessage()) ? ResManager.loadKDString("文件校验失败，请稍后重试。",
                    "TdaUtils_002", "ai-cvp-common")
                    : kde.getMessage();
            CommonUtil.tdaErrorTips(view, resultMap, tips, "", selfControlName, commandStr);
        } catch (Throwable th) {
            LOGGER.error("文件校验失败，未知的系统异常，返回错误提示为：{}", th.getMessage(), th);
            String errorTips = "";
            if (th.getCause() instanceof KDBizException) {
                errorTips = th.getCause().getMessage();
            }
            errorTips = StringUtils.isEmpty(errorTips) ? ResManager
                    .loadKDString("文件校验失败，未知的系统异常，请联系管理员处理。", "TdaUtils_025",
                            "ai-cvp-common") : errorTips;
            CommonUtil.tdaErrorTips(view, resultMap, errorTips, "", selfControlName, commandStr);
        }
    }

    /**
     * 验证服务器文件是否存在
     *
     * @param file
     * @param typeEnum
     * @param resultMap
     */
    private static void validTdaFileExist(StartComparisonFile file, FileValidTypeEnum typeEnum,
                                          Map<String, Object> resultMap) {
        String fileUrl = file.getUrl();
        String fileId = file.getTempFileId();
        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        // 临时文件删除，需要重新拉取文件
        String newTempFileId =
            LocalTempFileCache.updateTempFileId(fileId, fileUrl, typeEnum, attachmentFileService);
        file.setTempFileId(newTempFileId);
        if (!fileId.equals(newTempFileId)) {
            resultMap.put(typeEnum == FileValidTypeEnum.BASE ? "baseTempFileId" : "compareTempFileId", newTempFileId);
        } else {
            resultMap.put(typeEnum == FileValidTypeEnum.BASE ? "baseTempFileId" : "compareTempFileId", "");
        }
    }

    /**
     * 删除单条tda历史任务
     *
     * @param view
     * @param args
     */
    private static void delTdaHistory(IFormView view, String args) {
        long fid = Long.parseLong(args);
        QFilter q = new QFilter("id", "=", fid);
        String selectField =
            "taskid,billstatus,billoriginaldocpath,billoriginalimagespath,billcomparedocpath,billcompareimagespath";
        DynamicObject histotryObj = QueryServiceHelper
            .queryOne("cvp_tda_task_history", selectField, new QFilter[]{q});
        TdaTaskDelVO result;
        if (null != histotryObj) {
            String status = histotryObj.getString("billstatus");
            if ("running".equals(status)) {
                String message = ResManager.loadKDString("文档比对任务进行中，不可删除。", "TdaInfoPlugin_2", "ai-cvp-plugin");
                result = new TdaTaskDelVO(false, -1, message, RequestContext.get().getTraceId());
            } else {
                int delCount = DB.update(DBRoute.of("aidb"),
                    "delete from t_cvp_tda_comparison_task where fentryid = ?", new Object[]{fid});

                String historyTaskId = histotryObj.getString("taskid");
                String bodp = histotryObj.getString("billoriginaldocpath");
                String boip = histotryObj.getString("billoriginalimagespath");
                String bcdp = histotryObj.getString("billcomparedocpath");
                String bcip = histotryObj.getString("billcompareimagespath");
                LOGGER
                    .info(String.format(
                        "TDA 差异分析，清理附件 任务ID:%s ,原文档:%s ,比较文档:%s ,原文档转图片Base64(旧):%s,比较文档转图片Base64(旧):%s ",
                        historyTaskId, bodp, bcdp, boip, bcip));
                FileService afs = FileServiceFactory.getAttachmentFileService();
                afs.delete(bodp);
                afs.delete(boip);

                if (org.apache.commons.lang3.StringUtils.isNotBlank(bcdp)) {
                    afs.delete(bcdp);
                }

                if (org.apache.commons.lang3.StringUtils.isNotBlank(bcip)) {
                    afs.delete(bcip);
                }

                //转换图片
                String selectFile = "imageid,imagepath";
                QFilter oriFilter = new QFilter("taskid", "=", historyTaskId);
                DynamicObjectCollection images = QueryServiceHelper.query("cvp_tda_task_image",
                    selectFile, new QFilter[]{oriFilter});
                FileService ifs = FileServiceFactory.getImageFileService();
                int totalSize = 0;
                LOGGER.info(String.format("TDA 差异分析，开始清理转换图片 taskID:%s ", historyTaskId));
                if (null != images) {
                    totalSize = images.size();
                    images.forEach(f -> {
                        String imagepath = f.getString("imagepath");
                        ifs.delete(imagepath);
                    });
                }

                LOGGER.info(String.format(
                    "TDA 差异分析，完成清理转换图片 taskID:%s ,totalSize:%s",
                    historyTaskId, totalSize));

                String message = ResManager.loadKDString("任务删除成功。", "TdaInfoPlugin_3", "ai-cvp-plugin");
                result = new TdaTaskDelVO(delCount > 0, 0, message, RequestContext.get().getTraceId());
            }
        } else {
            String message = ResManager.loadKDString("该任务不存在，请确定该比对任务是否已被清理", "TdaInfoPlugin_1",
                    "ai-cvp-plugin");
            result = new TdaTaskDelVO(false, -1, message, RequestContext.get().getTraceId());
        }
        OcrControlUtils.setTdaOrTieCustomcontrolData(view, "customtda",
            "deleteHistoricalDetailById", result);
    }

    /**
     * tda开始分析
     *
     * @param view
     * @param args
     * @throws Exception
     */
    private static void createTask(IFormView view, String args) throws Exception {
        String businessConfig = "A";
        FormShowParameter showParameter = view.getFormShowParameter();
        String btnType = (String) showParameter.getCustomParam("tda_operate_type");
        if ("tda_test_task".equals(btnType)) {
            tdaStartTask(view, args, businessConfig, false);
        } else {
            String billKey = (String) showParameter.getCustomParam("businessobject");
            QFilter filter =
                new QFilter("businessobject", "=", billKey);
            DynamicObject tdaPlan = BusinessDataServiceHelper
                .loadSingleFromCache("cvp_tda_plan", new QFilter[]{filter});
            if (tdaPlan == null) {
                view.showTipNotification("差异分析方案已被删除，请配置好差异分析方案后再试！");
                OcrControlUtils.setTdaOrTieCustomcontrolData(view,
                    "customtda", "tdaBreakOff", Boolean.TRUE);
                return;
            }
            tdaStartTask(view, args, businessConfig, true);
        }
    }

    /**
     * Lists all comparison tasks of a bill for the history panel. Missing create or end dates
     * become 0, the diff count is sent as text, and each row's creator name is loaded separately
     * through getUserName. No rows gives an empty list.
     */
    public static List<TdaOneHistory> getTdaHistoriesByBillId(long billid) {
        String selectField =
            "id,billoriginaldoc,billcomparedoc,billcreatedate,billenddate,billstatus,progressinfo,billdifnumber,billcreaterid";
        QFilter filter = new QFilter("billid", "=", billid);
        DynamicObjectCollection tasks = QueryServiceHelper
            .query("cvp_tda_task_history", selectField, new QFilter[]{filter});
        return tasks.stream().map(
            t -> new TdaOneHistory(String.valueOf(t.getLong("id")), t.getString("billoriginaldoc"),
                t.getString("billcomparedoc"),
                t.getDate("billcreatedate") != null ? t.getDate("billcreatedate").getTime() : 0,
                t.getDate("billenddate") != null ? t.getDate("billenddate").getTime() : 0,
                t.getString("billstatus"), t.getString("progressinfo"),
                String.valueOf(t.getLong("billdifnumber")), getUserName(t.getLong("billcreaterid"))))
            .collect(Collectors.toList());
    }

    /**
     * Returns the user's name, or an empty string when the user is missing or the lookup throws.
     */
    public static String getUserName(long fid) {
        try {
            DynamicObject user = BusinessDataServiceHelper.loadSingle(fid, "bos_user");
            if (user != null) {
                return user.getString("name");
            }
        } catch (Exception e) {
            LOGGER.error("查询用户信息失败", e);
            LOGGER.info("TDA 差异分析比对任务查询用户不存在 FID ：{}", fid);
        }
        return StringUtils.getEmpty();
    }

    /**
     * Builds the full replay data of one history row, combining its file pair and its CompareData
     * under taskhistoryview. It returns null when the row is gone, and callers then show the
     * not-exist tip.
     */
    public static TdaOneTaskInfo getTdaOneTaskInfo(long fid) throws IOException {
        QFilter historyFilter = new QFilter("id", "=", fid);
        DynamicObject taskInfo = getTaskInfoByFilters(new QFilter[]{historyFilter});
        if (taskInfo != null) {
            StartComparison startComparison = getTdaStartComparison(taskInfo);
            CompareData compareData = getCompareData(taskInfo);
            return new TdaOneTaskInfo("taskhistoryview", startComparison, compareData);
        }
        return null;
    }

    /**
     * Opens the selected row of the cvp_tda_comparison_task entry in tda_show_task mode, so a row
     * must be current. entryid gets the row pk as text and id the raw pk. The business object is
     * the entity's extend name.
     */
    public static FormShowParameter getTdaPlanHistoryShowParameter(IDataModel model) {
        FormShowParameter showParameter = getFormShowParameter();
        DynamicObjectCollection taskHistory = model.getEntryEntity("cvp_tda_comparison_task");
        DynamicObject comparisonTask = taskHistory
            .get(model.getEntryCurrentRowIndex("cvp_tda_comparison_task"));
        showParameter.setCustomParam("entryid",
            String.valueOf(comparisonTask.getPkValue()));
        showParameter.setCustomParam("id", comparisonTask.getPkValue());
        showParameter.setCustomParam("billid",
            String.valueOf(comparisonTask.getLong("billid")));
        showParameter.setCustomParam("tda_bill_number",
            comparisonTask.getString("billno"));
        showParameter.setCustomParam("tda_bill_name",
            comparisonTask.getString("billname"));
        showParameter.setCustomParam("businessobject",
            comparisonTask.getDataEntityType().getExtendName());
        showParameter.setCustomParam("tda_operate_type", "tda_show_task");
        return showParameter;
    }

    /**
     * Stores a finished task's page images permanently. Each image is downloaded from the service
     * and uploaded to the image file service, and a cvp_tda_task_image row is built with its path,
     * size, page number, image id and source file type. All rows are saved together after every
     * upload succeeds; one failure throws and none are saved. A null list only logs.
     */
    protected static void batchUpload(String currenTaskId, String sourceFileType,
                                      List<ConversionAlgoInfo> imageList) {
        LOGGER.info(String.format(
            "TDA 开始执行图片转存，任务ID：%s ,文件数：%s ,文件业务类型：%s ",
            currenTaskId, imageList != null ? imageList.size() : 0, sourceFileType));
        int totalSize = 0;
        if (null != imageList) {
            totalSize = imageList.size();
            DynamicObject[] images = imageList.stream().map(file -> {
                try {
                    Long imageId = file.getImageId();
                    String imagePath = uploadPngImageFile(imageId);
                    DynamicObject image =
                        BusinessDataServiceHelper.newDynamicObject("cvp_tda_task_image");
                    image.set("taskid", currenTaskId);
                    image.set("imagepath", imagePath);
                    image.set("imagewidth", file.getImageWidth());
                    image.set("imageheight", file.getImageHeight());
                    image.set("pagenum", file.getPageNum());
                    image.set("imageid", file.getImageId());
                    image.set("sourcefiletype", sourceFileType);
                    return image;
                } catch (Exception e) {
                    String message = ResManager.loadKDString(
                        String.format("TDA 差异分析保存图片到图片服务失败，错误信息：%s", e.getMessage()), "TdaUitls_1",
                        "ai-cvp-common");
                    LOGGER.error(message, e);
                    throw new KDBizException(message);
                }
            }).toArray(DynamicObject[]::new);
            SaveServiceHelper.save(images);
            LOGGER.info(String.format(
                "TDA 完成执行图片转存，任务ID：%s , 文件业务类型：%s ,总数: %s",
                currenTaskId, sourceFileType, totalSize));
        }
    }

    /**
     * 下载算法服务图片 - 临时
     */
    protected static void batchTempUpload(String currenTaskId, String sourceFileType,
                                          List<ConversionAlgoInfo> imageList) {
        LOGGER.info(String.format(
            "TDA 开始执行图片转存-临时，任务ID：%s , 文件业务类型：%s ,总数",
            currenTaskId, sourceFileType));
        int totalSize = 0;
        if (null != imageList) {
            totalSize = imageList.size();
            imageList.forEach(file -> {
                try {
                    Long imageId = file.getImageId();
                    List<OcrParam> params = new ArrayList<>(2);
                    params.add(new OcrParam("fileId", imageId));
                    byte[] bytes = OcrHttpClientUtils.httpGetResponseFileBytes("/vrsp/file/download",
                        params);
                    String fullFileName = String.format("%s.%s", imageId, "png");
                    TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
                    String fullUrl = tfc.saveAsFullUrl(fullFileName, bytes, timeout);
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(fullUrl)
                        && !fullUrl.contains("kd_cs_ticket")) {
                        String sessionId = RequestContext.get().getGlobalSessionId();
                        String csrfTokenValue = SessionManager.getCSRFTokenValue(sessionId);
                        StringBuilder builder = new StringBuilder(fullUrl);
                        builder.append('&').append("kd_cs_ticket=").append(csrfTokenValue);
                        fullUrl = builder.toString();
                    }
                    file.setImagePath(fullUrl);
                } catch (Exception e) {
                    String message = ResManager.loadKDString(
                        String.format("TDA 差异分析保存临时图片到图片服务失败，错误信息：%s", e.getMessage()),
                        "TdaUitls_1", "ai-cvp-common");
                    LOGGER.error(message, e);
                    throw new KDBizException(message);
                }
            });
        }
        LOGGER.info(String.format(
            "TDA 完成执行图片转存-临时，任务ID：%s , 文件业务类型：%s ,总数：%s",
            currenTaskId, sourceFileType, totalSize));
    }

    /**
     * 保留png格式
     *
     * @param imageId
     * @throws Exception
     */
    protected static String uploadPngImageFile(Long imageId) throws Exception {
        RequestContext rc = RequestContext.get();
        String tenantId = rc.getTenantId();
        String accountId = rc.getAccountId();
        String fullFileName = String.format("%s.%s", imageId, "png");

        String path = FileNameUtils
            .getBillImageFileName(tenantId, accountId, "cvp_tda_task_image", fullFileName);
        FileService imageFileService = FileServiceFactory.getImageFileService();

        List<OcrParam> params = new ArrayList<>(2);
        params.add(new OcrParam("fileId", imageId));
        byte[] bytes = OcrHttpClientUtils.httpGetResponseFileBytes("/vrsp/file/download", params);
        // 图片转换结果保存image文件服务上
        try (ByteArrayInputStream in = new ByteArrayInputStream(bytes);) {
            FileItem item = new FileItem(fullFileName, path, in);
            return imageFileService.upload(item);
        }
    }

}
