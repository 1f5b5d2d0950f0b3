/*
 * Loads the coupon list for a payment amount and keeps the last successfully parsed CouponList.
 * fetchCoupons adds the user state and the amount to the SDK parameter map, posts it to the coupon
 * list URL, and on success swaps in the new list. The listener is told in every case. Lookups and
 * hasCoupons read only the usable list, which parse fills with the best coupon first, then
 * regular, then VIP entries.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 优惠券列表管理器
 *
 */
public class CouponManager {
    private static final String COUPON_LIST_URL =
            "https://coupon-api.example/openapiv2/pay-couponList.html";
    /**
     * Set in the initializer so lookups work before any load and return nothing.
     */
    public CouponList coupons;

    {
        coupons = new CouponList();
    }

    public Coupon findCoupon(String couponId) {
        return coupons.find(couponId);
    }

    /**
     * Loads the coupons for an amount; the pay session's name for fetchCoupons.
     */
    public void load(int money, AlListener<Void> listener) {
        fetchCoupons(money, listener);
    }

    public void fetchCoupons(int money, final AlListener<Void> listener) {
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        // The amount is sent as a decimal string, e.g. 600 becomes "600".
        params.put("money", String.valueOf(money));

        Request.post()
                .api(COUPON_LIST_URL)
                .loggable(AppContext.LOG_ENABLED)
                .body(params)
                .execute(CouponList.class, new AlListener<CouponList>() {
                    @Override
                    public void onFinished(AlResult<CouponList> result) {
                        if (result.success()) {
                            // On failure the previous list stays in place.
                            CouponManager.this.coupons = result.data();
                        }

                        // Called on failure as well, so callers can check the wrapped result.
                        listener.onFinished(new AlResult<>(result));
                    }
                });
    }

    public boolean hasCoupons() {
        // The best coupon counts, since parse also puts it in usable.
        return coupons.usable.size() > 0;
    }

    public CouponList getCoupons() {
        return coupons;
    }

    /**
     * <p>
     * 优惠券列表数据模型
     *
     */
    public static class CouponList implements ResponseModel {
        public Coupon best;
        public List<Coupon> usable = new ArrayList<>();
        public List<Coupon> unusable = new ArrayList<>();

        public Coupon find(String couponId) {
            // Only usable coupons are searched; an id from the unusable list gives null.
            for (Coupon coupon : usable) {
                if (TextUtils.equals(couponId, coupon.couponId)) {
                    return coupon;
                }
            }
            return null;
        }

        @Override
        public boolean isSuccess(int code, JSONObject data) {
            // Success is judged by the body's code field, 200, not by the HTTP code passed in.
            return data.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject data) {
            // A null body leaves best null and both lists empty.
            if (data == null) {
                return;
            }

            // Best coupon
            final JSONObject bestData = data.optJSONObject("best");
            if (bestData != null) {
                Coupon best = new Coupon();
                best.load(bestData);
                this.best = best;
                // Best is also put first in usable so find and hasCoupons see it; the lists are
                // not de-duplicated, so an id repeated in useAbleList gets a second entry.
                this.usable.add(best);
            }

            // Usable coupons
            JSONArray items = data.optJSONArray("useAbleList");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    Coupon coupon = new Coupon();
                    coupon.load(items.optJSONObject(i));
                    this.usable.add(coupon);
                }
            }

            // VIP usable coupons
            items = data.optJSONArray("vipUseAbleList");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    Coupon coupon = new Coupon();
                    coupon.load(items.optJSONObject(i));
                    // VIP coupons are merged into the same usable list after the regular ones.
                    this.usable.add(coupon);
                }
            }

            // Unusable coupons
            items = data.optJSONArray("unUseAbleList");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    Coupon coupon = new Coupon();
                    coupon.load(items.optJSONObject(i));
                    this.unusable.add(coupon);
                }
            }
        }
    }
}
