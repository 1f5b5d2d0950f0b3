/*
 * Parses the popup response into at most one coupon group per popup type, with two slots for the
 * auto type, plus a hidden-popup summary. isSuccess saves any connects object under a per-user
 * preference key, which requestPopup sends back on the next request, and accepts only code 200
 * with a non-empty result. parse reads numbered entries and counts each recognised popup in
 * CouponManager. CouponData and CouponItem turn one popup's config and coupon list into the fields
 * the dialog and the list rows show.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CouponResponse implements ResponseModel {

    /**
     * Values of an entry's type field; any other value is skipped in parse.
     */
    static final int TYPE_VIP = 2;
    static final int TYPE_AUTO = 3;
    static final int TYPE_REMINDER = 4;
    static final int TYPE_SIGN_IN = 5;
    CouponHelper.CouponInfo couponPack;
    LoginCouponReminder.ReminderInfo boxInfo;
    VipCoupon.VipInfo connectInfo;
    AutoCoupon.AutoInfo mainGroup;
    AutoCoupon.AutoInfo extraGroup;
    HiddenInfo hiddenInfo;

    /**
     * The key includes the current uid, so each user keeps separate connects; with no user it uses
     * the uid from getUserOrEmpty.
     */
    static String connectsKey() {
        return "key_coupon_connects_" + SdkProvider.getInstance().getUserOrEmpty().uid;
    }

    @Override
    public boolean isSuccess(int status, JSONObject bodyObject) {
        // Saved before the status check, so connects sent with a failing code are still stored.
        JSONObject connects = bodyObject.optJSONObject("connects");
        if (connects != null) {
            SdkPreference.set(connectsKey(), String.valueOf(connects));
        }
        return new JSONLint().same(200, "code")
                .notEmpty("result")
                .on(bodyObject);
    }

    @Override
    public void parse(JSONObject bodyObject) {
        // Entries are looked up by the keys "0", "1" and so on, up to the body's key count minus
        // one. For example, keys 0, 1 and hidden lead to checks for 0, 1 and 2, where 2 is absent
        // and skipped.
        for (int i = 0; i < bodyObject.length(); i++) {
            JSONObject json = bodyObject.optJSONObject(String.valueOf(i));
            if (json == null) {
                continue;
            }

            switch (json.optInt("type")) {
                case TYPE_AUTO:
                    // The first auto entry fills mainGroup and each later one replaces extraGroup,
                    // so with three auto entries the second is overwritten by the third.
                    if (mainGroup == null) {
                        mainGroup = new AutoCoupon.AutoInfo();
                        mainGroup.fromJson(json);
                    } else {
                        extraGroup = new AutoCoupon.AutoInfo();
                        extraGroup.fromJson(json);
                    }
                    break;
                case TYPE_VIP:
                    // A single slot, so a repeated type keeps only its last entry; the same holds
                    // for the reminder and sign-in types.
                    connectInfo = new VipCoupon.VipInfo();
                    connectInfo.fromJson(json);
                    break;
                case TYPE_REMINDER:
                    boxInfo = new LoginCouponReminder.ReminderInfo();
                    boxInfo.fromJson(json);
                    break;
                case TYPE_SIGN_IN:
                    couponPack = new CouponHelper.CouponInfo();
                    couponPack.fromJson(json);
                    break;
                default:
                    // Unknown types skip the pop count below.
                    continue;
            }

            // Counts each recognised entry, including repeats that replaced an earlier one.
            CouponManager.getInstance().increasePopCount();
        }

        JSONObject hidden = bodyObject.optJSONObject("hidden");
        if (hidden != null) {
            hiddenInfo = new HiddenInfo();
            hiddenInfo.fromJson(hidden);
        }
    }

    /**
     * Summary of hidden popups, sent by CouponManager.reportHiddenPopups.
     */
    static class HiddenInfo {
        int popupNum;
        int couponNum;
        JSONArray couponIds;
        JSONArray couponNames;

        void fromJson(JSONObject json) {
            popupNum = json.optInt("popup_num");
            couponNum = json.optInt("coupon_num");
            couponIds = json.optJSONArray("coupon_ids");
            couponNames = json.optJSONArray("coupon_names");
        }
    }

    static class CouponData {
        String title;
        String buttonName;
        String buttonFunc;
        String buttonUrl;
        boolean hasCloseButton;
        int buttonType;
        String tipsName;
        String tipsFunc;
        String tipsUrl;
        String tipsMoney;
        ArrayList<CouponItem> coupons = new ArrayList<>();
        JSONObject config;
        String useButtonName;
        List<String> couponIds = new ArrayList<>();
        int getType;

        void fromJson(JSONObject data) {
            config = data.optJSONObject("config");
            // Only the parity is kept: get_type 3 becomes 1 and 4 becomes 0.
            getType = data.optInt("get_type") % 2;
            if (config != null) {
                title = config.optString("title");
                JSONArray buttons = config.optJSONArray("buttons");
                if (buttons != null) {
                    // Only the first entry of buttons, and likewise of buttons_use, is read.
                    JSONObject json = buttons.optJSONObject(0);
                    buttonName = json.optString("name");
                    buttonFunc = json.optString("func");
                    buttonUrl = json.optString("url");
                }
                // The close icon shows whenever btn_x is an object, whatever it contains.
                hasCloseButton = config.optJSONObject("btn_x") != null;
                buttonType = config.optInt("btn_type");
                //使用领券变量的判断
                JSONArray useButtons = config.optJSONArray("buttons_use");
                if (useButtons != null) {
                    JSONObject json = useButtons.optJSONObject(0);
                    useButtonName = json.optString("name");
                }

                JSONObject tips = config.optJSONObject("tips");
                if (tips != null) {
                    tipsName = tips.optString("name");
                    tipsFunc = tips.optString("func");
                    tipsUrl = tips.optString("url");
                }

                // optString gives an empty string when the key is absent, which makes fillViews
                // hide the money badge.
                tipsMoney = config.optString("tips_coupon_money");
            }

            JSONArray coupons = data.optJSONArray("coupons");
            if (coupons != null) {
                for (int i1 = 0; i1 < coupons.length(); i1++) {
                    CouponItem item = new CouponItem();
                    item.fromJson(coupons.optJSONObject(i1));
                    this.coupons.add(item);
                    // An item without coupon_ids is still added; it has no ids to add.
                    if (this.coupons.get(i1).couponIdArray == null) {
                        continue;
                    }
                    // Ids from every item are flattened into couponIds in item order; for example,
                    // items with ["1","2"] and ["3"] give 1, 2, 3.
                    for (int i = 0; i < this.coupons.get(i1).couponIdArray.length(); i++) {
                        couponIds.add(this.coupons.get(i1).couponIdArray.optString(i));
                    }
                }
            }
        }

        static class CouponItem {
            int type;
            int quota;
            String name;
            String expireTime;
            int iconType;
            String iconTitle;
            String iconNum;
            int status;
            String button;
            String checkFalseMsg;
            JSONArray couponIdArray;

            public void fromJson(JSONObject item) {
                // Stays null when coupon_ids is absent; the other fields default to 0 or empty
                // strings through the opt getters.
                couponIdArray = item.optJSONArray("coupon_ids");
                type = item.optInt("type");
                quota = item.optInt("quota");
                name = item.optString("name");
                expireTime = item.optString("expire_time");
                iconType = item.optInt("icon_type");
                iconTitle = item.optString("icon_title");
                iconNum = item.optString("icon_num");
                button = item.optString("button");
                status = item.optInt("status");
                checkFalseMsg = item.optString("check_false_msg");
            }
        }

    }
}
