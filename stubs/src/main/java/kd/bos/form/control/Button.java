// Stand-in of the host platform's button: a click reaches its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    private final List<ClickListener> listeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** 宿主内部：点击 */
    public void click() {
        listeners.forEach(l -> l.click(new EventObject(this)));
    }
}
