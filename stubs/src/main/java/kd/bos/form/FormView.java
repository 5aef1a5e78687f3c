// Stand-in of the host platform's form view. A form opens from its layout forms/<formId>.properties
// (plugins, control.<key>=type, checkboxes that start false); what the view shows is printed: that is the screen.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {

    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();

    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final FormShowParameter showParameter;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IDataModel model;
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public String getPageId() {
            return pageId;
        }
    };

    private FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        this.model = new DataModel(showParameter.getFormId(), e -> plugins.forEach(p -> p.propertyChanged(e)));
    }

    /** 宿主内部：按布局打开表单，插件依次收到 registerListener 与 afterCreateNewData */
    public static FormView open(FormShowParameter showParameter) throws IOException, ReflectiveOperationException {
        Properties layout = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + showParameter.getFormId() + ".properties")) {
            if (in == null) {
                throw new KDBizException("表单不存在：" + showParameter.getFormId());
            }
            layout.load(in);
        }
        FormView view = new FormView(showParameter);
        for (String name : layout.stringPropertyNames()) {
            if (name.startsWith("control.")) {
                String key = name.substring("control.".length());
                view.controls.put(key, (Control) Class.forName(layout.getProperty(name)).getConstructor(String.class).newInstance(key));
            }
        }
        for (String key : layout.getProperty("checkboxes", "").split(",")) {
            if (!key.isEmpty()) {
                view.model.getDataEntity().set(key, Boolean.FALSE);
            }
        }
        for (String type : layout.getProperty("plugins", "").split(",")) {
            if (!type.isEmpty()) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(type).newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            }
        }
        VIEWS.put(view.pageId, view);
        ShowType showType = showParameter.getOpenStyle().getShowType();
        System.out.println("open " + showParameter.getFormId() + (showType == null ? "" : " " + showType)
            + " " + JSON.toJSONString(showParameter.getCustomParams()));
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        view.plugins.forEach(p -> p.afterCreateNewData(e));
        return view;
    }

    /** 宿主内部：上传到控件，文件存入临时文件缓存，{url,name,size} 记入页面缓存 "TampAttCache" + pageId 的控件键下 */
    public JSONObject upload(String key, String name, byte[] bytes) {
        JSONObject att = new JSONObject(true);
        att.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(name, bytes, 7200));
        att.put("name", name);
        att.put("size", bytes.length);
        String cacheKey = "TampAttCache" + pageId;
        JSONObject atts = cache.containsKey(cacheKey) ? JSON.parseObject(cache.get(cacheKey)) : new JSONObject();
        if (!atts.containsKey(key)) {
            atts.put(key, new JSONArray());
        }
        atts.getJSONArray(key).add(att);
        cache.put(cacheKey, atts.toJSONString());
        System.out.println("uploaded " + att.toJSONString());
        return att;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        System.out.println("visible " + visible + ": " + String.join(", ", keys));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Only the page cache is served here: any other service type gives null in this stub,
        // while the host view serves further service types.
        return type.isInstance(pageCache) ? type.cast(pageCache) : null;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showTipNotification(String message) {
        System.out.println("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        System.out.println("success: " + message);
    }

    @Override
    public void showErrMessage(String message, String title) {
        System.out.println("error: " + title + " " + message);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return VIEWS.get(pageId);
    }
}
