// Stand-in of the host platform's show types.
package kd.bos.form;

public enum ShowType {
    Modal
}
