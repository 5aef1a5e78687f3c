/*
 * A generic reply envelope for an algorithm service call. It carries an integer error code, a
 * description, and a data payload typed only as Object, which callers convert themselves.
 */
package kd.ai.cvp.entity;

/** 算法服务 - 通用返回结果 */
public class AlgoResultData {

    private int errorCode;
    private String description;
    private Object data;

    public AlgoResultData() {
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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
