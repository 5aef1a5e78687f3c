/*
 * Holds the state of one comparison task as the UI and cache see it. It combines the trace and
 * task ids, a status string, a progress string and, once available, the algorithm's diff result.
 */
package kd.ai.cvp.entity.tda;

import kd.ai.cvp.entity.tda.algoCompare.AlgoCompareData;

/** 文档比对 - 任务比对结果 */
public class CompareData {

    private String traceId;
    private String taskId;
    private String status;
    private String progress;
    private AlgoCompareData compareData;

    public CompareData() {
    }

    /**
     * Leaves progress and compareData null; they are set later through their setters once the task
     * reports them.
     */
    public CompareData(String traceId, String taskId, String status) {
        this.traceId = traceId;
        this.taskId = taskId;
        this.status = status;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public AlgoCompareData getCompareData() {
        return compareData;
    }

    public void setCompareData(AlgoCompareData compareData) {
        this.compareData = compareData;
    }
}
