package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.Method;
import cn.m4399.operate.support.network.Request;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ApkUrlResolver implements Runnable {
    final JSONObject object;
    final ProgressDialog dialog;
    final Activity activity;
    final String url;
    final boolean traceEnabled;

    ApkUrlResolver(String url, JSONObject object, Activity activity,
                   ProgressDialog dialog, boolean shouldReport) {
        this.url = url;                   // The entry URL
        this.object = object;             // The current object to be update with url
        this.activity = activity;         // The host activity
        this.dialog = dialog;             // The dialog shown during resolving
        this.traceEnabled = shouldReport; // Flags to report trace or not
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = Method.HEAD.openConnection(Request.head().api(url));
            conn.setInstanceFollowRedirects(false);
            String redirectedUrl = conn.getHeaderField("Location");
            // Keep the entry URL unless it redirects to an APK
            object.put("url", (TextUtils.isEmpty(redirectedUrl) || !redirectedUrl.contains(".apk")) ?
                    url : redirectedUrl);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.runOnUiThread(new UiUpdater(this));
        }
    }
}
