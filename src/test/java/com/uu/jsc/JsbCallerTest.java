package com.uu.jsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;
import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.adapter.CLJointAdapter;
import com.dranodex.clsdk.bean.UserExtraData;
import com.uu.sdk.DefaultSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Script events through the bridge, with BlingBlingSdk registered by AppActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class JsbCallerTest {
    private static final String AD = "{\"id\":\"a1\",\"rewardName\":\"gold\",\"rewardCount\":5}";
    private AppActivity activity;

    /** Joint plugin named in the params, keeping what reaches it. */
    public static class RecordingJoint extends CLJointAdapter {
        static final List<UserExtraData> ROLES = new ArrayList<>();

        @Override
        public void submitExtraData(android.app.Activity activity, UserExtraData data) {
            ROLES.add(data);
        }
    }

    @Before
    public void setUp() {
        PluginHandler.getInstance().getParams().put("joint_plugin", RecordingJoint.class.getName());
        RecordingJoint.ROLES.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(2);
        JsbBridge.SENT.clear();
    }

    @Test
    public void splashAndSceneInitedAnswerSplash() {
        // The ended splash image no longer covers the game: a gone view is drawn while it has an animation.
        View splash = find(activity.findViewById(android.R.id.content), ImageView.class);
        assertEquals(View.GONE, splash.getVisibility());
        assertNull(splash.getAnimation());
        send("splash", "");
        assertEquals("{\"version\":\"1.0.0\"}", JsbBridge.lastSent("splash"));
        JsbBridge.SENT.clear();
        send("game_scene_inited", "");
        assertEquals("{\"version\":\"1.0.0\"}", JsbBridge.lastSent("splash"));
    }

    @Test
    public void loadedAdIsShownAndRewarded() {
        send("load_ad", "{\"id\":\"\"}");
        assertEquals("{\"success\":false}", JsbBridge.lastSent("load_ad"));
        send("load_ad", AD);
        assertEquals("{\"success\":true}", JsbBridge.lastSent("load_ad"));
        send("ad", AD);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("{\"success\":true}", JsbBridge.lastSent("ad"));
    }

    @Test
    public void adBeforeLoadAnswersNothing() {
        send("ad", AD);
        assertTrue(JsbBridge.SENT.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitAsksAndLeavingTellsScript() {
        send("exit", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(activity.isFinishing());

        send("exit", "");
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(0);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals("", JsbBridge.lastSent("exit"));
    }

    @Test
    public void roleInfoGoesToJointOnlyForAction1() {
        String role = "\"roleId\":\"r1\",\"roleName\":\"Li\",\"gameLevel\":\"12\",\"zoneId\":\"z1\",\"zoneName\":\"Zone\"}";
        send("submitRoleInfo", "{\"action\":1," + role);
        assertEquals(3, RecordingJoint.ROLES.get(0).getDataType());
        assertEquals(12, RecordingJoint.ROLES.get(0).getRoleLevel());
        assertEquals("Zone", RecordingJoint.ROLES.get(0).getServerName());
        send("submitRoleInfo", "{\"action\":2," + role);
        send("submitRoleInfo", "{\"action\":3," + role);
        send("submitRoleInfo", "{\"action\":9," + role);
        // Register and login go to the data side (CLSingleDataTest), other actions nowhere.
        assertEquals(1, RecordingJoint.ROLES.size());
    }

    @Test
    public void copyAndPagesAndReview() {
        send("copy", "CODE-1");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", cm.getPrimaryClip().getItemAt(0).getText().toString());

        send("openH5InBrower", "https://h5.example/page");
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("https://h5.example/page", shadowOf(web).getLastLoadedUrl());

        send("openExternalBrower", "https://www.example.com/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/x", view.getDataString());

        send("game_review", "");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("app_id=000000"));

        // A link no app opens leaves the game running.
        shadowOf(activity.getApplication()).checkActivities(true);
        send("openExternalBrower", "https://www.example.com/y");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reviewWithoutChannelOpensTheReviewToo() {
        new DefaultSdk().init(activity, null);
        send("game_review", "");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("app_id=000000"));
    }

    @Test
    public void buglyEventsReachTheAgent() {
        send("bugly_bugly", "{\"channel\":\"ch\",\"version\":\"2.0\"}");
        send("bugly_user", "u1");
        send("bugly_error", "{\"str\":\"boom\",\"stack\":\"at x\"}");
        assertTrue(logged("init appId=0000000000 channel=ch version=2.0"));
        assertTrue(logged("setUserId u1"));
        assertTrue(logged("postException 5 JSError: boom\nat x"));
    }

    @Test
    public void emptyAndUnknownEventsAnswerNothing() {
        send("recharge", "{}");
        send("onLineTime", "{\"totalOnlineTime\":5,\"userOnlineTime\":3}");
        send("logout", "");
        send("no_such_event", "{}");
        assertTrue(JsbBridge.SENT.isEmpty());
    }

    private void send(String event, String msg) {
        JsbBridge.sendToNative(event, msg);
        idle(0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.msg.startsWith(text)) return true;
        return false;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
