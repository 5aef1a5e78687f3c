// Stand-in of the host platform's upload listener: the plug-ins here answer no upload event.
package kd.bos.form.control.events;

public interface UploadListener {
}
