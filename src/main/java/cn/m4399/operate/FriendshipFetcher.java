package cn.m4399.operate;

import cn.m4399.operate.api.FriendshipModel;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.api.PtUser;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;

import java.util.Map;

/**
 * Fetches a page of the current user's follows ("type" 1), followers (2) or friends, who follow
 * each other (3). Every friendship request carries the device params, the user's uid and state,
 * and the nick and avatar others see.
 */
class FriendshipFetcher<T> {
    static final String API = "https://m.4399api.com/openapiv2/";

    void fetch(Map<String, Object> params, OpeDataListener<FriendshipModel> listener) {
        post("friendship-list.html", params, listener);
    }

    static void post(String api, Map<String, ?> params, final OpeDataListener<FriendshipModel> listener) {
        Map<String, String> body = SdkProvider.getInstance().getParamsMap();
        PtUser user = PtUserFactory.getCurrentUser();
        body.put("uid", user.uid);
        body.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        body.put("nick", user.nick);
        body.put("avatar", user.avatar);
        for (Map.Entry<String, ?> e : params.entrySet()) {
            body.put(e.getKey(), String.valueOf(e.getValue()));
        }
        Request.post().api(API + api).body(body).execute(FriendshipModel.class, new AlListener<FriendshipModel>() {
            @Override
            public void onFinished(AlResult<FriendshipModel> result) {
                listener.onFinished(result.success() ? 0 : result.code(), result.message(), result.data());
            }
        });
    }
}
