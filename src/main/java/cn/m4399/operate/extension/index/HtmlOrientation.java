package cn.m4399.operate.extension.index;

import android.app.Activity;

import cn.m4399.operate.component.web.GeneralHtmlFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an H5 page in its own screen, turned as asked ("landscape", "portrait", or the game's
 * orientation when empty).
 */
public class HtmlOrientation {

    public static void open(Activity activity, String title, String url, String orientation) {
        try {
            GeneralHtmlFragment.openFragment(activity, new JSONObject()
                    .put("title", title).put("url", url).put("orientation", orientation));
        } catch (JSONException e) {
            // put() fails only on non-finite numbers.
        }
    }
}
