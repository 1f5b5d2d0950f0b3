package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

import cn.m4399.operate.AnnouncementModel;
import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.ResultPayload;
import cn.m4399.operate.SecondaryEntity;
import cn.m4399.operate.TipEntity;
import cn.m4399.operate.account.AccountUtils;
import cn.m4399.operate.fv.FvConfig;
import cn.m4399.operate.fv.FvNoticeEntity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Anti-addiction for the signed-in user: owns the heartbeat (one beat every heartbeatInterval
 * seconds while the user plays) and the popups its answers carry. Play time that no beat carried
 * to the server when the loop ends is kept in AntiPrefs and sent with the next login's first beat.
 */
public class AntiAddictionController implements HeartbeatCallback, PopupHost {
    private HeartbeatManager heartbeat;
    private AgaPopupManager popups;
    private Handler handler;
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                heartbeat.resumeHeartbeat();
            }
        }
    };
    // Time of the last beat's start (ms, elapsedRealtime); 0 before the first beat.
    private long lastStart;
    // Seconds played that no beat has carried to the server yet.
    private int unsent;
    private boolean stopped = true;
    private boolean queried, phoneBound, limited, fromPopup, loggedIn;

    /**
     * Made after the config arrived: the heartbeat reads its interval from it.
     */
    public void init() {
        handler = new Handler(Looper.getMainLooper());
        heartbeat = new HeartbeatManager(this);
        popups = new AgaPopupManager(this);
    }

    private boolean ready() {
        return heartbeat != null;
    }

    /**
     * The login-time check of a new user: the first beat, then the loop.
     */
    public void query(UserModel user, final AlListener<LoginInfo> listener) {
        if (!ready()) {
            listener.onFinished(new AlResult<LoginInfo>(AlResult.BAD));
            return;
        }
        // The last user's unsent time is kept under its own uid before the heartbeat takes the
        // new one.
        if (!heartbeat.getUidString().equals(user.uid)) {
            clearState();
        }
        heartbeat.uidChanged();
        popups.setLogin(true);
        heartbeat.heartbeatForUser(user, new AlListener<LoginInfo>() {
            @Override
            public void onFinished(AlResult<LoginInfo> result) {
                queried = true;
                popups.setLogin(false);
                if (result.data() != null && result.data().phoneBound) {
                    phoneBound = true;
                }
                listener.onFinished(result);
            }
        });
    }

    public void verify(UserModel user, boolean useToken, boolean silent, AlListener<LoginInfo> listener) {
        if (ready()) {
            heartbeat.heartbeatForUserWithFlags(user, useToken, silent, listener);
        }
    }

    public void refresh(UserModel user, boolean useToken, boolean silent, AlListener<LoginInfo> listener) {
        verify(user, useToken, silent, listener);
    }

    public void setQueried(boolean queried) {
        this.queried = queried;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }

    public void markLoggedIn() {
        loggedIn = true;
    }

    public void setFromPopup(boolean fromPopup) {
        this.fromPopup = fromPopup;
    }

    public boolean isLimited() {
        return limited;
    }

    /**
     * The server needs no more beats for this user (code 100): the loop ends.
     */
    public void suspend() {
        stopLoop();
    }

    /**
     * The server refused the game's parameters (code 401): no more beats, no more popups.
     */
    public void terminate() {
        stopLoop();
        if (popups != null) {
            popups.release();
        }
    }

    /**
     * Before a forced quit or a user change: the loop ends and every popup closes.
     */
    public void clearState() {
        stopLoop();
        limited = false;
        fromPopup = false;
        if (popups != null) {
            popups.dismissAll();
        }
        if (heartbeat != null) {
            heartbeat.dismissDialog();
        }
    }

    /**
     * At logout: all of clearState, and the heartbeat forgets the user.
     */
    public void clear() {
        clearState();
        queried = false;
        phoneBound = false;
        loggedIn = false;
        lastStart = 0;
        if (heartbeat != null) {
            heartbeat.reset();
        }
    }

    // Ends the loop; the time no beat carried waits in AntiPrefs for the next login.
    private void stopLoop() {
        stopped = true;
        if (handler != null) {
            handler.removeCallbacks(beat);
        }
        if (heartbeat != null && unsent > 0) {
            AntiPrefs.addTime(heartbeat.getUidString(), unsent);
        }
        unsent = 0;
    }

    // ---- HeartbeatCallback ----

    @Override
    public void onStart(boolean silent) {
        long now = SystemClock.elapsedRealtime();
        if (lastStart > 0 && !stopped) {
            unsent += (int) ((now - lastStart) / 1000);
        }
        lastStart = now;
        stopped = false;
        handler.removeCallbacks(beat);
    }

    @Override
    public int duration() {
        return unsent;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onHeartbeatDone() {
        unsent = 0;
        if (!stopped && !limited) {
            handler.removeCallbacks(beat);
            handler.postDelayed(beat, heartbeat.heartbeatInterval * 1000L);
        }
    }

    @Override
    public void onIntervalChanged() {
        // The next beat is planned with the new interval once this one is done.
        handler.removeCallbacks(beat);
    }

    @Override
    public void onForcedNotice() {
        limited = true;
    }

    @Override
    public void onLimitReached() {
        limited = true;
        stopLoop();
    }

    @Override
    public void showNotice(AnnouncementModel notice, Map<String, Object> meta) {
        popups.showAgaDialog(notice, meta);
    }

    @Override
    public void showPopup(PopupEntity popup, Map<String, Object> meta) {
        popups.showPopupDialog(popup, meta, null);
    }

    @Override
    public void showTip(TipEntity tip, Map<String, Object> meta) {
        popups.showTipDialog(tip, meta);
    }

    @Override
    public void showVerify(FvConfig verify, Map<String, Object> meta) {
        popups.showFvDialog(verify, meta);
    }

    @Override
    public void showVerifyInfo(FvNoticeEntity verifyInfo, Map<String, Object> meta) {
        popups.showFvNotice(verifyInfo, meta);
    }

    /**
     * The server signs the user out: the message, then the account is cleared.
     */
    @Override
    public void showLogout(JSONObject logout, Map<String, Object> meta) {
        stopLoop();
        Activity activity = SdkProvider.getInstance().getActivity();
        String message = logout.optString("message");
        if (!AlChecker.isActivityValid(activity) || TextUtils.isEmpty(message)) {
            AccountUtils.clearAccount();
            return;
        }
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(logout.optString("title"))
                .positiveButton(logout.optString("button", "OK"), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AccountUtils.clearAccount();
                    }
                }), message).show();
    }

    /**
     * The beat's verdict once no popup is open: a limited user plays no more beats.
     */
    @Override
    public void showResult(ResultPayload result, Map<String, Object> meta) {
        if (result.limited) {
            onLimitReached();
        }
        if (!TextUtils.isEmpty(result.message)) {
            ActivityExt.toast(result.message);
        }
    }

    @Override
    public void showNoticeWithAction(AnnouncementModel secondNotice, Map<String, Object> meta, String noticeAction, String noticeData) {
        popups.showAgaDialog(secondNotice, meta);
    }

    @Override
    public void applyResult(ResultPayload result, Map<String, Object> action) {
        showResult(result, action);
    }

    // ---- PopupHost ----

    /**
     * A popup was acted on: the verdict it held back applies now.
     */
    @Override
    public void reportAction(Map<String, Object> result) {
        heartbeat.completePending(result);
    }

    @Override
    public void showBubble(BubbleEntity bubble, Map<String, Object> result) {
        popups.showBubble(bubble, result);
    }

    @Override
    public void showAga(AnnouncementModel aga, Map<String, Object> result) {
        popups.showAgaDialog(aga, result);
    }

    @Override
    public void showSecondary(SecondaryEntity secondary, Map<String, Object> result) {
        popups.showSecondaryDialog(secondary, result, null);
    }
}
