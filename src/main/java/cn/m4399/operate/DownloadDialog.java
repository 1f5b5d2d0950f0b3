/*
 * Shows a game box download prompt whose title, button labels and body come from
 * GameBoxManager.getInfo(), choosing the forced or normal text set. Each button reports a stat and
 * posts CouponEvent 3; initView posts CouponEvent 4. The first constructor takes a caller's
 * builder. The second's positive button starts projection.download at once. The third's positive
 * button goes through DownloadClickListener, which opens a ProjectionDialog via
 * showDownloadDialog, after a traffic warning when on mobile data. The prompt closes only when
 * showDownloadDialog returns true.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlActionRouter;
import cn.m4399.operate.coupon.CouponEvent;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.download.UrlProjection;
import cn.m4399.operate.support.network.NetworkImageView;
import cn.m4399.operate.support.xbus.XBus;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadDialog extends ActionDialog implements AlListener<String> {
    private final String content;

    public DownloadDialog(Activity activity, AbsDialog.Builder builder, String content) {
        // Layout, width and cancelable are set here on top of whatever the caller's builder holds;
        // the prompt cannot be cancelled by back or outside taps.
        super(activity, builder.layout(Res.layout("m4399_ope_box_download_dialog_layout"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .cancelable(false));
        this.content = content;
        // The owner activity is what onFinished passes to UrlActionRouter when a body label is
        // clicked.
        setOwnerActivity(activity);
    }

    DownloadDialog(Activity activity, UrlProjection projection, boolean force, String source) {
        super(activity, buildProceedBuilder(projection, force, source));
        // The body text follows the force flag: forced strings when true, normal strings
        // otherwise.
        content = force ? getStrings().forced.content : getStrings().normal.content;
        setOwnerActivity(activity);
    }

    DownloadDialog(
            Activity activity, UrlProjection projection, boolean forceDownload,
            String source, AlListener<Void> dialogShowAgain,
            DialogInterface.OnDismissListener dismiss) {
        super(activity,
                buildDownloadBuilder(
                        projection, activity, forceDownload, source, dialogShowAgain, dismiss));
        content = forceDownload ? getStrings().forced.content : getStrings().normal.content;
        setOwnerActivity(activity);
    }

    /**
     * Static so it can build the dialog's builder inside the super(...) call, before the instance
     * exists.
     */
    private static AbsDialog.Builder buildProceedBuilder(
            final UrlProjection projection, final boolean forceDownload, final String source) {
        return new AbsDialog.Builder().layout(Res.layout("m4399_ope_box_download_dialog_layout"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .cancelable(false)
                .title(GameBoxManager.getInfo().title(forceDownload))
                .negativeButton(
                        (forceDownload ? GameBoxManager.getInfo().forced : GameBoxManager.getInfo().normal).negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Stat type 197 marks the negative button in this flow.
                                reportTrace(197, source);
                                XBus.singleton().post(CouponEvent.obtain(3));
                            }
                        })
                .positiveButton(forceDownload
                                ? GameBoxManager.getInfo().forced.positiveText
                                : projection.status() == 4
                                ? Res.getString(Res.string("m4399_ope_game_box_download_action_continue"))
                                : GameBoxManager.getInfo().normal.positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (projection != null) {
                                    projection.download();
                                    ActivityExt.toast(Res.string("m4399_download_toast_running"));
                                }
                                // 198 for a forced download, 196 for a normal one.
                                reportTrace(forceDownload ? 198 : 196, source);
                                XBus.singleton().post(CouponEvent.obtain(3));
                            }
                        });
    }

    private static AbsDialog.Builder buildDownloadBuilder(
            final UrlProjection projection, final Activity activity,
            final boolean forceDownload, final String source,
            final AlListener<Void> dialogShowAgain, final DialogInterface.OnDismissListener dismiss) {
        return new AbsDialog.Builder().layout(Res.layout("m4399_ope_box_download_dialog_layout"))
                .width(Res.dimen("m4399_dialog_width_medium"))
                .cancelable(false)
                .title(GameBoxManager.getInfo().title(forceDownload))
                .negativeButton(
                        (forceDownload ? GameBoxManager.getInfo().forced : GameBoxManager.getInfo().normal).negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The caller's dismiss listener is called explicitly before
                                // dialog.dismiss(), so this constructor needs a non-null one.
                                dismiss.onDismiss(dialog);
                                dialog.dismiss();
                                reportDownloadSkip(source, (forceDownload ? GameBoxManager.getInfo().forced : GameBoxManager.getInfo().normal).negativeText);
                                XBus.singleton().post(CouponEvent.obtain(3));
                            }
                        })
                .positiveButton(forceDownload
                                ? GameBoxManager.getInfo().forced.positiveText
                                : projection.status() == 4 || projection.status() == 8
                                ? Res.getString(Res.string("m4399_ope_game_box_download_action_continue"))
                                : GameBoxManager.getInfo().normal.positiveText,
                        new DownloadClickListener(source, forceDownload, projection, activity, dialogShowAgain, dismiss));
    }

    /**
     * Carries everything showDownloadDialog needs, so the traffic warning's buttons can reach it
     * later.
     */
    static class DownloadClickListener implements DialogInterface.OnClickListener {
        final String source;
        final boolean forceDownload;
        final UrlProjection projection;
        final Activity activity;
        final AlListener dialogShowAgain;
        final DialogInterface.OnDismissListener dismiss;

        DownloadClickListener(
                String source, boolean forceDownload, UrlProjection projection,
                Activity activity, AlListener dialogShowAgain,
                DialogInterface.OnDismissListener dismiss) {
            this.source = source;
            this.forceDownload = forceDownload;
            this.projection = projection;
            this.activity = activity;
            this.dialogShowAgain = dialogShowAgain;
            this.dismiss = dismiss;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Recomputes the label the button shows, using the projection status at click time,
            // and reports it as the clicked element.
            reportDownloadSkip(source, (forceDownload
                    ? GameBoxManager.getInfo().forced.positiveText
                    : projection.status() == 4 || projection.status() == 8
                    ? Res.getString(Res.string("m4399_ope_game_box_download_action_continue"))
                    : GameBoxManager.getInfo().normal.positiveText));

            // When not on mobile data, the prompt closes only if showDownloadDialog returns true;
            // with no network it stays open after the toast.
            if (!Device.networkTypeIsMobile()) {
                if (showDownloadDialog(
                        activity, projection, source, dialogShowAgain, dismiss)) {
                    dialog.dismiss();
                }
            } else {
                // On mobile data the prompt stays open under the warning; ProceedClickListener
                // receives it so it can close it after going on.
                new ConfirmDialog(
                        activity,
                        new AbsDialog.Builder()
                                .title(Res.string("m4399_ope_warning"))
                                .negativeButton(
                                        Res.string("m4399_action_cancel"),
                                        new CancelClickListener(this))
                                .positiveButton(
                                        Res.string("m4399_action_goon"),
                                        new ProceedClickListener(this, dialog)),
                        Res.string("m4399_ope_box_upgrade_traffic_tip")).show();
            }
        }
    }

    // Cancel on the traffic warning: only the warning closes.
    static class CancelClickListener implements DialogInterface.OnClickListener {
        final DownloadClickListener download;

        CancelClickListener(DownloadClickListener download) {
            this.download = download;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the warning closes; the download prompt underneath stays open.
            dialog.dismiss();
        }
    }

    // Go on despite mobile data: the warning closes, the progress opens, and with it the prompt.
    static class ProceedClickListener implements DialogInterface.OnClickListener {
        final DownloadClickListener download;
        final DialogInterface prompt;

        ProceedClickListener(DownloadClickListener download, DialogInterface prompt) {
            this.download = download;
            this.prompt = prompt;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Same rule as the direct path: the prompt closes only when the progress dialog was
            // shown.
            if (showDownloadDialog(download.activity, download.projection, download.source, download.dialogShowAgain, download.dismiss)) {
                prompt.dismiss();
            }
        }
    }

    /**
     * Sends the stat type with the source wrapped as {"intent_external_trace": source}; a JSON
     * error is printed and nothing is sent.
     */
    public static void reportTrace(int type, String source) {
        try {
            Stats.report(type, new JSONObject().put("intent_external_trace", source).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the projection is non-null, its status is not 8 and there is no
     * network. A null projection shows the invalid-parameter toast yet returns true, so callers
     * still close the prompt.
     */
    public static boolean showDownloadDialog(
            Activity activity, UrlProjection projection, String source,
            AlListener<Void> dialogShowAgain, DialogInterface.OnDismissListener dismiss) {
        // Valid projection data required.
        if (projection != null) {
            // Check the network status.
            if (projection.status() != 8
                    && Device.noAvailableNetwork()) {
                ActivityExt.toast(Res.string("m4399_ope_game_box_net_error_tip2"));
                return false;
            }

            if (projection.status() == 8) {
                ActivityExt.toast(Res.string("m4399_ope_box_upgrade_download_please_install_tip"));
            }

            // Show the upgrade dialog.
            new ProjectionDialog(activity, projection, source, dialogShowAgain, dismiss).show();
        } else {
            ActivityExt.toast(Res.string("m4399_ope_game_box_upgrade_invalid_parameter"));
        }

        return true;
    }

    /**
     * 上报下载弹窗中的按钮点击。
     *
     * @param source  来源
     * @param element 按钮文案
     */
    private static void reportDownloadSkip(String source, String element) {
        // Stat 262 carries the source, the clicked button's text and a fixed state string from
        // resources; any failure is only logged.
        try {
            Stats.report(
                    262,
                    new JSONObject()
                            .put("source", source)
                            .put("elements_name", element)
                            .put("function_state", Res.getString(Res.string("m4399_ope_report_gbd_dialog_download_did_not")))
                            .toString());
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
        }
    }

    private DialogStrings getStrings() {
        return GameBoxManager.getInfo();
    }

    @Override
    protected void initView() {
        // The window can be null, and then the translucent background is skipped.
        if (getWindow() != null) {
            getWindow().getDecorView().getRootView().setBackgroundColor(
                    Res.getColor(Res.color("wbcf_translucent_background")));
        }
        AlignTextView tvContent = findViewById(Res.id("m4399_ope_box_download_dialog_content"));
        // Empty or null content falls back to the normal body text.
        tvContent.setAlignText(
                TextUtils.isEmpty(content) ? getStrings().normal.content : content,
                Res.color("m4399_ope_color_de000000"),
                2.0f,
                14);
        // Clicked labels in the body come back through onFinished as a URL string.
        tvContent.setOnALabelClick(this);

        // The card row is shown only when AlText.nonEmpty accepts both the card image and the card
        // text; otherwise it keeps the layout's visibility.
        if (AlText.nonEmpty(getStrings().cardImage, getStrings().cardText)) {
            setViewVisible(Res.id("m4399_ope_box_download_dialog_card_ll"), true);
            NetworkImageView ivCard = findViewById(Res.id("m4399_ope_box_download_dialog_NetIv"));
            ivCard.setImageUrl(getStrings().cardImage);

            AlignTextView tvCardContent = findViewById(Res.id("m4399_ope_box_download_dialog_card_content"));
            tvCardContent.setAlignText(
                    getStrings().cardText,
                    Res.color("m4399_ope_color_bind_skip"),
                    2.0f,
                    11);
            tvCardContent.setOnALabelClick(this);
        }

        // Posted on each initView, while every button posts 3.
        XBus.singleton().post(CouponEvent.obtain(4));
    }

    @Override
    public void onFinished(AlResult<String> result) {
        // Handle the url of the clicked label
        UrlActionRouter.handleAction(getOwnerActivity(), this, result.data());
    }
}
