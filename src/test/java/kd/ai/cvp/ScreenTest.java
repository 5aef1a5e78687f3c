package kd.ai.cvp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * 测试基类：宿主替身把界面打印到标准输出，这里截取它
 */
public abstract class ScreenTest {

    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void captureScreen() throws UnsupportedEncodingException {
        console = System.out;
        System.setOut(new PrintStream(screen, true, "UTF-8"));
    }

    @AfterEach
    void restoreScreen() {
        System.setOut(console);
        console.print(screen());
    }

    protected String screen() {
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }

    protected void clearScreen() {
        screen.reset();
    }
}
