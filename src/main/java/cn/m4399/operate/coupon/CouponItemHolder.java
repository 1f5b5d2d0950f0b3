/*
 * Binds one coupon item into a list row: its HTML name, expiry text, quota, a type badge and an
 * optional count. initViews reads the layout's text sizes once, and every bind restores them
 * before shrinking them for quotas longer than three characters. A reused row therefore never
 * keeps a previous item's smaller sizes.
 */
package cn.m4399.operate.coupon;

import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlViewHolder;

class CouponItemHolder extends AlViewHolder<CouponResponse.CouponData.CouponItem> {

    private TextView nameView;
    private TextView descView;
    private TextView quotaView;
    private TextView iconView;
    private TextView numView;
    private TextView yuanView;
    // The layout's text sizes, which a short quota keeps.
    private float nameSize, quotaSize, yuanSize;

    @Override
    protected void bindData(int position, CouponResponse.CouponData.CouponItem data) {
        nameView.setText(Html.fromHtml(data.name));
        // descView and numView may be absent from the layout, hence the null checks; the other
        // views are assumed present.
        if (descView != null) {
            descView.setText(data.expireTime);
        }
        quotaView.setText(String.valueOf(data.quota));
        // Reset first, because this holder may have shown a long quota before.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        quotaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, quotaSize);
        yuanView.setTextSize(TypedValue.COMPLEX_UNIT_PX, yuanSize);
        // The length counts the printed digits and any minus sign: 999 keeps the layout sizes,
        // while 1000 switches to the smaller dimens.
        if (String.valueOf(data.quota).length() > 3) {
            yuanView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Res.getDimen(Res.dimen("m4399_ope_coupon_login_symbol_text")));
            quotaView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Res.getDimen(Res.dimen("m4399_ope_coupon_login_money_text")));
            // Page type 4 uses a different name size from every other page type.
            if (CouponManager.getInstance().getPageType() == 4) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Res.getDimen(Res.dimen("m4399_ope_coupon_login_expire_name_text")));
            } else {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Res.getDimen(Res.dimen("m4399_ope_coupon_login_name_text")));
            }
        }

        int iconType = data.iconType;
        // Type 0 hides the badge. Types 1, 3 and 9 share one background, and every other type gets
        // the other background.
        iconView.setVisibility(iconType == 0 ? View.GONE : View.VISIBLE);
        iconView.setText(data.iconTitle);
        int drawableId;
        switch (iconType) {
            case 1:
            case 9:
            case 3:
                drawableId = Res.drawable("m4399_ope_shape_coupon_new_item_icon");
                break;
            default:
                drawableId = Res.drawable("m4399_ope_coupon_shape_new_icon_available_vip");
                break;
        }
        iconView.setBackgroundResource(drawableId);

        // Rows without a count view stop here.
        if (numView == null) {
            return;
        }

        // An empty or missing icon_num hides the count, since optString yields an empty string for
        // a missing key.
        if (TextUtils.isEmpty(data.iconNum)) {
            numView.setVisibility(View.GONE);
            return;
        }
        numView.setVisibility(View.VISIBLE);
        numView.setText(data.iconNum);
    }

    @Override
    protected void initViews(View container) {
        iconView = container.findViewById(Res.id("m4399_ope_new_coupon_icon"));
        quotaView = container.findViewById(Res.id("m4399_ope_id_tv_coupon_quota"));
        nameView = container.findViewById(Res.id("m4399_ope_id_tv_coupon_name"));
        descView = container.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"));
        numView = container.findViewById(Res.id("m4399_ope_id_tv_coupon_num"));
        yuanView = container.findViewById(Res.id("m4399_ope_id_tv_coupon_yuan"));
        // Captured before any bind changes them, so these hold the layout's own sizes in pixels.
        nameSize = nameView.getTextSize();
        quotaSize = quotaView.getTextSize();
        yuanSize = yuanView.getTextSize();
    }

}
