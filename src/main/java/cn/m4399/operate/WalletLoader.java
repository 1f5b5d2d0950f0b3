package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * Loads the user's wallet (the Youbi balance) from the balance server and keeps the balance in
 * AppContext, where YoubiExchange checks it before paying.
 */
public class WalletLoader {
    public void query(final AlListener<Wallet> listener) {
        UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        Request.post()
                .api(ApiEndpoints.BALANCE)
                .loggable(AppContext.logger)
                .body("ac", "amount")
                .body("uid", user.uid)
                .body("token", user.accessToken)
                .body("game_union", AppContext.getInstance().getPayConfig().gameUnion)
                .execute(Wallet.class, new AlListener<Wallet>() {
                    @Override
                    public void onFinished(AlResult<Wallet> result) {
                        if (result.success()) {
                            AppContext.getInstance().setYoubiBalance(result.data().youbi);
                        }
                        listener.onFinished(result);
                    }
                });
    }

    public static class Wallet implements ResponseModel {
        public int youbi;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            return "success".equals(json.optString("stat"));
        }

        @Override
        public void parse(JSONObject json) {
            JSONObject amount = json.optJSONObject("amount");
            youbi = amount == null ? 0 : amount.optInt("u_avallable_amount");
        }
    }
}
