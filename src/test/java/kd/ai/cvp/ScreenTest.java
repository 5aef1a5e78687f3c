/*
 * Base class for form tests that read what the code prints. Before each test, standard output is
 * swapped for an in-memory buffer. Tests read or reset that buffer between actions. After each
 * test, the real output is put back and receives everything captured.
 */
package kd.ai.cvp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * 测试基类：宿主替身把界面打印到标准输出，这里截取它；另造测试用的 PDF
 */
public abstract class ScreenTest {

    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void captureScreen() throws UnsupportedEncodingException {
        console = System.out;
        // The buffer is written as UTF-8 with autoflush, which matches the UTF-8 decoding in
        // screen(), so Chinese tips compare correctly.
        System.setOut(new PrintStream(screen, true, "UTF-8"));
    }

    @AfterEach
    void restoreScreen() {
        System.setOut(console);
        // Echoing the capture after restoring keeps each test's output visible in the run log.
        console.print(screen());
    }

    protected String screen() {
        // Returns everything written since the test began or since the last clearScreen, without
        // consuming it.
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }

    protected void clearScreen() {
        // Callers clear before an action so that the next screen() holds only that action's
        // output.
        screen.reset();
    }

    /** 每页一行文字的 PDF */
    protected static byte[] pdf(String... pageTexts) throws IOException {
        // Pages follow argument order, so pdf("a", "b") has two pages; no arguments yields a
        // document with no pages.
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String text : pageTexts) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    // Each page's single line starts at x 50, y 700 in 12-point Helvetica.
                    content.newLineAtOffset(50, 700);
                    content.showText(text);
                    content.endText();
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }
}
