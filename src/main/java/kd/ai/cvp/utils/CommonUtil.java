/*
 * Validates files chosen for document comparison and reports the result to the custom control. The
 * checks cover extension, presence, size, page count and identical content. Files are read from
 * temporary storage through CvpFileServiceUtils, and every user-facing failure is a KDBizException
 * whose localized text comes from the error helper. It also lists a bill's attachments,
 * Base64-wraps result text, and reads bill number and name.
 */
package kd.ai.cvp.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.ai.cvp.common.Enum.FileValidTypeEnum;
import kd.ai.cvp.common.Enum.StorageTypeEnum;
import kd.ai.cvp.common.Enum.VisualTypeEnum;
import kd.ai.cvp.entity.tda.StartComparisonFile;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

public class CommonUtil {

    private static final Log LOGGER = LogFactory.getLog(CommonUtil.class);

    /** 文件页数，非PDF为1 */
    public static int getFilePageNum(InputStream in, String fileName) throws IOException {
        // The suffix is matched case-insensitively, so "A.PDF" counts; any other extension returns
        // 1 without reading the stream.
        if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            return 1;
        }
        // The document is closed after counting. The caller keeps ownership of the stream, which
        // PDFBox only reads.
        try (PDDocument doc = PDDocument.load(in)) {
            return doc.getNumberOfPages();
        }
    }

    /** 校验文件格式、内容、大小与页数 */
    public static void fileValid(String tempFileId, String fileName, FileValidTypeEnum type, String fileTypes,
                                 long maxSize, int maxPages) throws IOException {
        String name = type.getName();
        // Files.getFileExtension returns an empty string for names without a dot, so those always
        // fail here. The check also runs before any bytes are read.
        if (!inList(Files.getFileExtension(fileName), fileTypes)) {
            throw error("%s格式不支持，仅支持：%s", "CommonUtil_0", name, fileTypes);
        }
        // The whole file is read into memory once and reused by the size and page checks.
        byte[] bytes = readTemp(tempFileId, type);
        if (bytes.length == 0) {
            throw error("%s内容为空", "CommonUtil_2", name);
        }
        if (bytes.length > maxSize) {
            // The limit is shown in MB by shifting right 20 bits; for example, 209715200 gives
            // 200, and a limit below 1 MB would show as 0.
            throw error("%s大小超过限制，最大支持%sMB。", "CommonUtil_3", name, maxSize >> 20);
        }
        // The page count is taken from the in-memory copy, so the temporary file is not read
        // twice.
        if (getFilePageNum(new ByteArrayInputStream(bytes), fileName) > maxPages) {
            throw error("%s页数超过%s页，请重新上传。", "CommonUtil_4", name, maxPages);
        }
    }

    /** 校验两个文件内容是否相同 */
    public static void md5SumValid(String baseTempFileId, String compareTempFileId) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A single MessageDigest is reused; digest() resets it after each call, so the two
            // hashes do not mix.
            if (Arrays.equals(md5.digest(readTemp(baseTempFileId, FileValidTypeEnum.BASE)),
                md5.digest(readTemp(compareTempFileId, FileValidTypeEnum.COMPARISON)))) {
                // This KDBizException is not caught by the catch below and reaches the caller
                // unchanged, as does the missing-file error from readTemp.
                throw error("原文档与比对文档内容相同，请重新选择。", "CommonUtil_5");
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            // Only I/O and algorithm lookup failures are wrapped, keeping just their message.
            throw new KDBizException(e.getMessage());
        }
    }

    /** 提示并发送校验失败结果 */
    public static void tdaErrorTips(IFormView view, Map<String, Object> resultMap, String tips, String errorMsg,
                                    String controlKey, String event) {
        // The tip shown to the user and the errorMsg sent to the control may differ;
        // validSelectedFile passes the same text for both.
        view.showTipNotification(tips);
        resultMap.put("validResult", false);
        resultMap.put("errorMsg", errorMsg);
        OcrControlUtils.setTdaOrTieCustomcontrolData(view, controlKey, event, resultMap);
    }

    /** 校验所选文件，并把结果发给控件 */
    public static void validSelectedFile(IFormView view, String args, String controlKey, String event,
                                         VisualTypeEnum visualType) {
        Map<String, Object> map = new HashMap<>();
        try {
            StartComparisonFile file = JSON.parseObject(args, StartComparisonFile.class);
            // Any event other than "validBaseFile" is treated as the compared document.
            FileValidTypeEnum role = "validBaseFile".equals(event) ? FileValidTypeEnum.BASE : FileValidTypeEnum.COMPARISON;
            // The id returned here, not the one sent by the client, is both validated and sent
            // back, so the control keeps the current id.
            String tempFileId = LocalTempFileCache.updateTempFileId(file.getTempFileId(), file.getUrl(), role,
                FileServiceFactory.getAttachmentFileService());
            fileValid(tempFileId, file.getFileName(), role, visualType.getFileTypes(), visualType.getMaxSize(),
                visualType.getMaxPages());
            map.put("validResult", true);
            map.put("tempFileId", tempFileId);
            OcrControlUtils.setTdaOrTieCustomcontrolData(view, controlKey, event, map);
        } catch (KDBizException e) {
            // Business errors already carry localized text and are shown as they are.
            tdaErrorTips(view, map, e.getMessage(), e.getMessage(), controlKey, event);
        } catch (Exception e) {
            LOGGER.error("文件校验失败", e);
            // Unexpected errors are logged with their stack trace, but the user only sees a
            // generic retry message.
            String tips = ResManager.loadKDString("文件校验失败，请稍后重试。", "CommonUtil_6", "ai-cvp-common");
            tdaErrorTips(view, map, tips, tips, controlKey, event);
        }
    }

    /** 把单据附件列表发给控件 */
    public static void createAttachmentList(IFormView view, String args, String controlKey, String event,
                                            String fileTypes) {
        List<Map<String, Object>> list = new ArrayList<>();
        // args must be the bill id as a decimal string; Long.parseLong throws on anything else
        // before any query runs.
        for (DynamicObject att : QueryServiceHelper.query("bos_attachment", "id,name,type,size,url",
            new QFilter[]{new QFilter("billid", "=", Long.parseLong(args))})) {
            String type = att.getString("type");
            // Attachments whose type is not listed in fileTypes are skipped. The control always
            // receives a list, which may be empty.
            if (inList(type, fileTypes)) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", att.get("id"));
                m.put("fileName", att.getString("name"));
                m.put("url", att.getString("url"));
                m.put("size", att.get("size"));
                m.put("type", type);
                list.add(m);
            }
        }
        OcrControlUtils.setTdaOrTieCustomcontrolData(view, controlKey, event, list);
    }

    /** 结果文本编码 */
    public static String encryptString(String text) {
        // Blank input (null, empty or whitespace) is returned unchanged; otherwise the UTF-8 bytes
        // are Base64 encoded, so "ab" becomes "YWI=".
        return StringUtils.isBlank(text) ? text
            : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 结果文本解码 */
    public static String decodeString(String text) {
        // This is the reverse of encryptString, with the same pass-through for blank input. Text
        // that is not valid Base64 makes the JDK decoder throw IllegalArgumentException.
        return StringUtils.isBlank(text) ? text
            : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** 单据编号 */
    public static String getBillNumber(DynamicObject bill) {
        // Returns null, not the string "null", when the bill has no number.
        return Objects.toString(bill.get("billno"), null);
    }

    /** 单据名称，没有时取实体名称 */
    public static String getBillName(DynamicObject bill) {
        String name = Objects.toString(bill.get("name"), "");
        // A missing or empty name falls back to the entity type name, so the result is never empty
        // when that name is set.
        return name.isEmpty() ? bill.getDataEntityType().getName() : name;
    }

    private static boolean inList(String value, String list) {
        // Only the value is lower-cased, so the list must already be in lower case. Matching is
        // exact per item: "pdf" matches "jpg,pdf", but "pd" does not.
        return value != null && Arrays.asList(list.split(",")).contains(value.toLowerCase(Locale.ENGLISH));
    }

    private static byte[] readTemp(String tempFileId, FileValidTypeEnum type) throws IOException {
        // try-with-resources accepts a null resource and skips closing it, so the null check
        // inside can run.
        try (InputStream in = CvpFileServiceUtils.getFileIn(StorageTypeEnum.TMP, tempFileId)) {
            if (in == null) {
                throw error("%s不存在或已过期，请重新上传。", "CommonUtil_1", type.getName());
            }
            return ByteStreams.toByteArray(in);
        }
    }

    private static KDBizException error(String text, String key, Object... args) {
        // The text is used as the default for the resource key. The localized result is a format
        // pattern filled with args, for example %s with the file role.
        return new KDBizException(String.format(ResManager.loadKDString(text, key, "ai-cvp-common"), args));
    }
}
