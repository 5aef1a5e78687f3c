// Stand-in of the host platform's file service: one folder under the file-store root.
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;

public class FileService {

    private final File root;

    FileService(File root) {
        this.root = root;
    }

    public String upload(FileItem item) {
        File file = new File(root, item.getPath());
        file.getParentFile().mkdirs();
        try {
            Files.copy(item.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    public InputStream getInputStream(String path) {
        try {
            return new FileInputStream(new File(root, path));
        } catch (FileNotFoundException e) {
            throw new KDBizException("文件不存在：" + path);
        }
    }

    public void delete(String path) {
        if (!StringUtils.isEmpty(path) && !path.trim().isEmpty()) {
            new File(root, path).delete();
        }
    }
}
