/*
 * Fetches the user's available balance from the balance endpoint and keeps it in a cached
 * BalanceModel that stays valid for five minutes after a successful parse. queryAmount answers
 * from the cache while it is valid; otherwise it resets the cache and calls fetchAmount, which
 * posts uid, token and game union. Every outcome is reported through the listener with the current
 * cache's amount. Only a success status replaces the cache, so after queryAmount's reset an
 * unusual reply, an error reply or a failed request reports NO_AMOUNT, -1.0.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import org.json.JSONObject;

class BalanceLoader {
    /**
     * Shared between queryAmount and the fetch callback; it starts as a fresh model, which is
     * never valid.
     */
    BalanceModel cache = new BalanceModel();

    final void fetchAmount(Activity activity, final AlListener<Double> listener) {
        final UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        Request.post()
                .api(ApiEndpoints.BALANCE)
                .loggable(AppContext.LOG_ENABLED)
                .body("ac", "amount")
                .body("uid", user.uid)
                .body("token", user.accessToken)
                .body("game_union", AppContext.getInstance().getPayConfig().gameUnion)
                .execute(BalanceModel.class, new AlListener<BalanceModel>() {
                    @Override
                    public void onFinished(AlResult<BalanceModel> result) {
                        if (result.success()) {
                            int status = result.data().status;

                            // Unusual replies get here because isSuccess accepts them; the result
                            // is BAD, but it still carries the cached amount and the server
                            // message.
                            if (status == BalanceModel.STATUS_UNUSUAL) {
                                listener.onFinished(new AlResult<>(
                                        AlResult.BAD,
                                        getAmount(),
                                        result.message()));
                            } else if (status == BalanceModel.STATUS_SUCCESS) {
                                // Keeps and returns the real amount.
                                cache = result.data();
                                // The cache is replaced before getAmount, so the listener gets the
                                // fresh amount, and later queries reuse it until expireTime.
                                listener.onFinished(new AlResult<>(
                                        AlResult.OK,
                                        getAmount()));
                            } else {// status == STATUS_ERROR
                                // Returns default amount.
                                listener.onFinished(new AlResult<>(
                                        AlResult.OK,
                                        getAmount(),
                                        result.message()));
                            }
                        } else {// Balance endpoint error, return default amount.
                            // A failed request is still reported as OK, with the current cache's
                            // amount and the failure message.
                            listener.onFinished(new AlResult<>(
                                    AlResult.OK,
                                    getAmount(),
                                    result.message()));
                        }
                    }
                });
    }

    double getAmount() {
        return cache.amount;
    }

    void resetCache() {
        cache = new BalanceModel();
    }

    void queryAmount(Activity activity, AlListener<Double> listener) {
        // If cached data exists and is valid, return the cached data.
        if (cache.isCacheValid()) {
            listener.onFinished(new AlResult<>(AlResult.OK, cache.amount));
        } else {// No cached data and about to fetch, default amount -1 returned if failed.
            // Resetting first means a failed fetch reports -1.0 rather than an expired amount.
            cache = new BalanceModel();
            fetchAmount(activity, listener);
        }
    }

    static class BalanceModel implements ResponseModel {
        static final int STATUS_SUCCESS = 0;
        static final int STATUS_UNUSUAL = 1;
        static final int STATUS_ERROR = 2;
        static final double NO_AMOUNT = -1.0;
        private static final long CACHE_TTL_MS = 5 * 60 * 1000;// 5 minutes
        private static final double DEFAULT_AMOUNT = 0.0;

        /**
         * NO_AMOUNT doubles as the "not loaded" mark that isCacheValid checks.
         */
        double amount = NO_AMOUNT;
        long expireTime;
        int status;

        public boolean isCacheValid() {
            // Both parts must hold: e.g. parsed at t, valid until t + 300000 ms, but an amount of
            // -1.0 is never valid even inside that window.
            return amount != NO_AMOUNT && System.currentTimeMillis() < expireTime;
        }

        @Override
        public boolean isSuccess(int code, JSONObject data) {
            // Status field is both present in success and failure response data.
            final String stat = data.optString("stat", "error");
            // A missing stat defaults to "error" and is rejected; "request_unusual" is accepted so
            // parse can record it as STATUS_UNUSUAL.
            return "request_unusual".equals(stat) || "success".equals(stat);
        }

        @Override
        public void parse(JSONObject data) {
            final String stat = data.optString("stat", "error");

            if ("success".equals(stat)) {
                final JSONObject amountData = data.optJSONObject("amount");
                // With no "amount" object the amount becomes 0.0; with the object but no key it
                // stays -1.0, so the status is success yet the next query fetches again.
                amount = amountData != null
                        ? amountData.optDouble("u_avallable_amount", NO_AMOUNT)
                        : DEFAULT_AMOUNT;
                // 5 * 60 * 1000 = 300000 ms from parse time.
                expireTime = System.currentTimeMillis() + CACHE_TTL_MS;
                status = STATUS_SUCCESS;
            } else {
                // Non-success replies leave amount and expireTime at their defaults, so the model
                // is never a valid cache.
                status = "request_unusual".equals(stat) ? STATUS_UNUSUAL : STATUS_ERROR;
            }
        }
    }
}
