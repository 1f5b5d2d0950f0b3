package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.support.Res;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;
import stubserver.operate.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class PayPanelTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final String state = UUID.randomUUID().toString();
    private final Object[] finished = new Object[3];

    @Before
    public void initAndLogin() throws Exception {
        OperateServer.start();
        final boolean[] done = {false};
        InitCenter.init(game, new OperateConfig.Builder().setGameKey("demo4399key").build(), r -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            idle();
        }
        UserModel user = new UserModel();
        user.uid = "u-" + state;
        user.state = state;
        SdkProvider.getInstance().saveUser(user);
        // The login's coupon popups grant the welcome coupons; then the user holds only these: 2 off
        // from 5 (the best for 6), 1 off, 50 off from 100.
        for (int i = 0; i < 200 && !(CouponApi.USERS.containsKey(state) && !CouponApi.USERS.get(state).coupons.isEmpty()); i++) {
            idle();
        }
        CouponApi.User holder = CouponApi.USERS.get(state);
        holder.coupons.clear();
        holder.coupons.add(coupon("c1", 2, 5, "Min 5"));
        holder.coupons.add(coupon("c2", 1, 0, ""));
        holder.coupons.add(coupon("c3", 50, 100, "Min 100"));
    }

    @After
    public void logout() throws Exception {
        SdkProvider.getInstance().clearUser();
        idle();
    }

    /** Open the pay screen for an order (OperateFacade.recharge), switch channels, submit with Alipay: unpaid, the game hears false. */
    @Test
    public void rechargeUnpaid() throws Exception {
        ActivityController<OperateActivity> screen = open("6", null);
        View root = root(screen);
        ListView list = root.findViewById(Res.id("m4399_ope_pay_channel_list"));
        assertEquals(3, list.getCount());
        assertEquals("77", ((ChannelState) list.getItemAtPosition(list.getCheckedItemPosition())).getChannelId());
        assertEquals("Gems", text(root, "m4399_ope_pay_order_commodity"));
        // The best coupon is picked: 6 - 2.
        assertEquals("4", text(root, "m4399_ope_pay_order_payable_confirm"));
        assertEquals("2 off", text(root, "m4399_ope_pay_success_coupon_tv_desc"));

        // Youbi takes no coupons: the whole amount, and the row says none applies.
        click(list, 1);
        assertEquals("6", text(root, "m4399_ope_pay_order_payable_confirm"));
        assertEquals("No coupon available", text(root, "m4399_ope_pay_success_coupon_tv_desc"));
        assertEquals("Exchange", text(root, "m4399_ope_pay_confirm_text"));
        click(list, 0);
        assertEquals("4", text(root, "m4399_ope_pay_order_payable_confirm"));

        root.findViewById(Res.id("m4399_ope_pay_confirm")).performClick();
        for (int i = 0; i < 200 && AppContext.getInstance().state().code != 1; i++) {
            idle();
        }
        assertEquals(1, AppContext.getInstance().state().code);
        String porder = AppContext.getInstance().getPayFlow().getPorder();
        assertEquals(porder, new OrderHistory("u-" + state, 7).all()[0].payId);
        assertNull(finished[0]);
        // The unpaid status page replaces the pay screen.
        idle();
        assertEquals("Payment cancelled", text(screen.get().getWindow().getDecorView(), "m4399_ope_pay_status_subject"));

        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals(false, finished[0]);
        assertEquals(1, finished[1]);
    }

    /** Channels the amount can't use are disabled with a reason; the coupon row follows the pick. */
    @Test
    public void channelAndCouponRules() throws Exception {
        // 6000 is above Alipay's limit: Youbi is the first channel that takes it, no coupon reaches 6000 - quota.
        ActivityController<OperateActivity> screen = open("6000", null);
        View root = root(screen);
        ListView list = root.findViewById(Res.id("m4399_ope_pay_channel_list"));
        assertEquals("68", ((ChannelState) list.getItemAtPosition(list.getCheckedItemPosition())).getChannelId());
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("Amount not supported", label(list, 0));
        assertFalse(list.getAdapter().isEnabled(2));
        assertEquals("Under maintenance", label(list, 2));
        screen.get().finish();
        screen.pause().stop().destroy();
        // Closed without paying: a cancel.
        assertEquals(false, finished[0]);
        assertEquals(1, finished[1]);

        screen = open("6", null);
        root = root(screen);
        root.findViewById(Res.id("m4399_ope_pay_success_coupon_ll_container")).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        ListView coupons = selector.findViewById(Res.id("m4399_ope_pay_coupon_list"));
        // The one from 100 is not offered for 6.
        assertEquals(2, coupons.getCount());
        selector.findViewById(Res.id("m4399_id_tv_negative")).performClick();
        assertEquals("6", text(root, "m4399_ope_pay_order_payable_confirm"));
        assertEquals("2 available", text(root, "m4399_ope_pay_success_coupon_tv_desc"));

        root.findViewById(Res.id("m4399_ope_pay_success_coupon_ll_container")).performClick();
        selector = ShadowDialog.getLatestDialog();
        coupons = selector.findViewById(Res.id("m4399_ope_pay_coupon_list"));
        shadowOf(coupons).populateItems();
        coupons.performItemClick(coupons.getChildAt(1), 1, 1);
        assertEquals("5", text(root, "m4399_ope_pay_order_payable_confirm"));
        assertEquals(View.GONE, root.findViewById(Res.id("m4399_ope_pay_success_coupon_tv_icon")).getVisibility());
    }

    /** A map without money or mark is refused with code 5 before any screen. */
    @Test
    public void badOrderRefused() {
        Map<String, String> order = new HashMap<>();
        order.put("money", "6");
        RechargeCenter.getInstance().recharge(game, order, this::onFinished);
        assertEquals(false, finished[0]);
        assertEquals(5, finished[1]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private ActivityController<OperateActivity> open(String money, String commodity) throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("money", money);
        order.put("mark", "m-" + UUID.randomUUID());
        order.put("commodity", "Gems");
        OperateFacade.recharge(game, order, this::onFinished);
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            idle();
            intent = shadowOf(game).getNextStartedActivity();
        }
        assertNotNull("pay screen", intent);
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    private void onFinished(boolean success, int code, String message) {
        finished[0] = success;
        finished[1] = code;
        finished[2] = message;
    }

    private static View root(ActivityController<OperateActivity> screen) {
        return screen.get().findViewById(Res.id("m4399_ope_pay_channel_list")).getRootView();
    }

    private static void click(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String label(ListView list, int position) {
        shadowOf(list).populateItems();
        FrameLayout label = list.getChildAt(position).findViewById(Res.id("m4399_ope_pay_channel_label"));
        return ((TextView) label.findViewById(Res.id("m4399_ope_pay_channel_label_text"))).getText().toString();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(Res.id(id))).getText().toString();
    }

    private static JsonObject coupon(String id, int quota, int minRecharge, String iconTitle) {
        JsonObject c = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(id);
        c.add("coupon_ids", ids);
        c.addProperty("name", id);
        c.addProperty("quota", quota);
        c.addProperty("min_recharge", minRecharge);
        c.addProperty("expire", System.currentTimeMillis() / 1000 + 86400);
        c.addProperty("icon_type", 1);
        c.addProperty("icon_title", iconTitle);
        return c;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
