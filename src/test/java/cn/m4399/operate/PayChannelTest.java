package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.recharge.order.history.OrderDbModel;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.RechargeApi;

/**
 * The pay channels against the local server, for the logged-in user 1001: an order is submitted,
 * recorded in the local history (and shown in the order list) and paid (or not) by the channel; the server answers unpaid until
 * this test marks the order paid.
 */
public class PayChannelTest extends ServicesTest {
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void payConfig() throws Exception {
        assertTrue(answer(l -> new PayConfigLoader().load(l)).success());
    }

    private static OrderModel order(int money, String mark, String channelId) {
        OrderModel model = OrderModel.create(new Order(money, mark));
        AppContext.getInstance().setOrder(model);
        model.setChannelId(channelId);
        return model;
    }

    @Test
    public void alipayOrderStaysUnpaidUntilTheTestPaysIt() throws Exception {
        OrderModel model = order(6, "m-ali", "77");
        AlResult<?> paid = answer(l -> PayChannel.create("77").start(host, model, l));
        assertEquals(1, paid.code());
        assertEquals(1, AppContext.getInstance().payStatus().code);

        String porder = model.getPayId();
        OrderDbModel row = new OrderHistory("1001", AppContext.getInstance().getPayConfig().historyDays).all()[0];
        assertEquals(porder, row.payId);
        assertEquals(2, row.status);
        assertEquals(6, row.money);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HistoryFragment()).commitNow();
        ListView list = host.findViewById(Res.id("m4399_ope_pay_history_list"));
        assertEquals(porder, ((OrderDbModel) list.getAdapter().getItem(0)).payId);

        String url = AppContext.getInstance().payStatus().getInquiryUrl();
        assertEquals(2, answer(l -> new ServerInquiry(url, PayStatusProvider.getPayStatus("77"), l).inquire()).code());
        assertEquals(3, answer(l -> AppContext.getInstance().rechargeSettings().queryPayResult(l)).code());

        RechargeApi.ORDERS.get(porder).addProperty("paid", true);
        assertEquals(0, answer(l -> new ServerInquiry(url, PayStatusProvider.getPayStatus("77"), l).inquire()).code());
        assertEquals(0, answer(l -> new PayStatusInquiry(porder, l).inquire()).code());
        assertEquals(0, answer(l -> AppContext.getInstance().rechargeSettings().queryPayResult(l)).code());
    }

    @Test
    public void youbiPaysFromTheBalanceItCovers() throws Exception {
        RechargeApi.BALANCES.put("1001", 5);
        assertTrue(answer(l -> new WalletLoader().query(l)).success());
        assertEquals(5.0, answer(l -> new BalanceLoader().queryAmount(host, l)).data());
        AlResult<?> refused = answer(l -> PayChannel.create("68").start(host, order(6, "m-yb1", "68"), l));
        assertEquals(3, refused.code());

        OrderModel model = order(5, "m-yb2", "68");
        assertEquals(0, answer(l -> PayChannel.create("68").start(host, model, l)).code());
        assertEquals(0, (int) RechargeApi.BALANCES.get("1001"));
        assertTrue(RechargeApi.ORDERS.get(model.getPayId()).get("paid").getAsBoolean());
    }

    /** However often the pay config loads, one delivery monitor runs: a paid order reaches the game once. */
    @Test
    public void paidOrderIsDeliveredOnce() throws Exception {
        List<String> delivered = new ArrayList<>();
        PayStateManager state = new PayStateManager();
        answer(state::loadPayConfig);
        state.setDeliveringGoodsListener((mark, payId, money, commodity) -> delivered.add(payId));
        answer(state::loadPayConfig);
        answer(state::loadPayConfig);
        OrderModel model = order(6, "m-dl", "77");
        answer(l -> PayChannel.create("77").start(host, model, l));
        RechargeApi.ORDERS.get(model.getPayId()).addProperty("paid", true);
        // Without the SDK's screen the delivery posts no notification.
        activity.finish();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(model.getPayId()), delivered);
    }

    @SuppressWarnings("rawtypes")
    private interface Call {
        void run(AlListener listener) throws Exception;
    }

    /** Runs the main looper until the call answered (or 10 s passed). */
    private static AlResult<?> answer(Call call) throws Exception {
        AtomicReference<AlResult<?>> answer = new AtomicReference<>();
        call.run(answer::set);
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(answer.get());
        return answer.get();
    }
}
