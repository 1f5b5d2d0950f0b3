/*
 * Builds the pages shown after a recharge and fills their views from the shared recharge state in
 * AppContext. createStatusPage picks a pending or failed page from the recharge status code. Both
 * extend AbnormalStatusPage, which binds order, tips and contact details. The success pages bind
 * coupon grids, report coupon events to Stats and load a recommended activity. The complex success
 * page stores the hosting activity in the static activityRef before building its grids, and the
 * CouponViewHolder click handlers later read it to go back, show dialogs or launch the game box.
 */
package cn.m4399.operate.recharge.status;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.m4399.operate.ActionHandler;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ContactUtils;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OrderModel;
import cn.m4399.operate.ParamBuilder;
import cn.m4399.operate.PageCallback;
import cn.m4399.operate.PayVipBinder;
import cn.m4399.operate.Stats;
import cn.m4399.operate.coupon.CouponReporter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.recharge.status.RechargeStatus.Coupon;
import cn.m4399.operate.recharge.status.RechargeStatus.ObtainInfo;
import cn.m4399.operate.recharge.status.RechargeStatus.Recommend;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.Navigation;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.component.progress.CircleProgressController;
import cn.m4399.operate.support.network.NetworkImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态页面对应的各种子类。
 */
class RechargeStatusPages {
    /**
     * Shared singleton read by every page for the recharge status, pay result, configured tips,
     * order and busy flag.
     */
    private static final AppContext appContext = AppContext.getInstance();
    /**
     * Weak reference, so this static field does not keep a finished activity alive.
     * bindCouponSections sets it and coupon button clicks read it, so a click that arrives after
     * the activity is gone finds null or an invalid activity.
     */
    private static WeakReference<AbsActivity> activityRef;

    /**
     * Code 0 (paid) gives the SketchSuccessStatusPage until the result is delivered, then the
     * ComplexSuccessStatusPage when the pay result brought coupons or an activity, else the
     * BasicSuccessStatusPage; code 41 gives the basic page. Status code 2 gives a
     * PendingStatusPage and every other code gives a FailedStatusPage.
     */
    static PayStatusPage createStatusPage(boolean delivered) {
        int code = appContext.getRechargeStatus().code;
        if (code == 0 && !delivered) {
            return new SketchSuccessStatusPage();
        }
        if (code == 0) {
            RechargeStatus status = appContext.getPayResult().getStatus();
            return status.hasCoupons() || !status.recommend.hidden
                    ? new ComplexSuccessStatusPage() : new BasicSuccessStatusPage();
        }
        if (code == 41) {
            return new BasicSuccessStatusPage();
        }
        if (code == 2) {
            return new PendingStatusPage();
        }

        return new FailedStatusPage();
    }

    /**
     * One coupon cell of the complex success page's grids. AlAdapter receives this class and a
     * layout id, bindViews looks up the cell's text views once, and bind fills them for each
     * coupon.
     */
    private static class CouponViewHolder extends AlViewHolder<Coupon> {
        private TextView icon;
        private TextView money;
        private TextView minRecharge;
        private TextView name;
        private TextView operation;
        private TextView period;
        private TextView range;

        /**
         * The button text comes from buttonType, and the button is hidden when that text is empty.
         * Obtainable coupons get white text on the obtain background, and other coupons get orange
         * text on the use background. The click handler branches on the operation's action string.
         */
        private void bindOperation(final Coupon coupon) {
            String buttonText = coupon.operation.buttonType;
            operation.setText(buttonText);
            operation.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);

            final boolean canObtain = coupon.operation.obtainable;
            operation.setTextColor(Res.getColor(
                    canObtain ? Res.color("m4399_ope_color_ffffff") : Res.color("m4399_ope_pay_orange_ffa92d")));

            operation.setBackgroundResource(canObtain
                    ? Res.drawable("m4399_ope_ripple_pay_success_coupon_obtain")
                    : Res.drawable("m4399_ope_ripple_pay_success_coupon_use"));

            // The listener captures this cell's coupon and button. Every click, whatever the
            // action, ends by sending the stats report below.
            operation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbsActivity activity;
                    switch (coupon.operation.action) {
                        // "exit" presses back on the stored activity, but only if it is still
                        // valid.
                        case "exit":
                            activity = activityRef.get();
                            if (AlChecker.isActivityValid(activity)) {
                                activity.onBackPressed();
                            }
                            break;
                        // "get_at_sdk" claims the coupon by id through CouponClaimTask. The button
                        // is updated later, in the asynchronous result callback.
                        case "get_at_sdk":
                            new CouponClaimTask().start(coupon.id, new AlListener<JSONModel>() {
                                @Override
                                public void onFinished(AlResult<JSONModel> result) {
                                    // Only a successful result whose code is also 200 switches the
                                    // button to the orange "use" style in place and calls onUsed
                                    // on the coupon's operation. The cell is not rebound.
                                    if (result.success() && result.code() == 200) {
                                        operation.setText(Res.string("m4399_ope_coupon_use"));
                                        operation.setTextColor(Res.getColor(Res.color("m4399_ope_pay_orange_ffa92d")));
                                        operation.setBackgroundResource(
                                                Res.drawable("m4399_ope_ripple_pay_success_coupon_use"));
                                        coupon.operation.onUsed();
                                    }

                                    // For code 11808 the server message is parsed as HTML and
                                    // shown in a confirm dialog whose only button dismisses it,
                                    // while the page's activity is still valid. Every other case,
                                    // including the 200 success, shows the message as a toast.
                                    if (result.code() == 11808 && AlChecker.isActivityValid(activityRef.get())) {
                                        new ConfirmDialog(activityRef.get(), new AbsDialog.Builder()
                                                .title(Html.fromHtml(result.message()))
                                                .positiveButton(Res.string("m4399_record_menu_introduce_btn"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })).show();
                                    } else {
                                        ActivityExt.toast(result.message());
                                    }
                                }
                            });
                            break;
                        // "get_at_gamebox" launches the game box with the coupon id as tag and two
                        // trace strings as parameters, but only while the stored activity is
                        // valid.
                        case "get_at_gamebox":
                            activity = activityRef.get();
                            if (AlChecker.isActivityValid(activity)) {
                                new GameBoxLauncher().tag(coupon.id)
                                        .params(new ParamBuilder()
                                                .add(Res.getString(Res.string("m4399_ope_pay_success_complex_trace")))
                                                .add(Res.getString(Res.string("m4399_ope_coupon_use_trace"))))
                                        .start(activity);
                            }
                            break;
                        // Unknown actions change nothing, but the report after the switch still
                        // runs for them.
                        default:
                            break;
                    }

                    reportCouponShown(coupon);
                }
            });
        }

        /**
         * Sends stats event 110 with the coupon's fields, its action and button type, the game
         * key, the SDK version and the current order's pay id. couponType 1 maps to the single
         * label, 2 to the limited label, and any other value to the universal label. A
         * JSONException is only printed, so a bad field never breaks the click.
         */
        private void reportCouponShown(Coupon coupon) {
            try {
                String couponTypeName;
                if (coupon.couponType == 1) {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_single"));
                } else if (coupon.couponType == 2) {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_limited"));
                } else {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_universal"));
                }

                JSONObject json = new JSONObject();
                json.put("coupon_id", coupon.id);
                json.put("coupon_name", coupon.name);
                json.put("coupon_type", couponTypeName);
                json.put("coupon_action_func", coupon.operation.action);
                json.put("btn_type", coupon.operation.buttonType);
                json.put("gamekey", SdkProvider.getInstance().getConfig2().gameKey);
                json.put("sdk_version", SdkProvider.sdkVersion());
                json.put("orderid", AppContext.getInstance().getOrder().getPayId());
                Stats.report(110, String.valueOf(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * iconType 0 hides the icon. Types 1, 3 and 9 use the exclusive background and all others
         * use the VIP one. For example, type 3 shows the icon on the exclusive shape, and type 2
         * shows it on the VIP shape.
         */
        @Override
        protected void bindData(int position, Coupon coupon) {
            int iconType = coupon.iconType;
            icon.setVisibility(iconType == 0 ? View.GONE : View.VISIBLE);
            icon.setText(coupon.icon);
            icon.setBackgroundResource(iconType == 1 || iconType == 3 || iconType == 9
                    ? Res.drawable("m4399_ope_coupon_shape_icon_available_exclusive")
                    : Res.drawable("m4399_ope_coupon_shape_icon_available_vip"));

            money.setText(coupon.money);

            // A threshold of "0" shows the no-threshold text, and "30" fills the condition string
            // with 30. When the value is empty, the view's text is left as it was.
            String strMinRecharge = coupon.minRecharge;
            if (!TextUtils.isEmpty(strMinRecharge)) {
                minRecharge.setText("0".equals(strMinRecharge)
                        ? Res.getString(Res.string("m4399_ope_pay_retain_coupon_no_threshold"))
                        : Res.getString(Res.string("m4399_ope_message_pay_success_condition"), strMinRecharge));
            }

            // An empty name uses INVISIBLE, so the name still takes its space in the cell, while
            // an empty period or range uses GONE and collapses.
            if (TextUtils.isEmpty(coupon.name)) {
                name.setVisibility(View.INVISIBLE);
            } else {
                name.setVisibility(View.VISIBLE);
                name.setText(Html.fromHtml(coupon.name));
            }

            bindOperation(coupon);

            if (TextUtils.isEmpty(coupon.period)) {
                period.setVisibility(View.GONE);
            } else {
                period.setVisibility(View.VISIBLE);
                period.setText(Res.getString(Res.string("m4399_ope_message_coupon_period"), coupon.period));
            }

            if (TextUtils.isEmpty(coupon.range)) {
                range.setVisibility(View.GONE);
            } else {
                range.setVisibility(View.VISIBLE);
                range.setText(Res.getString(Res.string("m4399_ope_message_coupon_range"), coupon.range));
            }
        }

        /**
         * Must run before bind, since bind writes to these fields. Every id must exist in the
         * coupon item layout or the later setText calls fail.
         */
        @Override
        protected void initViews(View view) {
            icon = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_icon"));
            money = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_money"));
            minRecharge = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_min_recharge"));
            name = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_name"));
            operation = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_operation"));
            period = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_period"));
            range = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_range"));
        }
    }

    /**
     * The inquiring flag stops overlapping inquiries from this page instance. It is set before the
     * task starts and cleared in the task's callback.
     */
    static class PendingStatusPage extends AbnormalStatusPage {
        private boolean inquiring;

        /**
         * Adds a tools entry to the navigation bar that replaces the current fragment with the
         * order history.
         */
        @Override
        void configureNavigation(AbsActivity activity, Navigation navigation) {
            navigation.toolsLayout(Res.layout("m4399_ope_pay_hitory_entry"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.replaceFragment(new HistoryFragment(), true);
                }
            });
        }

        /**
         * Returns at once when an inquiry is already running or AppContext reports busy. Otherwise
         * it shows a progress dialog and runs PayOrderTask. When the result arrives, the flag and
         * dialog are cleared first. The callback then fires only if the status code is no longer
         * 2, so an order that is still pending stays on this page.
         */
        void inquire(Activity activity, final PageCallback callback) {
            if (inquiring || appContext.isBusy()) {
                return;
            }

            inquiring = true;
            final ProgressDialog dialog = ProgressDialog.show(activity, Res.string("m4399_ope_pay_inquiring"));
            new RechargeStatusActions.PayOrderTask().start(new OpeResultListener() {
                @Override
                public void onResult(int code, @Nullable String extra) {
                    inquiring = false;
                    dialog.dismiss();

                    if (appContext.getRechargeStatus().code != 2) {
                        callback.onReady();
                    }
                }
            });
        }
    }

    /**
     * Binds the abnormal page first, then starts a pay result query. On result code 0 the tips are
     * bound again, so any tips held in AppContext or in the status by then replace the first ones.
     */
    private static class FailedStatusPage extends AbnormalStatusPage {
        @Override
        void bindPage(final AbsActivity activity, final View view, PageCallback callback) {
            super.bindPage(activity, view, callback);

            new RechargeStatusActions.PayResultQueryTask().start(new OpeResultListener() {
                @Override
                public void onResult(int code, @Nullable String extra) {
                    if (code == 0) {
                        bindTips(view);
                    }
                }
            });
        }

        /**
         * Adds a tools entry to the navigation bar that opens the FAQ page.
         */
        @Override
        void configureNavigation(AbsActivity activity, Navigation navigation) {
            navigation.toolsLayout(Res.layout("m4399_ope_pay_faq_entry_long"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaqFragment.show(activity);
                }
            });
        }
    }

    /**
     * The constructor stores the sketch layout id in layoutId, as the other pages do with their
     * own layouts.
     */
    private static class SketchSuccessStatusPage extends PayStatusPage {
        public SketchSuccessStatusPage() {
            layoutId = Res.layout("m4399_ope_pay_status_success_fragment_sketch");
        }

        /**
         * Does not call super.bindPage. It binds only the navigation, reports coupons, starts the
         * circular progress spinner and runs PassthroughPayTask. The callback's onReady fires
         * whatever result code the task returns.
         */
        @Override
        void bindPage(AbsActivity activity, View view, final PageCallback callback) {
            bindNavigation(activity, view);
            new CouponReporter().report(activity);
            CircleProgressController.apply(view.findViewById(Res.id("m4399_progress_circle")),
                    Res.getColor(Res.color("m4399_color_progress")), 0);

            new RechargeStatusActions.PassthroughPayTask().start(new OpeResultListener() {
                @Override
                public void onResult(int code, @Nullable String extra) {
                    callback.onReady();
                }
            });
        }

        /**
         * Empty on purpose of the override: no tools entry is added for this page.
         */
        @Override
        void configureNavigation(AbsActivity activity, Navigation navigation) {
        }
    }

    /**
     * Reuses the basic success binding through super.bindPage, then adds the coupon sections, the
     * VIP card and the recommended activity on the complex layout.
     */
    private static class ComplexSuccessStatusPage extends BasicSuccessStatusPage {
        public ComplexSuccessStatusPage() {
            layoutId = Res.layout("m4399_ope_pay_status_success_fragment_complex");
        }

        /**
         * Visibility is decided now, but the margins wait for a posted runnable, because before
         * layout the container's measured height is still zero.
         */
        private void adjustMargins(final RechargeStatus statusInfo,
                                   final LinearLayout progress,
                                   final LinearLayout continueTitleContainer) {
            // 同时有累计优惠和继续优惠时才能显示进度条
            progress.setVisibility(statusInfo.obtainedCoupons.size() == 0
                    || statusInfo.continueCoupons.size() == 0 ? View.GONE : View.VISIBLE);

            // 准备好进度条的布局
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progress.getLayoutParams();
            // 底边距要等继续领取标题测量完成后，按其高度计算
            continueTitleContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The bottom margin is the continue title container's height minus 14dp. For
                    // example, a 120px container at density 3 gives 120 - 42 = 78px. The right
                    // margin is 12dp and the top margin is 6dp.
                    params.setMargins(0, Res.dip2px(6.0F), Res.dip2px(12.0F),
                            continueTitleContainer.getMeasuredHeight() - Res.dip2px(14.0F));
                    // The layout params object is changed in place, so a layout request is needed
                    // for the new margins to take effect.
                    progress.requestLayout();
                }
            });
        }

        /**
         * The title text is always set, but its container is hidden when the title is empty. The
         * grid gets 20dp of left padding while the progress bar is visible and 12dp of top padding
         * while the title view is visible, both read at the moment this runs.
         */
        private void bindContinueCoupons(View view, LinearLayout progress,
                                         LinearLayout continueTitleContainer, RechargeStatus statusInfo) {
            TextView continueTitle = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_title_continue"));
            continueTitle.setText(Html.fromHtml(statusInfo.continueTitle));
            continueTitleContainer.setVisibility(TextUtils.isEmpty(statusInfo.continueTitle) ? View.GONE : View.VISIBLE);
            GridView gridView = view.findViewById(Res.id("m4399_ope_pay_success_coupon_gv_continue"));
            AlAdapter adapter = new AlAdapter<>(gridView, statusInfo.continueCoupons,
                    CouponViewHolder.class, Res.layout("m4399_ope_pay_status_success_coupon_item"));

            gridView.setPadding(progress.getVisibility() == View.VISIBLE ? Res.dip2px(20.0F) : 0,
                    continueTitle.getVisibility() == View.VISIBLE ? Res.dip2px(12.0F) : 0, 0, 0);
            gridView.setAdapter(adapter);
            // An empty continue list hides the grid entirely, and the adapter is then set on a
            // hidden view.
            gridView.setVisibility(statusInfo.continueCoupons.size() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * The top padding is 12dp only when the obtained title exists. The bottom padding is 16dp
         * only when continue coupons follow, which separates the two sections.
         */
        private void bindObtainedCoupons(View view, RechargeStatus statusInfo,
                                         LinearLayout obtainedTitleContainer, TextView obtainedTitle) {
            obtainedTitle.setText(Html.fromHtml(statusInfo.obtainedTitle));
            obtainedTitleContainer.setVisibility(TextUtils.isEmpty(statusInfo.obtainedTitle)
                    ? View.GONE : View.VISIBLE);
            GridView gridView = view.findViewById(Res.id("m4399_ope_pay_success_coupon_gv_obtained"));
            gridView.setAdapter(new AlAdapter<>(gridView, statusInfo.obtainedCoupons,
                    CouponViewHolder.class, Res.layout("m4399_ope_pay_status_success_coupon_item")));
            gridView.setVisibility(statusInfo.obtainedCoupons.size() > 0 ? View.VISIBLE : View.GONE);
            gridView.setPadding(0, TextUtils.isEmpty(statusInfo.obtainedTitle) ? 0 : Res.dip2px(12.0F), 0,
                    statusInfo.continueCoupons.size() > 0 ? Res.dip2px(16.0F) : 0);
        }

        /**
         * Sends stats event 181 for one coupon. It uses the same type mapping as the click report,
         * but without the action field.
         */
        private void reportCoupon(Coupon coupon) {
            try {
                String couponTypeName;

                if (coupon.couponType == 1) {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_single"));
                } else if (coupon.couponType == 2) {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_limited"));
                } else {
                    couponTypeName = Res.getString(Res.string("m4399_ope_coupon_accumulated_report_universal"));
                }

                JSONObject couponJson = new JSONObject();
                couponJson.put("coupon_id", coupon.id);
                couponJson.put("coupon_name", coupon.name);
                couponJson.put("coupon_type", couponTypeName);
                couponJson.put("btn_type", coupon.operation.buttonType);
                couponJson.put("gamekey", SdkProvider.getInstance().getConfig2().gameKey);
                couponJson.put("sdk_version", SdkProvider.sdkVersion());
                couponJson.put("orderid", AppContext.getInstance().getOrder().getPayId());
                Stats.report(181, String.valueOf(couponJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends one event per coupon, obtained coupons first and then continue coupons. For
         * example, 2 obtained and 1 continue coupon send three events. Two empty lists send
         * nothing.
         */
        private void reportCoupons(RechargeStatus statusInfo) {
            ArrayList<Coupon> obtainedCouponList = statusInfo.obtainedCoupons;
            ArrayList<Coupon> continueCouponList = statusInfo.continueCoupons;

            if (obtainedCouponList.size() > 0 || continueCouponList.size() > 0) {
                for (Coupon obtainedCoupon : obtainedCouponList) {
                    reportCoupon(obtainedCoupon);
                }

                for (Coupon continueCoupon : continueCouponList) {
                    reportCoupon(continueCoupon);
                }
            }
        }

        /**
         * The order matters. activityRef is stored before the grids exist so cell clicks can reach
         * the activity. Both grids are bound before the margins are adjusted. The obtain row runs
         * last because it may overwrite the obtained title.
         */
        private void bindCouponSections(AbsActivity activity, View view) {
            // 绑定优惠信息
            RechargeStatus statusInfo = appContext.getPayResult().getStatus();
            TextView obtainedTitle = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_title_obtained"));
            LinearLayout progress = view.findViewById(Res.id("m4399_ope_pay_success_coupon_ll_progress"));
            LinearLayout obtainedTitleContainer = view.findViewById(
                    Res.id("m4399_ope_pay_success_coupon_ll_obtained_title_container"));
            LinearLayout continueTitleContainer = view.findViewById(
                    Res.id("m4399_ope_pay_success_coupon_ll_continue_title_container"));

            // Replaced every time a complex page is bound, so clicks always use the most recently
            // bound activity.
            activityRef = new WeakReference<>(activity);

            bindObtainedCoupons(view, statusInfo, obtainedTitleContainer, obtainedTitle);
            bindContinueCoupons(view, progress, continueTitleContainer, statusInfo);
            reportCoupons(statusInfo);
            adjustMargins(statusInfo, progress, continueTitleContainer);
            bindObtainRow(activity, view, obtainedTitleContainer, statusInfo, obtainedTitle);

            // The whole coupon area is shown only when hasCoupons reports true for the status.
            view.findViewById(Res.id("m4399_ope_pay_success_coupon_ll_parent")).setVisibility(
                    statusInfo.hasCoupons() ? View.VISIBLE : View.GONE);
        }

        /**
         * Handles the case where the status holds no coupon lists but offers a coupon to claim. It
         * reuses the obtained title views for the offer's title. Any coupon in either list, or an
         * empty button text, hides the row.
         */
        private void bindObtainRow(final AbsActivity activity, final View view,
                                   LinearLayout obtainedTitleContainer, RechargeStatus statusInfo,
                                   TextView obtainedTitle) {
            RelativeLayout obtainLayout = view.findViewById(Res.id("m4399_ope_pay_success_coupon_rl_obtain"));
            if (statusInfo.obtainedCoupons.size() > 0 || statusInfo.continueCoupons.size() > 0) {
                obtainLayout.setVisibility(View.GONE);
                return;
            }

            ObtainInfo obtainInfo = statusInfo.obtainInfo;
            if (TextUtils.isEmpty(obtainInfo.buttonText)) {
                obtainLayout.setVisibility(View.GONE);
                return;
            }

            obtainedTitle.setText(Html.fromHtml(obtainInfo.title));
            obtainedTitleContainer.setVisibility(TextUtils.isEmpty(obtainInfo.title) ? View.GONE : View.VISIBLE);

            TextView money = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_money"));
            TextView minRecharge = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_min_recharge"));
            TextView obtain = view.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_obtain"));

            money.setText(obtainInfo.money);

            // Uses the same threshold rule as the grid cells: "0" shows the no-threshold text,
            // other values fill the condition string, and empty leaves the text as it was.
            String strMinRecharge = obtainInfo.minRecharge;
            if (!TextUtils.isEmpty(strMinRecharge)) {
                minRecharge.setText("0".equals(strMinRecharge)
                        ? Res.getString(Res.string("m4399_ope_pay_retain_coupon_no_threshold"))
                        : Res.getString(Res.string("m4399_ope_message_pay_success_condition"), strMinRecharge));
            }
            obtain.setText(obtainInfo.buttonText);
            // A tap launches the game box with the same two trace strings as a cell's game box
            // action, but with an empty tag instead of a coupon id.
            obtainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳盒子领取
                    new GameBoxLauncher().params(new ParamBuilder()
                            .add(Res.getString(Res.string("m4399_ope_pay_success_complex_trace")))
                            .add(Res.getString(Res.string("m4399_ope_coupon_use_trace"))))
                            .tag("")
                            .start(activity);
                }
            });
        }

        /**
         * Delegates the VIP card to PayVipBinder over the whole page. The cast means the page root
         * must be a ViewGroup.
         */
        private void setupCouponPanel(View view) {
            new PayVipBinder().bindVipCard((ViewGroup) view);
        }

        /**
         * Returns early when the recommendation is hidden, leaving the section as the layout
         * declares it. Otherwise the section is shown with an HTML title, and the image is loaded
         * from the URL.
         */
        private void bindRecommendActivities(final AbsActivity activity, View view) {
            RechargeStatus statusInfo = appContext.getPayResult().getStatus();
            final Recommend recommendStatusInfo = statusInfo.recommend;

            if (recommendStatusInfo.hidden) {
                return;
            }

            LinearLayout activities = view.findViewById(Res.id("m4399_ope_pay_recommend_activities_ll"));
            activities.setVisibility(View.VISIBLE);

            RadioButton activitiesTitle = view.findViewById(Res.id("m4399_ope_pay_recommend_activities_title"));
            activitiesTitle.setText(Html.fromHtml(recommendStatusInfo.title));

            NetworkImageView imageView = view.findViewById(Res.id("m4399_ope_pay_recommend_activities_iv"));
            // A tap parses the recommendation's action into an ActionModel, launches it from the
            // activity and sends stats event 111.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionHandler.ActionModel actionModel = new ActionHandler.ActionModel();
                    actionModel.parse(recommendStatusInfo.action);
                    ActionHandler.launch(activity, actionModel);
                    // 点击上报
                    Stats.report(111);
                }
            });

            NetworkImageLoader.defaultLoader()
                    .url(recommendStatusInfo.imageUrl)
                    .transformer(new NetworkImageLoader.Transformer() {
                        @Override
                        public Drawable transform(BitmapDrawable bitmapDrawable) {
                            // The downloaded bitmap is wrapped in a RoundedBitmapDrawable, with
                            // anti-aliasing and dithering on. The corner radius is 4dp in portrait
                            // and 8dp otherwise.
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                    Res.resource(), bitmap);
                            roundedBitmapDrawable.setCornerRadius(Res.dip2px(
                                    OperateCenter.getInstance().getConfig().isPortrait() ? 4.0F : 8.0F));
                            roundedBitmapDrawable.setAntiAlias(true);
                            roundedBitmapDrawable.setDither(true);
                            return roundedBitmapDrawable;
                        }
                    }).into(imageView);
        }

        /**
         * The parent binding runs first, fills the basic status views and reports the coupons. The
         * coupon sections follow, then the VIP card, then the recommendation.
         */
        @Override
        void bindPage(AbsActivity activity, View view, PageCallback callback) {
            super.bindPage(activity, view, callback);
            bindCouponSections(activity, view);
            setupCouponPanel(view);
            bindRecommendActivities(activity, view);
        }
    }

    /**
     * The plain success page: it binds the base page, reports coupons through CouponReporter and
     * fills the status views. It has no tools entry.
     */
    private static class BasicSuccessStatusPage extends PayStatusPage {
        public BasicSuccessStatusPage() {
            layoutId = Res.layout("m4399_ope_pay_status_success_fragment_basic");
        }

        @Override
        void bindPage(AbsActivity activity, View view, PageCallback callback) {
            super.bindPage(activity, view, callback);
            new CouponReporter().report(activity);
            bindStatusViews(view);
        }

        @Override
        void configureNavigation(AbsActivity activity, Navigation navigation) {
        }
    }

    /**
     * Shared base for the pending and failed pages. Both use the abnormal layout, and this class
     * fills its order, tips and contact sections.
     */
    private abstract static class AbnormalStatusPage extends PayStatusPage {
        public AbnormalStatusPage() {
            layoutId = Res.layout("m4399_ope_pay_status_abnormal_fragment");
        }

        /**
         * Without a session the order views keep their layout defaults. An empty pay id hides the
         * whole pay id row instead of showing a blank value.
         */
        private void bindOrderInfo(View view) {
            OrderModel order = getOrder();
            if (order == null) {
                return;
            }

            String payId = order.getPayId();
            TextView payOrder = view.findViewById(Res.id("m4399_ope_pay_status_order_pid"));
            if (!TextUtils.isEmpty(payId)) {
                payOrder.setText(payId);
            } else {
                view.findViewById(Res.id("m4399_ope_pay_pid_container")).setVisibility(View.GONE);
            }

            TextView payItem = view.findViewById(Res.id("m4399_ope_pay_order_commodity"));
            payItem.setText(order.getPayment().getName());
        }

        /**
         * Each QQ and phone view is hidden when the matching config entry is null. Tapping the QQ
         * value copies it to the clipboard and shows a toast. The phone value comes from
         * ContactUtils rather than the config entry, and tapping it calls service through
         * ContactUtils.
         */
        private void bindContactInfo(final AbsActivity activity, View view) {
            TextView contactQqTitle = view.findViewById(Res.id("m4399_ope_pay_status_contact_qq_title"));
            if (SdkProvider.getInstance().getConfig2().contacts.qq != null) {
                contactQqTitle.setText(SdkProvider.getInstance().getConfig2().contacts.qq.title);
            } else {
                contactQqTitle.setVisibility(View.GONE);
            }

            final TextView contactQq = view.findViewById(Res.id("m4399_ope_pay_status_contact_qq"));
            if (SdkProvider.getInstance().getConfig2().contacts.qq != null) {
                contactQq.setText(SdkProvider.getInstance().getConfig2().contacts.qq.value);
                contactQq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlText.writeClipboard(contactQq.getText().toString());
                        ActivityExt.toast(Res.string("m4399_ope_copy_qq_success"));
                    }
                });
            } else {
                contactQq.setVisibility(View.GONE);
            }

            TextView contactTelTitle = view.findViewById(Res.id("m4399_ope_pay_status_contact_tel_title"));
            if (SdkProvider.getInstance().getConfig2().contacts.tel != null) {
                contactTelTitle.setText(SdkProvider.getInstance().getConfig2().contacts.tel.title);
            } else {
                contactTelTitle.setVisibility(View.GONE);
            }

            TextView contactTel = view.findViewById(Res.id("m4399_ope_pay_status_contact_tel"));
            if (SdkProvider.getInstance().getConfig2().contacts.tel != null) {
                contactTel.setText(ContactUtils.getServicePhone());
                contactTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtils.callService(activity);
                    }
                });
            } else {
                contactTel.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the inherited parts first, then the status views, order details, tips and
         * contacts. The failed page may call bindTips again once its query returns.
         */
        @Override
        void bindPage(AbsActivity activity, View view, PageCallback callback) {
            super.bindPage(activity, view, callback);
            bindStatusViews(view);
            bindOrderInfo(view);
            bindTips(view);
            bindContactInfo(activity, view);
        }

        /**
         * Configured tips win and are HTML-formatted. Status tips are used only when the
         * configured text is empty. When both are empty the tips container is hidden, until a
         * later bind brings tips. A configured "<b>x</b>" shows a bold x even if the status also
         * has tips.
         */
        protected void bindTips(View view) {
            CharSequence tips = getStatusInfo().tip;
            view.findViewById(Res.id("m4399_ope_pay_status_tips_container")).setVisibility(View.VISIBLE);

            String configTips = appContext.getTips().text();
            if (!TextUtils.isEmpty(configTips)) {
                TextView textView = view.findViewById(Res.id("m4399_ope_pay_status_tips"));
                textView.setText(AlText.htmlFormat(configTips));
            } else if (!TextUtils.isEmpty(tips)) {
                TextView textView = view.findViewById(Res.id("m4399_ope_pay_status_tips"));
                textView.setText(tips);
            } else {
                view.findViewById(Res.id("m4399_ope_pay_status_tips_container")).setVisibility(View.GONE);
            }
        }
    }
}
