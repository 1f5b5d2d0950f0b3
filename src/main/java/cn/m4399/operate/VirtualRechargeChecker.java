/*
 * Decides whether the current user is white-listed for virtual recharge. When the pay config
 * switch is off, the answer is false. A uid already cached in the static set answers true without
 * a request. Otherwise the user's state is posted to the server, the is_white flag is parsed, and
 * a positive uid is cached for later checks.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

class VirtualRechargeChecker {
    private static final String VIRTUAL_RECHARGE_URL = "https://m.gameapi.example/openapiv2/pay-virtualRecharge.html";
    /**
     * Static, so it is shared by every instance. The shown code only adds to it when the server
     * reports a user as white.
     */
    protected static final Set<String> whiteUids = new HashSet<>();
    /**
     * Set only when a request succeeds, so isWhite stays false after a cache hit or a failed
     * request.
     */
    private VirtualRechargeResponse response;

    void check(final AlListener<Boolean> cb) {
        SdkProvider provider = SdkProvider.getInstance();
        final UserModel user = provider.getUserOrEmpty();

        boolean enabled = AppContext.getInstance().payConfig().bzTestSwitched;
        AppContext.logger.v("{0}, {1}, {2}", VirtualRechargeChecker.whiteUids, enabled, user.uid);
        if (!enabled) {
            // A switched-off config answers OK with false instead of an error.
            cb.onFinished(new AlResult<Boolean>(AlResult.OK, false));
            return;
        }
        if (VirtualRechargeChecker.whiteUids.contains(user.uid)) {
            // This answers from the cache alone and leaves response null on this instance.
            cb.onFinished(new AlResult<Boolean>(AlResult.OK, true));
            return;
        }

        Request.post()
                .api(VIRTUAL_RECHARGE_URL)
                .loggable(AppContext.logger)
                .body(provider.getParamsMap().chain("state", user.state))
                .execute(VirtualRechargeResponse.class, new AlListener<VirtualRechargeResponse>() {
                    @Override
                    public void onFinished(AlResult<VirtualRechargeResponse> result) {
                        if (result.success()) {
                            response = result.data();
                            if (response.isWhite) {
                                VirtualRechargeChecker.whiteUids.add(user.uid);
                            }
                            // The Boolean result is built from the network result, so it keeps
                            // that outcome's status.
                            cb.onFinished(new AlResult<Boolean>(result, response.isWhite));
                        } else {
                            cb.onFinished(new AlResult<Boolean>(result, false));
                        }
                    }
                });
    }

    boolean isWhite() {
        return response != null && response.isWhite;
    }

    private static class VirtualRechargeResponse implements ResponseModel {
        boolean isWhite;

        @Override
        public boolean isSuccess(int originCode, JSONObject data) {
            // Success needs code 200 and a "result" field to be present.
            return new JSONLint()
                    .same(200, "code")
                    .exist("result")
                    .on(data);
        }

        @Override
        public void parse(JSONObject result) {
            // Only the value 1 counts as white; a missing field or any other number gives false.
            isWhite = result.optInt("is_white", 0) == 1;
        }
    }
}
