package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

/** The facade's guards before init, and its answer to a login repeated within 3 s. */
@RunWith(RobolectricTestRunner.class)
public class OperateFacadeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    // Inits with the key; the server refuses any other key, and its dialog's quit ends the init.
    private void init(String gameKey) throws Exception {
        OperateServer.start();
        OperateFacade.initConfig(activity, new OperateConfig.Builder().setGameKey(gameKey).build(),
                (code, message) -> answers.add("init " + code));
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            if (ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        answers.clear();
    }

    @Test
    public void callsBeforeInitAnswerAsTheCodeSays() throws Exception {
        init("other-key");
        assertFalse(OperateFacade.isInited());

        // The logins and the recharge report the not-inited codes; credentials go unchecked.
        OperateFacade.login(activity, (ok, code, user) -> answers.add(ok + " " + code + " " + user.getUid()));
        OperateFacade.loginAlternate(activity, (ok, code, user) -> answers.add(ok + " " + code));
        OperateFacade.loginWithCredentials("", "", (code, m) -> answers.add(String.valueOf(code)));
        OperateFacade.reloginWithCredentials("alice", "pw", (code, m) -> answers.add(String.valueOf(code)));
        OperateFacade.recharge(activity, new HashMap<>(), (ok, code, m) -> answers.add(ok + " " + code));
        assertEquals(List.of("false 21 ", "false 21", "5", "5", "false 49"), answers);

        // Nobody is logged in; the rest return silently, and no listener hears of them.
        assertEquals("", OperateFacade.getCurrentUser().getUid());
        assertFalse(OperateFacade.isUserValid());
        OpeResultListener heard = (code, m) -> answers.add("heard " + code);
        assertNull(OperateFacade.getAuthenticateView(activity, "1", heard, heard));
        OperateFacade.bindPhone(activity, heard);
        OperateFacade.bindPhoneState(heard);
        OperateFacade.openAuthenticate(activity, heard);
        OperateFacade.useGameMall(heard);
        OperateFacade.upgradeInGameBox(activity, heard);
        OperateFacade.startWechat(activity, "wx", heard);
        OperateFacade.startWeibo(activity, "wb", heard);
        OperateFacade.handleAction("action", heard);
        OperateFacade.openGameBox(activity, 1, "");
        OperateFacade.openGameBoxHome(activity);
        OperateFacade.openGameBoxSafe(activity);
        OperateFacade.openGameBoxTop(activity);
        OperateFacade.openGameBoxWithLink(activity);
        OperateFacade.openForumPage(activity);
        OperateFacade.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, answers.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginWithin3sOfTheLastAnswers16AtOnce() throws Exception {
        init("demo4399key");
        OperateFacade.loginWithCredentials("alice", "pw", (code, m) -> answers.add("signed in " + code));
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        OperateFacade.login(activity, (ok, code, user) -> answers.add(ok + " " + code + " " + user.getName()));
        assertEquals(List.of("signed in 16", "true 16 alice"), answers);
    }
}
