/*
 * Shows the VIP coupon dialog built from the response's connectInfo, then hands off to
 * CouponHelper.showLoginReminder. The hand-off happens when the dialog is dismissed, or right away
 * when connectInfo is null. VipDialog fills a rotated level badge, a month title and a coupon grid
 * whose columns and height depend on the coupon count. VipInfo reads the two titles from config,
 * and VipItem replaces the backgrounds of whichever item layout was inflated.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONObject;

public class VipCoupon {

    public static void show() {
        if (CouponManager.getInstance().getResponse().connectInfo != null) {
            VipDialog dialog = new VipDialog(SdkProvider.getInstance().getActivity(), CouponManager.getInstance().getResponse().connectInfo);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CouponHelper.showLoginReminder();
                }
            });
            dialog.show();
        } else {
            CouponHelper.showLoginReminder();
        }
    }

    private static class VipDialog extends CouponDialog {

        /**
         * Because info is static, every VipDialog shares it. Each constructor overwrites it, and
         * the click handler and fillViews read whichever value was stored last.
         */
        private static VipInfo info;

        private VipDialog(Activity activity, VipInfo info) {
            super(activity, new AbsDialog.Builder().width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                    .layout(Res.layout("m4399_ope_coupon_vip_dialog")), info);
            VipDialog.info = info;
        }

        @Override
        protected void bindEvents() {
            super.bindEvents();

            // This follows the same order as the automatic dialog: dismiss first, then an event
            // code chosen by whether a result listener is registered, tagged with the VIP report
            // label, then handleAction with the first coupon or null.
            setViewClickListener(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    reportEvent(CouponManager.getInstance().getResultListener() == null ?
                            39 : 176, info.buttonFunc, Res.getString(Res.string("m4399_ope_coupon_report_vip")));
                    handleAction(info.coupons.size() == 0 ? null : info.coupons.get(0), info.buttonFunc, info.buttonUrl, true);
                }
            });
        }

        @Override
        protected void fillViews() {
            super.fillViews();
            // Titles
            TextView level = findViewById(Res.id("m4399_ope_id_tv_coupon_dialog_title_level"));
            level.setText(info.vipTitle);
            // The badge and its parent are both drawn on software layers with anti-alias,
            // bitmap-filter and dither flags before the badge gets its background and a rotation
            // of -8 degrees. The parent cast requires the badge's parent to be a View.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            level.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            ((View) level.getParent()).setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            level.setBackgroundResource(Res.drawable("m4399_ope_coupon_vip_dialog_level_bg"));
            level.setRotation(-8f);
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_month"), info.monthTitle);
            applyGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title"), Res.color("m4399_ope_coupon_title_vip_start"), Res.color("m4399_ope_coupon_title_vip_end"));
            // Coupons
            GridView rvCoupons = findViewById(Res.id("m4399_ope_coupon_new_gv_list"));

            // More than two coupons switch to the "more" item layout with three columns, and more
            // than six, which is over two full rows, also cap the container height. For example,
            // seven coupons make three rows and the height is capped.
            boolean isMore = info.coupons.size() > 2;
            String layoutStr = isMore ? "m4399_ope_coupon_new_item_more" : "m4399_ope_coupon_new_item";
            AlAdapter adapter = new AlAdapter<>(rvCoupons, info.coupons, VipItem.class, Res.layout(layoutStr));
            if (isMore) {
                rvCoupons.setNumColumns(3);
            }
            if (info.coupons.size() > 6) {
                CouponExpandedLayout container =  findViewById(Res.id("m4399_ope_coupon_vip_fl"));
                container.setMaxHeight(Res.dimen("m4399_ope_coupon_vip_max_height"));
            }
            rvCoupons.setAdapter(adapter);

            // Report status
            reportEvent(174, info.buttonFunc, Res.getString(Res.string("m4399_ope_coupon_report_vip")));
            CouponManager.getInstance().setPageType(2);
        }
    }

    /**
     * Missing keys leave both titles as "", and a null config leaves them null.
     */
    static class VipInfo extends CouponResponse.CouponData {

        String monthTitle;
        String vipTitle;

        @Override
        public void fromJson(JSONObject data) {
            super.fromJson(data);
            if (config != null) {
                monthTitle = config.optString("title_month");
                vipTitle = config.optString("title_vip");
            }
        }
    }

    /**
     * The views found depend on the item layout, so any lookup may return null. bindData uses the
     * left and right backgrounds if the left one exists, and otherwise the top background and the
     * name view.
     */
    private static class VipItem extends CouponItemHolder {
        private RelativeLayout leftBg;
        private RelativeLayout rightBg;
        private RelativeLayout topBg;
        private TextView nameView;

        @Override
        protected void bindData(int position, CouponResponse.CouponData.CouponItem item) {
            super.bindData(position, item);
            if (leftBg != null) {
                leftBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_vip_content_bg_left_yellow")));
                rightBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_vip_content_bg_right")));
            } else if (topBg != null) {
                topBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_vip_content_bg_top_white")));
                nameView.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_vip_content_bg_bottom")));
            }
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            leftBg = itemView.findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg"));
            rightBg = itemView.findViewById(Res.id("m4399_ope_coupon_new_item_right"));
            topBg = itemView.findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg_top"));
            nameView = itemView.findViewById(Res.id("m4399_ope_id_tv_coupon_name"));
        }
    }
}
