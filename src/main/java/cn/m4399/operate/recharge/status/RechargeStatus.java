package cn.m4399.operate.recharge.status;

import cn.m4399.operate.support.Res;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a finished recharge brought, as the pay result reply tells it and the complex success page
 * shows it: the coupons this recharge earned ("obtained"), the coupons the next recharges can earn
 * ("continue"), a coupon to claim in the game box when there are none ("obtain") and a recommended
 * activity. Empty until parsed: no coupons, nothing to obtain, the recommendation hidden.
 */
public class RechargeStatus {
    public final ArrayList<Coupon> obtainedCoupons = new ArrayList<>();
    public final ArrayList<Coupon> continueCoupons = new ArrayList<>();
    public String obtainedTitle = "";
    public String continueTitle = "";
    public final ObtainInfo obtainInfo = new ObtainInfo();
    public final Recommend recommend = new Recommend();

    public RechargeStatus parse(JSONObject json) {
        JSONObject obtained = obj(json, "obtained");
        obtainedTitle = obtained.optString("title");
        coupons(obtained.optJSONArray("list"), obtainedCoupons);
        JSONObject next = obj(json, "continue");
        continueTitle = next.optString("title");
        coupons(next.optJSONArray("list"), continueCoupons);

        JSONObject obtain = obj(json, "obtain");
        obtainInfo.buttonText = obtain.optString("button_text");
        obtainInfo.title = obtain.optString("title");
        obtainInfo.money = obtain.optString("money");
        obtainInfo.minRecharge = obtain.optString("min_recharge");

        JSONObject activity = json.optJSONObject("recommend");
        recommend.hidden = activity == null || activity.optBoolean("hidden");
        if (activity != null) {
            recommend.title = activity.optString("title");
            recommend.action = obj(activity, "action");
            recommend.imageUrl = activity.optString("image_url");
        }
        return this;
    }

    /**
     * True when this recharge earned coupons, or offers some to earn or claim.
     */
    public boolean hasCoupons() {
        return obtainedCoupons.size() > 0 || continueCoupons.size() > 0 || obtainInfo.buttonText.length() > 0;
    }

    private static JSONObject obj(JSONObject json, String key) {
        JSONObject o = json.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    private static void coupons(JSONArray array, ArrayList<Coupon> into) {
        into.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                into.add(new Coupon(o));
            }
        }
    }

    public static class Coupon {
        public final String id;
        public final String name;
        /** 1 single, 2 limited, other universal. */
        public final int couponType;
        /** 0 no icon; 1, 3 and 9 exclusive; other VIP. */
        public final int iconType;
        public final String icon;
        public final String money;
        public final String minRecharge;
        public final String period;
        public final String range;
        public final Operation operation = new Operation();

        Coupon(JSONObject o) {
            id = o.optString("id");
            name = o.optString("name");
            couponType = o.optInt("type");
            iconType = o.optInt("icon_type");
            icon = o.optString("icon");
            money = o.optString("money");
            minRecharge = o.optString("min_recharge");
            period = o.optString("period");
            range = o.optString("range");
            JSONObject op = obj(o, "operation");
            operation.buttonType = op.optString("button_text");
            operation.obtainable = op.optBoolean("obtainable");
            operation.action = op.optString("action");
        }
    }

    /**
     * The coupon's button: its text, whether it claims the coupon, and its action ("exit",
     * "get_at_sdk", "get_at_gamebox").
     */
    public static class Operation {
        public String buttonType = "";
        public boolean obtainable;
        public String action = "";

        /** The coupon is claimed: the button now offers to use it, which goes back to the game. */
        public void onUsed() {
            buttonType = Res.getString(Res.string("m4399_ope_coupon_use"));
            obtainable = false;
            action = "exit";
        }
    }

    public static class ObtainInfo {
        public String buttonText = "";
        public String title = "";
        public String money = "";
        public String minRecharge = "";
    }

    public static class Recommend {
        public boolean hidden = true;
        public String title = "";
        public JSONObject action = new JSONObject();
        public String imageUrl = "";
    }
}
