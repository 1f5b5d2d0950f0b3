package cn.m4399.operate.recharge.status;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.HashMap;

/**
 * Claims a coupon the pay success page offers, for the logged-in user and the order just paid.
 * The reply's code tells the result: 200 claimed, 11808 refused with an HTML message.
 */
class CouponClaimTask {
    private static final String CLAIM_URL = "https://m.4399api.com/openapiv2/pay-couponGet.html";

    void start(String couponId, AlListener<JSONModel> listener) {
        HashMap<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("porder", AppContext.getInstance().getPayFlow().getPorder());
        params.put("cid", couponId);

        Request.post().api(CLAIM_URL)
                .loggable(AppContext.LOG_ENABLED)
                .body(params)
                .execute(JSONModel.class, listener);
    }
}
