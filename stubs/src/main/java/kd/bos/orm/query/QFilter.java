// Stand-in of the host platform's query filter: conditions joined by and; "=" and "in" are supported.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        and(field, cp, value);
    }

    public QFilter and(String field, String cp, Object value) {
        conditions.add(new Object[]{field, cp, value});
        return this;
    }

    /** 宿主内部：{字段, 比较符, 值} */
    public List<Object[]> getConditions() {
        return conditions;
    }
}
