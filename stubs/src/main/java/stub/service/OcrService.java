// Stand-in of the vision platform's OCR microservice, which cannot be had here: it recognises nothing and
// answers what it can compute from the file itself; the licence check asks the licence server stand-in.
package stub.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;

import kd.bos.servicehelper.license.LicenseServiceHelper;

public class OcrService {

    public Map<String, Object> checkCVPLicense() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hasLicense", LicenseServiceHelper.checkPerformGroup("PROCVP").getHasLicense());
        return result;
    }

    public Map<String, Object> distinguishOcrImage(String businessobject, String templatenumber, String dataUri) throws IOException {
        byte[] bytes = Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("businessobject", businessobject);
        result.put("templatenumber", templatenumber);
        result.put("mimeType", dataUri.substring("data:".length(), dataUri.indexOf(';')));
        result.put("size", bytes.length);
        if (dataUri.startsWith("data:application/pdf")) {
            try (PDDocument doc = PDDocument.load(bytes)) {
                result.put("pages", doc.getNumberOfPages());
            }
        } else {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            result.put("width", image.getWidth());
            result.put("height", image.getHeight());
        }
        return result;
    }
}
