/*
 * A name and value pair for one request parameter. TdaFlushDataExcutors sends one named taskIds
 * whose value is the comma-joined list of task ids.
 */
package kd.ai.cvp.entity.param;

/** 算法服务 - 请求参数 */
public class OcrParam {

    private String name;
    private Object value;

    public OcrParam() {
    }

    public OcrParam(String name, Object value) {
        this.name = name; this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
