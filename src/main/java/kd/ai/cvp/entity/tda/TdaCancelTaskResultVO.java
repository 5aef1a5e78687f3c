/*
 * The outcome of cancelling a task: a success flag, a result code, and two counters named as used
 * and total amounts.
 */
package kd.ai.cvp.entity.tda;

/** 文档比对 - 取消任务结果 */
public class TdaCancelTaskResultVO {

    private boolean cancelResult;
    private int code;
    private int usedNum;
    private int totalNum;

    public TdaCancelTaskResultVO() {
    }

    public boolean getCancelResult() {
        return cancelResult;
    }

    public void setCancelResult(boolean cancelResult) {
        this.cancelResult = cancelResult;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
