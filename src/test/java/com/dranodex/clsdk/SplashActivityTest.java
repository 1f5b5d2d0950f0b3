package com.dranodex.clsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.dranodex.clsdk.crash.CrashHandler;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.uu.sdk.BlingBlingSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ClsdkServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String ADULT = "110101199001011234", MINOR = "110101201501011234";
    private SplashActivity activity;

    @Before
    public void setUp() throws Exception {
        ClsdkServer.reset();
        ClsdkServer.start();
        JsbBridge.SENT.clear();
    }

    @Test
    public void agreeingLeadsThroughInitCheckToGameWithSdk() {
        ClsdkServer.FLAGS.put("real_name", 0);
        launch();
        tap("同意");
        Intent game = allowPermissions();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        Robolectric.buildActivity(AppActivity.class, game).setup();
        assertTrue(SDKWrapper.shared().getServices().get(0) instanceof BlingBlingSdk);
        JsbBridge.sendToNative("init", "");
        assertEquals("", JsbBridge.lastSent("fade_in"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("{\"version\":\"1.0.0\"}", JsbBridge.lastSent("splash"));
    }

    @Test
    public void consentIsStoredAndNotAskedAgain() {
        launch();
        tap("不同意");
        assertTrue(activity.isFinishing());
        assertFalse(prefs("khsp"));

        launch();
        tap("同意");
        assertTrue(prefs("khsp"));
        waitFor(() -> find("实名认证") != null);

        launch();
        waitFor(() -> find("实名认证") != null);
        assertNull(find("同意"));
    }

    @Test
    public void minorsIdEndsInAntiAddictionDialog() {
        ClsdkServer.FLAGS.put("real_name_use_api", 0);
        launch();
        tap("同意");
        waitFor(() -> find("实名认证") != null);

        tap("暂不认证");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("child.html"));
        input("真实姓名", "张三");
        input("身份证号", "1101");
        tap("认证");
        assertEquals("请输入正确的姓名和身份证号", ShadowToast.getTextOfLatestToast());

        input("身份证号", MINOR);
        tap("认证");
        assertNotNull(find("防沉迷提示"));
        assertTrue(prefs("khrn"));
        assertFalse(prefs("kia"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void initFlagsDriveRealNameAndAgeGates() {
        // Anti-addiction off lets a verified minor in.
        ClsdkServer.FLAGS.put("anti_addiction", 0);
        ClsdkServer.FLAGS.put("real_name_use_api", 0);
        launch();
        tap("同意");
        waitFor(() -> find("实名认证") != null);
        input("真实姓名", "张三");
        input("身份证号", MINOR);
        tap("认证");
        assertNotNull(allowPermissions());

        // In API mode the dialog's answer replaces the flags, and it keeps anti-addiction on.
        ClsdkServer.FLAGS.put("real_name_use_api", 1);
        PreferencesUtil.putBoolean(activity, "P_F_PRI", "khrn", false);
        launch();
        waitFor(() -> find("实名认证") != null);
        input("真实姓名", "张三");
        input("身份证号", MINOR);
        tap("认证");
        assertNotNull(find("防沉迷提示"));

        // An adult is stored as such and goes on to the game.
        PreferencesUtil.putString(activity, "P_F_PRI", "kic", ADULT);
        launch();
        assertNotNull(allowPermissions());
        assertTrue(prefs("kia"));
    }

    @Test
    public void failedInitCheckToastsAndKeepsRealNameRequired() {
        System.setProperty("clsdk.server", System.getProperty("clsdk.server") + "/none");
        launch();
        tap("同意");
        waitFor(() -> find("实名认证") != null);
        assertEquals("JSON解析异常\nresult=null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashGoesOnToTheEarlierHandler() {
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Throwable boom = new IllegalStateException("boom");
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), boom);
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(app);
        }
        assertEquals(Collections.singletonList(boom), seen);
    }

    private void launch() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private boolean prefs(String key) {
        return PreferencesUtil.getBoolean(activity, "P_F_PRI", key, false);
    }

    /** Answers the permission request "allow" and returns the activity started next. */
    private Intent allowPermissions() {
        ShadowActivity sa = shadowOf(activity);
        waitFor(() -> sa.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest r = sa.getLastRequestedPermission();
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        return sa.getNextStartedActivity();
    }

    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private void tap(String text) {
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void input(String hint, String text) {
        ((EditText) find(hint)).setText(text);
    }

    /** A view with this text or hint in the current activity's latest showing dialog. */
    private View find(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c != activity && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c == activity ? find(d.getWindow().getDecorView(), text) : null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
                || text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
