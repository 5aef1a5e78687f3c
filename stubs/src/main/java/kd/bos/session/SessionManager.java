// Stand-in of the host platform's session manager: a CSRF token per session.
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SessionManager {

    public static String getCSRFTokenValue(String globalSessionId) {
        return UUID.nameUUIDFromBytes(globalSessionId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
