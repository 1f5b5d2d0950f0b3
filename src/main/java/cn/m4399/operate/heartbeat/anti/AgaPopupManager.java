/*
 * Shows the anti-addiction popups one at a time and runs whatever their buttons ask for. At most
 * one tracked dialog lives in popupDialog, plus one bubble in bubble and one tip in tipDialog. All
 * are built on the activity that SdkProvider holds. Entities arrive in a map keyed by popup name,
 * and dispatchPopup or showPopupFromMap picks a show method by the entity's runtime type. Every
 * button leads to handleAction through handleFvAction or handleNoticeAction, which switches on an
 * action string. Each show method calls resetDialogs before assigning popupDialog, so a new dialog
 * replaces the old one instead of stacking.
 */
package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.AnnouncementModel;
import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.NoticeEntity;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.StatusListener;
import cn.m4399.operate.VisitorEntity;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVNarrativeDialog;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.fv.FvAction;
import cn.m4399.operate.fv.FvConfig;
import cn.m4399.operate.fv.FvNoticeEntity;
import cn.m4399.operate.fv.FvPopup;
import cn.m4399.operate.GameEntity;
import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.TipEntity;
import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.BubbleBuilder;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.BannerBuilder;
import cn.m4399.operate.RealNameVerifier;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.SecondaryEntity;
import cn.m4399.operate.account.AccountCenter;
import cn.m4399.operate.account.AccountUtils;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.Map;

/**
 * This class manage the AGA popups box, popup bubble.
 */
class AgaPopupManager {
    /**
     * Receives action reports from the exit actions, and the show requests that showPopupFromMap
     * hands off instead of showing them here.
     */
    private final PopupHost host;
    // Last dialog shown by anti-addiction.
    private Dialog popupDialog;
    /**
     * Current bubble. showBubble and showFvNotice replace it after dismissing the old one, and
     * resetDialogs and dismissAll close it. It is package-private, so other classes in this
     * package can reach it.
     */
    BannerBuilder bubble;

    /**
     * Pixel size of 100dp, computed in resetDialogs only while this is not positive, so it stays
     * zero until the first reset.
     */
    private int dimenPx;

    /**
     * Non-null while a tip is open; showTipDialog only builds a new tip when this is null.
     */
    private TipDialog tipDialog;

    AgaPopupManager(PopupHost host) {
        this.host = host;
    }

    /**
     * Exceptions from dismiss are printed, not thrown, so callers such as dismissAll and release
     * go on.
     */
    private void dismissTip() {
        try {
            if (null != tipDialog) {
                tipDialog.dismiss();
                // Clearing the field lets the next showTipDialog call create a fresh tip.
                tipDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showAgaDialog calls this before showing, so anything registered for CloseDialog.ACTION_CLOSE
     * hears it before the AGA dialog appears.
     */
    private void sendCloseBroadcast(Activity activity) {
        Intent intent = new Intent(CloseDialog.ACTION_CLOSE);
        activity.sendBroadcast(intent);
    }

    /**
     * Replaces the SDK user with an empty User and logs out, closes both dialogs, then clears the
     * anti-addiction state before finishing every activity through ActivityHelper.
     */
    private void exitGame(final Activity activity, final Dialog dialog, final Dialog other) {
        InitCenter.updateUser(false, new User());
        OperateCenter.getInstance().logout();
        dismissBoth(dialog, other);

        SdkProvider.getInstance().getAntiAddiction().clearState();
        // Finish all activities to quit.
        ActivityHelper.finishAll(activity);
    }

    /**
     * actionFrom is the source number from handleAction (23 for notices, 25 for FvActions). The
     * first listener gets the switch result: on success both dialogs close and the floating button
     * returns. On failure only a toast appears, so the dialogs stay open for another choice. The
     * second listener only shows the floating button when it succeeds and leaves the dialogs
     * alone.
     */
    private void switchAccount(final Activity activity, final Dialog dialog, final Dialog other, final int actionFrom) {
        AccountCenter.switchAccount(activity, actionFrom, new AlListener<UserModel>() {
            @Override
            public void onFinished(AlResult<UserModel> result) {
                if (result.success()) {
                    dismissBoth(dialog, other);
                    SdkProvider.getInstance().getFabController().show(FabController.ShowSource.FV);
                } else {
                    // Do nothing, only tip.
                    ActivityExt.toast(result.message());
                }
            }
        }, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    SdkProvider.getInstance().getFabController().show(FabController.ShowSource.FV);
                }
            }
        });
    }

    /**
     * Notice entities carry no extra data, so data is null; a face_detect notice therefore always
     * goes down the maintain path of checkFvStatus.
     */
    private void handleNoticeAction(final Activity activity,
                                    final Dialog dialog,
                                    final Dialog other,
                                    final NoticeEntity notice,
                                    final Map<String, Object> result) {
        handleAction(activity, dialog, other, notice.action, notice.param, null, result,
                23);
    }

    /**
     * The FvAction's extra becomes data, which face_detect uses as the ID card value.
     */
    private void handleFvAction(final Activity activity,
                                final Dialog dialog,
                                final Dialog other,
                                final FvAction action,
                                final Map<String, Object> result) {
        handleAction(activity, dialog, other, action.action, action.param, action.extra, result,
                25);
    }

    /**
     * This method used to handle the action with an custom actions.
     *
     * @param activity    current activity.
     * @param dialog      current dialog.
     * @param other       more dialog
     * @param action      Action name.
     * @param param       parameter of action, it may be an url, or key.
     * @param data        more params.
     * @param result      popups keyed by name.
     * @param fromService source passed on when switching account.
     */
    private void handleAction(final Activity activity,
                              final Dialog dialog,
                              final Dialog other,
                              String action,
                              String param,
                              String data,
                              final Map<String, Object> result,
                              final int fromService) {
        // action must be non-null, because switching on a String calls its hashCode. Names not
        // listed fall to default and do nothing.
        switch (action) {
            case "kill_process":
                // Force quit.
                SdkProvider.getInstance().getAntiAddiction().clearState();
                // The anti-addiction state is cleared before the quit call, and the activity comes
                // from SdkProvider, not from the activity parameter.
                App.forceQuit(SdkProvider.getInstance().getActivity());
                break;
            // Opens the game box with the AGA source string and leaves all dialogs as they are.
            case "go_to_gamebox":
                // go to gamebox
                new GameBoxLauncher()
                        .setSource(Res.string("m4399_ope_game_box_from_aga"))
                        .prepare()
                        .start(SdkProvider.getInstance().getActivity());
                break;
            case "switch_account":
                switchAccount(activity, dialog, other, fromService);
                break;
            case "exit_game":
                exitGame(activity, dialog, other);
                break;
            // Closes the current dialog and shows its parent again. With no parent (other null),
            // it only closes.
            case "pop_back":
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (null != other) {
                    other.show();
                }
                break;
            // Launches AntiAddictionGuard and keeps the dialogs open.
            case "wssfxx":
                AntiAddictionGuard.launch(activity);
                break;
            case "exit_popup":
                handleExitPopup(activity, dialog, other, result);
                break;
            // Unlike exit_popup, this path skips re-verification. It reports, closes both dialogs,
            // clears the stored account every time and shows the floating button.
            case "fv_exit_popup":
                host.reportAction(result);
                dismissBoth(dialog, other);

                AccountUtils.clearAccount();
                SdkProvider.getInstance().getFabController().show(FabController.ShowSource.FV);
                break;
            // Only dialog is passed here, not other. data is the ID card from FvAction.extra, and
            // when it is empty checkFvStatus loads the maintain config instead of verifying.
            case "face_detect":
                checkFvStatus(dialog, data, result);
                break;
            // param names the next entry in result. The current dialog becomes the new popup's
            // parent, so pop_back on the new one can show it again after dismissBoth closes it
            // here.
            case "new_popups":
                // Close the current ones first, so the show gate of a limited player does not see
                // them showing and skip the next popup.
                dismissBoth(dialog, other);
                dispatchPopup(activity, dialog, result, param);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog and verifies the current (or empty) user again. Only a successful
     * result reports the popup action, closes both dialogs, marks the user logged in and shows the
     * floating button; if the result needs a logout, the stored account is cleared first. A
     * failure shows a toast and leaves the dialogs open, so the player can tap again.
     */
    private void handleExitPopup(final Activity activity, final Dialog dialog, final Dialog other, final Map<String, Object> result) {
        // Created on first use and then reused on the same activity, so repeated exit taps share
        // one spinner; a new activity gets its own, as the old one's window is gone.
        if (null == loadingDialog || loadingDialog.getOwnerActivity() != activity) {
            loadingDialog = new ProgressDialog(activity, Res.string("m4399_ope_loading"));
        }
        loadingDialog.show();

        // Verify the user again to update state.
        SdkProvider.getInstance().getAntiAddiction().verify(
                SdkProvider.getInstance().getUserOrEmpty(),
                true, false, new AlListener<LoginInfo>() {
                    @Override
                    public void onFinished(AlResult<LoginInfo> result1) {
                        // Dismissed before the branch, so the spinner closes on both failure and
                        // success.
                        loadingDialog.dismiss();
                        if (AccountUtils.isFailed(result1)) {
                            ActivityExt.toast(result1.message());
                        } else {
                            // Report the popup act for current event.
                            host.reportAction(result);
                            dismissBoth(dialog, other);

                            if (AccountUtils.needsLogout(result1)) {
                                AccountUtils.clearAccount();
                            }
                            SdkProvider.getInstance().getAntiAddiction().markLoggedIn();
                            SdkProvider.getInstance().getFabController().show(FabController.ShowSource.FV);
                        }
                    }
                });
    }

    /**
     * Builds a VisitorDialog whose buttons run the visitor's actions, with the visitor dialog as
     * current and dialog as parent for pop_back. It is never stored in popupDialog, so
     * resetDialogs, isDialogShowing and dismissAll do not see it.
     */
    private void showVisitorDialog(final Activity activity,
                                   final Dialog dialog,
                                   final Map<String, Object> result,
                                   final VisitorEntity visitor) {
        new VisitorDialog(activity,
                visitor,
                new AbsDialog.Builder()
                        .layout(Res.layout("m4399_ope_aga_visitor_dialog"))
                        .width(Res.dimen("m4399_ope_dialog_width_big"))
                        .negativeButton(visitor.negativeText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                VisitorDialog visitorDialog = (VisitorDialog) dialogInterface;
                                handleFvAction(activity, visitorDialog, dialog, visitor.negativeAction(), result);
                            }
                        })
                        .positiveButton(visitor.positiveText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                VisitorDialog visitorDialog = (VisitorDialog) dialogInterface;
                                handleFvAction(activity, visitorDialog, dialog, visitor.positiveAction(), result);
                            }
                        })).show();
    }

    /**
     * A null map, a missing key or an unlisted type shows nothing. Entities are shown here
     * directly, not through host, and FvConfig and FvPopup are handled too. Example: map {"next":
     * SecondaryEntity} with key "next" calls showSecondaryDialog with dialog as its parent.
     */
    private void dispatchPopup(Activity activity, Dialog dialog, Map<String, Object> map, String key) {
        if (null == map || !map.containsKey(key)) {
            return;
        }
        Object o = map.get(key);
        if (o instanceof PopupEntity) {
            showPopupDialog((PopupEntity) o, map, dialog);
        } else if (o instanceof BubbleEntity) {
            showBubble((BubbleEntity) o, map);
        } else if (o instanceof VisitorEntity) {
            showVisitorDialog(activity, dialog, map, (VisitorEntity) o);
        } else if (o instanceof AnnouncementModel) {
            showAgaDialog((AnnouncementModel) o, map);
        } else if (o instanceof SecondaryEntity) {
            showSecondaryDialog((SecondaryEntity) o, map, dialog);
        } else if (o instanceof FvConfig) {
            // FvConfig dialogs take no parent, so a pop_back from them only closes.
            showFvDialog((FvConfig) o, map);
        } else if (o instanceof FvPopup) {
            showNarrativeDialog((FvPopup) o, map, dialog);
        }
    }

    /**
     * Open the game details with id.
     *
     * @param activity current activity, required.
     * @param entity   GameEntity, required
     */
    void openGameEntity(Activity activity, GameEntity entity) {
        if (!AlChecker.isActivityValid(activity)) {
            AgaLogger.LOG.e("WARNING:  error for activity is null");
            return;
        }
        if (null == entity) {
            AgaLogger.LOG.e("WARNING:  error for entity is null");
            return;
        }

        // If have gamebox, open the game detail with gamebox.
        boolean hasGamebox = AlChecker.isActionSupported("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter");
        // A gameId of 0 is treated as having no id to route, so such entities open their url page
        // even when the game box is installed.
        if (hasGamebox && entity.gameId != 0) {
            new GameBoxLauncher().setSource(Res.string("m4399_ope_game_box_from_aga"))
                    .openGame(entity.gameId, entity.gameKey, "extra_main_anti")
                    .start(activity);
        } else {
            // Open the game page in a BBS fragment.
            HtmlFullScreenFragment54
                    .newInstance()
                    .clazz(BBSFragment.class)
                    .title(entity.title)
                    .navigation(1)
                    .url(entity.url)
                    .start(activity, OperateActivity.class);
        }
    }

    /**
     * Skips null arguments, so callers pass null for whichever dialog they lack.
     */
    private void dismissBoth(Dialog dialog, Dialog other) {
        if (null != dialog) {
            dialog.dismiss();
        }
        if (null != other) {
            other.dismiss();
        }
    }

    // Whether the real-name status is checked at login rather than during play.
    private boolean isLogin;

    /**
     * Chooses whether checkFvStatus loads login or play configs. Its value at the time face_detect
     * runs decides the type.
     */
    void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * With no ID card, loads the maintain config. Otherwise it verifies through RealNameVerifier
     * behind a loading dialog and maps the state to a config key: 184 only toasts the content, 200
     * picks success, 201 picks limit, and any other state picks fail. The loaded FvConfig goes to
     * showFvDialog, which replaces the current popup. Example: state 201 with isLogin false loads
     * limit for the play type.
     */
    private void checkFvStatus(final DialogInterface dialog, String idCard, final Map<String, Object> result) {
        // Without verification data, show the maintain status.
        if (TextUtils.isEmpty(idCard)) {
            FVStatusProvider.Type type = isLogin
                    ? FVStatusProvider.Type.login
                    : FVStatusProvider.Type.play;
            FVStatusProvider.loadConfig(dialog,
                    FVStatusProvider.Key.maintain.name(), type.type,
                    new AlListener<FvConfig>() {
                        @Override
                        public void onFinished(AlResult<FvConfig> result1) {
                            showFvDialog(result1.data(), result);
                        }
                    });

            return;
        }

        // This path has no activity parameter, so it uses the one SdkProvider holds.
        final Activity activity = SdkProvider.getInstance().getActivity();
        // Kept apart from loadingDialog and created once per activity, then reused for later
        // verifications.
        if (null == fvLoadingDialog || fvLoadingDialog.getOwnerActivity() != activity) {
            fvLoadingDialog = new ProgressDialog(activity, Res.string("m4399_ope_loading"));
        }
        fvLoadingDialog.show();
        RealNameVerifier.verify(activity, SdkProvider.getInstance().getConfig2().appId,
                SdkProvider.getInstance().getUserOrEmpty().uid,
                idCard, new StatusListener() {
                    @Override
                    public void onResult(int state, String content, String tip) {
                        // Dismissed first, so the spinner closes for every state, including the
                        // early return on 184.
                        fvLoadingDialog.dismiss();
                        if (state == 184) {
                            ActivityExt.toast(content);
                            return;
                        }

                        String key = FVStatusProvider.Key.fail.name();
                        if (state == 200) {
                            key = FVStatusProvider.Key.success.name();
                        } else if (state == 201) {
                            key = FVStatusProvider.Key.limit.name();
                        }
                        FVStatusProvider.Type type = isLogin
                                ? FVStatusProvider.Type.login
                                : FVStatusProvider.Type.play;
                        FVStatusProvider.loadConfig(dialog,
                                key, type.type,
                                new AlListener<FvConfig>() {
                                    @Override
                                    public void onFinished(AlResult<FvConfig> result1) {
                                        showFvDialog(result1.data(), result);
                                    }
                                });
                    }
                });
    }

    /**
     * Replaces the current popup with an FVNarrativeDialog whose two buttons run firstAction and
     * secondAction, with dialog as the parent for pop_back. Returns without showing anything when
     * the activity is gone.
     */
    private void showNarrativeDialog(final FvPopup popup, final Map<String, Object> result, final Dialog dialog) {
        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        resetDialogs();

        popupDialog = new FVNarrativeDialog(activity, popup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FVNarrativeDialog narrativeDialog = (FVNarrativeDialog) dialogInterface;
                handleFvAction(activity, narrativeDialog, dialog, popup.firstAction, result);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FVNarrativeDialog narrativeDialog = (FVNarrativeDialog) dialogInterface;
                handleFvAction(activity, narrativeDialog, dialog, popup.secondAction, result);
            }
        });
        popupDialog.show();
    }

    /**
     * Runs after a tip finishes, to show the popup that the tip names. Popup, bubble, AGA and
     * secondary entries go through host; visitor dialogs open here with no parent. Every dialog
     * type sets the from-popup flag first, a bubble does not, and FvConfig or FvPopup entries are
     * ignored.
     */
    private void showPopupFromMap(final Map<String, Object> result, String key) {
        final Activity activity = SdkProvider.getInstance().getActivity();
        if (null != result && result.containsKey(key)) {
            Object object = result.get(key);

            if (object instanceof PopupEntity) {
                // popups
                SdkProvider.getInstance().getAntiAddiction().setFromPopup(true);
                host.showPopup((PopupEntity) object, result);
            } else if (object instanceof BubbleEntity) {
                // bubble
                host.showBubble((BubbleEntity) object, result);
            } else if (object instanceof VisitorEntity) {
                // visitor dialog
                SdkProvider.getInstance().getAntiAddiction().setFromPopup(true);
                showVisitorDialog(activity, null, result, (VisitorEntity) object);
            } else if (object instanceof AnnouncementModel) {
                // AGA dialog
                SdkProvider.getInstance().getAntiAddiction().setFromPopup(true);
                host.showAga((AnnouncementModel) object, result);
            } else if (object instanceof SecondaryEntity) {
                // secondary dialog
                SdkProvider.getInstance().getAntiAddiction().setFromPopup(true);
                host.showSecondary((SecondaryEntity) object, result);
            }
        }
    }

    // -----------------------------------
    // -----------dialog manager----------
    // ---- for popup, dismiss assist ----
    // -----------------------------------
    private void resetDialogs() {
        // Every show method calls this before it assigns popupDialog, so the old dialog and the
        // bubble close first. Example: 100dp at a density of 3.0 gives dimenPx 300.
        if (dimenPx <= 0) {
            dimenPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    100, Res.displayMetrics());
        }

        if (null != popupDialog) {
            popupDialog.dismiss();
        }
        if (null != bubble) {
            bubble.dismiss();
        }
    }

    /**
     * Two lazily created spinners: loadingDialog for exit_popup re-verification and
     * fvLoadingDialog for face verification.
     */
    private ProgressDialog loadingDialog, fvLoadingDialog;

    /**
     * Replaces the bubble with one built from the FvNoticeEntity. It skips only when a tracked
     * dialog is showing and the player is limited.
     */
    public void showFvNotice(FvNoticeEntity entity, final Map<String, Object> result) {
        // Do not show bubble if a dialog is showing, and the player is limited.
        if (isDialogShowing() && SdkProvider.getInstance().getAntiAddiction().isLimited()) {
            return;
        }

        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        if (null != bubble) {
            bubble.dismiss();
        }

        bubble = new BubbleBuilder().build(activity, entity);
        final FvAction action = entity.action;
        // The positive button is added only for a non-empty action name, which keeps empty names
        // out of handleAction's switch.
        if (!TextUtils.isEmpty(action.action)) {
            bubble.setPositiveText(Html.fromHtml(action.text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bubble clicks have no dialogs, so dismissBoth and pop_back do
                            // nothing on this path.
                            handleFvAction(activity, null, null, action, result);
                            // Close bubble after handling the action.
                            bubble.dismiss();
                        }
                    });
        }
    }

    /**
     * Show real name verify dialog.
     *
     * @param config config of AGA
     * @param result anti result
     */
    public void showFvDialog(final FvConfig config, final Map<String, Object> result) {
        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        // The old popup and bubble close before the new dialog replaces popupDialog.
        resetDialogs();

        // Mark the state as coming from a popup.
        SdkProvider.getInstance().getAntiAddiction().setFromPopup(true);
        // No button passes a parent, so pop_back only closes this dialog. The left and right views
        // pass popupDialog itself as the current dialog.
        popupDialog = new FVBaseDialog(activity, config,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // positive
                        FVBaseDialog fvDialog = (FVBaseDialog) dialog;
                        handleFvAction(activity, fvDialog, null, config.positiveAction, result);
                    }
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // negative
                FVBaseDialog fvDialog = (FVBaseDialog) dialog;
                handleFvAction(activity, fvDialog, null, config.negativeAction, result);
            }
        })
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFvAction(activity, popupDialog, null, config.leftAction, result);
                    }
                })
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFvAction(activity, popupDialog, null, config.rightAction, result);
                    }
                })
                .setServiceListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the customer service page.
                        HtmlFragment.Creator creator = HtmlFullScreenFragment54.newInstance()
                                .clazz(CustomerServiceFragment.class)
                                .title(Res.string("m4399_ope_index_customer_service_web_title"))
                                .url(config.noticeAction.action);
                        creator.start(activity, OperateActivity.class);
                    }
                });
        // Hides the floating button whenever this dialog shows; the exit and switch account
        // actions show it again.
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SdkProvider.getInstance()
                        .getFabController()
                        .hide(FabController.ShowSource.FV);
            }
        });
        popupDialog.show();
    }

    /**
     * Shows at most one tip: a call while tipDialog is non-null is ignored, even for a different
     * tip. When the tip finishes, it is dismissed and cleared, and then the popup named by
     * tip.nextPopupKey in result is shown.
     */
    public void showTipDialog(final TipEntity tip, final Map<String, Object> result) {
        if (null == tipDialog) {
            tipDialog = new TipDialog(SdkProvider.getInstance().getActivity(), tip, new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result1) {
                    dismissTip();
                    showPopupFromMap(result, tip.nextPopupKey);
                }
            });
            tipDialog.show();
        }
    }

    /**
     * Skips only when both a tracked dialog is showing and the player is limited; otherwise it
     * replaces the current popup. The listeners pass dialog as parent, so pop_back returns to it.
     */
    public void showPopupDialog(final PopupEntity entity, final Map<String, Object> result, final Dialog dialog) {
        // Do not show dialog if is showing, and the player is limited.
        if (isDialogShowing() && SdkProvider.getInstance().getAntiAddiction().isLimited()) {
            return;
        }

        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        resetDialogs();

        popupDialog = new PopupDialog(activity, entity)
                .setPrimaryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // primary
                        handleFvAction(activity, popupDialog, dialog, entity.primaryAction, result);
                    }
                })
                .setSecondaryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // secondary
                        handleFvAction(activity, popupDialog, dialog, entity.secondaryAction, result);
                    }
                });
        // The listener runs on every show, including a later show through pop_back.
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Record that the dialog was shown.
                DialogShownTracker.markShown();
            }
        });
        popupDialog.show();
    }

    /**
     * Uses the same gate as the other dialogs. Before showing, it sends the close broadcast. The
     * link view opens notice.link through openGameEntity, which logs and returns on a null
     * link. The buttons pass no parent.
     */
    public void showAgaDialog(final AnnouncementModel notice, final Map<String, Object> result) {
        AgaLogger.LOG.d("showDialogInUI->{0}", notice);
        if (isDialogShowing()) {
            // Do not show dialog if is showing, and the player is limited.
            if (SdkProvider.getInstance().getAntiAddiction().isLimited()) {
                return;
            }
        }
        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            AgaLogger.LOG.d("activity is null or isFinishing");
            return;
        }

        resetDialogs();
        // Sent after resetDialogs and before the new dialog is built.
        sendCloseBroadcast(activity);

        popupDialog = new AgaDialog(activity, notice,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // link
                        openGameEntity(activity, notice.link);
                    }
                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // left button
                AgaDialog shownDialog = (AgaDialog) dialog;
                handleFvAction(activity, shownDialog, null, notice.leftAction(), result);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // right button
                AgaDialog shownDialog = (AgaDialog) dialog;
                handleFvAction(activity, shownDialog, null, notice.rightAction(), result);
            }
        });
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Record that the dialog was shown.
                DialogShownTracker.markShown();
            }
        });
        popupDialog.show();
    }

    /**
     * Skips only when a tracked dialog is showing and the player is limited. The left and right
     * actions get dialog as parent, so pop_back can show it again.
     */
    public void showSecondaryDialog(final SecondaryEntity entity, final Map<String, Object> result, final Dialog dialog) {
        // Do not show dialog if is showing, and the player is limited.
        if (isDialogShowing() && SdkProvider.getInstance().getAntiAddiction().isLimited()) {
            return;
        }

        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        resetDialogs();

        popupDialog = new SecondaryDialog(activity, entity)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFvAction(activity, popupDialog, dialog, entity.leftAction, result);
                    }
                })
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFvAction(activity, popupDialog, dialog, entity.rightAction, result);
                    }
                });
        popupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Record that the dialog was shown.
                DialogShownTracker.markShown();
            }
        });
        popupDialog.show();
    }

    /**
     * The parameter shadows the field, so this.bubble is the bubble being replaced. BubbleFactory
     * gets a BubbleCallback holding this manager, the activity and the entity, which
     * GameEntityCloseListener later uses to open the entity's game.
     */
    public void showBubble(final BubbleEntity bubble, final Map<String, Object> result) {
        final Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }

        AgaLogger.LOG.d("showBubbleInUI->{0}", bubble);
        if (null != this.bubble) {
            this.bubble.dismiss();
        }

        this.bubble = BubbleFactory.create(activity, bubble, new BubbleCallback(this, activity, bubble));
        final NoticeEntity notice = bubble.notice;
        // The button is added only for a non-empty notice action.
        if (!TextUtils.isEmpty(notice.action)) {
            this.bubble.setPositiveText(Html.fromHtml(notice.text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notice and close the notice bubble
                    handleNoticeAction(activity, null, null, notice, result);
                    // AgaPopupManager.this is needed because the parameter named bubble shadows
                    // the field inside this listener.
                    AgaPopupManager.this.bubble.dismiss();
                }
            });
        }
    }

    /**
     * Closes the tracked popup, every bubble through dismissAll and the tip. One try wraps all
     * three, so an exception in any step is printed and ends the method.
     */
    public void dismissAll() {
        try {
            if (null != popupDialog) {
                popupDialog.dismiss();
            }
            if (null != bubble) {
                bubble.dismissAll();
            }
            // Dismiss the tip dialog last.
            dismissTip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only popupDialog, so visitor dialogs, bubbles and tips never count as showing.
     */
    boolean isDialogShowing() {
        return null != popupDialog && popupDialog.isShowing();
    }

    /**
     * Closes only the tip; the popup and the bubble stay as they are.
     */
    public void release() {
        dismissTip();
    }
}
