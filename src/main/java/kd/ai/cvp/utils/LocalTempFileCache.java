/*
 * Keeps a temporary-storage file ID usable. A tempId that CvpFileServiceUtils can still open is
 * returned unchanged. Otherwise the file at url is copied into temporary storage under a new ID.
 * If neither works, the caller gets a KDBizException naming the file type.
 */
package kd.ai.cvp.utils;

import com.google.common.io.ByteStreams;

import java.io.InputStream;

import kd.ai.cvp.common.Enum.FileValidTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class LocalTempFileCache {

    private static final Log LOGGER = LogFactory.getLog(LocalTempFileCache.class);

    /** 临时文件失效时由附件重新生成，返回可用的临时文件ID */
    public static String updateTempFileId(String tempId, String url, FileValidTypeEnum type, FileService fileService) {
        // A blank tempId gives a null resource, which try-with-resources accepts without closing,
        // so control falls through to the url copy.
        try (InputStream in = StringUtils.isBlank(tempId) ? null
            : CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, tempId)) {
            if (in != null) {
                return tempId;
            }
            if (StringUtils.isNotBlank(url)) {
                try (InputStream att = fileService.getInputStream(url)) {
                    // The stored name is the text after the last slash, so "x/y/c.pdf" becomes
                    // "c.pdf". With no slash, lastIndexOf gives -1 and the whole url is used.
                    return CvpFileServiceUtils.saveFile(StorageTypeEnum.TMP,
                        url.substring(url.lastIndexOf('/') + 1), ByteStreams.toByteArray(att));
                }
            }
        } catch (Exception e) {
            // Read and save failures are only logged, and they end in the same exception as a
            // missing file.
            LOGGER.error("读取文件失败：{}", url, e);
        }
        throw new KDBizException(String.format(ResManager.loadKDString("%s不存在或已过期，请重新上传。",
            "LocalTempFileCache_0", "ai-cvp-common"), type.getName()));
    }
}
