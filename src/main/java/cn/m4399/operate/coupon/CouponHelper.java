/*
 * Drives the cumulative sign-in coupon feature. showLoginReminder decides whether to show
 * SignInDialog for the current coupon pack or go straight to AutoCoupon.showAuto, based on a
 * per-user, per-activity "do not remind" preference that the dialog writes when it is dismissed.
 * CouponInfo parses the pack JSON into day dots and per-day coupon groups, and records the first
 * unreached day and the first claimable day. SignInDialog shows a horizontal dot strip and a grid
 * of DayGroupHolder rows, each with a nested grid of CouponItemView cells. Claiming a coupon posts
 * through requestCoupon and updates the button and the item's status in place. Show, click, close
 * and no-remind actions are sent to Stats.report as numeric event ids.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Stats;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.ExpandedGridView;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponHelper {
    private static final String COUPON_URL = "https://api.coupon-sdk.example/openapiv2/gbcoupon-get" +
            ".html";

    /**
     * Maps the server coupon type to the label resource used as coupon_type in stats reports.
     * Types 1, 2 and 3 pick the single, limited and universal labels; any other value falls back
     * to the type 1 label.
     */
    static int couponTypeRes(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = Res.string("m4399_ope_coupon_accumulated_report_single");
                break;
            case 2:
                resId = Res.string("m4399_ope_coupon_accumulated_report_limited");
                break;
            case 3:
                resId = Res.string("m4399_ope_coupon_accumulated_report_universal");
                break;
            default:
                resId = Res.string("m4399_ope_coupon_accumulated_report_single");
                break;
        }
        return resId;
    }

    /**
     * One key per user uid and activity. The stored value is "<epoch seconds>_<days>", as written
     * by SignInDialog.dismiss().
     */
    static String reminderKey(String activityId) {
        // The key depends on the user at call time, so the value written on dismiss is only found
        // again under the same user.
        return "key_coupon_login_reminder_" + SdkProvider.getInstance().getUserOrEmpty().uid + "_" +
                activityId;
    }

    /**
     * Does nothing when coupons are disabled. Otherwise AutoCoupon.showAuto runs either right
     * away, when the dialog is skipped, or from the dismiss listener once the dialog closes.
     */
    static void showLoginReminder() {
        if (!CouponManager.getInstance().isEnabled()) {
            return;
        }

        // With no sign-in pack in the response, the automatic coupon flow runs instead.
        if (CouponManager.getInstance().getResponse().couponPack == null) {
            AutoCoupon.showAuto();
        } else {
            String reminded = SdkPreference.get(
                    CouponHelper.reminderKey(
                            CouponManager.getInstance().getResponse().couponPack.activityId), ""
            );
            if (!TextUtils.isEmpty(reminded)) {
                final String[] reminders = reminded.split("_");
                // A value without "_" splits into one element and suppresses the dialog for good.
                // Otherwise suppression lasts days*86400 seconds from the stored second; for
                // example "100_3" suppresses until 259300, and 0 days never suppresses. A
                // non-numeric part throws NumberFormatException here.
                if (reminders.length <= 1 || (System.currentTimeMillis() / 1000 - Long.parseLong(reminders[0]) < Integer.parseInt(reminders[1]) * 86400L)) {
                    AutoCoupon.showAuto();
                    return;
                }
            }

            // Built on the provider's current activity; showAuto follows on any dismiss, whether
            // by a button or by other means.
            SignInDialog couponDialog = new SignInDialog(SdkProvider.getInstance().getActivity(),
                    CouponManager.getInstance().getResponse().couponPack);
            couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AutoCoupon.showAuto();
                }
            });
            couponDialog.show();
        }
    }

    /**
     * Puts the user's state and the coupon id into the map from getParamsMap, posts it to
     * COUPON_URL, and delivers the parsed JSONModel result to listener.
     */
    private static void requestCoupon(String cid, AlListener<JSONModel> listener) {
        final HashMap params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("cid", cid);

        Request.post().api(COUPON_URL)
                .loggable(AppContext.LOG_ENABLED)
                .body(params)
                .execute(JSONModel.class, listener);
    }

    /**
     * Sign-in pack model that adds the activity config fields and the day-by-day structure to the
     * common coupon data. firstClaimableDay and firstUnachievedDay are 1-based positions, and 0
     * means none was found.
     */
    static class CouponInfo extends CouponResponse.CouponData {
        String activityTime;
        String activityId;
        String notReminding;
        int notRemindingDays;
        /**
         * 签到各天的优惠券数据
         */
        ArrayList<DayGroup> dayGroups = new ArrayList<>();
        /**
         * 签到天数圆点
         */
        ArrayList<DayDot> dayDots = new ArrayList<>();
        /**
         * 可领取优惠券的day
         */
        int firstClaimableDay = 0;
        /**
         * 1-based index in dayDots of the first day flagged false. It stays 0 when every day is
         * reached or there are no days.
         */
        int firstUnachievedDay;


        @Override
        public void fromJson(JSONObject json) {
            super.fromJson(json);
            // config comes from the superclass; when it is null these four fields stay null or 0.
            if (this.config != null) {
                this.activityTime = config.optString("activity_time");
                this.activityId = config.optString("id");
                this.notReminding = config.optString("not_reminding");
                this.notRemindingDays = config.optInt("not_reminding_days");
            }

            JSONObject daysJson = json.optJSONObject("days");

            if (daysJson != null) {
                // Dots are added in the key order of the days object, and a dot's position stands
                // for its day number.
                for (Iterator<String> it = daysJson.keys(); it.hasNext(); ) {
                    String dayKey = it.next();
                    boolean arrived = daysJson.optBoolean(dayKey);
                    DayDot dayDot = new DayDot();
                    dayDot.setDay(dayKey, arrived);
                    dayDots.add(dayDot);

                    // Example: days {"1":true,"2":true,"3":false,"4":false} gives four dots and
                    // firstUnachievedDay 3; later false days leave it unchanged.
                    if (firstUnachievedDay == 0) {
                        if (!arrived) {
                            firstUnachievedDay = dayDots.size();
                        }
                    }
                }
            }

            JSONObject coupons = json.optJSONObject("coupons");
            if (coupons != null) {
                // Only entries whose value is a JSON object become a DayGroup. Other keys are
                // skipped, so a group's position can differ from its key.
                for (Iterator<String> it = coupons.keys(); it.hasNext(); ) {
                    String couponKey = it.next();
                    JSONObject jsonObject = coupons.optJSONObject(couponKey);
                    DayGroup dayGroup = new DayGroup();
                    if (jsonObject != null) {
                        dayGroup.parse(jsonObject);
                        dayGroups.add(dayGroup);

                        //当前领取状态
                        int days = dayGroups.size() - 1;
                        for (int cp = 0; cp < dayGroups.get(days).coupons.size(); cp++) {
                            if (firstClaimableDay == 0) {
                                if (dayGroups.get(days).coupons.get(cp).status == 1) {
                                    //可领取 取天数
                                    firstClaimableDay = dayGroups.size();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * One dot in the sign-in strip: the day label text and whether that day was reached.
         */
        static class DayDot {
            String day;
            boolean achieved;

            public void setDay(String day, boolean achieved) {
                this.day = day;
                this.achieved = achieved;
            }
        }

        /**
         * One dialog row: the day label, its reached flag (read from the JSON key "achieve"), and
         * the coupons offered that day.
         */
        static class DayGroup {
            String day;
            boolean achieved;
            ArrayList<CouponResponse.CouponData.CouponItem> coupons = new ArrayList<>();

            void parse(JSONObject group) {
                this.day = group.optString("day");
                this.achieved = group.optBoolean("achieve");
                JSONArray coupons = group.optJSONArray("coupons");
                if (coupons != null) {
                    for (int i = 0; i < coupons.length(); i++) {
                        CouponResponse.CouponData.CouponItem couponItem = new CouponResponse.CouponData.CouponItem();
                        couponItem.fromJson(coupons.optJSONObject(i));
                        this.coupons.add(couponItem);
                    }
                }
            }
        }
    }

    /**
     * Cell for one coupon inside a day group's grid. It adds a claim button and a description text
     * to the base holder and sends the claim request.
     */
    private static class CouponItemView extends CouponItemHolder {

        private TextView operationButton, descText;

        @Override
        protected void bindData(final int position,
                                final CouponResponse.CouponData.CouponItem item) {
            super.bindData(position, item);
            //按钮状态网络请求传过来
            if (item.status == 3) {
                // Statuses 3 and 4 get local "already claimed" and "ran out" labels, with a
                // gradient for 3; every other status shows the server's button text.
                this.operationButton.setText(Res.string("m4399_ope_coupon_accumulated_get_already"));
                applyGradient(operationButton);
            } else if (item.status == 4) {
                this.operationButton.setText(Res.string("m4399_ope_coupon_accumulated_ran_out_already"));
            } else {
                this.operationButton.setText(item.button);
            }
            // Visibility follows item.button, not the text just set, so an item with an empty
            // button field hides the button even when status 3 or 4 set a local label.
            this.operationButton.setVisibility(TextUtils.isEmpty(item.button) ? View.GONE :
                    View.VISIBLE);
            // Any status other than 1 makes the button unclickable and restyles it. Statuses 4 and
            // 5 get white text on the unused shape; the rest get the already-received layer.
            // Status 9 swaps the button for checkFalseMsg.
            if (item.status != 1) {
                if (item.status == 9) {
                    this.operationButton.setVisibility(View.GONE);
                    descText.setVisibility(View.VISIBLE);
                    descText.setText(item.checkFalseMsg);
                }
                this.operationButton.setClickable(false);
                int textRes = item.status == 5 || item.status == 4 ? Res.color("m4399_ope_color_ffffff") : Res.color("m4399_ope_coupon_accumulated_receive_text");
                this.operationButton.setTextColor(Res.getColor(textRes));
                operationButton.setBackgroundResource(
                        item.status == 5 || item.status == 4 ? Res.drawable("m4399_ope_coupon_shape_accumulated_receive_unuse") : Res.drawable("m4399_ope_coupon_layer_accumulated_receive_already")
                );
            }
            // A new listener is attached on each bind, so the debounce time starts again whenever
            // the cell is rebound.
            this.operationButton.setOnClickListener(new View.OnClickListener() {
                //防止重复点击
                private long lastClickTime;
                // Clicks less than 2000 ms after the last accepted click are dropped, so a burst
                // of taps sends one claim request.
                private static final int CLICK_INTERVAL = 2000;

                @Override
                public void onClick(View v) {
                    // Only request when the coupon is claimable.
                    if (item.status != 1) {
                        return;
                    }

                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < CLICK_INTERVAL) {
                        return;
                    }

                    lastClickTime = now;

                    // Reports the click as event 169 before the request. A failure while building
                    // the JSON is only logged and does not stop the claim.
                    try {
                        Stats.report(169, new JSONObject()
                                .put("coupon_id", item.couponIdArray)
                                .put("coupon_name", item.name)
                                .put("coupon_type", Res.getString(couponTypeRes(item.type)))
                                .put("btn_type", String.valueOf(operationButton.getText())).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the first id in couponIdArray is sent as cid.
                    requestCoupon(item.couponIdArray.optString(0), new AlListener<JSONModel>() {
                        @Override
                        public void onFinished(AlResult<JSONModel> result) {
                            final int code = result.code();
                            // Code 200 (claimed) and 11803 (handled like ran out) both disable the
                            // button and set item.status to 3 or 4, so later binds show the same
                            // state. Only 200 marks the coupon as showing and refreshes the
                            // provider's coupon view.
                            if (result.success() && (code == 200 || code == 11803)) {

                                operationButton.setTextColor(Res.getColor(code == 200 ? Res.color(
                                        "m4399_ope_coupon_accumulated_receive_text") : Res.color(
                                        "m4399_ope_color_ffffff")));
                                operationButton.setBackgroundResource(code == 200 ? Res.drawable(
                                        "m4399_ope_coupon_layer_accumulated_receive_already") : Res.drawable(
                                        "m4399_ope_coupon_shape_accumulated_receive_unuse"));
                                operationButton.setClickable(false);
                                if (code == 200) {
                                    CouponManager.getInstance().setCouponShowing(true);
                                    SdkProvider.getInstance().couponProvider.refreshCouponView();
                                }
                                operationButton.setText(Res.string((result.code() == 200 ? "m4399_ope_coupon_accumulated_get_already" : "m4399_ope_coupon_accumulated_ran_out_already")));
                                if (result.code() == 200) {
                                    applyGradient(operationButton);
                                }
                                item.status = result.code() == 200 ? 3 : 4;
                            }

                            // For 11808 the server message is parsed as HTML and shown in a
                            // confirm dialog whose one button just dismisses it. Every other
                            // result, including success, is shown as a toast.
                            if (code == 11808) {
                                new ConfirmDialog(SdkProvider.getInstance().getActivity(),
                                        new AbsDialog.Builder()
                                                .title(Html.fromHtml(result.message()))
                                                .positiveButton(Res.string("m4399_record_menu_introduce_btn"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                ).show();
                            } else {
                                ActivityExt.toast(result.message());
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void initViews(View convertView) {
            super.initViews(convertView);
            operationButton = convertView.findViewById(Res.id("m4399_ope_coupon_accumulated_tv_operation"));
            descText = convertView.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"));
        }

        /**
         * Sets a clamped linear gradient between the two login receive colors, over a 16dp by 36dp
         * box, as the shader of the view's text paint, then invalidates so it redraws.
         */
        void applyGradient(TextView tv) {
            if (tv == null) {
                return;
            }
            LinearGradient linearGradient = new LinearGradient(0, 0, Res.dip2px(16), Res.dip2px(36), Res.getColor(Res.color("m4399_ope_coupon_login_receive_start")), Res.getColor(Res.color("m4399_ope_coupon_login_receive_end")), Shader.TileMode.CLAMP);
            tv.getPaint().setShader(linearGradient);
            tv.invalidate();
        }
    }

    /**
     * Row for one sign-in day: a label styled by the day's reached flag and an ExpandedGridView of
     * that day's coupons. Each bind builds a new AlAdapter over data.coupons.
     */
    private static class DayGroupHolder extends AlViewHolder<CouponInfo.DayGroup> {


        private TextView dayLabel;
        private ExpandedGridView couponList;

        @Override
        protected void bindData(int position, final CouponInfo.DayGroup data) {
            dayLabel.setText(data.day);
            dayLabel.setTextColor(Res.getColor(data.achieved ? Res.color(
                    "m4399_ope_color_ffffff") : Res.color(
                    "m4399_ope_coupon_accumulated_days_text")));
            dayLabel.setBackgroundResource(
                    data.achieved ? Res.drawable(
                            "m4399_ope_coupon_layer_accumulated_days_label_reach_bg") : Res.drawable(
                            "m4399_ope_coupon_layer_accumulated_days_label_bg")
            );

            AlAdapter<CouponResponse.CouponData.CouponItem> couponAdapter = new AlAdapter<CouponResponse.CouponData.CouponItem>(couponList, data.coupons, CouponItemView.class, Res.layout("m4399_ope_coupon_accumulated_coupon_item"));
            couponList.setAdapter(couponAdapter);
        }

        @Override
        protected void initViews(View convertView) {
            this.dayLabel = convertView.findViewById(Res.id("m4399_ope_id_btn_days_first"));
            this.couponList = convertView.findViewById(Res.id("m4399_ope_coupon_accumulated_gv_list"));
        }
    }

    /**
     * Dot for one day in the strip. Reached days get the highlighted dot, text colour and line
     * colour; unreached days keep what the inflated layout sets.
     */
    private static class DayDotHolder extends AlViewHolder<CouponInfo.DayDot> {

        TextView dotText;
        View dotLine;

        @Override
        protected void bindData(final int position, CouponInfo.DayDot data) {
            dotText.setText(data.day);
            if (data.achieved) {
                dotText.setBackgroundResource(Res.drawable("m4399_ope_coupon_layer_accumulated_dot_reach"));
                dotText.setTextColor(Res.getColor(Res.color("m4399_ope_coupon_accumulated_days_reach_text")));
                dotLine.setBackgroundColor(Res.getColor(Res.color("m4399_ope_coupon_accumulated_days_line")));
            }
        }

        @Override
        protected void initViews(View convertView) {
            this.dotText = convertView.findViewById(Res.id("m4399_ope_coupon_accumulated_point_item"));
            this.dotLine = convertView.findViewById(Res.id("m4399_ope_coupon_accumulated_view_line"));
        }

    }


    /**
     * Dialog for a cumulative sign-in pack. fillViews builds the dot strip and the day-group grid,
     * bindEvents wires the main button, close and no-remind controls, and dismiss stores the
     * no-remind choice before closing.
     */
    private static class SignInDialog extends cn.m4399.operate.coupon.CouponDialog {
        private final CouponInfo coupon;
        /**
         * Positions whose coupons were already reported as shown, so that repeated getView calls
         * report each day only once per dialog.
         */
        private final ArrayList<Integer> reportedPositions = new ArrayList<>();
        private AlAdapter<CouponInfo.DayGroup> couponAdapter;

        private SignInDialog(Activity activity, CouponInfo couponPack) {
            super(activity, new AbsDialog.Builder()
                            .width(Res.dimen("m4399_ope_coupon_accumulated_dialog_width"))
                            .layout(Res.layout("m4399_ope_coupon_accumulated_login_dialog")),
                    couponPack);
            this.coupon = couponPack;
        }

        /**
         * Label sent as btn_type in show reports. Statuses 3, 4, 5 and 9 map to local strings (5
         * and 9 share the not-reached label); any other status uses the item's button text.
         */
        private String buttonLabel(CouponResponse.CouponData.CouponItem item) {
            String btnString;
            switch (item.status) {
                case 3:
                    btnString = "m4399_ope_coupon_accumulated_get_already";
                    break;
                case 4:
                    btnString = "m4399_ope_coupon_accumulated_ran_out_already";
                    break;
                case 5:
                case 9:
                    btnString = "m4399_ope_coupon_accumulated_no_reached";
                    break;
                default:
                    return item.button;
            }

            return Res.getString(Res.string(btnString));
        }

        /**
         * 绘制签到圆点面板
         */
        private void layoutGrid(int pointSize, GridView dotGrid) {
            // Sizes the dot grid to a single row. width starts as the strip width minus one dot.
            // Up to 7 dots split it into pointSize-1 gaps; more dots get a sixth each, and the
            // grid grows past the strip to scroll. Example: a 300px strip, 20px dot and 10 dots
            // give itemWidth 280/6=46, width 46*9=414, plus 20 for 434.
            int width = Res.getDimen(Res.dimen("m4399_ope_coupon_accumulated_hs_gv_width")) - Res.getDimen(Res.dimen("m4399_ope_coupon_accumulated_days_dot_width"));
            int itemWidth;
            if (pointSize <= 7) {
                itemWidth = pointSize <= 1 ? width : width / (pointSize - 1);
            } else {
                itemWidth = width / 6;
                width = itemWidth * (pointSize - 1);
            }

            width += Res.getDimen(Res.dimen("m4399_ope_coupon_accumulated_days_dot_width"));
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            dotGrid.setLayoutParams(param);
            dotGrid.setColumnWidth(itemWidth);
            dotGrid.setStretchMode(GridView.NO_STRETCH);
            // One column per dot keeps every dot on one row.
            dotGrid.setNumColumns(pointSize);
        }

        /**
         * Reports event 168 for each coupon in the day group at position, the first time that
         * position is requested. The position is recorded before reporting, so a JSON error does
         * not cause a retry.
         */
        private void reportCouponShow(final int position) {
            if (this.reportedPositions.contains(position)) {
                return;
            }

            try {
                this.reportedPositions.add(position);
                ArrayList<CouponResponse.CouponData.CouponItem> currentCoupon =
                        this.coupon.dayGroups.get(position).coupons;
                for (int i = 0; i < currentCoupon.size(); i++) {
                    Stats.report(168, new JSONObject()
                            .put("coupon_id", currentCoupon.get(i).couponIdArray)
                            .put("coupon_name", currentCoupon.get(i).name)
                            .put("coupon_type", Res.getString(couponTypeRes(currentCoupon.get(i).type)))
                            .put("btn_type", buttonLabel(currentCoupon.get(i)))
                            .toString()
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void dismiss() {
            // Whenever the no-remind toggle is selected, any dismiss path stores "<now
            // seconds>_<notRemindingDays>" under reminderKey; showLoginReminder reads this value
            // to skip the dialog for that many days.
            if (findViewById(Res.id("m4399_ope_id_coupon_select_not_tip")).isSelected()) {
                Stats.report(171);
                final String remind = System.currentTimeMillis() / 1000 + "_" + this.coupon.notRemindingDays;
                SdkPreference.set(CouponHelper.reminderKey(this.coupon.activityId), remind);

                if (!TextUtils.isEmpty(SdkPreference.get(CouponResponse.connectsKey(), ""))) {
                    try {
                        JSONObject couponInfo = new JSONObject(SdkPreference.get(CouponResponse.connectsKey(), null));
                        String reminded = couponInfo.optString("not_reminding");
                        // Adds a comma-separated "5:<activityId>" entry to not_reminding in the
                        // stored connects JSON, only if that preference is non-empty. 5 is the
                        // same value later passed to setPageType in fillViews. Repeated dismisses
                        // with the toggle on append the same entry again.
                        final String newActiveId = "5:" + this.coupon.activityId;
                        reminded = TextUtils.isEmpty(reminded) ? newActiveId : (reminded + "," + newActiveId);
                        couponInfo.put("not_reminding", reminded);
                        SdkPreference.set(CouponResponse.connectsKey(), String.valueOf(couponInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.dismiss();
        }

        @Override
        protected void bindEvents() {
            //签到按钮点击事件
            setViewClickListener(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the no-remind choice is saved before handleAction runs.
                    // Event 172 or 173 records whether a result listener is registered.
                    SignInDialog.this.dismiss();
                    Stats.report((CouponManager.getInstance()
                            .getResultListener() == null) ? 172 : 173);
                    SignInDialog.this.handleAction(null, coupon.buttonFunc, coupon.buttonUrl, true);
                }
            });
            setViewClickListener(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close reports event 170; dismiss has already saved the no-remind choice.
                    SignInDialog.this.dismiss();
                    Stats.report(170);
                }
            });
            //设定不再提示点击事件
            setViewClickListener(Res.id("m4399_ope_id_coupon_select_container"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle state is kept only in this view's selected flag, which dismiss
                    // reads.
                    ImageView notTip = findViewById(Res.id("m4399_ope_id_coupon_select_not_tip"));
                    notTip.setSelected(!notTip.isSelected());
                }
            });
        }

        @Override
        protected void fillViews() {
            // The base class fills its views first. Next, the container's cap is set by passing a
            // dimension id to CouponExpandedLayout.setMaxHeight.
            super.fillViews();
            ((CouponExpandedLayout) findViewById(Res.id("m4399_ope_coupon_accumulated_fl"))).setMaxHeight(Res.dimen("m4399_ope_coupon_accumulated_max_height"));
            setViewText(Res.id("m4399_ope_coupon_accumulated_dialog_tv_desc"), this.coupon.activityTime);
            setViewText(Res.id("m4399_ope_id_coupon_no_reminding"), this.coupon.notReminding);

            final GridView daysDot = findViewById(Res.id("m4399_ope_coupon_accumulated_gridview"));
            AlAdapter<CouponInfo.DayDot> adapter = new AlAdapter<CouponInfo.DayDot>(daysDot, this.coupon.dayDots, DayDotHolder.class, Res.layout("m4399_ope_coupon_accumulated_days_dot")) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    convertView = super.getView(position, convertView, parent);
                    // The last dot hides its connecting line, so the strip ends on a dot.
                    if (position == daysDot.getCount() - 1) {
                        convertView.findViewById(Res.id("m4399_ope_coupon_accumulated_view_line")).setVisibility(View.GONE);
                    }
                    return convertView;
                }
            };
            daysDot.setAdapter(adapter);
            // Sizes the grid from the dot count so every dot gets a column in one row.
            layoutGrid(this.coupon.dayDots.size(), daysDot);

            /*
             *将滚动条置于未领取天数的前一天,保证未领取天数在可视区域中间靠后。
             * 1.大于7天绘制HorizontalScrollView
             * 2.小于7天无需滚动
             */
            final HorizontalScrollView scrollView = findViewById(Res.id("m4399_ope_coupon_accumulated_hs"));
            // Posted so it runs after layout. It only scrolls when there are more than 7 dots and
            // the first unreached day is past day 2 or all days are reached. Example: 12 dots with
            // day 4 first unreached: 4 < 7, so currentDay = 1 and the offset is one dot plus one
            // line width, plus 2dp. Otherwise currentDay = point-7, which is 5 for 12 dots.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int currentDay, point = coupon.dayDots.size();
                    if (point > 7 && (coupon.firstUnachievedDay > 2 || coupon.firstUnachievedDay == 0)) {
                        if (coupon.firstUnachievedDay < point - 5 && coupon.firstUnachievedDay != 0) {
                            //保证在可视区的中间靠后
                            currentDay = coupon.firstUnachievedDay - 2 - 1;
                        } else {
                            currentDay = point - 6 - 1;
                        }
                        //获取所有日坐标x 单位px
                        final int offset = currentDay * (Res.getDimen(Res.dimen("m4399_ope_coupon_accumulated_days_dot_width")) + Res.getDimen(Res.dimen("m4399_ope_coupon_accumulated_days_dot_line_width")));
                        scrollView.smoothScrollTo(offset + Res.dip2px(2), 0);
                    }
                }
            });

            final GridView gridView = findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
            final int bottomPadding = Res.dip2px(20);
            // Each getView reports that day's coupons once, hides the arrow divider on the last
            // row and adds 20dp of bottom padding to it.
            couponAdapter = new AlAdapter<CouponInfo.DayGroup>(gridView, this.coupon.dayGroups, DayGroupHolder.class, Res.layout("m4399_ope_coupon_accumulated_days_label_item")) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    reportCouponShow(position);
                    convertView = super.getView(position, convertView, parent);
                    convertView.findViewById(Res.id("m4399_ope_login_id_ll_arrow_divider")).setVisibility(position == gridView.getCount() - 1 ? View.GONE : View.VISIBLE);
                    convertView.setPadding(0, 0, 0, position == gridView.getCount() - 1 ? bottomPadding : 0);
                    return convertView;
                }
            };
            gridView.setAdapter(couponAdapter);
            // firstClaimableDay is 1-based and position 0 is already at the top, so the grid only
            // jumps for a later day.
            if (this.coupon.firstClaimableDay > 1) {
                gridView.setSelection(this.coupon.firstClaimableDay - 1);
            }
            try {
                // Event 167 records the dialog being shown, with its activity id.
                Stats.report(167, new JSONObject()
                        .put("activity_id", this.coupon.activityId).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CouponManager.getInstance().setPageType(5);

        }

        /**
         * Regaining focus, for example after the 11808 confirm dialog closes, redraws the day
         * groups. This relies on fillViews having already set couponAdapter.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (hasFocus) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    }

}
