package cn.m4399.operate.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.PrivacyDialogs;
import cn.m4399.operate.SafeBindPhone;
import cn.m4399.operate.User;
import cn.m4399.operate.account.notice.NoticeDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.NetworkContext;
import cn.m4399.operate.support.persist.SdkPreference;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.OperateServer;
import stubserver.operate.AccountApi;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<AlResult<UserModel>> result = new AtomicReference<>();
    private final List<String> events = new ArrayList<>();
    private final AlListener<UserModel> listener = new AlListener<UserModel>() {
        @Override
        public void onFinished(AlResult<UserModel> r) {
            result.set(r);
        }
    };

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
        await(inited);
        // The SDK's singletons outlive a test: start each one signed out.
        AccountCenter.reset();
        SdkProvider.getInstance().getAntiAddiction().clear();
        SdkPreference.rm("Login.KEY_USE_QUICK_LOGIN");
        SdkPreference.rm("key_login_type");
        OperateCenter.getInstance().setOnInitGlobalListener(new OperateCenter.OnInitGlobalListener() {
            @Override
            public void onUserAccountLogout(boolean fromUser) {
                events.add("logout");
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUser, User user) {
                events.add("switch " + user.getName());
            }
        });
    }

    // A login's notices come after it: drop the requests still under way, so that no answer
    // reaches the next test.
    @After
    public void dropPendingRequests() {
        NetworkContext.requestQueue.cancelAll(request -> true);
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            loop();
            Thread.sleep(30);
        }
    }

    // The main looper task by task, its clock moving on: the floating ball's edge slide reposts
    // itself at once, so idle() under a standing clock never ends.
    private static void loop() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; n < 50 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(30));
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            loop();
            Thread.sleep(30);
        }
    }

    private ActivityController<OperateActivity> page;

    // The login page the flow opened, and what its form does: sign in, then hand the code over.
    private LoginWebFragment openedPage() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            loop();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(30);
        }
        page = Robolectric.buildActivity(OperateActivity.class, intent).setup();
        loop();
        return (LoginWebFragment) page.get().getSupportFragmentManager().findFragmentById(Res.id("m4399_ope_fragment_container"));
    }

    private AlResult<UserModel> signIn(String name) throws Exception {
        LoginWebFragment page = openedPage();
        HttpURLConnection c = (HttpURLConnection) new URL(OperateServer.start() + "/openapiv2/oauth-login.html").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("format=json&password=pw&username=" + name).getBytes(StandardCharsets.UTF_8));
        }
        String code = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("result").getString("code");
        page.onLogin(code, "4399");
        declinePhoneOffer();
        await(result);
        return result.get();
    }

    // The test users have no phone, so the login offers to bind one; "later" lets it go on.
    private static void declinePhoneOffer() throws InterruptedException {
        String title = Res.getString(Res.string("m4399_ope_bind_phone_title"));
        for (int i = 0; i < 200; i++) {
            loop();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(Res.id("m4399_id_tv_title"));
                if (t != null && d.isShowing() && title.contentEquals(t.getText())) {
                    d.findViewById(Res.id("m4399_id_tv_negative")).performClick();
                    return;
                }
            }
            Thread.sleep(30);
        }
        throw new AssertionError("no bind-phone offer");
    }

    @Test
    public void loginThroughWebPageShowsNoticesWhoseChoiceHolds() throws Exception {
        AccountCenter.login(activity, 10, listener);
        AlResult<UserModel> r = signIn("alice");

        assertTrue(r.success());
        assertEquals(16, r.code());
        assertEquals("alice", r.data().name);
        assertEquals("alice", AccountCenter.currentUser().getName());
        assertEquals("alice", AccountCenter.savedUser().name);
        // The notices come from the server after the login: wait for them on a loaded machine.
        Dialog notice = null;
        for (int i = 0; i < 200 && !(notice instanceof NoticeDialog && notice.isShowing()); i++) {
            loop();
            Thread.sleep(30);
            notice = ShadowDialog.getLatestDialog();
        }
        assertTrue(notice instanceof NoticeDialog && notice.isShowing());
        notice.findViewById(Res.id("m4399_ope_id_cb_select_container")).performClick();
        notice.dismiss();

        // The saved user logs in again without the page, and today's notices stay muted.
        result.set(null);
        AccountCenter.loginWithSavedUser(activity, AccountCenter.savedUser(), 10, listener);
        declinePhoneOffer();
        await(result);
        assertEquals(16, result.get().code());
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof NoticeDialog && d != notice);
        }
    }

    @Test
    public void closingThePageCancelsTheLogin() throws Exception {
        AccountCenter.login(activity, 10, listener);
        openedPage().close();
        page.pause().stop().destroy();
        assertFalse(result.get().success());
        assertEquals(LoginWebFragment.CODE_CANCELLED, result.get().code());
    }

    @Test
    public void logoutDropsUserAndSessionThenReopensLogin() throws Exception {
        AccountCenter.login(activity, 10, listener);
        signIn("dave");
        String state = SdkProvider.getInstance().getUserOrEmpty().state;

        AccountCenter.logout(true);
        idle();
        assertFalse(SdkProvider.getInstance().isLoggedIn());
        assertFalse(AccountCenter.savedUser().isValid());
        assertFalse(AccountApi.STATES.containsKey(state));
        assertTrue(events.contains("logout"));
        assertNotNull(openedPage());
    }

    @Test
    public void switchAccountTellsTheGame() throws Exception {
        AccountCenter.login(activity, 10, listener);
        signIn("erin");
        String before = SdkProvider.getInstance().getUserOrEmpty().state;
        result.set(null);

        AccountCenter.switchAccount(activity, 22, listener);
        AlResult<UserModel> r = signIn("frank");
        assertTrue(r.success());
        assertEquals("frank", AccountCenter.currentUser().getName());
        assertTrue(events.contains("switch frank"));
        // The server ends the session of the user switched away from (its request runs on), not the new one.
        for (int i = 0; i < 200 && AccountApi.STATES.containsKey(before); i++) {
            Thread.sleep(30);
        }
        assertFalse(AccountApi.STATES.containsKey(before));
        assertTrue(AccountApi.STATES.containsKey(SdkProvider.getInstance().getUserOrEmpty().state));
    }

    @Test
    public void precheckCode5QuitsTheGame() throws Exception {
        AccountCenter.login(activity, 10, listener);
        signIn("gina");
        AccountApi.FROZEN.add("gina");
        LoginPrecheck.reset();
        result.set(null);

        AccountCenter.loginWithSavedUser(activity, AccountCenter.savedUser(), 10, listener);
        idle();
        assertNull(result.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindPhoneWhenBoundAnswers2() throws Exception {
        AccountCenter.login(activity, 10, listener);
        signIn("hana");
        String state = SdkProvider.getInstance().getUserOrEmpty().state;
        HttpURLConnection c = (HttpURLConnection) new URL(OperateServer.start() + "/openapiv2/bind-phone.html").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone=13800000000&state=" + state).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));

        final AtomicReference<Integer> code = new AtomicReference<>();
        SafeBindPhone.requestBind(activity, (c1, m) -> code.set(c1));
        await(code);
        assertEquals(2, (int) code.get());
        code.set(null);
        SafeBindPhone.checkBound((c1, m) -> code.set(c1));
        await(code);
        assertEquals(2, (int) code.get());
    }

    @Test
    public void credentialLogin() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        PrivacyDialogs.getInstance().authenticate("", "pw", (c, m) -> code.set(c));
        assertEquals(5, (int) code.get());

        code.set(null);
        PrivacyDialogs.getInstance().authenticate("ivan", "pw", (c, m) -> code.set(c));
        await(code);
        assertEquals(16, (int) code.get());
        assertEquals("ivan", SdkProvider.getInstance().getUserOrEmpty().name);
    }

    // One-key login: the carrier signs in with the SIM's number, bound to the account: no page, no bind offer.
    @Test
    public void oneKeyLoginSignsInWithTheSimNumber() throws Exception {
        simNumber("13812345678");
        AccountCenter.login(activity, 10, listener);
        await(result);
        assertEquals(16, result.get().code());
        assertEquals("13812345678", AccountCenter.currentUser().getName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noOneKeyLoginWhenQuickLoginIsOff() throws Exception {
        simNumber("13812345678");
        AccountCenter.disableQuickLogin();
        AccountCenter.login(activity, 10, listener);
        assertEquals("bob", signIn("bob").data().name);
    }

    private void simNumber(String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    @Test
    public void quickLoginSwitch() {
        assertTrue(AccountCenter.isQuickLogin());
        AccountCenter.disableQuickLogin();
        assertFalse(AccountCenter.isQuickLogin());
        // A phone or quick sign-in stays quick.
        SdkPreference.set("key_login_type", "phone");
        assertTrue(AccountCenter.isQuickLogin());
    }

    @Test
    public void loginWindowLabel() throws Exception {
        final AtomicReference<AlResult<LabelIndex>> label = new AtomicReference<>();
        AccountCenter.fetchLoginWindowLabel(label::set);
        await(label);
        assertEquals("New players get a gift", label.get().data().title);
    }
}
