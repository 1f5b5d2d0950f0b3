package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the coupon facts of the pay panel for an amount (pay-couponInfo.html) and keeps them in
 * AppContext (couponInfo()).
 */
public class CouponInfoLoader {
    private static final String URL = "https://m.4399api.com/openapiv2/pay-couponInfo.html";

    public void load(int money, final AlListener<CouponInfo> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("money", String.valueOf(money));
        Request.post()
                .api(URL)
                .loggable(AppContext.logger)
                .body(params)
                .execute(Model.class, new AlListener<Model>() {
                    @Override
                    public void onFinished(AlResult<Model> result) {
                        CouponInfo info = result.success() ? result.data().info : null;
                        if (info != null) {
                            AppContext.getInstance().setCouponInfo(info);
                        }
                        listener.onFinished(new AlResult<>(result, info));
                    }
                });
    }

    public static class Model implements ResponseModel {
        CouponInfo info;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            return json.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            info = new CouponInfo(json);
        }
    }
}
