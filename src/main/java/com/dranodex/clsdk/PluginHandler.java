package com.dranodex.clsdk;

import android.content.Context;

import com.dranodex.clsdk.adapter.CLAdAdapter;
import com.dranodex.clsdk.adapter.CLJointAdapter;
import com.dranodex.clsdk.base.AdInterface;
import com.dranodex.clsdk.base.JointInterface;
import com.dranodex.clsdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The channel params the app ships in assets/cl_single_config.json, and the plugins they name:
 * "joint_plugin" and "ad_plugin" hold class names, created on first use. A missing or unloadable
 * plugin falls back to the adapter with the default behaviour. A run may override params with the
 * system property clsdk.params ("key=value,key=value").
 */
public final class PluginHandler {
    static final String CONFIG = "cl_single_config.json";
    private static final PluginHandler INSTANCE = new PluginHandler();
    /** The joint plugin of the operate SDK (cn.m4399.operate). */
    static final String OPERATE_JOINT = "com.dranodex.clsdk.adapter.OperateJointAdapter";
    private final Map<String, Object> params = new HashMap<>();
    private JointInterface joint;
    private AdInterface ad;

    public static PluginHandler getInstance() {
        return INSTANCE;
    }

    /** Reads the config asset; called by the proxy application before anything else. */
    public synchronized void load(Context context) {
        params.clear();
        joint = null;
        ad = null;
        try (InputStream in = context.getAssets().open(CONFIG)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.getString(key));
            }
        } catch (Exception e) {
            LogUtil.e("PluginHandler: cannot read " + CONFIG + ": " + e);
        }
        for (String kv : System.getProperty("clsdk.params", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) params.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public synchronized JointInterface getJoint() {
        if (joint == null) {
            String name = (String) params.get("joint_plugin");
            // With a 4399 game key and no plugin named, the operate SDK's plugin.
            if (isEmpty(name) && !isEmpty(params.get("4399_game_key"))) {
                name = OPERATE_JOINT;
            }
            joint = create("joint_plugin", name, JointInterface.class);
            if (joint == null) joint = new CLJointAdapter();
        }
        return joint;
    }

    public synchronized AdInterface getAd() {
        if (ad == null) {
            ad = create("ad_plugin", (String) params.get("ad_plugin"), AdInterface.class);
            if (ad == null) ad = new CLAdAdapter();
        }
        return ad;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    private <T> T create(String key, String name, Class<T> type) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            T plugin = type.cast(Class.forName(name).getDeclaredConstructor().newInstance());
            LogUtil.i("plugin " + key + ": " + name);
            return plugin;
        } catch (Exception e) {
            LogUtil.e("plugin " + key + " not loaded: " + name + " " + e);
            return null;
        }
    }
}
