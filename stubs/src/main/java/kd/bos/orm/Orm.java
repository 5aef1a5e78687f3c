// Stand-in of the host platform's ORM over H2 (setting kd.db.url): entity x is table t_x, field f is column ff,
// the pk "id" is column fid, unless metadata/entities.properties says otherwise. The schemas run on first use.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class Orm {

    private static final String URL = System.getProperty("kd.db.url", "jdbc:h2:mem:cvp;DB_CLOSE_DELAY=-1");
    private static final Properties META = new Properties();
    private static boolean ready;

    private static synchronized Connection connect() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!ready) {
            try (Statement st = conn.createStatement()) {
                META.load(Orm.class.getResourceAsStream("/metadata/entities.properties"));
                for (String schema : new String[]{"/schema.sql", "/stub-schema.sql"}) {
                    try (InputStream in = Orm.class.getResourceAsStream(schema)) {
                        for (String sql : new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8).split(";")) {
                            if (!sql.trim().isEmpty()) {
                                st.execute(sql);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
            ready = true;
        }
        return conn;
    }

    private static String table(String entity) {
        return META.getProperty(entity + ".table", "t_" + entity);
    }

    private static String column(String entity, String field) {
        return META.getProperty(entity + "." + field, "id".equals(field) ? "fid" : "f" + field);
    }

    private static String field(String entity, String column) {
        for (String name : META.stringPropertyNames()) {
            if (name.startsWith(entity + ".") && column.equalsIgnoreCase(META.getProperty(name))) {
                return name.substring(entity.length() + 1);
            }
        }
        return "fid".equalsIgnoreCase(column) ? "id" : column.substring(1).toLowerCase();
    }

    /** fields 为空时取全部字段；主键 id 总会取出 */
    public static List<DynamicObject> query(String entity, String fields, QFilter[] filters, String orderBy) {
        StringBuilder sql = new StringBuilder("select ");
        if (fields == null) {
            sql.append('*');
        } else {
            sql.append(column(entity, "id")).append(" as \"id\"");
            for (String f : fields.split(",")) {
                if (!"id".equals(f.trim())) {
                    sql.append(',').append(column(entity, f.trim())).append(" as \"").append(f.trim()).append('"');
                }
            }
        }
        sql.append(" from ").append(table(entity)).append(" where 1=1");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters) {
            for (Object[] c : filter.getConditions()) {
                sql.append(" and ").append(column(entity, (String) c[0]));
                if ("in".equalsIgnoreCase((String) c[1])) {
                    sql.append(" in (null");
                    for (Object v : (Collection<?>) c[2]) {
                        sql.append(",?");
                        params.add(v);
                    }
                    sql.append(')');
                } else {
                    sql.append(' ').append(c[1]).append(" ?");
                    params.add(c[2]);
                }
            }
        }
        if (orderBy != null) {
            String[] parts = orderBy.trim().split("\\s+", 2);
            sql.append(" order by ").append(column(entity, parts[0])).append(parts.length > 1 ? " " + parts[1] : "");
        }
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql.toString(), params.toArray());
             ResultSet rs = ps.executeQuery()) {
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                String label = rs.getMetaData().getColumnLabel(i);
                names.add(fields == null ? field(entity, label) : label);
            }
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(entity);
                for (int i = 0; i < names.size(); i++) {
                    row.set(names.get(i), rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 主键为空或 0 的新增并取得新主键，其余按已设字段更新 */
    public static void save(DynamicObject[] objs) {
        try (Connection conn = connect()) {
            for (DynamicObject obj : objs) {
                String entity = obj.getDataEntityType().getName();
                Object pk = obj.getPkValue();
                boolean isNew = pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L;
                List<String> cols = new ArrayList<>();
                List<Object> params = new ArrayList<>();
                for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
                    if (!"id".equals(e.getKey())) {
                        cols.add(column(entity, e.getKey()));
                        params.add(e.getValue());
                    }
                }
                String sql;
                if (isNew) {
                    sql = "insert into " + table(entity) + " (" + String.join(",", cols) + ") values ("
                        + String.join(",", java.util.Collections.nCopies(cols.size(), "?")) + ")";
                } else {
                    sql = "update " + table(entity) + " set " + String.join("=?,", cols) + "=? where " + column(entity, "id") + "=?";
                    params.add(pk);
                }
                try (PreparedStatement ps = prepare(conn, sql, params.toArray())) {
                    ps.executeUpdate();
                    if (isNew) {
                        try (ResultSet keys = ps.getGeneratedKeys()) {
                            keys.next();
                            obj.setPkValue(keys.getLong(1));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int update(String sql, Object[] params) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < params.length; i++) {
            Object v = params[i];
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Date && !(v instanceof Timestamp)) {
                v = new Timestamp(((Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
        return ps;
    }
}
