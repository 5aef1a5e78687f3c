/*
 * An immutable row of comparison history for display. It holds the task id, both document names,
 * creation and end times as long values, status, progress, the difference count as a string, and
 * the creator.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 历史任务记录 */
public class TdaOneHistory {

    private String id;
    private String originalDoc;
    private String compareDoc;
    /**
     * Both times are primitive longs, so a missing time cannot be null and reads as 0.
     */
    private long createDate;
    private long endDate;
    private String status;
    private String progress;
    /**
     * Kept as text rather than a number, so callers must parse it themselves if they need to
     * compute with it.
     */
    private String difNumber;
    private String creater;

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

    public String getId() {
        return id;
    }

    public String getOriginalDoc() {
        return originalDoc;
    }

    public String getCompareDoc() {
        return compareDoc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getProgress() {
        return progress;
    }

    public String getDifNumber() {
        return difNumber;
    }

    public String getCreater() {
        return creater;
    }
}
