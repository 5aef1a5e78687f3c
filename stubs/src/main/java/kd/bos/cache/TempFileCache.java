// Stand-in of the host platform's temporary file cache: <root>/tempfile/<id>/<name>, the folder's
// modification time holding when the file expires.
package kd.bos.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;

public class TempFileCache {

    private final File root = new File(FileServiceFactory.getRoot(), "tempfile");

    public String saveAsFullUrl(String name, byte[] bytes, int timeout) {
        String id = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(root, id);
        dir.mkdirs();
        try {
            Files.write(new File(dir, name).toPath(), bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dir.setLastModified(System.currentTimeMillis() + timeout * 1000L);
        return UrlService.getDomainContextUrl() + "/tempfile/download.do?id=" + id;
    }

    /** url 或 id；文件不存在或已过期时为 null */
    public InputStream getInputStream(String urlOrId) {
        String id = urlOrId.contains("id=") ? urlOrId.replaceAll(".*[?&]id=([^&]*).*", "$1") : urlOrId;
        File[] files = new File(root, id).listFiles();
        if (files == null || files.length == 0 || new File(root, id).lastModified() < System.currentTimeMillis()) {
            return null;
        }
        try {
            return new FileInputStream(files[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
