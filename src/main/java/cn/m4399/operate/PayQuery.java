package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.recharge.status.RechargeStatus;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for the result of an order (pay.html?ac=result): code 0 when it is paid,
 * with what the success page shows (its "status") and the tips for the order; else the server's
 * code and message.
 */
public class PayQuery {
    private final String porder;

    public PayQuery(String porder) {
        this.porder = porder;
    }

    public void query(final AlListener<Result> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("ac", "result");
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("porder", String.valueOf(porder));
        Request.post()
                .api(ApiEndpoints.BASE)
                .loggable(AppContext.logger)
                .body(params)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.success() && result.code() == 200) {
                            listener.onFinished(new AlResult<>(0, true, result.message(), new Result(result.data().json())));
                        } else {
                            listener.onFinished(new AlResult<Result>(result.code(), false, result.message()));
                        }
                    }
                });
    }

    /**
     * A paid order's result: the success page's data and the order's tips.
     */
    public static class Result {
        public final JSONObject json;
        private RechargeStatus status;

        public Result(JSONObject json) {
            this.json = json;
        }

        /**
         * What the recharge brought, for the success page (the result's "status"; empty when none).
         */
        public synchronized RechargeStatus getStatus() {
            if (status == null) {
                JSONObject o = json.optJSONObject("status");
                status = new RechargeStatus().parse(o == null ? new JSONObject() : o);
            }
            return status;
        }

        /**
         * The tips the server gives for this order, or "" for none.
         */
        public String text() {
            return json.optString("tips");
        }
    }
}
