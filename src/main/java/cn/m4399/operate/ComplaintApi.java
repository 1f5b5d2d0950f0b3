/*
 * Builds two requests for the current user's complaint and game pages. The first is a GET whose
 * query carries the game key and the user state. The second is a POST of the provider's parameter
 * map plus state and a caller-given type. Both results reach the caller's AlListener.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

public class ComplaintApi {
    public static final String COMPLAINT_LIST_TYPE = "complaintList";
    private static final String COMPLAINT_URL =
            "https://m.4399api.com/openapiv2/complaint-newinformation.html?gamekey=%s&state=%s";
    public static final String GAME_URL_API =
            "https://m.4399api.com/openapiv2/game-geturl.html";

    private SdkProvider getProvider() {
        return SdkProvider.getInstance();
    }

    public void fetchComplaintInfo(final AlListener<JSONModel> listener) {
        String params = String.format(COMPLAINT_URL,
                OperateCenter.getInstance().getConfig().getGameKey(),
                getProvider().getUserOrEmpty().state);

        // String.format does no escaping, so any "|" in the formatted URL, such as one inside the
        // state value, is percent-encoded here by hand before sending.
        params = params.replace("|", "%7C");

        Request.get().api(params).execute(JSONModel.class, new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> result) {
                // The result is passed on only when it succeeded with code exactly 200. Anything
                // else, including a success with another code, reaches the listener as a fresh
                // AlResult built from AlResult.BAD, so the server's message and data are dropped.
                if (result.success() && result.code() == 200) {
                    listener.onFinished(result);
                } else {
                    listener.onFinished(new AlResult<JSONModel>(AlResult.BAD));
                }
            }
        });
    }

    public void fetchGameUrl(String type, AlListener<JSONModel> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", getProvider().getUserOrEmpty().state);
        params.put("type", type);

        Request.post().api(GAME_URL_API)
                .body(params)
                .execute(JSONModel.class, listener);
    }
}
