package cn.m4399.operate.extension.ics;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;

import java.util.Map;

/**
 * Customer service for the game: the page the server names as "customerService", with the game's
 * extra values as its query. The value "orientation" ("port" or "land") turns the page instead.
 */
public class IcsExtension {
    static final String KEY = "customerService";

    public static void show(final Activity activity, final Map<String, String> ext) {
        Accomplice.action(activity, KEY, new AlListener<Accomplice.Entry>() {
            @Override
            public void onFinished(AlResult<Accomplice.Entry> result) {
                if (!result.success()) {
                    ActivityExt.toast(result.message());
                    return;
                }
                Uri.Builder url = Uri.parse(result.data().url).buildUpon();
                HtmlFullScreenFragment54.orientation = null;
                if (ext != null) {
                    for (Map.Entry<String, String> e : ext.entrySet()) {
                        if ("orientation".equals(e.getKey())) {
                            HtmlFullScreenFragment54.orientation = e.getValue();
                        } else {
                            url.appendQueryParameter(e.getKey(), e.getValue());
                        }
                    }
                }
                String title = result.data().title;
                HtmlFullScreenFragment54.newCreator()
                        .clazz(Device.SDK_INT >= 23 ? CustomerServiceFragment54.class : CustomerServiceFragment.class)
                        .title(TextUtils.isEmpty(title)
                                ? Res.getString(Res.string("m4399_ope_index_customer_service_web_title")) : title)
                        .url(url.build().toString())
                        .start(activity, OperateActivity.class);
            }
        });
    }
}
