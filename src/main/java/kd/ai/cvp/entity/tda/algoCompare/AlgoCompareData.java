/*
 * The diff result returned by the comparison algorithm. It holds a summary count, a list of
 * individual differences, and the page images of the original and compared documents.
 */
package kd.ai.cvp.entity.tda.algoCompare;

import java.util.List;

/** 文档比对 - 算法比对数据 */
public class AlgoCompareData {

    private DiffSummary summary;
    /**
     * Each entry locates one difference by page and line on both sides and carries both texts.
     */
    private List<DiffDetails> details;
    /**
     * The base and compare image lists are indexed by ConversionAlgoInfo.pageNum, which lets
     * DiffDetails page numbers be matched to a rendered page.
     */
    private List<ConversionAlgoInfo> baseImageList;
    private List<ConversionAlgoInfo> compareImageList;

    public AlgoCompareData() {
    }

    public AlgoCompareData(DiffSummary summary, List<DiffDetails> details, List<ConversionAlgoInfo> baseImageList,
            List<ConversionAlgoInfo> compareImageList) {
        this.summary = summary;
        this.details = details;
        this.baseImageList = baseImageList;
        this.compareImageList = compareImageList;
    }

    public DiffSummary getSummary() {
        return summary;
    }

    public void setSummary(DiffSummary summary) {
        this.summary = summary;
    }

    public List<DiffDetails> getDetails() {
        return details;
    }

    public void setDetails(List<DiffDetails> details) {
        this.details = details;
    }

    public List<ConversionAlgoInfo> getBaseImageList() {
        return baseImageList;
    }

    public void setBaseImageList(List<ConversionAlgoInfo> baseImageList) {
        this.baseImageList = baseImageList;
    }

    public List<ConversionAlgoInfo> getCompareImageList() {
        return compareImageList;
    }

    public void setCompareImageList(List<ConversionAlgoInfo> compareImageList) {
        this.compareImageList = compareImageList;
    }
}
