// Stand-in of the host platform's custom (web) control: the data sent to it is printed as JSON.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        System.out.println(getKey() + " <- " + JSON.toJSONString(data));
    }
}
