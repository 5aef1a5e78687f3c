/*
 * Describes one rendered page image of a document: its id, storage path, pixel size and page
 * number.
 */
package kd.ai.cvp.entity.tda.algoCompare;

/** 文档比对 - 文档页图片信息 */
public class ConversionAlgoInfo {

    /**
     * Boxed Long, so an image without an id can be represented as null, unlike the int fields,
     * which default to 0.
     */
    private Long imageId;
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    private int pageNum;

    public ConversionAlgoInfo() {
    }

    public ConversionAlgoInfo(Long imageId, String imagePath, int imageWidth, int imageHeight, int pageNum) {
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.pageNum = pageNum;
    }

    public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
