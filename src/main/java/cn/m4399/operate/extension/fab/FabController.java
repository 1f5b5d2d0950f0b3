package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.provider.AccountProvider;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import java.util.EnumSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The floating ball of the signed-in user: made on the SDK's activity when a login completes
 * (refresh), closed when the user signs out. The user center, the anti-addiction popups and the
 * user's own long press hide it, each as its source; it shows again when no source hides it. A tap
 * opens the user center; the red dot follows the server.
 */
public class FabController implements FabView.FabListener, Observer {
    static final JULLogger logger = JUL.getLogger("Fab");

    public enum ShowSource {USER_CENTER, ASSIST_HIDE_DIALOG, FV}

    private final FabPrefs prefs = new FabPrefs();
    private final RedDotRequest redDotRequest = new RedDotRequest();
    private final FabHideSensor hideSensor = new FabHideSensor();
    private final Set<ShowSource> hiders = EnumSet.noneOf(ShowSource.class);
    private FabView fabView;
    // A touch forwarded by a dialog over the ball, from a press on the ball until its release.
    private boolean forwarding;

    public FabController(AccountProvider accountProvider) {
        accountProvider.addObserver(this);
    }

    // Signing out closes the ball; a login shows it through refresh() at its end.
    @Override
    public void update(Observable o, Object user) {
        if (!(user instanceof UserModel) || !((UserModel) user).isValid()) {
            close();
        }
    }

    /**
     * Shows the ball of the signed-in user on the SDK's activity and asks for its red dot; closes
     * it when nobody is signed in.
     */
    public void refresh() {
        Activity activity = SdkProvider.getInstance().getActivity();
        if (!SdkProvider.getInstance().isLoggedIn() || !AlChecker.isActivityValid(activity)) {
            close();
            return;
        }
        if (fabView == null || fabView.getContext() != activity) {
            close();
            fabView = new FabView(activity, new Config());
            // A user's first ball starts at the default place.
            if (prefs.consumeFirstCreate()) {
                fabView.savePosition(true);
            }
            fabView.restorePosition();
            hideSensor.initSensor(activity);
        }
        FabStatus.setClosed(false);
        fabView.setListener(this);
        hideSensor.startListening();
        apply();
        requestRedDot();
    }

    void requestRedDot() {
        redDotRequest.requestRedDot(new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (fabView != null) {
                    // Until the user first taps the ball, it keeps its dot.
                    fabView.setRedDot(result.success() || prefs.isBallNotClicked());
                }
            }
        });
    }

    private void apply() {
        if (fabView == null) {
            return;
        }
        if (hiders.isEmpty()) {
            fabView.show();
        } else {
            fabView.hide(true);
        }
    }

    private void close() {
        FabStatus.setClosed(true);
        hideSensor.stopListening();
        hiders.clear();
        if (fabView != null) {
            fabView.hide(false);
            fabView = null;
        }
    }

    // The game's window has its focus back: the ball settles again at its edge.
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isShowing()) {
            fabView.refresh();
        }
    }

    public boolean isPortrait() {
        return OperateCenter.getInstance().getConfig().isPortrait();
    }

    public boolean isShowing() {
        return fabView != null && fabView.isAttached();
    }

    public void show(ShowSource source) {
        hiders.remove(source);
        apply();
    }

    public void hide(ShowSource source) {
        hiders.add(source);
        apply();
    }

    public void onSourceShown(ShowSource source) {
        hide(source);
    }

    public void onSourceHidden(ShowSource source) {
        show(source);
    }

    /**
     * Stores where the ball came to rest after a drag; false when it is not shown.
     */
    public boolean savePosition() {
        if (!isShowing()) {
            return false;
        }
        fabView.savePosition(false);
        return true;
    }

    // Opens the user center's home page.
    public void showPlatform(Activity activity) {
        new UserCenterDialog(activity, "", "", false, false).show();
    }

    // Opens a page in the user center.
    public void open(String url, boolean fromBall) {
        Activity activity = SdkProvider.getInstance().getActivity();
        if (AlChecker.isActivityValid(activity)) {
            new UserCenterDialog(activity, "", url, fromBall, false).show();
        }
    }

    /**
     * A touch on a dialog that covers the ball: a press inside the ball, and the rest of its
     * gesture, go to the ball.
     */
    public void onTouch(MotionEvent event) {
        if (!isShowing()) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] at = new int[2];
            fabView.getLocationOnScreen(at);
            int size = fabView.getBallSize();
            forwarding = event.getRawX() >= at[0] && event.getRawX() < at[0] + size
                    && event.getRawY() >= at[1] && event.getRawY() < at[1] + size;
        }
        if (forwarding) {
            fabView.onTouchEvent(event);
        }
    }

    @Override
    public void onClick() {
        Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }
        boolean redDot = fabView != null && fabView.hasRedDot();
        prefs.markBallClicked();
        if (fabView != null) {
            fabView.setRedDot(false);
        }
        new UserCenterDialog(activity, "", "", true, redDot).show();
    }

    // A long press offers to hide the ball; turning the phone over shows it again.
    @Override
    public void onLongPressed() {
        Activity activity = SdkProvider.getInstance().getActivity();
        if (!AlChecker.isActivityValid(activity)) {
            return;
        }
        AbsDialog.Builder builder = new AbsDialog.Builder()
                .title(Res.string("m4399_ope_fab_hide_title"))
                .negativeButton(Res.string("m4399_ope_fab_hide_cancel"), null)
                .positiveButton(Res.string("m4399_ope_fab_hide_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hide(ShowSource.ASSIST_HIDE_DIALOG);
                    }
                });
        int message = FabHideSensor.isSensorSupported()
                ? Res.string("m4399_ope_fab_hide_flip") : Res.string("m4399_ope_fab_hide_relogin");
        new ConfirmDialog(activity, builder, message).show();
    }

    @Override
    public void onDragging(Context context, boolean dragging) {
        logger.v("dragging {0}", dragging);
    }

    @Override
    public void onSnapEnd() {
    }

    @Override
    public void onMove(int x, int y) {
    }

    @Override
    public void onDragEnd() {
    }
}
