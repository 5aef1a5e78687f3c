// Stand-in of the host platform's request context: one per thread, made from the settings (see README).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String traceId = UUID.randomUUID().toString();
    private final String globalSessionId = UUID.randomUUID().toString();
    private final long currUserId = Long.getLong("kd.user.id", 1L);

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    /**
     * Fixed value in this stub, whereas the host's request context carries the signed-in tenant
     * and account of the request.
     */
    public String getTenantId() {
        return "cvp";
    }

    public String getAccountId() {
        return "1";
    }

    public String getTenantCode() {
        return getTenantId();
    }

    public TenantInfo getTenantInfo() {
        return new TenantInfo();
    }

    public static class TenantInfo {
        public String getName() {
            return "cvp";
        }
    }
}
