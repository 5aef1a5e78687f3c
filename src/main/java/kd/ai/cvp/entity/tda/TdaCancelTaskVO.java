/*
 * Request body for cancelling a task; it identifies the task by a record id and by the task id.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 取消任务参数 */
public class TdaCancelTaskVO {

    private String fid;
    private String taskId;

    public TdaCancelTaskVO() {
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
