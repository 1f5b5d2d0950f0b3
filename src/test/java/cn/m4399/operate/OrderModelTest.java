package cn.m4399.operate;

import static org.junit.Assert.*;

import cn.m4399.operate.support.AlContext;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Price and coupon rules of an order on the channels of pay.json's kind: 77 takes coupons
 * (1..5000), 68 rejects them, 126 is closed (min 10).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderModelTest {
    @Before
    public void config() throws Exception {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        PayConfigResponse channels = new PayConfigResponse();
        channels.parse(new JSONObject("{\"channels\":[{\"id\":\"77\",\"rank\":1,\"min\":1,\"max\":5000},"
                + "{\"id\":\"68\",\"rank\":2,\"coupon\":1,\"min\":10},{\"id\":\"126\",\"rank\":3,\"min\":10,\"closed\":1}]}"));
        PayConfig config = new PayConfig();
        config.setChannelInfo(channels);
        AppContext.getInstance().setPayConfig(config);
        AppContext.getInstance().coupons().usable = Arrays.asList(coupon("c30", 30, 50), coupon("c100", 100, 0));
    }

    private static Coupon coupon(String id, int quota, int minRecharge) throws Exception {
        Coupon c = new Coupon();
        c.load(new JSONObject().put("id", id).put("quota", quota).put("min_recharge", minRecharge));
        return c;
    }

    private static OrderModel model(Order order) throws Exception {
        OrderModel model = OrderModel.create(order);
        model.setCurrency(new CurrencyRate(new JSONObject("{\"currency_ratio\":10,\"currency_offset\":5}")));
        return model;
    }

    @Test
    public void couponTakesItsQuotaOnlyWhereTheChannelTakesCoupons() throws Exception {
        OrderModel model = model(new Order(100, "m1"));
        model.setChannelId("77");
        assertEquals(100, model.getPayAmount());
        model.setCouponId("c30");
        assertEquals(70, model.getPayAmount());
        assertTrue(model.isCouponAvailableFor("77", model.getCoupon()));
        assertFalse(model.isCouponAvailableFor("68", model.getCoupon()));
        model.setChannelId("68");
        assertEquals(100, model.getPayAmount());

        // A coupon that covers the whole money leaves nothing to pay; an unknown id is no coupon.
        model.setCouponId("c100");
        assertEquals(0, model.getPayAmount());
        model.setCouponId("gone");
        assertFalse(model.hasCoupon());
        assertFalse(model.isChannelAvailable("126"));
        assertTrue(model.isChannelAvailable("77"));

        // An empty channel id, no channel of the config, takes the whole money.
        model.setChannelId("");
        assertEquals(100, model.getPayAmount());
    }

    @Test
    public void excessOrderIsRaisedToTheChannelMinimumAndPricedInCurrency() throws Exception {
        OrderModel model = model(new Order(5, "m2").supportExcess(true));
        assertFalse(model.isChannelAvailable("126"));
        model.setChannelId("68");
        assertEquals(10, model.getAssignedAmount());
        assertEquals(105, priceOf(model.createPayment()));

        OrderModel commodity = model(new Order(5, "m3").supportExcess(true).commodity("Gems"));
        commodity.setChannelId("77");
        assertEquals(5, commodity.getAssignedAmount());
        commodity.setAssignedAmount(7);
        assertTrue(commodity.createPayment().getTitle().startsWith("Gems + "));
    }

    @Test
    public void ruleMatchesOnlyTheCouponAndAmountItWasSetWith() throws Exception {
        OrderModel model = model(new Order(100, "m4"));
        model.setChannelId("77");
        model.setCouponId("c30");
        model.updateRule();
        assertTrue(model.canPay());
        model.setCouponId("c100");
        assertFalse(model.canPay());
        assertTrue(model.canRefund());
    }

    private static int priceOf(PayPrice price) {
        return Integer.parseInt(price.getTitle().replaceAll("\\D", ""));
    }
}
