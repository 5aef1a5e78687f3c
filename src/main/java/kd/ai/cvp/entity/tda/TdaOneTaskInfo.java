/*
 * Immutable view of one task. It pairs the operation type with the compared files and the current
 * task state, and has the same three payload fields as InitCustomVO without the URL and bill id.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 单个任务信息 */
public class TdaOneTaskInfo {

    private String operateType;
    private StartComparison fileData;
    private CompareData tdaData;

    public TdaOneTaskInfo(String operateType, StartComparison fileData, CompareData tdaData) {
        this.operateType = operateType;
        this.fileData = fileData;
        this.tdaData = tdaData;
    }

    public String getOperateType() {
        return operateType;
    }

    public StartComparison getFileData() {
        return fileData;
    }

    public CompareData getTdaData() {
        return tdaData;
    }
}
