// Stand-in of the host platform's save service, over the stand-in ORM.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.Orm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        Orm.save(objs);
        return objs;
    }

    public static Object[] save(IDataEntityType type, DynamicObject[] objs) {
        return save(objs);
    }
}
