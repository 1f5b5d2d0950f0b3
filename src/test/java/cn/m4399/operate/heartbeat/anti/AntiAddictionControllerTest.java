package cn.m4399.operate.heartbeat.anti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PopupEntity;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.OperateServer;

// The login's query: the first beat, then one beat each interval the server gives; a minor past
// the day's limit gets the popup whose button quits, an adult plays on; answers must carry the
// config's signature.
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<AlResult<LoginInfo>> first = new AtomicReference<>();
    private AntiAddictionController controller;

    @Before
    public void init() throws Exception {
        OperateServer.start();
        final AtomicReference<AlResult<Void>> inited = new AtomicReference<>();
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(), new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> r) {
                inited.set(r);
            }
        });
        for (int i = 0; i < 200 && inited.get() == null; i++) idle(0);
        controller = SdkProvider.getInstance().getAntiAddiction();
    }

    private void idle(long seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(20);
    }

    private void query(String uid) throws InterruptedException {
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = "on";
        SdkProvider.getInstance().saveUser(user); // as the login keeps its user
        controller.query(user, new AlListener<LoginInfo>() {
            @Override
            public void onFinished(AlResult<LoginInfo> result) {
                first.set(result);
            }
        });
        for (int i = 0; i < 250 && first.get() == null; i++) idle(0);
    }

    // Lets the clock run one interval at a time until the user is limited or beats were played.
    private int beats(int most) throws InterruptedException {
        int n = 0;
        while (n < most && !controller.isLimited()) {
            idle(75);
            n++;
            for (int i = 0; i < 250 && controller.duration() > 0; i++) idle(0);
        }
        return n;
    }

    private static void realName(String uid, String idCard) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(OperateServer.start() + "/openapiv2/realname-auth.html").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + uid + "&name=Zhang&id_card=" + idCard).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }

    @Test
    public void minorPastTheLimitIsQuitAdultPlaysOn() throws Exception {
        realName("61", "110101199001011237");
        query("61");
        assertEquals(200, first.get().code());
        assertEquals(60, beats(60)); // 75 minutes
        assertFalse(controller.isLimited());

        controller.clear();
        first.set(null);
        query("62"); // no real name: a minor's hour
        assertTrue(first.get().success());
        assertEquals(48, beats(60));
        assertTrue(controller.isLimited());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Play time is up", ((TextView) popup.findViewById(Res.id("m4399_id_tv_title"))).getText().toString());
        ((TextView) popup.findViewById(Res.id("m4399_id_tv_positive"))).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void answerWithAnotherSignatureFails() throws Exception {
        SdkProvider.getInstance().getConfig2().heartbeat.secret = "other-secret";
        try {
            query("63");
        } finally {
            SdkProvider.getInstance().getConfig2().heartbeat.secret = "demo-secret";
        }
        assertFalse(first.get().success());
        assertEquals(Res.getString(Res.string("m4399_ope_anti_result_failure")), first.get().message());
    }

    @Test
    public void beatOnReturnToTheFrontAfterTheGameActivityIsMadeAgain() throws Exception {
        ActivityController<Activity> old = Robolectric.buildActivity(Activity.class).setup();
        SdkProvider.getInstance().attachContext(old.get());
        query("64");
        old.pause().stop().destroy();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        SdkProvider.getInstance().attachContext(game.get());
        first.set(null);
        query("64");

        first.set(null);
        game.pause().stop().start();
        for (int i = 0; i < 250 && first.get() == null; i++) idle(0);
        assertEquals(200, first.get().code());
    }

    @Test
    public void newPopupsShowsTheNextPopupToALimitedPlayer() throws Exception {
        controller.onForcedNotice();
        controller.showPopup(PopupEntity.from(new JSONObject("{\"title\":\"First\",\"primary\":{\"action\":\"new_popups\",\"param\":\"next\"}}")),
                Collections.<String, Object>singletonMap("next", PopupEntity.from(new JSONObject("{\"title\":\"Next\"}"))));
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("Next", ((TextView) next.findViewById(Res.id("m4399_id_tv_title"))).getText().toString());
    }

    @Test
    public void exitPopupSpinsOnTheGameActivityOfTheTime() throws Exception {
        query("65");
        for (int i = 0; i < 2; i++) {
            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            SdkProvider.getInstance().attachContext(game.get());
            controller.showPopup(PopupEntity.from(new JSONObject("{\"primary\":{\"action\":\"exit_popup\"}}")),
                    Collections.<String, Object>emptyMap());
            ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
            assertSame(game.get(), ShadowDialog.getLatestDialog().getOwnerActivity());
            for (int j = 0; j < 250 && ShadowDialog.getLatestDialog().isShowing(); j++) idle(0);
            game.pause().stop().destroy();
        }
    }
}
