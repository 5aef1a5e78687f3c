/*
 * Holds only the total number of differences found in a comparison.
 */
package kd.ai.cvp.entity.tda.algoCompare;

/** 文档比对 - 差异汇总 */
public class DiffSummary {

    private int diffSum;

    public DiffSummary() {
    }

    public int getDiffSum() {
        return diffSum;
    }

    public void setDiffSum(int diffSum) {
        this.diffSum = diffSum;
    }
}
