// Stand-in of the host platform's service dispatch: the stand-in services are listed by cloud, app and
// service name in services.properties; the method is found by name and argument count.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Properties services = new Properties();
        try {
            services.load(new InputStreamReader(DispatchServiceHelper.class.getResourceAsStream("/services.properties"), StandardCharsets.UTF_8));
            String type = services.getProperty(cloudId + "." + appId + "." + serviceName);
            if (type != null) {
                for (Method m : Class.forName(type).getMethods()) {
                    if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                        return m.invoke(Class.forName(type).newInstance(), args);
                    }
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().getMessage());
        } catch (ReflectiveOperationException | IOException e) {
            throw new KDBizException(e.getMessage());
        }
        throw new KDBizException(String.format("服务不存在：%s.%s.%s#%s", cloudId, appId, serviceName, methodName));
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return invokeBizService("bos", appId, serviceName, methodName, args);
    }
}
