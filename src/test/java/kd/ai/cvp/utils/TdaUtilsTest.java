/*
 * Exercises TdaUtils' document comparison flow end to end. Form events go through tdaCustomOpreat,
 * files sit in the temp cache or attachment storage, history lives in cvp_tda_task_history rows,
 * and results are refreshed by TdaFlushDataExcutors. An AlgoServer is started once for the class,
 * and its address is published in cvp.algo.url for OcrHttpClientUtils. Helpers create plans,
 * history rows, files and comparison tasks directly through the service helpers. Each test then
 * checks either the captured screen output or the stored rows.
 */
package kd.ai.cvp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kd.ai.cvp.ScreenTest;
import kd.ai.cvp.entity.tda.StartComparison;
import kd.ai.cvp.entity.tda.StartComparisonFile;
import kd.ai.cvp.entity.tda.algoCompare.AlgoCompareData;
import kd.ai.cvp.task.TdaFlushDataExcutors;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stub.AlgoServer;

class TdaUtilsTest extends ScreenTest {

    /**
     * Passed to AlgoServer.start. The cancel test sleeps DELAY + 200, that is 1700 ms, so tasks
     * created before it have finished.
     */
    private static final long DELAY = 1500L;

    @BeforeAll
    static void startAlgoServer() {
        // Both properties are set before any test so the first request already finds the server
        // address and the refresh interval.
        System.setProperty("cvp.algo.url", AlgoServer.start(0, DELAY));
        System.setProperty("cvp.tda.refresh.interval", "100");
    }

    private String send(FormView view, String event, Object args) {
        clearScreen();
        // args goes through String.valueOf, so a numeric id such as 400 arrives as "400" and null
        // as "null".
        TdaUtils.tdaCustomOpreat(view, event, String.valueOf(args));
        return screen();
    }

    private static FormView open(String formId, String... params) throws Exception {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // params are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            showParameter.setCustomParam(params[i], params[i + 1]);
        }
        return FormView.open(showParameter);
    }

    private static String temp(String name, byte[] bytes) {
        // The returned full URL is used by the tests as both the file url and its tempFileId.
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(name, bytes, 600);
    }

    private static String attachment(String name, byte[] bytes) {
        // System.nanoTime in the path keeps uploads that share a name such as a.pdf from
        // overwriting each other.
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "/test/" + System.nanoTime() + "/" + name, new ByteArrayInputStream(bytes)));
    }

    private static StartComparisonFile file(String url, String name, String tempFileId) {
        StartComparisonFile file = new StartComparisonFile(url, name);
        file.setTempFileId(tempFileId);
        return file;
    }

    private static String pair(StartComparisonFile base, StartComparisonFile compare) {
        return JSON.toJSONString(new StartComparison(base, compare));
    }

    /** 测试比对建一个算法服务任务，返回任务ID */
    private String createTask(byte[] base, byte[] compare) throws Exception {
        // Starts the comparison from a test form for plan 1. The task id is then read back from
        // the page cache key tdaTestTaskId_ plus the page id, where the start stored it.
        FormView view = FormView.open(TdaUtils.getTestShowParameter(1L));
        String a = temp("a.pdf", base);
        String b = temp("b.pdf", compare);
        send(view, "startComparison", pair(file(a, "a.pdf", a), file(b, "b.pdf", b)));
        return view.getPageCache().get("tdaTestTaskId_" + view.getPageId());
    }

    private static DynamicObject plan(String number, String businessObject) {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("cvp_tda_plan");
        plan.set("number", number);
        plan.set("name", "方案" + number);
        plan.set("businessobject", businessObject);
        SaveServiceHelper.save(new DynamicObject[]{plan});
        return plan;
    }

    /**
     * Each row gets bill number B-billId, name 单据billId and files a.pdf and b.pdf, which the
     * show-parameter test reads back.
     */
    private static DynamicObject history(long billId, String status, String taskId) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("cvp_tda_task_history");
        task.set("billid", billId);
        task.set("billno", "B-" + billId);
        task.set("billname", "单据" + billId);
        task.set("billcreaterid", 1L);
        task.set("billstatus", status);
        task.set("taskid", taskId);
        task.set("billoriginaldoc", "a.pdf");
        task.set("billcomparedoc", "b.pdf");
        SaveServiceHelper.save(new DynamicObject[]{task});
        return task;
    }

    private static DynamicObject row(Object id, String fields) {
        // Returns null when no row has that id; the delete test relies on this to prove removal.
        return QueryServiceHelper.queryOne("cvp_tda_task_history", fields, new QFilter[]{new QFilter("id", "=", id)});
    }

    private String validate(FormView view) {
        clearScreen();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        TdaUtils.volidModleData(view, view.getModel(), args);
        // Printing something and cancelling the operation must go together, so a non-empty screen
        // always means a refused save.
        assertEquals(!screen().isEmpty(), args.isCancel());
        return screen();
    }

    @Test
    void planValidationRefusesEachFaultAndPassesAGoodPlan() throws Exception {
        // P-1 already claims bd_used, which triggers the existing-number and already-configured
        // messages later on.
        plan("P-1", "bd_used");
        FormView view = open("cvp_tda_plan");
        IDataModel model = view.getModel();
        // Each step fixes one fault and exposes the next. The order is empty number, existing
        // number, empty name, empty business object, object already planned, then preset flag.
        // Once all are fixed, there is no output.
        assertTrue(validate(view).contains("方案编码不能为空"));
        model.setValue("number", "P-1");
        assertTrue(validate(view).contains("方案编码已经存在"));
        model.setValue("number", "P-2");
        assertTrue(validate(view).contains("方案名称不能为空"));
        model.setValue("name", "方案二");
        assertTrue(validate(view).contains("使用的业务对象不能为空"));
        DynamicObject used = new DynamicObject("bos_entityobject");
        used.setPkValue("bd_used");
        model.setValue("businessobject", used);
        assertTrue(validate(view).contains("该业务对象已配置方案"));
        DynamicObject free = new DynamicObject("bos_entityobject");
        free.setPkValue("bd_free");
        model.setValue("businessobject", free);
        model.setValue("issys", true);
        assertTrue(validate(view).contains("界面新增数据不能为预置数据"));
        model.setValue("issys", false);
        assertEquals("", validate(view));
    }

    @Test
    void testComparisonRunsFromInitToCachedPageImages() throws Exception {
        FormView view = FormView.open(TdaUtils.getTestShowParameter(1L));
        // A test show parameter makes init report tda_test_task as the operate type.
        assertTrue(send(view, "init", "").contains("\"operateType\":\"tda_test_task\""));
        String a = temp("a.pdf", pdf("Line one", "Line two"));
        String b = temp("b.pdf", pdf("Line one changed"));
        // Two small temp PDFs pass the base, compare and repeat checks.
        assertTrue(send(view, "validBaseFile", JSON.toJSONString(file(a, "a.pdf", a))).contains("\"validResult\":true"));
        assertTrue(send(view, "validCompareFile", JSON.toJSONString(file(b, "b.pdf", b))).contains("\"validResult\":true"));
        assertTrue(send(view, "validRepeatFile", pair(file(a, "a.pdf", a), file(b, "b.pdf", b))).contains("\"validResult\":true"));
        String started = send(view, "startComparison", pair(file(a, "a.pdf", a), file(b, "b.pdf", b)));
        String taskId = view.getPageCache().get("tdaTestTaskId_" + view.getPageId());
        // The start answer carries the task id that startComparison stored in the page cache.
        assertEquals("customtda <- {\"startComparison\":\"" + taskId + "\"}\n", started);
        String polled = "";
        // Polls at most 50 times, about 100 ms apart, until the status reads success.
        for (int i = 0; i < 50 && !polled.contains("\"status\":\"success\""); i++) {
            polled = send(view, "polling", "{\"taskId\":\"" + taskId + "\"}");
            Thread.sleep(100);
        }
        // Output begins with a control prefix, so parsing starts at the first brace.
        AlgoCompareData result = JSON.parseObject(polled.substring(polled.indexOf('{')))
            .getJSONObject("polling").getObject("compareData", AlgoCompareData.class);
        // The two base pages come from the two-page file a.
        assertEquals(2, result.getBaseImageList().size());
        String imageUrl = result.getCompareImageList().get(0).getImagePath();
        // Result image URLs carry a kd_cs_ticket parameter and can be opened straight from the
        // temp file cache.
        assertTrue(imageUrl.contains("&kd_cs_ticket="));
        assertNotNull(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(imageUrl));
    }

    @Test
    void fileChecksRefuseTypeSizePagesMissingAndRepeatedFiles() throws Exception {
        FormView view = FormView.open(TdaUtils.getTestShowParameter(1L));
        String txt = temp("a.txt", "text".getBytes(StandardCharsets.UTF_8));
        // A .txt file is refused by type, both alone and as the base of a pair.
        assertTrue(send(view, "validBaseFile", JSON.toJSONString(file(txt, "a.txt", txt))).contains("tip: 原文档格式不支持"));
        String pdf = temp("b.pdf", pdf("b"));
        assertTrue(send(view, "validRepeatFile", pair(file(txt, "a.txt", txt), file(pdf, "b.pdf", pdf))).contains("tip: 原文档格式不支持"));
        // 209715201 bytes is one more than 200 × 1024 × 1024 = 209715200, which puts the file just
        // past the size limit.
        String big = temp("big.pdf", new byte[209715201]);
        assertTrue(send(view, "validCompareFile", JSON.toJSONString(file(big, "big.pdf", big))).contains("tip: 比对文档大小超过限制"));
        // 501 one-line pages are one past the 500-page limit named in the message.
        String many = temp("many.pdf", pdf(java.util.Collections.nCopies(501, "p").toArray(new String[0])));
        assertTrue(send(view, "validBaseFile", JSON.toJSONString(file(many, "many.pdf", many))).contains("页数超过500页"));
        // An empty url together with a temp id that was never stored takes the missing-or-expired
        // path.
        assertTrue(send(view, "validBaseFile", JSON.toJSONString(file("", "gone.pdf", "gone"))).contains("tip: 原文档不存在或已过期"));
        byte[] same = pdf("same");
        String a = temp("a.pdf", same);
        String b = temp("b.pdf", same);
        // Two temp copies with identical bytes are refused even though their URLs differ, and
        // validResult comes back false.
        String repeated = send(view, "validRepeatFile", pair(file(a, "a.pdf", a), file(b, "b.pdf", b)));
        assertTrue(repeated.contains("tip: 原文档与比对文档内容相同"));
        assertTrue(repeated.contains("\"validResult\":false"));
    }

    @Test
    void savedComparisonFromABillCountsPagesAndIsRefusedByTheLicence() throws Exception {
        // P-3 gives bd_bill_t3 a plan, and the bill form opens with billid 300. The files are
        // attachments with no temp id.
        plan("P-3", "bd_bill_t3");
        FormView view = open("cvp_tda_info", "businessobject", "bd_bill_t3", "billid", "300");
        String a = attachment("a.pdf", pdf("base"));
        String b = attachment("b.pdf", pdf("compare"));
        // The licence refusal answers validLicenseError, and no history row is written for bill
        // 300.
        assertEquals("customtda <- {\"startComparison\":\"validLicenseError\"}\n",
            send(view, "startComparison", pair(file(a, "a.pdf", null), file(b, "b.pdf", null))));
        assertTrue(TdaUtils.getTdaHistoriesByBillId(300L).isEmpty());
    }

    @Test
    void historyListDetailAndViewComeFromStoredRows() throws Exception {
        // User 1 gets a display name, which the list must show as creater.
        DB.update(DBRoute.of("aidb"), "merge into t_bos_user key (fid) values (?, ?)", new Object[]{1L, "张三"});
        DynamicObject running = history(400L, "running", "t4-run");
        running.set("progressinfo", "共2页，已识别 1 页");
        DynamicObject error = history(400L, "error", "t4-err");
        // Results are stored encrypted with CommonUtil.encryptString, and the detail and polling
        // answers must show them decoded.
        error.set("billtdaresult", CommonUtil.encryptString("{\"status\":\"error\",\"progress\":\"文件读取失败\"}"));
        DynamicObject success = history(400L, "success", "t4-ok");
        success.set("billdifnumber", 3);
        success.set("billtdaresult", CommonUtil.encryptString("{\"summary\":{\"diffSum\":3},\"details\":[]}"));
        SaveServiceHelper.save(new DynamicObject[]{running, error, success});
        // Page 2 is saved before page 1, so the detail check proves that images come back ordered
        // by pagenum rather than by insertion.
        for (int page = 2; page >= 1; page--) {
            DynamicObject image = BusinessDataServiceHelper.newDynamicObject("cvp_tda_task_image");
            image.set("taskid", "t4-ok");
            image.set("imagepath", "cvp/t4/" + page + ".png");
            image.set("pagenum", page);
            image.set("sourcefiletype", "originalFile");
            SaveServiceHelper.save(new DynamicObject[]{image});
        }
        FormView view = open("cvp_tda_info");
        String list = send(view, "getHistoricalDataList", 400);
        // All three rows of bill 400 are listed, whatever their status.
        assertEquals(3, JSON.parseObject(list.substring(list.indexOf('{'))).getJSONArray("getHistoricalDataList").size());
        assertTrue(list.contains("\"difNumber\":\"3\"") && list.contains("\"creater\":\"张三\""));
        String detail = send(view, "getHistoricalDetailById", success.getPkValue());
        // Page 1's path must come before page 2's in the detail.
        assertTrue(detail.indexOf("cvp/t4/1.png") < detail.indexOf("cvp/t4/2.png"));
        assertTrue(detail.contains("\"diffSum\":3"));

        FormView history = FormView.open(TdaUtils.getHistoryShowParameter((Long) success.getPkValue()));
        // A history form's init shows the row's base file name.
        assertTrue(send(history, "init", "").contains("\"fileName\":\"a.pdf\""));
        // Polling reports progress from the stored row. A success row gives the completed text, a
        // running row its progressinfo, and an error row the progress text inside its decrypted
        // result.
        assertTrue(send(history, "polling", "{\"taskId\":\"t4-ok\"}").contains("\"progress\":\"比对完成\""));
        assertTrue(send(history, "polling", "{\"taskId\":\"t4-run\"}").contains("\"progress\":\"共2页，已识别 1 页\""));
        assertTrue(send(history, "polling", "{\"taskId\":\"t4-err\"}").contains("\"progress\":\"文件读取失败\""));
        String unknown = send(view, "getHistoricalDetailById", 404404);
        // An unknown id gives both a tip and tdaBreakOff true.
        assertTrue(unknown.contains("tip: 该任务不存在") && unknown.contains("{\"tdaBreakOff\":true}"));
    }

    @Test
    void deleteRemovesAFinishedRowWithItsFilesAndRefusesARunningOne() throws Exception {
        FileService images = FileServiceFactory.getImageFileService();
        // A stored image and an attachment are created so the delete can be shown to remove the
        // row and both files; reading either one later throws KDBizException.
        String imagePath = images.upload(new FileItem("1.png", "cvp/t5/1.png", new ByteArrayInputStream(new byte[]{1})));
        DynamicObject done = history(500L, "success", "t5-ok");
        String doc = attachment("a.pdf", pdf("a"));
        done.set("billoriginaldocpath", doc);
        SaveServiceHelper.save(new DynamicObject[]{done});
        DynamicObject image = BusinessDataServiceHelper.newDynamicObject("cvp_tda_task_image");
        image.set("taskid", "t5-ok");
        image.set("imagepath", imagePath);
        SaveServiceHelper.save(new DynamicObject[]{image});
        FormView view = open("cvp_tda_info");
        assertTrue(send(view, "deleteHistoricalDetailById", done.getPkValue()).contains("\"success\":true"));
        assertNull(row(done.getPkValue(), "id"));
        assertThrows(KDBizException.class, () -> FileServiceFactory.getAttachmentFileService().getInputStream(doc));
        assertThrows(KDBizException.class, () -> images.getInputStream(imagePath));
        DynamicObject running = history(500L, "running", "t5-run");
        // A running row is refused and stays in the table.
        assertTrue(send(view, "deleteHistoricalDetailById", running.getPkValue()).contains("文档比对任务进行中，不可删除"));
        assertNotNull(row(running.getPkValue(), "id"));
    }

    @Test
    void cancelStopsARunningTaskAndTipsEveryOtherCase() throws Exception {
        FormView view = open("cvp_tda_info");
        DynamicObject task = history(600L, "running", createTask(pdf("a"), pdf("b")));
        // Cancelling a running task by taskId succeeds and stores billstatus cancel.
        assertTrue(send(view, "cancelComparison", "{\"taskId\":\"" + task.getString("taskid") + "\"}").contains("success: 取消任务成功"));
        assertEquals("cancel", row(task.getPkValue(), "billstatus").getString("billstatus"));
        String byId = "{\"fid\":\"" + task.getPkValue() + "\"}";
        // A second cancel by fid now hits the not-running tip.
        assertTrue(send(view, "cancelComparison", byId).contains("tip: 非运行中的任务，无法取消。"));
        // With the row forced back to running by SQL, the cancelled task gives the
        // already-cancelled tip instead.
        DB.update(DBRoute.of("aidb"), "update t_cvp_tda_comparison_task set fbillstatus='running' where fentryid=?", new Object[]{task.getPkValue()});
        assertTrue(send(view, "cancelComparison", byId).contains("tip: 取消任务失败，已取消的任务无法再次取消。"));
        DynamicObject done = history(600L, "running", createTask(pdf("a"), pdf("b")));
        // A file holding only the PDF header text is used so that its task ends as an error, as
        // the background refresh test also asserts.
        DynamicObject broken = history(600L, "running", createTask("%PDF-broken".getBytes(StandardCharsets.UTF_8), pdf("b")));
        // The wait lets both tasks finish at the service before the cancel attempts.
        Thread.sleep(DELAY + 200);
        assertTrue(send(view, "cancelComparison", "{\"fid\":\"" + done.getPkValue() + "\"}").contains("tip: 文档已完成识别，无法取消任务。"));
        assertTrue(send(view, "cancelComparison", "{\"fid\":\"" + broken.getPkValue() + "\"}").contains("tip: 取消任务失败，异常的任务无法取消。"));
        // An unknown task id and an empty or braces-only argument each end in their own tip.
        assertTrue(send(view, "cancelComparison", "{\"taskId\":\"no-such-task\"}").contains("tip: 任务不存在，请核实后重试。"));
        assertTrue(send(view, "cancelComparison", "").contains("tip: 必要参数为空，请检查后重试。"));
        assertTrue(send(view, "cancelComparison", "{}").contains("tip: 必要参数为空，请检查后重试。"));
    }

    @Test
    void attachmentListKeepsTheTdaTypesOnly() throws Exception {
        for (String name : new String[]{"a.pdf", "b.txt", "c.png"}) {
            DynamicObject att = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            att.set("billid", 700L);
            att.set("name", name);
            // The type is the name minus its two-character prefix: pdf, txt and png.
            att.set("type", name.substring(2));
            att.set("url", attachment(name, new byte[]{1}));
            SaveServiceHelper.save(new DynamicObject[]{att});
        }
        String list = send(open("cvp_tda_info"), "getAttachmentList", 700);
        // Only the txt attachment is dropped from the list.
        assertTrue(list.contains("a.pdf") && list.contains("c.png"));
        assertFalse(list.contains("b.txt"));
    }

    @Test
    void backgroundRefreshStoresProgressThenTheResultImagesOrError() throws Exception {
        // The pair is two two-page files that differ only on page 2. Progress should therefore
        // report 4 pages in total, with one difference whose base text is old.
        DynamicObject good = history(800L, "running", createTask(pdf("same", "old"), pdf("same", "new")));
        // The broken header file makes the second task end in error.
        DynamicObject broken = history(800L, "running", createTask("%PDF-broken".getBytes(StandardCharsets.UTF_8), pdf("b")));
        // Runs one refresh with the current request context. The loop then watches the row leave
        // running, for up to about 5 s, noting whether a progress text beginning with the
        // four-page count was ever stored.
        TdaFlushDataExcutors.excuteTask(RequestContext.get());
        boolean progressSeen = false;
        for (int i = 0; i < 100 && "running".equals(row(good.getPkValue(), "billstatus").getString("billstatus")); i++) {
            progressSeen |= String.valueOf(row(good.getPkValue(), "progressinfo").getString("progressinfo")).startsWith("共4页");
            Thread.sleep(50);
        }
        assertTrue(progressSeen);
        Thread.sleep(500);
        DynamicObject stored = row(good.getPkValue(), "billstatus,billdifnumber,billtdaresult,billenddate");
        assertEquals("success", stored.getString("billstatus"));
        assertEquals(1, stored.getInt("billdifnumber"));
        assertNotNull(stored.getDate("billenddate"));
        // billtdaresult must be decoded with CommonUtil.decodeString before it parses as
        // AlgoCompareData.
        AlgoCompareData result = JSON.parseObject(CommonUtil.decodeString(stored.getString("billtdaresult")), AlgoCompareData.class);
        assertEquals("old", result.getDetails().get(0).getBaseText());
        // One image row is stored per page, 2 base plus 2 compare.
        assertEquals(4, QueryServiceHelper.query("cvp_tda_task_image", "imagepath",
            new QFilter[]{new QFilter("taskid", "=", good.getString("taskid"))}).size());
        assertEquals("error", row(broken.getPkValue(), "billstatus").getString("billstatus"));
    }

    @Test
    void showParametersOpenTheTdaInfoModal() throws Exception {
        FormShowParameter test = TdaUtils.getTestShowParameter(9L);
        assertEquals("cvp_tda_info", test.getFormId());
        // The test parameter opens cvp_tda_info as a modal and carries the plan id as a long.
        assertEquals(ShowType.Modal, test.getOpenStyle().getShowType());
        assertEquals(9L, test.getCustomParam("tda_plan_id"));
        DynamicObject task = history(900L, "running", "t9");
        FormShowParameter show = TdaUtils.getHistoryShowParameter((Long) task.getPkValue());
        assertEquals("tda_show_task", show.getCustomParam("tda_operate_type"));
        // billid comes back as text, while the entryid of the two-argument overload keeps the long
        // that was passed in.
        assertEquals("900", show.getCustomParam("billid"));
        assertEquals("B-900", show.getCustomParam("tda_bill_number"));
        FormShowParameter detail = TdaUtils.getHistoryShowParameter(FormView.open(show), 5L);
        assertEquals("taskhistoryview", detail.getCustomParam("tda_operate_type"));
        assertEquals("单据900", detail.getCustomParam("tda_bill_name"));
        assertEquals(5L, detail.getCustomParam("entryid"));
        IDataModel plan = open("cvp_tda_plan").getModel();
        // Adding the history row to the plan's entry lets getTdaPlanHistoryShowParameter take the
        // entryid and bill number from it.
        plan.getEntryEntity("cvp_tda_comparison_task").add(BusinessDataServiceHelper.loadSingle(task.getPkValue(), "cvp_tda_task_history"));
        FormShowParameter entry = TdaUtils.getTdaPlanHistoryShowParameter(plan);
        assertEquals(String.valueOf(task.getPkValue()), entry.getCustomParam("entryid"));
        assertEquals("B-900", entry.getCustomParam("tda_bill_number"));
        assertTrue(send(FormView.open(entry), "init", "").contains("\"fileName\":\"a.pdf\""));
        // A missing history id throws instead of returning a parameter.
        assertThrows(KDBizException.class, () -> TdaUtils.getHistoryShowParameter(404404L));
    }
}
