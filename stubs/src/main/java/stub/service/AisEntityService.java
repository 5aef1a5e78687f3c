// Stand-in of the host platform's extension-entity permission service: usable for a signed-in user.
package stub.service;

import kd.bos.context.RequestContext;

public class AisEntityService {

    public boolean validAisUsable() {
        return RequestContext.get().getCurrUserId() > 0;
    }
}
