/*
 * Pairs the original document with the document it is compared against; either side may be null
 * when the default constructor is used.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 比对文件对 */
public class StartComparison {

    private StartComparisonFile baseFile;
    private StartComparisonFile compareFile;

    public StartComparison() {
    }

    public StartComparison(StartComparisonFile baseFile, StartComparisonFile compareFile) {
        this.baseFile = baseFile; this.compareFile = compareFile;
    }

    public StartComparisonFile getBaseFile() {
        return baseFile;
    }

    public void setBaseFile(StartComparisonFile baseFile) {
        this.baseFile = baseFile;
    }

    public StartComparisonFile getCompareFile() {
        return compareFile;
    }

    public void setCompareFile(StartComparisonFile compareFile) {
        this.compareFile = compareFile;
    }
}
