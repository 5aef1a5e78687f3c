// Stand-in of the host platform's log: writes to standard error, {} replaced by the arguments.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    private void write(String level, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder(msg);
        Throwable th = null;
        for (Object arg : args) {
            int at = sb.indexOf("{}");
            if (at >= 0) {
                sb.replace(at, at + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable) {
                th = (Throwable) arg;
            }
        }
        System.err.println(level + " " + name + " - " + sb);
        if (th != null) {
            th.printStackTrace();
        }
    }
}
