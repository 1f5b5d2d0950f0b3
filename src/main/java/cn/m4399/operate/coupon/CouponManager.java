/*
 * Keeps process-wide coupon state in one instance: whether popups are enabled and showing, the
 * page type, the game's result listener and the latest popup response. requestPopup posts the
 * session parameters plus this user's stored connects to the popup endpoint. On success it
 * prepares a CouponPopup, stores the parsed response, shows the VIP coupon and reports how many
 * popups arrived alongside the hidden ones.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.CouponRouter;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.Stats;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Manager of the coupon.
 */
public class CouponManager {

    private static final String POPUP_URL = "https://api.example/openapiv2/gbcoupon-popup.html";
    private static final CouponManager instance = new CouponManager();
    /**
     * Popups counted by CouponResponse.parse; reset to 0 once they have been reported.
     */
    private int popCount;
    private boolean enabled = true;
    private boolean couponShowing;
    private CouponPopup popupInfo;
    private int pageType;
    private CouponResponse response;
    private OpeResultListener resultListener;

    public static CouponManager getInstance() {
        return instance;
    }

    /**
     * Sends event 180 only when at least one popup was counted. The hidden_* fields fall back to 0
     * or "[]" when the response has no hidden block. popCount is reset only after the report call,
     * so a JSON error leaves the count to be included next time.
     */
    private void reportHiddenPopups() {
        if (popCount <= 0) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("pop_num", popCount);
            CouponResponse.HiddenInfo info = getResponse().hiddenInfo;
            Stats.report(180, json.put(
                    "hidden_popup_num", info == null ? 0 : info.popupNum)
                    .put("hidden_coupon_num", info == null ? 0 : info.couponNum)
                    .put("hidden_coupon_ids", info == null ? "[]" : info.couponIds)
                    .put("hidden_coupon_names", info == null ? "[]" : info.couponNames)
                    .toString());
            popCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void increasePopCount() {
        popCount++;
    }

    void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Sets the listener that is told when a coupon is used.
     *
     * @param listener Listen to coupon's use.
     */
    public void setResultListener(OpeResultListener listener) {
        resultListener = listener;
    }

    /**
     * Denotes whether the coupon is showing.
     *
     * @param shown {@code true} if the coupon displayed.
     */
    public void setCouponShowing(boolean shown) {
        couponShowing = shown;
    }

    /**
     * The preference key of the stored connects.
     *
     * @return connects key.
     */
    public String getConnectsKey() {
        return CouponResponse.connectsKey();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCouponShowing() {
        return couponShowing;
    }

    OpeResultListener getResultListener() {
        return resultListener;
    }

    CouponResponse getResponse() {
        return response;
    }

    /**
     * Being enabled needs both the flag and a logged-in user.
     */
    boolean isEnabled() {
        return enabled && SdkProvider.getInstance().isLoggedIn();
    }

    void requestPopup() {
        HashMap params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        // connects is what CouponResponse.isSuccess saved for this uid from an earlier response,
        // or empty if nothing has been saved yet.
        params.put("connects", SdkPreference.get(CouponResponse.connectsKey(), ""));

        Request.post().api(POPUP_URL)
                .body(params)
                .execute(CouponResponse.class, new AlListener<CouponResponse>() {
                    @Override
                    public void onFinished(AlResult<CouponResponse> res) {
                        // On failure, response becomes an empty CouponResponse, so getResponse
                        // returns an object with null fields rather than null, and the router
                        // handles the failure.
                        if (!res.success()) {
                            response = new CouponResponse();
                            CouponRouter.onPopupFailed(SdkProvider.getInstance().getActivity());
                            return;
                        }

                        // popupInfo is created only here, so clearCoupons needs a successful
                        // request first.
                        popupInfo = new CouponPopup();
                        popupInfo.prepare();
                        // reportHiddenPopups reads this through getResponse, so it must be
                        // assigned before that call.
                        response = res.data();
                        VipCoupon.show();
                        reportHiddenPopups();
                    }
                });
    }

    int getPageType() {
        return pageType;
    }

    void clearCoupons() {
        popupInfo.clear();
    }
}
