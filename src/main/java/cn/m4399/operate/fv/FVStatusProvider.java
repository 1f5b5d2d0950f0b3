package cn.m4399.operate.fv;

import android.content.DialogInterface;

import org.json.JSONObject;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

/**
 * The real-name dialog of a state (Key), at login or in play (Type), as the server words it. The
 * dialog that asked closes once it arrives; a failure leaves it open.
 */
public class FVStatusProvider {
    private static final String CONFIG_URL = "https://m.api.example/openapiv2/fv-config.html";

    public enum Type {
        login("login"), play("play");

        public final String type;

        Type(String type) {
            this.type = type;
        }
    }

    public enum Key {maintain, success, limit, fail}

    public static class Response implements ResponseModel {
        FvConfig config;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            config = FvConfig.from(json);
        }
    }

    public static void loadConfig(final DialogInterface dialog, String key, String type,
                                  final AlListener<FvConfig> listener) {
        Request.get()
                .api(CONFIG_URL)
                .params("key", key)
                .params("type", type)
                .execute(Response.class, new AlListener<Response>() {
                    @Override
                    public void onFinished(AlResult<Response> r) {
                        if (!r.success()) return;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        listener.onFinished(new AlResult<>(r, r.data().config));
                    }
                });
    }
}
