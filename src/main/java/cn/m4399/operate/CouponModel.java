/*
 * Holds one coupon under the ResponseModel contract: isSuccess decides whether a response counts,
 * then parse fills the fields from a JSON object. create builds a random coupon without any
 * response, and toString prints the fields for logs.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.Random;

import org.json.JSONObject;

public class CouponModel implements ResponseModel {
    public String couponId;
    public String name;
    public String quota;
    public String minRecharge;
    public String expireTime;
    public String limitGames;
    /**
     * Neither parse nor create sets status, so it stays 0 unless a caller assigns it; limitGames
     * is likewise set only by create.
     */
    public int status;
    public String tips;
    public int type;

    @Override
    public boolean isSuccess(int code, JSONObject data) {
        // Only the presence of a "result" object decides success; the code argument is not
        // consulted.
        return data.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject data) {
        // optString without a fallback yields an empty string when "id" is missing, so couponId is
        // never null after parse.
        couponId = data.optString("id");
        type = data.optInt("type");
        // 优惠券面额
        quota = data.optString("quota", "");
        // 充值满 min_recharge 可用
        minRecharge = data.optString("min_recharge");
        // 名称
        name = data.optString("name", "");
        // 过期时间
        expireTime = data.optString("expire_time", "");
        tips = data.optString("tips", "");
    }

    /**
     * 随机生成一张优惠券
     */
    public static CouponModel create() {
        CouponModel coupon = new CouponModel();
        // A float above 0.8 gives type 0, so about one coupon in five is type 0 and the rest are
        // type 1.
        coupon.type = new Random().nextFloat() > 0.8 ? 0 : 1;
        coupon.couponId = String.valueOf(System.currentTimeMillis());
        int quota = new Random().nextInt(10);
        coupon.quota = String.valueOf(quota);
        // minRecharge is the distance between the quota (0 to 9) and a second draw (0 to 4), so it
        // ranges from 0 to 9. For example, quota 3 and draw 4 give 1, and quota 9 and draw 0 give
        // 9.
        coupon.minRecharge = String.valueOf(Math.abs(quota - new Random().nextInt(5)));
        coupon.name = coupon.quota + "元优惠券";
        coupon.expireTime = AlText.toDate(System.currentTimeMillis() + 10000, "yyyy-mm-dd");
        coupon.limitGames = "None";
        coupon.tips = "这是一张100000000元优惠券，但是需要充值20000000元才能使用";
        return coupon;
    }

    @Override
    @NonNull
    public String toString() {
        return "Coupon{" +
                "id='" + couponId + '\'' +
                ", name='" + name + '\'' +
                ", quota=" + quota +
                ", minRecharge=" + minRecharge +
                ", expireTime='" + expireTime + '\'' +
                ", limitGames='" + limitGames + '\'' +
                ", status=" + status +
                '}';
    }
}
