package kd.ai.cvp.entity.tda;

/** 文档比对 - 历史任务记录 */
public class TdaOneHistory {
    private String id, originalDoc, compareDoc;
    private long createDate, endDate;
    private String status, progress, difNumber, creater;
    public TdaOneHistory() {}
    public TdaOneHistory(String id, String originalDoc, String compareDoc, long createDate, long endDate,
            String status, String progress, String difNumber, String creater) {
        this.id = id;
        this.originalDoc = originalDoc;
        this.compareDoc = compareDoc;
        this.createDate = createDate;
        this.endDate = endDate;
        this.status = status;
        this.progress = progress;
        this.difNumber = difNumber;
        this.creater = creater;
    }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOriginalDoc() { return originalDoc; }
    public void setOriginalDoc(String originalDoc) { this.originalDoc = originalDoc; }
    public String getCompareDoc() { return compareDoc; }
    public void setCompareDoc(String compareDoc) { this.compareDoc = compareDoc; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getProgress() { return progress; }
    public void setProgress(String progress) { this.progress = progress; }
    public String getDifNumber() { return difNumber; }
    public void setDifNumber(String difNumber) { this.difNumber = difNumber; }
    public String getCreater() { return creater; }
    public void setCreater(String creater) { this.creater = creater; }
}
