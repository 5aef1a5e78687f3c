/*
 * Describes one file chosen for comparison. It holds the source URL, the display name and the
 * temporary-file id that validation produces.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 比对文件 */
public class StartComparisonFile {

    private String url;
    private String fileName;
    /**
     * This is read in CommonUtil.validSelectedFile and handed, with url, to LocalTempFileCache to
     * get the id that validation reads from temporary storage.
     */
    private String tempFileId;

    public StartComparisonFile() {
    }

    public StartComparisonFile(String url, String fileName) {
        this.url = url; this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTempFileId() {
        return tempFileId;
    }

    public void setTempFileId(String tempFileId) {
        this.tempFileId = tempFileId;
    }
}
