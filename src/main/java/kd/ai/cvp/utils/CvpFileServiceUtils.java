/*
 * Reads and writes files in one of two stores chosen by StorageTypeEnum: the shared temporary file
 * cache or the attachment file service. Callers such as CommonUtil only pass a storage kind and a
 * path.
 */
package kd.ai.cvp.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.UUID;

import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public class CvpFileServiceUtils {

    /** 读取文件 */
    public static InputStream getFileIn(StorageTypeEnum type, String path) {
        // Only TMP goes to the temporary cache; every other value, including null, reads from the
        // attachment service.
        if (type == StorageTypeEnum.TMP) {
            return CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(path);
        }
        return FileServiceFactory.getAttachmentFileService().getInputStream(path);
    }

    /** 保存文件，返回地址或路径 */
    public static String saveFile(StorageTypeEnum type, String fileName, byte[] bytes) {
        if (type == StorageTypeEnum.TMP) {
            // TMP returns the full URL from the temporary cache, while the attachment branch
            // returns whatever upload reports for the generated path.
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName, bytes, 7200);
        }
        RequestContext rc = RequestContext.get();
        // Builds a tenant- and account-scoped path with a random UUID folder, so two saves with
        // the same file name do not overwrite each other; for example /t1/a1/cvp/<uuid>/x.pdf.
        String path = String.format("/%s/%s/cvp/%s/%s", rc.getTenantId(), rc.getAccountId(), UUID.randomUUID(), fileName);
        return FileServiceFactory.getAttachmentFileService()
            .upload(new FileItem(fileName, path, new ByteArrayInputStream(bytes)));
    }
}
