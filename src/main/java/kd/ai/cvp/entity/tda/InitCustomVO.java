package kd.ai.cvp.entity.tda;

/** 文档比对 - 自定义控件初始化数据 */
public class InitCustomVO {
    private String operateType, attUrl, billId;
    private StartComparison fileData;
    private CompareData tdaData;
    public InitCustomVO() {}
    public InitCustomVO(String operateType, String attUrl) { this(operateType, attUrl, null); }
    public InitCustomVO(String operateType, String attUrl, String billId) { this(operateType, attUrl, billId, null, null); }
    public InitCustomVO(String operateType, String attUrl, String billId, StartComparison fileData,
            CompareData tdaData) {
        this.operateType = operateType;
        this.attUrl = attUrl;
        this.billId = billId;
        this.fileData = fileData;
        this.tdaData = tdaData;
    }
    public String getOperateType() { return operateType; }
    public void setOperateType(String operateType) { this.operateType = operateType; }
    public String getAttUrl() { return attUrl; }
    public void setAttUrl(String attUrl) { this.attUrl = attUrl; }
    public String getBillId() { return billId; }
    public void setBillId(String billId) { this.billId = billId; }
    public StartComparison getFileData() { return fileData; }
    public void setFileData(StartComparison fileData) { this.fileData = fileData; }
    public CompareData getTdaData() { return tdaData; }
    public void setTdaData(CompareData tdaData) { this.tdaData = tdaData; }
}
