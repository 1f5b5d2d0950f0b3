package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.ComplaintApi;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import org.json.JSONObject;

/**
 * Pages the server names by key (game-geturl.html, e.g. "complaintAdd" for feedback): their title
 * and address. The answer is dropped once the activity is gone.
 */
public class Accomplice {

    public static class Entry {
        public String title;
        public String url;
    }

    public static void action(final Activity activity, String key, final AlListener<Entry> listener) {
        new ComplaintApi().fetchGameUrl(key, new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                if (!AlChecker.isActivityValid(activity)) {
                    return;
                }
                if (!result.success() || result.code() != 200) {
                    listener.onFinished(new AlResult<Entry>(result.code(), false, result.message()));
                    return;
                }
                JSONObject json = result.data().json();
                Entry entry = new Entry();
                entry.title = json.optString("title");
                entry.url = json.optString("url");
                listener.onFinished(new AlResult<>(result, entry));
            }
        });
    }
}
