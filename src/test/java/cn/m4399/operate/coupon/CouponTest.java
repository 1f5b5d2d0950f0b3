package cn.m4399.operate.coupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateFacade;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;
import stubserver.operate.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String state = UUID.randomUUID().toString();
    private final List<String> used = new ArrayList<>();

    @Before
    public void initAndLogin() throws Exception {
        OperateServer.start();
        final boolean[] done = {false};
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(),
                new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> r) {
                        done[0] = true;
                    }
                });
        for (int i = 0; i < 200 && !done[0]; i++) {
            idle();
        }
    }

    @After
    public void logout() throws Exception {
        SdkProvider.getInstance().clearUser();
        idle();
    }

    private void login() {
        UserModel user = new UserModel();
        user.uid = "u-" + state;
        user.state = state;
        SdkProvider.getInstance().saveUser(user);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    // Waits for a showing dialog whose layout has the view; null when none comes.
    private static Dialog awaitDialog(String id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(Res.id(id)) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, String id) {
        return String.valueOf(((TextView) d.findViewById(Res.id(id))).getText());
    }

    private static void close(Dialog d) {
        d.findViewById(Res.id("m4399_ope_id_iv_coupon_close")).performClick();
    }

    // The sign-in popup's row of a coupon: the day groups' grids hold the coupons.
    private static View signInButton(Dialog d, int day, int index) {
        GridView days = d.findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
        days.measure(0, 0);
        days.layout(0, 0, 600, 2000);
        GridView coupons = days.getChildAt(day).findViewById(Res.id("m4399_ope_coupon_accumulated_gv_list"));
        coupons.measure(0, 0);
        coupons.layout(0, 0, 600, 1000);
        return coupons.getChildAt(index).findViewById(Res.id("m4399_ope_coupon_accumulated_tv_operation"));
    }

    @Test
    public void popupsAfterLoginShowTheUsersCouponsInOrder() throws Exception {
        login();
        Dialog vip = awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level");
        assertEquals("VIP 1", text(vip, "m4399_ope_id_tv_coupon_dialog_title_level"));
        // More than two coupons: small tiles, three a row; a four-digit amount gets the small text.
        GridView tiles = vip.findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
        assertEquals(3, tiles.getNumColumns());
        View tile = tiles.getAdapter().getView(2, null, tiles);
        assertNotNull(tile.findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg_top")));
        assertEquals(Res.getDimen(Res.dimen("m4399_ope_coupon_login_money_text")),
                ((TextView) tile.findViewById(Res.id("m4399_ope_id_tv_coupon_quota"))).getTextSize(), 0.5);
        close(vip);
        Dialog signIn = awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc");
        assertEquals("Sign in each day to claim", text(signIn, "m4399_ope_coupon_accumulated_dialog_tv_desc"));
        close(signIn);
        Dialog auto = awaitDialog("m4399_ope_coupon_new_fl");
        assertEquals("Welcome", text(auto, "m4399_ope_id_tv_coupon_dialog_title_left"));
        close(auto);
        // The 2-off welcome coupon just granted expires in 2 days.
        Dialog expiring = awaitDialog("m4399_ope_coupon_expiring_el");
        GridView list = expiring.findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
        assertEquals(1, list.getAdapter().getCount());
        close(expiring);
        idle();
        assertFalse(CouponManager.getInstance().isCouponShowing());
    }

    @Test
    public void aRecycledCouponRowShowsTheCountOfItsItem() throws Exception {
        CouponResponse.CouponData.CouponItem plain = new CouponResponse.CouponData.CouponItem();
        plain.fromJson(new JSONObject("{\"name\":\"A\",\"quota\":5}"));
        CouponResponse.CouponData.CouponItem counted = new CouponResponse.CouponData.CouponItem();
        counted.fromJson(new JSONObject("{\"name\":\"B\",\"quota\":5,\"icon_num\":\"x3\"}"));
        GridView grid = new GridView(activity);
        AlAdapter<CouponResponse.CouponData.CouponItem> adapter = new AlAdapter<>(grid,
                Arrays.asList(plain, counted), CouponItemHolder.class, Res.layout("m4399_ope_coupon_new_item"));
        View row = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals(View.VISIBLE, row.findViewById(Res.id("m4399_ope_id_tv_coupon_num")).getVisibility());
    }

    @Test
    public void claimingASignInCouponMovesItToTheUserAndRefreshesTheView() throws Exception {
        OpeResultListener none = new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
            }
        };
        TextView view = (TextView) OperateFacade.getAuthenticateView(activity, "app", none, none);
        login();
        close(awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level"));
        Dialog signIn = awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc");
        View claim = signInButton(signIn, 0, 0);
        claim.performClick();
        for (int i = 0; i < 100 && !"Claimed".contentEquals(((TextView) claim).getText()); i++) {
            idle();
        }
        assertEquals("Claimed", String.valueOf(((TextView) claim).getText()));
        assertFalse(claim.isClickable());
        assertEquals("c101", CouponApi.USERS.get(state).coupons.get(5).get("coupon_ids")
                .getAsJsonArray().get(0).getAsString());
        // Three VIP, two welcome coupons and the claimed one.
        for (int i = 0; i < 100 && !view.getText().toString().endsWith("6"); i++) {
            idle();
        }
        assertEquals(Res.getString(Res.string("m4399_ope_cloud_coupon_count"), 6), view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void signInCouponsRanOutOrNotReachedCannotBeClaimed() throws Exception {
        login();
        close(awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level"));
        Dialog signIn = awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc");
        View ranOut = signInButton(signIn, 0, 1);
        assertEquals(Res.getString(Res.string("m4399_ope_coupon_accumulated_ran_out_already")),
                String.valueOf(((TextView) ranOut).getText()));
        ranOut.performClick();
        signInButton(signIn, 1, 0).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // No claim went out: the user still holds the VIP and the welcome coupons only.
        assertEquals(5, CouponApi.USERS.get(state).coupons.size());
    }

    @Test
    public void theMallTakesTheUseButton() throws Exception {
        OperateFacade.useGameMall(new OpeResultListener() {
            @Override
            public void onResult(int code, String message) {
                used.add(code + message);
            }
        });
        login();
        Dialog vip = awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level");
        assertEquals("Use now", text(vip, "m4399_ope_id_btn_coupon_get"));
        vip.findViewById(Res.id("m4399_ope_id_btn_coupon_get")).performClick();
        assertEquals("0", used.get(0));
        CouponCenter.getInstance().openMall(null);
    }

    @Test
    public void aMutedExpiringReminderStaysHiddenUntilItsDaysPass() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SdkPreference.set("key_coupon_login_reminder_u-" + state, now + "_3");
        login();
        close(awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level"));
        close(awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc"));
        close(awaitDialog("m4399_ope_coupon_new_fl"));
        assertNull(awaitDialog("m4399_ope_coupon_expiring_el"));

        // Three days and more later it shows again.
        SdkPreference.set(LoginCouponReminder.reminderKey(), (now - 3 * 86400 - 1) + "_3");
        LoginCouponReminder.show();
        assertNotNull(awaitDialog("m4399_ope_coupon_expiring_el"));
    }

    @Test
    public void signInCouponsTickedNotToRemindAreSkipped() throws Exception {
        login();
        close(awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level"));
        Dialog signIn = awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc");
        signIn.findViewById(Res.id("m4399_ope_id_coupon_select_container")).performClick();
        close(signIn);
        close(awaitDialog("m4399_ope_coupon_new_fl"));
        close(awaitDialog("m4399_ope_coupon_expiring_el"));
        // Asked again, the sign-in step hands on to the auto coupons at once.
        CouponHelper.showLoginReminder();
        Dialog next = awaitDialog("m4399_ope_coupon_new_fl");
        assertNotNull(next);
        assertNull(next.findViewById(Res.id("m4399_ope_coupon_accumulated_dialog_tv_desc")));
    }

    @Test
    public void theUserCenterAButtonOpensPausesThePopupsUntilItCloses() throws Exception {
        login();
        Dialog vip = awaitDialog("m4399_ope_id_tv_coupon_dialog_title_level");
        // The VIP button goes to "my coupons" in the user center.
        vip.findViewById(Res.id("m4399_ope_id_btn_coupon_get")).performClick();
        idle();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof UserCenterDialog);
        assertNull(awaitDialog("m4399_ope_coupon_accumulated_dialog_tv_desc"));
        center.cancel();
        // It resumes after the auto groups (there is no extra one): the expiring coupons.
        assertNotNull(awaitDialog("m4399_ope_coupon_expiring_el"));
    }
}
