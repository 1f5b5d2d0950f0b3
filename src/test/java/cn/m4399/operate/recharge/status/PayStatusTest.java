package cn.m4399.operate.recharge.status;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayStatus;
import cn.m4399.operate.RechargeCenter;
import cn.m4399.operate.ServicesTest;
import cn.m4399.operate.WalletLoader;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.Res;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.RechargeApi;
import stubserver.operate.CouponApi;
import stubserver.operate.PayStatusApi;

/**
 * The pay status pages after a payment of the pay screen, for a new user (so that its paid total
 * starts at 0): Alipay leaves the order unpaid, Youbi pays from the balance this test gives.
 */
public class PayStatusTest extends ServicesTest {
    private final String uid = "ps-" + UUID.randomUUID();
    private final Object[] finished = new Object[2];

    @Before
    public void newUser() {
        login(uid);
    }

    /** Alipay: the failed page with the order; "Try again" is the pay screen; closing tells the game. */
    @Test
    public void unpaidPageShowsAndReportsTheResult() throws Exception {
        ActivityController<OperateActivity> screen = open();
        View page = pay(screen, "m4399_ope_pay_status_order_pid");
        assertEquals("Payment cancelled", text(page, "m4399_ope_pay_status_subject"));
        assertEquals(AppContext.getInstance().getPayFlow().getPorder(), text(page, "m4399_ope_pay_status_order_pid"));
        assertEquals("Gems", text(page, "m4399_ope_pay_order_commodity"));
        assertEquals("Try again", text(page, "m4399_ope_pay_view_confirm_text"));
        assertNull(finished[0]);

        page.findViewById(Res.id("m4399_ope_pay_view_confirm_text")).performClick();
        idle();
        assertNotNull(screen.get().findViewById(Res.id("m4399_ope_pay_confirm")));
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals(false, finished[0]);
        assertEquals(1, finished[1]);
    }

    /** Youbi pays 6: the rebate of 6 to claim, those of 30 and 98 ahead; the claim moves it to the user's coupons. */
    @Test
    public void paidPageShowsItsCoupons() throws Exception {
        RechargeApi.BALANCES.put(uid, 6);
        ActivityController<OperateActivity> screen = open();
        View page = payByYoubi(screen);
        assertEquals("Payment succeeded", text(page, "m4399_ope_pay_status_subject"));
        assertEquals("Back to the game", text(page, "m4399_ope_pay_view_confirm_text"));
        GridView obtained = page.findViewById(Res.id("m4399_ope_pay_success_coupon_gv_obtained"));
        GridView ahead = page.findViewById(Res.id("m4399_ope_pay_success_coupon_gv_continue"));
        assertEquals(1, obtained.getCount());
        assertEquals(2, ahead.getCount());
        shadowOf(ahead).populateItems();
        assertEquals("Recharge 24 more: Rebate 5 off 50", text(ahead.getChildAt(0), "m4399_ope_pay_success_coupon_tv_name"));

        shadowOf(obtained).populateItems();
        TextView claim = obtained.getChildAt(0).findViewById(Res.id("m4399_ope_pay_success_coupon_tv_operation"));
        assertEquals("Claim", claim.getText().toString());
        claim.performClick();
        for (int i = 0; i < 200 && !"Use".contentEquals(claim.getText()); i++) {
            idle();
        }
        assertEquals("Use", claim.getText().toString());
        String porder = AppContext.getInstance().getPayFlow().getPorder();
        assertTrue(CouponApi.USERS.get("state-" + uid).coupons.stream()
                .anyMatch(c -> c.get("coupon_ids").toString().contains("r6-" + porder)));

        page.findViewById(Res.id("m4399_ope_pay_view_confirm_text")).performClick();
        screen.pause().stop().destroy();
        assertEquals(true, finished[0]);
        assertEquals(0, finished[1]);
    }

    /** A claim the server refuses (11808) after the page is gone tells its message without a dialog. */
    @Test
    public void refusedClaimAfterThePageIsGoneShowsItsMessage() throws Exception {
        RechargeApi.BALANCES.put(uid, 6);
        ActivityController<OperateActivity> screen = open();
        View page = payByYoubi(screen);
        PayStatusApi.CLAIMED.computeIfAbsent(AppContext.getInstance().getPayFlow().getPorder(),
                p -> ConcurrentHashMap.newKeySet()).add("r6");
        GridView obtained = page.findViewById(Res.id("m4399_ope_pay_success_coupon_gv_obtained"));
        shadowOf(obtained).populateItems();
        obtained.getChildAt(0).findViewById(Res.id("m4399_ope_pay_success_coupon_tv_operation")).performClick();
        screen.get().finish();
        screen.pause().stop().destroy();
        String refused = "You have claimed <b>this coupon</b> already.";
        for (int i = 0; i < 200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    /** The failed page's tips, hidden while there are none, show when a later bind brings some. */
    @Test
    public void failedPageShowsTipsThatComeLater() throws Exception {
        ActivityController<OperateActivity> screen = open();
        PayStatus status = AppContext.getInstance().state().setCode(3).setTip("");
        PayStatusPage page = RechargeStatusPages.createStatusPage(true);
        View view = LayoutInflater.from(screen.get()).inflate(page.layoutId, null);
        page.bindPage(screen.get(), view, null);
        status.setTip("Call us");
        page.bindPage(screen.get(), view, null);
        assertEquals(View.VISIBLE, view.findViewById(Res.id("m4399_ope_pay_status_tips_container")).getVisibility());
    }

    /** Which page a status gets. */
    @Test
    public void pageOfEachStatus() {
        AppContext.getInstance().setOrder(null);
        PayStatus status = AppContext.getInstance().state().setCode(0);
        assertEquals(layout("sketch"), RechargeStatusPages.createStatusPage(false).layoutId);
        // Delivered, and the result brought nothing: the basic page.
        assertEquals(layout("basic"), RechargeStatusPages.createStatusPage(true).layoutId);
        status.setCode(41);
        assertEquals(layout("basic"), RechargeStatusPages.createStatusPage(false).layoutId);
        status.setCode(2);
        assertTrue(RechargeStatusPages.createStatusPage(false) instanceof RechargeStatusPages.PendingStatusPage);
        for (int code : new int[]{1, 3, 4, 11}) {
            status.setCode(code);
            PayStatusPage page = RechargeStatusPages.createStatusPage(true);
            assertFalse(page instanceof RechargeStatusPages.PendingStatusPage);
            assertEquals(Res.layout("m4399_ope_pay_status_abnormal_fragment"), page.layoutId);
        }
    }

    private static int layout(String kind) {
        return Res.layout("m4399_ope_pay_status_success_fragment_" + kind);
    }

    private ActivityController<OperateActivity> open() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("money", "6");
        order.put("mark", "m-" + UUID.randomUUID());
        order.put("commodity", "Gems");
        RechargeCenter.getInstance().recharge(activity, order, (success, code, message) -> {
            finished[0] = success;
            finished[1] = code;
        });
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("pay screen", intent);
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    /** Picks Youbi and pays: the paid page with its coupons. */
    private static View payByYoubi(ActivityController<OperateActivity> screen) throws Exception {
        // The pay screen does not load the wallet itself yet.
        boolean[] wallet = {false};
        new WalletLoader().query(r -> wallet[0] = true);
        for (int i = 0; i < 200 && !wallet[0]; i++) {
            idle();
        }
        ListView channels = screen.get().findViewById(Res.id("m4399_ope_pay_channel_list"));
        shadowOf(channels).populateItems();
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        return pay(screen, "m4399_ope_pay_success_coupon_gv_obtained");
    }

    /** Confirms the payment and waits for the status page that shows the given view. */
    private static View pay(ActivityController<OperateActivity> screen, String viewId) throws Exception {
        screen.get().findViewById(Res.id("m4399_ope_pay_confirm")).performClick();
        View view = null;
        for (int i = 0; i < 200 && view == null; i++) {
            idle();
            view = screen.get().findViewById(Res.id(viewId));
        }
        assertNotNull(viewId, view);
        return view.getRootView();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(Res.id(id))).getText().toString();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
