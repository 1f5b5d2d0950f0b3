package cn.m4399.operate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * The user's VIP level on a pay page (views m4399_ope_pay_vip_container and m4399_ope_pay_vip_title):
 * hidden below level 1.
 */
public class PayVipBinder {

    public void bindVipContainer(ViewGroup root, CouponInfo.VipLevelInfo vipInfo) {
        View container = root.findViewById(Res.id("m4399_ope_pay_vip_container"));
        if (null == container) {
            return;
        }
        if (null == vipInfo || vipInfo.level <= 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        TextView title = root.findViewById(Res.id("m4399_ope_pay_vip_title"));
        title.setText(TextUtils.isEmpty(vipInfo.title)
                ? Res.getString(Res.string("m4399_ope_pay_vip_level"), vipInfo.level) : vipInfo.title);
    }

    /**
     * The VIP level of the last coupon facts loaded.
     */
    public void bindVipCard(ViewGroup root) {
        bindVipContainer(root, AppContext.getInstance().couponInfo().vipLevelInfo());
    }
}
