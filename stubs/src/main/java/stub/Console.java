// Stand-in of the host platform's client: reads commands from standard input, one a line, and prints the
// screen. With --algo-server it first starts the algorithm server stand-in and points cvp.algo.url at it.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.ai.cvp.utils.TdaUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Button;

public class Console {

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "--algo-server".equals(args[0])) {
            System.setProperty("cvp.algo.url", AlgoServer.start(0, 3000));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        FormView view = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                view = run(view, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    private static FormView run(FormView view, String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String[] words = line.split("\\s+");
        switch (w[0]) {
            case "open":
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(words[1]);
                for (int i = 2; i < words.length; i++) {
                    String[] param = words[i].split("=", 2);
                    showParameter.setCustomParam(param[0], param[1]);
                }
                return FormView.open(showParameter);
            case "open-test":
                return FormView.open(TdaUtils.getTestShowParameter(Long.parseLong(w[1])));
            case "open-history":
                return FormView.open(TdaUtils.getHistoryShowParameter(Long.parseLong(w[1])));
            case "set":
                String value = w.length > 2 ? w[2] : "";
                view.getModel().setValue(w[1], "true".equals(value) || "false".equals(value) ? (Object) Boolean.valueOf(value) : value);
                break;
            case "ref":
                DynamicObject ref = new DynamicObject(words[1]);
                ref.setPkValue(words[2].matches("\\d+") ? (Object) Long.valueOf(words[2]) : words[2]);
                if (words.length > 3) {
                    ref.set("number", words[3]);
                }
                view.getModel().setValue(words[1], ref);
                break;
            case "upload":
                File file = new File(w[2]);
                view.upload(w[1], file.getName(), Files.readAllBytes(file.toPath()));
                break;
            case "click":
                ((Button) view.getControl(w[1])).click();
                break;
            case "tda":
                TdaUtils.tdaCustomOpreat(view, w[1], w.length > 2 ? w[2] : "");
                break;
            case "show":
                System.out.println(w[1] + " = " + view.getModel().getDataEntity().getString(w[1]));
                break;
            default:
                System.out.println("unknown command: " + w[0]);
        }
        return view;
    }
}
