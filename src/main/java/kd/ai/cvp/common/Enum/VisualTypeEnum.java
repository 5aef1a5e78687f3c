/*
 * Bundles the limits for one visual service: the allowed extensions, the largest file size in
 * bytes and the most pages. CommonUtil.validSelectedFile passes all three into fileValid.
 */
package kd.ai.cvp.common.Enum;

import kd.ai.cvp.common.TdaCommon;

/** 视觉服务类型 - 文件类型、大小与页数限制 */
public enum VisualTypeEnum {

    /**
     * The 209715200-byte limit shows as 200 in the size error, because fileValid prints maxSize
     * shifted right by 20.
     */
    DIFF_COMPARISON(TdaCommon.Tda.TDA_FILTER_TYPES, 209715200L, 500);

    private final String fileTypes;
    private final long maxSize;
    private final int maxPages;

    VisualTypeEnum(String fileTypes, long maxSize, int maxPages) {
        this.fileTypes = fileTypes;
        this.maxSize = maxSize;
        this.maxPages = maxPages;
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public int getMaxPages() {
        return maxPages;
    }
}
