// Stand-in of the host platform's file naming.
package kd.bos.util;

import java.util.UUID;

public class FileNameUtils {

    public static String getBillImageFileName(String tenantId, String accountId, String entity, String fileName) {
        return String.join("/", tenantId, accountId, entity, UUID.randomUUID().toString(), fileName);
    }
}
