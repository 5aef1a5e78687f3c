/*
 * Drives the cvp_mservice_test form through its model and OK button. It checks the visibility and
 * tip lines captured from standard output, and the JSON text OK leaves in the resultap field. Each
 * test opens a fresh form set to cloud ai and app cvp. It then picks an interface method, fills a
 * template, classification or attachments, and presses OK.
 */
package kd.ai.cvp.msdemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import kd.ai.cvp.ScreenTest;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CvpMserviceTestPluginTest extends ScreenTest {

    private FormView view;
    private IDataModel model;

    @BeforeEach
    void openForm() throws Exception {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cvp_mservice_test");
        view = FormView.open(showParameter);
        model = view.getModel();
        // These defaults are what the positive cases rely on; one failure case switches cloudid to
        // bos to reach the generic failure tip.
        model.setValue("cloudid", "ai");
        model.setValue("appid", "cvp");
    }

    private String choose(String interfaceMethod) {
        // Clearing first means the returned text holds only the visibility lines caused by
        // changing interface_service.
        clearScreen();
        model.setValue("interface_service", interfaceMethod);
        return screen();
    }

    private String ok() {
        // Clearing first lets callers compare screen() with just the tip that OK printed.
        clearScreen();
        ((Button) view.getControl("btnok")).click();
        // The answer goes to resultap, not the screen. String.valueOf turns an empty field into
        // "null" instead of throwing.
        return String.valueOf(model.getValue("resultap"));
    }

    private void template(String number) {
        // A bare object with pk 7 and a number is enough here; recognition answers echo the
        // number.
        DynamicObject template = new DynamicObject("templatenumber");
        template.setPkValue(7L);
        template.set("number", number);
        model.setValue("templatenumber", template);
    }

    static byte[] image(String format, int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a blank RGB image of the given size so the answers can be checked for it; a 4 by
        // 3 PNG must come back with width 4.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    void openShowsTemplateNumberAndEachInterfaceItsFields() {
        // On open, only templatenumber is visible.
        assertTrue(screen().contains("visible true: templatenumber\n"
            + "visible false: classify, attachmentfield, generaltablepreset, checkboxfield, multieplan, exparam\n"));
        // resultap is preset so the next step can show that choosing an interface empties it.
        model.setValue("resultap", "[true]");
        assertEquals("visible true: classify, attachmentfield\n"
            + "visible false: templatenumber, generaltablepreset, checkboxfield, multieplan, exparam\n", choose("OcrClassifierService#singleClassify"));
        assertEquals("", model.getValue("resultap"));
        // extractVariablesSite leaves only exparam visible.
        assertEquals("visible false: templatenumber, checkboxfield, classify, generaltablepreset, attachmentfield, multieplan\n"
            + "visible true: exparam\n", choose("OcrService#extractVariablesSite"));
    }

    @Test
    void presetCheckBoxSwapsTemplateForRecognitionAndResetsElsewhere() {
        choose("OcrService#distinguishOcrImage");
        clearScreen();
        // With recognition chosen, ticking the preset box shows attachmentfield and
        // generaltablepreset in place of templatenumber, and unticking brings templatenumber back.
        model.setValue("checkboxfield", true);
        assertEquals("visible true: attachmentfield, generaltablepreset\nvisible false: templatenumber\n", screen());
        clearScreen();
        model.setValue("checkboxfield", false);
        assertEquals("visible true: templatenumber\nvisible false: generaltablepreset\n", screen());
        choose("AisEntityService#validAisUsable");
        clearScreen();
        // Under any other interface the tick is refused with a tip and the box is reset to false.
        model.setValue("checkboxfield", true);
        assertTrue(screen().startsWith("tip: 仅支持注册服务为：“自定义模板+预置模板微服务测试”时使用。\n"));
        assertEquals(Boolean.FALSE, model.getValue("checkboxfield"));
    }

    @Test
    void licenceCheckShowsTheRefusal() {
        choose("OcrService#checkCVPLicense");
        // The licence check answers a one-element array with hasLicense false.
        assertEquals("[{\"hasLicense\":false}]", ok());
    }

    @Test
    void recognitionAnswersEachUploadInOrderFromItsDataUri() throws IOException {
        choose("OcrService#distinguishOcrImage");
        template("tpl_invoice");
        // Answers follow upload order. The mixed-case name scan.v2.PNG still yields image/png.
        view.upload("attachmentfield", "scan.v2.PNG", image("png", 4, 3));
        view.upload("attachmentfield", "photo.jpg", image("jpg", 5, 7));
        view.upload("attachmentfield", "doc.pdf", pdf("one", "two"));
        JSONArray answers = JSON.parseArray(ok());
        assertEquals(3, answers.size());
        assertEquals("image/png", answers.getJSONObject(0).getString("mimeType"));
        assertEquals(4, answers.getJSONObject(0).getIntValue("width"));
        assertEquals("image/jpeg", answers.getJSONObject(1).getString("mimeType"));
        assertEquals(7, answers.getJSONObject(1).getIntValue("height"));
        assertEquals("application/pdf", answers.getJSONObject(2).getString("mimeType"));
        assertEquals(2, answers.getJSONObject(2).getIntValue("pages"));
        // Until the preset box is ticked, each answer's template number comes from templatenumber.
        assertEquals("tpl_invoice", answers.getJSONObject(0).getString("templatenumber"));
        model.setValue("checkboxfield", true);
        model.setValue("generaltablepreset", "preset_table");
        // Once ticked, generaltablepreset supplies it, shown here on the third answer.
        assertEquals("preset_table", JSON.parseArray(ok()).getJSONObject(2).getString("templatenumber"));
    }

    @Test
    void noInterfaceNoUploadOtherFileTypeWrongCloudOrUnknownTemplateEndInTheFormsTip() throws IOException {
        // Five setups end in this same generic tip: no interface, a template but no upload, a .txt
        // upload, an unknown template number, and cloud bos.
        String failure = "tip: 请求失败，系统异常，请查看日志。\n";
        ok();
        assertEquals(failure, screen());
        choose("OcrService#distinguishOcrImage");
        template("tpl_invoice");
        ok();
        assertEquals(failure, screen());
        view.upload("attachmentfield", "notes.txt", "text".getBytes());
        ok();
        assertEquals(failure, screen());
        choose("OcrTemplateFiledsService#getFiledInfoByNumber");
        template("tpl_none");
        ok();
        assertEquals(failure, screen());
        template("tpl_invoice");
        model.setValue("cloudid", "bos");
        ok();
        assertEquals(failure, screen());
    }

    @Test
    void templateFieldsOfTheChosenTemplate() {
        choose("OcrTemplateFiledsService#getFiledInfoByNumber");
        template("tpl_invoice");
        // tpl_invoice yields three fields, wrapped in an outer one-element array.
        assertEquals("[[{\"key\":\"invoice_no\",\"name\":\"发票号码\",\"type\":\"text\"},"
            + "{\"key\":\"invoice_date\",\"name\":\"开票日期\",\"type\":\"date\"},"
            + "{\"key\":\"amount\",\"name\":\"金额\",\"type\":\"amount\"}]]", ok());
    }

    @Test
    void classificationReadsEachSavedCopyThenDeletesIt() throws IOException {
        choose("OcrClassifierService#singleClassify");
        DynamicObject classify = new DynamicObject("classify");
        classify.setPkValue(100L);
        model.setValue("classify", classify);
        byte[] png = image("png", 2, 2);
        byte[] doc = pdf("one");
        view.upload("attachmentfield", "a.png", png);
        view.upload("attachmentfield", "b.pdf", doc);
        JSONArray answers = JSON.parseArray(ok());
        // Each answer carries the chosen classify pk 100 and the MD5 of exactly the uploaded
        // bytes.
        assertEquals(100L, answers.getJSONObject(0).getLongValue("classifyId"));
        assertEquals(Hashing.md5().hashBytes(png).toString(), answers.getJSONObject(0).getString("md5"));
        assertEquals("pdf", answers.getJSONObject(1).getString("fileType"));
        assertEquals(Hashing.md5().hashBytes(doc).toString(), answers.getJSONObject(1).getString("md5"));
        // After the call, no file named ces1.jpg remains anywhere under the file service root.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(FileServiceFactory.getRoot().toPath())) {
            assertFalse(files.anyMatch(f -> f.endsWith("ces1.jpg")));
        }
    }

    @Test
    void aisPermissionForTheSignedInUser() {
        choose("AisEntityService#validAisUsable");
        // The signed-in user passes the AIS check, giving [true].
        assertEquals("[true]", ok());
    }

    @Test
    void tieFieldsAndVariablesHaveNoCallAndTipOnOk() {
        // getAllTieFields leaves only multieplan visible. Pressing OK for it, as for
        // extractVariablesSite, gives the unknown-handling tip instead of a call.
        assertEquals("visible true: multieplan\n"
            + "visible false: templatenumber, checkboxfield, classify, generaltablepreset, attachmentfield, exparam\n",
            choose("OcrService#getAllTieFields"));
        ok();
        assertEquals("tip: 未知处理，请联系管理员处理。\n", screen());
        choose("OcrService#extractVariablesSite");
        ok();
        assertEquals("tip: 未知处理，请联系管理员处理。\n", screen());
    }
}
