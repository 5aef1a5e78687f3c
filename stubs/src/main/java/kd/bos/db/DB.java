// Stand-in of the host platform's raw SQL access, on the stand-in ORM's database.
package kd.bos.db;

import kd.bos.orm.Orm;

public class DB {

    public static int update(DBRoute route, String sql, Object[] params) {
        return Orm.update(sql, params);
    }
}
