// Stand-in of the host platform's database route: one H2 database serves every route.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
