package kd.ai.cvp.msdemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ai.cvp.ScreenTest;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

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
        model.setValue("cloudid", "ai");
        model.setValue("appid", "cvp");
    }

    private String choose(String interfaceMethod) {
        clearScreen();
        model.setValue("interface_service", interfaceMethod);
        return screen();
    }

    @Test
    void openShowsTemplateNumberAndEachInterfaceItsFields() {
        assertTrue(screen().contains("visible true: templatenumber\n"
            + "visible false: classify, attachmentfield, generaltablepreset, checkboxfield, multieplan, exparam\n"));
        model.setValue("resultap", "[true]");
        assertEquals("visible true: classify, attachmentfield\n"
            + "visible false: templatenumber, checkboxfield, multieplan, exparam\n", choose("OcrClassifierService#singleClassify"));
        assertEquals("", model.getValue("resultap"));
        assertEquals("visible false: templatenumber, checkboxfield, classify, generaltablepreset, attachmentfield, multieplan\n"
            + "visible true: exparam\n", choose("OcrService#extractVariablesSite"));
    }
}
