/*
 * One difference found by the comparison, located by page and line in both documents, with the
 * text from each side.
 */
package kd.ai.cvp.entity.tda.algoCompare;

/** 文档比对 - 差异明细 */
public class DiffDetails {

    /**
     * Difference kind as a free string; nothing here limits its values.
     */
    private String type;
    /**
     * Primitive ints, so a position absent on one side reads as 0 rather than null.
     */
    private int basePage;
    private int comparePage;
    private int baseLine;
    private int compareLine;
    private String baseText;
    private String compareText;

    public DiffDetails() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBasePage() {
        return basePage;
    }

    public void setBasePage(int basePage) {
        this.basePage = basePage;
    }

    public int getComparePage() {
        return comparePage;
    }

    public void setComparePage(int comparePage) {
        this.comparePage = comparePage;
    }

    public int getBaseLine() {
        return baseLine;
    }

    public void setBaseLine(int baseLine) {
        this.baseLine = baseLine;
    }

    public int getCompareLine() {
        return compareLine;
    }

    public void setCompareLine(int compareLine) {
        this.compareLine = compareLine;
    }

    public String getBaseText() {
        return baseText;
    }

    public void setBaseText(String baseText) {
        this.baseText = baseText;
    }

    public String getCompareText() {
        return compareText;
    }

    public void setCompareText(String compareText) {
        this.compareText = compareText;
    }
}
