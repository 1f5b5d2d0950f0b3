/*
 * Shows a dialog listing the coupons in the response's boxInfo, unless the current user asked not
 * to be reminded for a number of days. Every path ends with CouponRouter.route on the current
 * activity. Coupons are cleared after the dialog closes or when there is no boxInfo, but not when
 * the reminder is suppressed. The opt-out is stored per uid as "{seconds}_{days}" and is written
 * by ReminderDialog.dismiss when the checkbox is selected; the same dismiss also appends 4 to
 * not_reminding in the stored connects JSON. ExpiringItem replaces the item backgrounds and draws
 * each coupon's expiry text with a gradient.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.CouponRouter;
import cn.m4399.operate.Stats;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONObject;

/**
 * To show the reminder of expiring coupons when the user logs in.
 */
class LoginCouponReminder {

    /**
     * There are three outcomes: routing without a dialog while an opt-out is still in force, the
     * dialog followed by routing and clearing, or routing and clearing when boxInfo is null.
     */
    static void show() {
        if (!CouponManager.getInstance().isEnabled()) {
            return;
        }

        if (CouponManager.getInstance().getResponse().boxInfo != null) {
            // An empty or missing value means no opt-out, so the dialog is shown.
            final String reminded = SdkPreference.get(reminderKey(), "");
            if (!TextUtils.isEmpty(reminded)) {
                // {not_reminding_time}_{not_reminding_days}
                String[] reminders = reminded.split("_");
                // A value with fewer than two parts counts as suppressed. Otherwise the reminder
                // stays suppressed while the elapsed seconds are below days × 86400; the 24L keeps
                // this arithmetic in long. For example, "1000_3" suppresses until the time reaches
                // 260200 seconds (1000 + 259200), and "1000_0" never suppresses. A non-numeric
                // part throws NumberFormatException out of show.
                if (reminders.length <= 1 || (System.currentTimeMillis() / 1000) - Long.parseLong(reminders[0]) < Integer.parseInt(reminders[1]) * 24L * 3600) {
                    // It's not the time
                    CouponRouter.route(SdkProvider.getInstance().getActivity());
                    return;
                }
            }
            ReminderDialog dialog = new ReminderDialog(SdkProvider.getInstance().getActivity(),
                    CouponManager.getInstance().getResponse().boxInfo);
            // Routing and clearing wait for the dialog to close, and they run on every dismissal
            // path, including the get button and the close button.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CouponRouter.route(SdkProvider.getInstance().getActivity());
                    CouponManager.getInstance().clearCoupons();
                }
            });
            dialog.show();
        } else {
            CouponRouter.route(SdkProvider.getInstance().getActivity());
            CouponManager.getInstance().clearCoupons();
        }
    }

    /**
     * The key includes the uid, so one user's opt-out does not suppress the reminder for another
     * user on the same device.
     */
    static String reminderKey() {
        return "key_coupon_login_reminder_" + (SdkProvider.getInstance().getUserOrEmpty().uid);
    }

    /**
     * Missing keys leave the titles and text as "" and notRemindingDays as 0. A 0 makes a stored
     * opt-out expire immediately under the comparison in show.
     */
    static class ReminderInfo extends CouponResponse.CouponData {

        String title1;
        String title2;
        String notReminding;
        int notRemindingDays;

        @Override
        public void fromJson(JSONObject data) {
            super.fromJson(data);
            if (config != null) {
                title1 = config.optString("title_1");
                title2 = config.optString("title_2");
                notReminding = config.optString("not_reminding");
                notRemindingDays = config.optInt("not_reminding_days");
            }
        }
    }

    private static class ReminderDialog extends CouponDialog {

        private final ReminderInfo info;

        private ReminderDialog(Activity activity, ReminderInfo info) {
            super(activity, new AbsDialog.Builder().width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                    .layout(Res.layout("m4399_ope_coupon_expiring_dialog")), info);
            this.info = info;
        }

        /**
         * This method does not call super.bindEvents; it binds its own three listeners and then
         * calls bindCommonEvents. The get and close buttons both go through the dismiss override,
         * so the opt-out choice is recorded either way.
         */
        @Override
        protected void bindEvents() {
            setViewClickListener(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    reportEvent(178, info.buttonFunc, "");
                    handleAction(info.coupons.size() == 0 ? null : info.coupons.get(0), info.buttonFunc, info.buttonUrl, true);
                }
            });

            setViewClickListener(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Stats.report(179);
                }
            });
            setViewClickListener(Res.id("m4399_ope_id_coupon_select_container"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state of this image is the checkbox; dismiss reads it.
                    ImageView select = findViewById(Res.id("m4399_ope_id_coupon_select_not_tip"));
                    select.setSelected(!select.isSelected());
                }
            });
            bindCommonEvents();
        }

        /**
         * This runs before super.dismiss, so the opt-out is stored before the dismiss listener
         * routes onward. The time is in seconds to match the parse in show; for example, 5000
         * seconds with 7 days stores "5000_7".
         */
        @Override
        public void dismiss() {
            ImageView rememberSelect = findViewById(Res.id("m4399_ope_id_coupon_select_not_tip"));
            if (rememberSelect.isSelected()) {
                Stats.report(209);
                String timeAndRemindingDays = (System.currentTimeMillis() / 1000) + "_" + info.notRemindingDays;
                SdkPreference.set(reminderKey(), timeAndRemindingDays);
                // Update remember choice
                if (!TextUtils.isEmpty(SdkPreference.get(CouponResponse.connectsKey(), ""))) {
                    try {
                        JSONObject connect = new JSONObject(SdkPreference.get(CouponResponse.connectsKey(), null));
                        String notReminding = connect.optString("not_reminding");
                        connect.put("not_reminding", TextUtils.isEmpty(notReminding) ? 4 : notReminding + ",4");
                        SdkPreference.set(CouponResponse.connectsKey(), String.valueOf(connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.dismiss();
        }

        @Override
        protected void fillViews() {
            super.fillViews();

            // Titles
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_left"), info.title1);
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title_right"), info.title2);
            // This gradient applies to the title container id, not to either single title view.
            applyGradient(Res.id("m4399_ope_id_tv_coupon_dialog_title"), Res.color("m4399_ope_coupon_title_expire_start"), Res.color("m4399_ope_coupon_title_expire_end"));
            setViewText(Res.id("m4399_ope_id_coupon_no_reminding"), info.notReminding);
            // Coupons
            GridView rvCoupons = findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
            AlAdapter adapter = new AlAdapter<>(rvCoupons, info.coupons, ExpiringItem.class,
                    Res.layout("m4399_ope_coupon_new_item"));
            // With two or more coupons, the checkbox row moves down to a 28dp top margin, and with
            // more than two the expandable list also gets a capped height. The cast requires the
            // row's parent to be a RelativeLayout.
            if (info.coupons.size() >= 2) {
                if (info.coupons.size() > 2) {
                    CouponExpandedLayout couponRemindingExpandLayout = findViewById(Res.id("m4399_ope_coupon_expiring_el"));
                    couponRemindingExpandLayout.setMaxHeight(Res.dimen("m4399_ope_coupon_expiring_max_height"));
                }
                LinearLayout selectLinear = findViewById(Res.id("m4399_ope_id_coupon_select_container"));
                RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) selectLinear.getLayoutParams();
                LP.setMargins(0, Res.dip2px(28), 0, 0);
                selectLinear.setLayoutParams(LP);
            }
            rvCoupons.setAdapter(adapter);

            // Report status
            reportEvent(177, info.buttonFunc, "");
            CouponManager.getInstance().setPageType(4);
        }

    }

    /**
     * This holder is only used with the single-row item layout and binds without null checks, so
     * that layout must contain all four views.
     */
    private static class ExpiringItem extends CouponItemHolder {
        private RelativeLayout leftBg;
        private RelativeLayout rightBg;
        private TextView descView;
        private TextView expireView;

        @Override
        protected void bindData(int position, CouponResponse.CouponData.CouponItem item) {
            super.bindData(position, item);
            leftBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_expiring_content_bg_left")));
            rightBg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_coupon_layer_expiring_content_bg_right")));
            // The description is hidden, and the expiry line shows the item's expireTime with the
            // gradient applied.
            descView.setVisibility(View.GONE);
            expireView.setText(item.expireTime);
            applyGradient(expireView);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            leftBg = itemView.findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg"));
            rightBg = itemView.findViewById(Res.id("m4399_ope_coupon_new_item_right"));
            descView = itemView.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"));
            expireView = itemView.findViewById(Res.id("m4399_ope_id_tv_coupon_expire_desc"));
        }

        /**
         * The shader runs diagonally from (0,0) to (16dp,48dp), and CLAMP repeats the edge colors
         * past that box. invalidate makes the view redraw with the new shader.
         */
        void applyGradient(TextView tv) {
            if (tv == null) {
                return;
            }

            LinearGradient lg = new LinearGradient(0, 0, Res.dip2px(16), Res.dip2px(48),
                    Res.getColor(Res.color("m4399_ope_coupon_expire_time_start")),
                    Res.getColor(Res.color("m4399_ope_coupon_expire_time_end")), Shader.TileMode.CLAMP);
            tv.getPaint().setShader(lg);
            tv.invalidate();
        }
    }
}
