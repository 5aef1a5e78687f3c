// Stand-in of the host platform's file services: folders under the file-store root (setting kd.fs.root).
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileServiceFactory {

    private static final File ROOT = root();
    private static final FileService ATTACHMENT = new FileService(new File(ROOT, "attachment"));
    private static final FileService IMAGE = new FileService(new File(ROOT, "image"));

    private static File root() {
        String root = System.getProperty("kd.fs.root");
        try {
            return root != null ? new File(root) : Files.createTempDirectory("kd-fs").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** 宿主内部：文件存储根目录 */
    public static File getRoot() {
        return ROOT;
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
