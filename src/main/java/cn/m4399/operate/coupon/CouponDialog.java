/*
 * Shows one coupon popup from a CouponData and routes its buttons: the close icon dismisses it,
 * the tips button dismisses it and runs the tips action, and handleAction maps an action string to
 * a game-box launch, a toast or a user-center dialog. While it exists, the dialog observes
 * SdkProvider. A UserModel notification dismisses it and clears the manager's coupons, and dismiss
 * unregisters the observer. When CouponManager holds a result listener and the data carries a
 * use-button name, the main button is labelled for use, its press goes to that listener, and
 * reports tag it as a use press. reportEvent builds a JSON summary of the popup and sends it to
 * Stats.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.ParamBuilder;
import cn.m4399.operate.Stats;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.xbus.XBus;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Dialog for coupon.
 */
class CouponDialog extends AbsDialog implements Observer {

    /**
     * Popup content read by fillViews, handleAction and reportEvent; couponIds starts as an empty
     * list in CouponData, so reportEvent's size() call yields at least 0.
     */
    private final CouponResponse.CouponData couponInfo;
    /**
     * JSON text that reportEvent builds and passes to Stats; it is a field, so it keeps its value
     * between calls.
     */
    private String reportJson;

    CouponDialog(@NonNull Activity host, AbsDialog.Builder builder, CouponResponse.CouponData data) {
        super(host, builder.theme(Res.style("m4399.Operate.Theme.Dialog.Content.Translucent")));
        this.couponInfo = data;

        setOwnerActivity(host);
        // Registered here and removed in dismiss, so update reacts to user changes only while the
        // dialog is alive.
        SdkProvider.getInstance().addObserver(this);
    }

    /**
     * Opens the user center on the given page id over the owner activity. The anonymous subclass
     * posts USER_CENTER_OPEN when it is created. On cancel it marks the floating button's
     * USER_CENTER source as hidden and posts USER_CENTER_CANCEL.
     */
    private void openUserCenter(final String type) {
        ActivityHelper.prepareForDialog(getOwnerActivity());

        new UserCenterDialog(getOwnerActivity(), type, "", false, false) {
            @Override
            public void cancel() {
                super.cancel();
                SdkProvider.getInstance()
                        .getFabController()
                        .onSourceHidden(FabController.ShowSource.USER_CENTER);
                XBus.singleton().post(CouponEvent.obtain(CouponEvent.USER_CENTER_CANCEL));
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                XBus.singleton().post(CouponEvent.obtain(CouponEvent.USER_CENTER_OPEN));
            }

            @Override
            public void show() {
                super.show();
                // Marks the USER_CENTER source as shown on the main thread 100 ms after show
                // returns, not inside show itself.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkProvider.getInstance()
                                .getFabController()
                                .onSourceShown(FabController.ShowSource.USER_CENTER);
                    }
                }, 100);
            }
        }.show();
    }

    /**
     * Paints a vertical gradient over the TextView's glyphs, from startId's color at y=0 to
     * endId's color at y equal to the text size in pixels, clamped beyond that. For example, 30px
     * text gets the full ramp over its top 30px. A view missing from the layout is ignored.
     */
    void applyGradient(int viewId, int startId, int endId) {
        TextView view = findViewById(viewId);
        if (view == null) {
            return;
        }
        float textSize = view.getPaint().getTextSize();
        LinearGradient linGrad = new LinearGradient(0, 0, 0, textSize,
                Res.getColor(startId), Res.getColor(endId), Shader.TileMode.CLAMP);
        view.getPaint().setShader(linGrad);
        view.invalidate();
    }

    /**
     * pop_type and btn_type are added only when non-empty, and btn_type is the string chosen by
     * getReportButtonId. coupons is the id list's text without brackets, so ids 11 and 12 become
     * "11, 12". coupon_num is the count, which is 0 for no ids.
     */
    void reportEvent(int event, String itemAction, String pageType) {
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(pageType)) {
                json.put("pop_type", pageType);
            }
            if (!TextUtils.isEmpty(itemAction)) {
                json.put("btn_type", Res.getString(getReportButtonId(itemAction)));
            }
            List<String> ids = couponInfo.couponIds;
            if (ids != null && ids.size() > 0) {
                json.put("coupons", String.valueOf(couponInfo.couponIds)
                        .replace("[", "")
                        .replace("]", ""));
            }
            json.put("coupon_num", couponInfo.couponIds.size());
            reportJson = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Stats.report(event, reportJson);
    }

    void handleAction(CouponResponse.CouponData.CouponItem item, String action, String url,
                      boolean used) {
        // used is true for a main-button press. When the game registered a listener and the popup
        // has a use-button name, the press goes to the listener with code 0, and no launch or
        // dialog follows.
        boolean useIsAvailable = CouponManager.getInstance().getResultListener() != null
                && !TextUtils.isEmpty(couponInfo.useButtonName);
        // Using the coupon is handed over to the game's listener.
        if (used && useIsAvailable) {
            OpeResultListener listener = CouponManager.getInstance().getResultListener();
            if (listener != null) {
                listener.onResult(0, "");
            }
            return;
        }
        String id = "";
        GameBoxLauncher launcher;
        // A popup whose config has no buttons or tips has no action: nothing to do, as for unknown ones.
        switch (action == null ? "" : action) {
            case "jump-to-post-coupon":
                // Opens the game box on the coupon page. The ids are the item's coupon_ids array
                // as JSON text, or an empty string when no item is given. The two params are
                // from-tags read from string resources.
                launcher = new GameBoxLauncher()
                        .couponIds(item != null ? String.valueOf(item.couponIdArray) : id)
                        .params(new ParamBuilder()
                                .add(Res.getString(Res.string("m4399_ope_coupon_new_dialog_from")))
                                .add(Res.getString(Res.string("m4399_ope_coupon_new_jump_to_from")))
                        );
                break;
            case "jump-to-game-box-activies":
                // The activity id is the url's last path segment without ".html", so a segment
                // "1024.html" gives 1024; the segment must be numeric for parseInt.
                launcher = new GameBoxLauncher()
                        .activity(Integer.parseInt(Uri.parse(url)
                                .getLastPathSegment()
                                .replace(".html", "")), url);
                break;
            case "close_get":
                ActivityExt.toast(Res.string("m4399_ope_account_coupon_dialog_get_success"));
                return;
            // Both user-center cases take the page id from config2 and return without building a
            // launcher.
            case "close_to_mycoupon":
                id = SdkProvider.getInstance().getConfig2().userCenterPages.myCoupon;
                openUserCenter(id);
                return;
            case "close_to_coupon":
                id = SdkProvider.getInstance().getConfig2().userCenterPages.coupon;
                openUserCenter(id);
                return;
            default:
                return;
        }
        // Reached only from the two jump cases, the only ones that assign launcher.
        launcher.launch(getOwnerActivity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SdkProvider.getInstance().removeObserver(this);
    }

    /**
     * Returns the string resource id that names the pressed button in reports. Whenever the use
     * path is available, it is the use label regardless of action. Otherwise the action is mapped,
     * and close_get or any unknown action counts as get.
     */
    int getReportButtonId(String action) {
        String id;
        boolean useIsAvailable = CouponManager.getInstance().getResultListener() != null
                && !TextUtils.isEmpty(couponInfo.useButtonName);
        if (useIsAvailable) {
            id = "m4399_ope_coupon_report_btn_use";
        } else {
            switch (action) {
                case "jump-to-game-box-activies":
                    id = "m4399_ope_coupon_report_btn_h5";
                    break;
                case "jump-to-post-coupon":
                    id = "m4399_ope_coupon_report_btn_box";
                    break;
                case "close_to_mycoupon":
                case "close_to_coupon":
                    id = "m4399_ope_coupon_report_btn_center";
                    break;
                default:
                    id = "m4399_ope_coupon_report_btn_get";
                    break;
            }
        }

        return Res.string(id);
    }

    @Override
    protected void bindEvents() {
        // The close icon only dismisses and reports event 202; it runs no action.
        setViewClickListener(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Stats.report(202);
            }
        });
        setViewClickListener(Res.id("m4399_ope_id_btn_coupon_new_get_desc"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Stats.report(175);
                // The tips press always passes used=false, so it never reaches the result
                // listener.
                handleAction(null, couponInfo.tipsFunc, couponInfo.tipsUrl, false);
            }
        });
        bindCommonEvents();
    }

    @Override
    protected void fillViews() {
        // The title is rendered from HTML markup.
        setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title"), Html.fromHtml(couponInfo.title));
        setViewText(Res.id("m4399_ope_id_btn_coupon_new_get_desc"), couponInfo.tipsName);
        // Without a tips amount the bottom badge is hidden rather than shown empty.
        if (TextUtils.isEmpty(couponInfo.tipsMoney)) {
            View view = findViewById(Res.id("m4399_ope_new_coupon_bottom_icon"));
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            setViewText(Res.id("m4399_ope_new_coupon_bottom_icon"), couponInfo.tipsMoney);
        }
        // Same condition as useIsAvailable in handleAction, so the label matches what a press will
        // do.
        setViewText(Res.id("m4399_ope_id_btn_coupon_get"),
                CouponManager.getInstance().getResultListener() != null
                        && !TextUtils.isEmpty(couponInfo.useButtonName)
                        ? couponInfo.useButtonName : couponInfo.buttonName);
        setViewVisible(Res.id("m4399_ope_id_iv_coupon_close"), couponInfo.hasCloseButton);
    }

    @Override
    public void update(Observable o, Object arg) {
        // A UserModel notification closes the popup and clears the manager's pending coupons.
        if (arg instanceof UserModel) {
            dismiss();
            CouponManager.getInstance().clearCoupons();
        }
    }
}
