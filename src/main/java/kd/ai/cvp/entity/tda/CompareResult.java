/*
 * A reply envelope for a comparison result query. It is shaped like AlgoResultData, but data is
 * typed as CompareData so the nested task state and diff result map directly.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 查询比对结果返回 */
public class CompareResult {

    private int errorCode;
    private String description;
    private CompareData data;

    public CompareResult() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CompareData getData() {
        return data;
    }

    public void setData(CompareData data) {
        this.data = data;
    }
}
