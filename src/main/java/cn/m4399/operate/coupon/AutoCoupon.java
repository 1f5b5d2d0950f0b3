/*
 * Shows the automatic coupon dialogs as a chain that ends at the login reminder. showAuto opens
 * the main group if the response has one, otherwise the extra group, and if neither exists it goes
 * straight to LoginCouponReminder.show. Each dialog's dismiss listener picks the next step: a main
 * dialog leads to the extra-group dialog when one exists, and every other case leads to the
 * reminder. The static autoShown flag records whether the last dismissed dialog was the main one,
 * and resumeAuto reads it to re-enter the chain. AutoInfo adds two titles read from the config
 * "title" array.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONArray;
import org.json.JSONObject;

class AutoCoupon {

    /**
     * Written on every dismissal. It is true only after a main dialog closed and before any extra
     * dialog closed, and it starts false, so resumeAuto goes to the reminder until a main dialog
     * has been dismissed.
     */
    private static boolean autoShown;

    /**
     * When both groups are present, the main group wins. When the manager is disabled, nothing is
     * shown and the chain does not start.
     */
    static void showAuto() {
        if (!CouponManager.getInstance().isEnabled()) {
            return;
        }

        AutoInfo autoInfo;
        boolean main;
        if (CouponManager.getInstance().getResponse().mainGroup != null) {
            autoInfo = CouponManager.getInstance().getResponse().mainGroup;
            main = true;
        } else if (CouponManager.getInstance().getResponse().extraGroup != null) {
            autoInfo = CouponManager.getInstance().getResponse().extraGroup;
            main = false;
        } else {
            LoginCouponReminder.show();
            return;
        }

        showDialog(autoInfo, main);
    }

    /**
     * Re-enters the chain where a dismissed main dialog would have continued: it shows the extra
     * group if the last dismissed dialog was the main one, and otherwise shows the reminder.
     */
    static void resumeAuto() {
        if (autoShown && CouponManager.getInstance().getResponse().extraGroup != null) {
            showDialog(CouponManager.getInstance().getResponse().extraGroup, false);
        } else {
            LoginCouponReminder.show();
        }
    }

    /**
     * The dialog attaches to SdkProvider's current activity, and the dismiss listener decides the
     * next step of the chain.
     */
    private static void showDialog(AutoInfo autoInfo, final boolean main) {
        AutoDialog dialog = new AutoDialog(SdkProvider.getInstance().getActivity(), autoInfo);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This is set before the enabled check, so autoShown is updated even when a
                // disabled manager stops the chain here.
                autoShown = main;
                if (!CouponManager.getInstance().isEnabled()) {
                    return;
                }
                // Only a main dialog chains on to another dialog; an extra dialog has main false
                // and goes to the reminder. This caps the chain at main, then extra, then
                // reminder.
                if (main && CouponManager.getInstance().getResponse().extraGroup != null) {
                    showDialog(CouponManager.getInstance().getResponse().extraGroup, false);
                } else {
                    LoginCouponReminder.show();
                }
            }
        });
        dialog.show();
    }

    /**
     * getType 1 selects the "auto" layout and any other value selects the "none" layout. The same
     * test later picks the title gradients, the maximum height and the item holder class.
     */
    private static class AutoDialog extends CouponDialog {

        private final AutoInfo info;

        private AutoDialog(Activity act, AutoInfo info) {
            super(act, new AbsDialog.Builder().width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                    .layout(Res.layout(info.getType == 1 ? "m4399_ope_coupon_new_dialog_auto" : "m4399_ope_coupon_new_dialog_auto_none")), info);
            this.info = info;
        }

        @Override
        protected void bindEvents() {
            super.bindEvents();
            // dismiss runs first, so the chain's dismiss listener takes over. The event code
            // depends on whether a result listener is registered, and handleAction gets the first
            // coupon, or null when the list is empty.
            setViewClickListener(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    reportEvent(CouponManager.getInstance().getResultListener() == null ?
                            39 : 176, info.buttonFunc, Res.getString(Res.string("m4399_ope_coupon_report_ordinary")));
                    handleAction(info.coupons.size() == 0 ?
                            null : info.coupons.get(0), info.buttonFunc, info.buttonUrl, true);
                }
            });
        }

        @Override
        protected void fillViews() {
            super.fillViews();
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"), info.title1);
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"), info.title2);
            // Type 1 puts a gradient only on the right title; every other type uses a different
            // color pair and also puts a gradient on the left title.
            if (info.getType == 1) {
                applyGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"),
                        Res.color("m4399_ope_coupon_title_new_auto_start"),
                        Res.color("m4399_ope_coupon_title_new_auto_end"));
            } else {
                applyGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"),
                        Res.color("m4399_ope_coupon_title_new_start"),
                        Res.color("m4399_ope_coupon_title_new_end"));
                applyGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"),
                        Res.color("m4399_ope_coupon_title_new_left_start"),
                        Res.color("m4399_ope_coupon_title_new_left_end"));
            }
            // Coupons
            CouponExpandedLayout container = findViewById(Res.id("m4399_ope_coupon_new_fl"));
            container.setMaxHeight(Res.dimen(info.getType == 1 ? "m4399_ope_coupon_new_auto_max_height" : "m4399_ope_coupon_new_max_height"));
            GridView rvCoupons = findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
            // With more than two coupons, the grid switches to the "more" item layout and three
            // columns. For example, three coupons fill one row of three, while two coupons keep
            // the column count set by the layout.
            boolean isMore = info.coupons.size() > 2;
            // Type 1 binds items with the plain CouponItemHolder, and other types use AutoItem,
            // which replaces the item backgrounds.
            AlAdapter adapter = new AlAdapter<>(rvCoupons, info.coupons,
                    info.getType == 1 ? CouponItemHolder.class : AutoCoupon.AutoItem.class, Res.layout(isMore
                    ? "m4399_ope_coupon_new_item_more" : "m4399_ope_coupon_new_item"));
            if (isMore) {
                rvCoupons.setNumColumns(3);
            }
            rvCoupons.setAdapter(adapter);
            // Centering applies only to non-type-1 dialogs with exactly one or three coupons: one
            // coupon in the default grid, or three filling a single row. The cast requires the
            // grid's parent layout to be a FrameLayout.
            if (info.getType != 1 && (info.coupons.size() == 1 || info.coupons.size() == 3)) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rvCoupons.getLayoutParams();
                params.gravity = Gravity.CENTER;
                rvCoupons.setLayoutParams(params);
            }

            // Report status
            reportEvent(174, info.buttonFunc, Res.getString(Res.string("m4399_ope_coupon_report_ordinary")));
            CouponManager.getInstance().setPageType(3);
        }
    }

    /**
     * Which views exist depends on the inflated item layout, so the lookups may return null.
     * bindData checks leftBg first and then topBg, and it expects rightBg to exist alongside
     * leftBg and nameView alongside topBg.
     */
    private static class AutoItem extends CouponItemHolder {
        private RelativeLayout leftBg;
        private RelativeLayout rightBg;
        private RelativeLayout topBg;
        private TextView nameView;

        @Override
        protected void bindData(int position, CouponResponse.CouponData.CouponItem item) {
            super.bindData(position, item);
            if (leftBg != null) {
                leftBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_manual_content_bg_left_yellow")));
                rightBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_manual_content_bg_right")));
            } else if (topBg != null) {
                topBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_manual_content_bg_top_white")));
                nameView.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_manual_content_bg_bottom")));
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

    /**
     * If config has no "title" array, both titles stay null. JSONArray.optString returns "" for a
     * missing index, so ["A"] gives title1 "A" and title2 "".
     */
    static class AutoInfo extends CouponResponse.CouponData {

        String title1;
        String title2;

        @Override
        public void fromJson(JSONObject data) {
            super.fromJson(data);
            if (config != null) {
                JSONArray titles = config.optJSONArray("title");
                if (titles == null) {
                    return;
                }
                title1 = titles.optString(0);
                title2 = titles.optString(1);
            }

        }
    }
}
