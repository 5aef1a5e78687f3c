// Stand-in of the host platform's licence server, which cannot be had here: it ALWAYS refuses.
package kd.bos.servicehelper.license;

import java.util.Collections;
import java.util.Map;

public class LicenseServiceHelper {

    public static LicenseCheckResult checkPerformGroup(String group) {
        return new LicenseCheckResult();
    }

    /** 无产品许可：无版本 */
    public static String getProductVersion() {
        return null;
    }

    public static Map<String, String> getProductInfo() {
        return Collections.emptyMap();
    }

    public static class LicenseCheckResult {
        public boolean getHasLicense() {
            return false;
        }
    }
}
