// Stand-in of the host platform's attachment panel: the host stores an upload in the temp file cache and
// lists it in the page cache entry "TampAttCache" + pageId under the panel's key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> listeners = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }
}
