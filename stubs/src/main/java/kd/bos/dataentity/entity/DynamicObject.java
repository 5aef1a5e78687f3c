// Stand-in of the host platform's data object: values by field name, the pk under "id".
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
        values.put("id", 0L);
    }

    /** 宿主内部：字段名到值 */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public void set(String field, Object value) {
        values.put(field, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void setPkValue(Object pk) {
        values.put("id", pk);
    }

    public IDataEntityType getDataEntityType() {
        return () -> entityName;
    }

    public String getString(String field) {
        Object v = get(field);
        return v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v == null ? null : String.valueOf(v);
    }

    public long getLong(String field) {
        Object v = get(field);
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(getString(field));
    }

    public int getInt(String field) {
        return (int) getLong(field);
    }

    public boolean getBoolean(String field) {
        Object v = get(field);
        return v instanceof Boolean ? (Boolean) v : "1".equals(getString(field)) || "true".equalsIgnoreCase(getString(field));
    }

    public Date getDate(String field) {
        Object v = get(field);
        return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
    }

    public DynamicObject getDynamicObject(String field) {
        Object v = get(field);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = new DynamicObject(field);
        ref.setPkValue(v);
        return ref;
    }
}
