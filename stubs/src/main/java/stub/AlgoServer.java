// Stand-in of the document-comparison algorithm server, which cannot be had here: same HTTP protocol,
// real line diff and page images; a task's status is derived from the clock.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AlgoServer {

    private static final AtomicLong IMAGE_IDS = new AtomicLong(System.currentTimeMillis());
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

    /** One comparison task; everything is computed at creation. */
    private static final class Task {
        final String id = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();
        long delay;
        final JSONArray details = new JSONArray();
        final Doc base = new Doc(), cmp = new Doc();
        int pages;
        String error;
        volatile Long cancelAt;

        String status(long now) {
            return cancelAt != null ? "cancel" : now < created + delay ? "running" : error == null ? "success" : "error";
        }

        int done(long now) {
            return delay <= 0 ? pages : (int) (pages * Math.min(now - created, delay) / delay);
        }

        JSONObject info(long now, boolean batch) {
            String st = status(now);
            String progress = "success".equals(st) ? "比对完成" : "error".equals(st) ? error
                : String.format("共%d页，已识别 %d 页", pages, done(cancelAt != null ? cancelAt : now));
            JSONObject o = new JSONObject().fluentPut("taskId", id).fluentPut("status", st).fluentPut("progress", progress);
            if (batch && !"running".equals(st)) {
                o.put("endDate", cancelAt != null ? cancelAt : created + delay);
            }
            if ("success".equals(st)) {
                JSONObject c = batch ? o : new JSONObject(), sum = new JSONObject().fluentPut("diffSum", details.size());
                c.fluentPut("summary", batch ? sum.toJSONString() : sum)
                    .fluentPut("details", batch ? details.toJSONString() : details)
                    .fluentPut("baseImageList", base.images).fluentPut("compareImageList", cmp.images);
                if (!batch) {
                    o.put("compareData", c);
                }
            }
            return o;
        }
    }

    /** One file: its non-blank lines, the page each came from, and its page images. */
    private static final class Doc {
        final List<String> lines = new ArrayList<>();
        final List<Integer> pageOf = new ArrayList<>();
        final JSONArray images = new JSONArray();

        int page(int pos) {
            return pageOf.isEmpty() ? 1 : pageOf.get(Math.min(pos, pageOf.size() - 1));
        }

        void add(String text, BufferedImage img, int page) throws IOException {
            for (String line : text.split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                    pageOf.add(page);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            long id = IMAGE_IDS.incrementAndGet();
            IMAGES.put(String.valueOf(id), out.toByteArray());
            images.add(new JSONObject().fluentPut("imageId", id).fluentPut("imageWidth", img.getWidth())
                .fluentPut("imageHeight", img.getHeight()).fluentPut("pageNum", page));
        }
    }

    public static String start(int port, long delayMillis) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ex -> {
                JSONObject r;
                try {
                    r = handle(ex, delayMillis);
                } catch (Exception e) {
                    r = err(50000, String.valueOf(e.getMessage()));
                }
                if (r != null) {
                    send(ex, 200, "application/json;charset=UTF-8", r.toJSONString().getBytes(UTF_8));
                }
                ex.close();
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
            args.length > 1 ? Long.parseLong(args[1]) : 3000L));
    }

    /** Returns the JSON answer, or null when already answered (download). */
    private static JSONObject handle(HttpExchange ex, long delay) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        long now = System.currentTimeMillis();
        if ("/vrsp/file/download".equals(path)) {
            byte[] png = IMAGES.get(q.getOrDefault("fileId", ""));
            send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            return null;
        }
        if ("/vrsp/doc/createTask".equals(path)) {
            return create(ex, delay);
        }
        if ("/vrsp/doc/queryTaskInfoByTaskIds".equals(path)) {
            JSONArray list = new JSONArray();
            for (String id : q.getOrDefault("taskIds", "").split(",")) {
                Task t = TASKS.get(id = id.trim());
                if (!id.isEmpty()) {
                    list.add(t != null ? t.info(now, true) : new JSONObject().fluentPut("taskId", id)
                        .fluentPut("status", "error").fluentPut("progress", "任务不存在"));
                }
            }
            return ok(list);
        }
        Task t = TASKS.get(q.getOrDefault("taskId", ""));
        if (t == null) {
            return err(30001, "任务不存在");
        }
        if ("/vrsp/doc/queryCompareDataByTaskId".equals(path)) {
            return ok(t.info(now, false));
        }
        if (!"/vrsp/doc/cancelTask".equals(path)) {
            return err(40400, "未知接口：" + path);
        }
        synchronized (t) {
            String st = t.status(now);
            if (!"running".equals(st)) {
                int code = "success".equals(st) ? 30007 : "cancel".equals(st) ? 30008 : 30009;
                return ok(new JSONObject().fluentPut("cancelResult", false).fluentPut("code", code));
            }
            t.cancelAt = now;
            return ok(new JSONObject().fluentPut("cancelResult", true).fluentPut("code", 0)
                .fluentPut("usedNum", t.done(now)).fluentPut("totalNum", t.pages));
        }
    }

    private static JSONObject create(HttpExchange ex, long delay) throws IOException {
        Map<String, String[]> parts = multipart(ex);
        String[] keys = {"originalFile", "compareFile"};
        for (String k : keys) {
            if (!parts.containsKey(k)) {
                return err(40001, "缺少文件：" + k);
            }
        }
        Task t = new Task();
        t.delay = delay;
        Doc[] docs = {t.base, t.cmp};
        for (int i = 0; i < 2; i++) {
            try {
                t.pages += read(parts.get(keys[i]), docs[i]);
            } catch (Exception e) {
                t.error = "文件读取失败（" + parts.get(keys[i])[0] + "）：" + e.getMessage();
            }
        }
        if (t.error == null) {
            for (AbstractDelta<String> d : DiffUtils.diff(t.base.lines, t.cmp.lines).getDeltas()) {
                Chunk<String> s = d.getSource(), c = d.getTarget();
                t.details.add(new JSONObject().fluentPut("type", d.getType().name().toLowerCase(Locale.ROOT))
                    .fluentPut("basePage", t.base.page(s.getPosition()))
                    .fluentPut("comparePage", t.cmp.page(c.getPosition()))
                    .fluentPut("baseLine", s.getPosition() + 1).fluentPut("compareLine", c.getPosition() + 1)
                    .fluentPut("baseText", String.join("\n", s.getLines()))
                    .fluentPut("compareText", String.join("\n", c.getLines())));
            }
        }
        TASKS.put(t.id, t);
        return ok(new JSONObject().fluentPut("taskId", t.id).fluentPut("createTime", t.created));
    }

    /** Reads one uploaded file {name, bytes as ISO-8859-1 text} into doc; returns its page count. */
    private static int read(String[] part, Doc doc) throws IOException {
        String name = part[0].toLowerCase(Locale.ROOT);
        byte[] data = part[1].getBytes(ISO_8859_1);
        if (name.endsWith(".pdf")) {
            try (PDDocument pdf = PDDocument.load(data)) {
                PDFTextStripper stripper = new PDFTextStripper();
                PDFRenderer renderer = new PDFRenderer(pdf);
                for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
                    stripper.setStartPage(i);
                    stripper.setEndPage(i);
                    doc.add(stripper.getText(pdf), renderer.renderImageWithDPI(i - 1, 24), i);
                }
                return pdf.getNumberOfPages();
            }
        }
        BufferedImage img = new BufferedImage(210, 297, BufferedImage.TYPE_INT_RGB);
        if (name.matches(".*\\.(jpe?g|png|bmp)")) {
            img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                throw new IOException("无法识别的图片");
            }
        } else {
            Graphics g = img.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 210, 297);
        }
        doc.add(new String(data, UTF_8), img, 1);
        return 1;
    }

    /** Small multipart/form-data parser: part name -> {file name or "", content as ISO-8859-1 text}. */
    private static Map<String, String[]> multipart(HttpExchange ex) throws IOException {
        Map<String, String[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)")
            .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) {
            return parts;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        // ISO-8859-1 maps bytes to chars one to one
        String body = "\r\n" + new String(buf.toByteArray(), ISO_8859_1), sep = "\r\n--" + m.group(1);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (int i = body.indexOf(sep), next; i >= 0; i = next) {
            int start = i + sep.length(), headEnd = body.indexOf("\r\n\r\n", start);
            next = body.indexOf(sep, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body.substring(start, headEnd).getBytes(ISO_8859_1), UTF_8);
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (n.find()) {
                parts.put(n.group(1), new String[]{f.find() ? f.group(1) : "", body.substring(headEnd + 4, next)});
            }
        }
        return parts;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("errorCode", 0).fluentPut("data", data);
    }

    private static JSONObject err(int code, String description) {
        return new JSONObject().fluentPut("errorCode", code).fluentPut("description", description);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
