/*
 * Immutable start-up data for the comparison custom control. It holds the operation type and
 * attachment URL, and optionally the bill id, the file pair and the current task state.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 自定义控件初始化数据 */
public class InitCustomVO {

    private String operateType;
    private String attUrl;
    private String billId;
    private StartComparison fileData;
    private CompareData tdaData;

    /**
     * Each shorter constructor chains to the five-argument one, so the fields it omits stay null.
     */
    public InitCustomVO(String operateType, String attUrl) {
        this(operateType, attUrl, null);
    }

    public InitCustomVO(String operateType, String attUrl, String billId) {
        this(operateType, attUrl, billId, null, null);
    }

    public InitCustomVO(String operateType, String attUrl, String billId, StartComparison fileData,
            CompareData tdaData) {
        this.operateType = operateType;
        this.attUrl = attUrl;
        this.billId = billId;
        this.fileData = fileData;
        this.tdaData = tdaData;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getAttUrl() {
        return attUrl;
    }

    public String getBillId() {
        return billId;
    }

    public StartComparison getFileData() {
        return fileData;
    }

    public CompareData getTdaData() {
        return tdaData;
    }
}
