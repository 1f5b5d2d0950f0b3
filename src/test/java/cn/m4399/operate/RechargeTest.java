package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    @Before
    public void start() throws Exception {
        OperateServer.start();
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    /** The pay config as PayConfigLoader fetches it: currency, channels sorted with the default first. */
    @Test
    public void payConfigFromServer() {
        PayConfig config = RechargeTest.<PayConfig>await(l -> Request.post().api("https://m.api.example/openapiv2/conf.html")
                .body("func", "pay").execute(PayConfig.class, l)).data();
        PayConfigResponse channels = RechargeTest.<PayConfigResponse>await(l -> Request.post().api(ApiEndpoints.BASE + "?ac=payconfig")
                .body("game_union", config.gameUnion).execute(PayConfigResponse.class, l)).data();
        config.setChannelInfo(channels);

        assertEquals(10, config.currency.ratio);
        assertEquals(48, config.orderLifetime);
        assertFalse(config.bzTestSwitched);
        List<ChannelInfo> sorted = config.getSortedChannels();
        assertEquals("77", sorted.get(0).channelId);
        assertEquals(3, sorted.size());
        assertTrue(config.findChannel("126").closed);
        assertTrue(config.findChannel("68").rejectsCoupon());
        assertNull(config.findChannel("1"));
    }

    /** Each channel's parser: first result, a stat-less reply, an unfinished one, an error one. */
    @Test
    public void statusParsingPerChannel() throws Exception {
        assertEquals(1, PayStatusProvider.getPayStatus("54").getInitialResult().code());
        assertEquals(1, PayStatusProvider.getPayStatus("39").getInitialResult().code());
        assertEquals(2, PayStatusProvider.getPayStatus("77").getInitialResult().code());
        JSONObject empty = new JSONObject();
        assertEquals(3, PayStatusProvider.getPayStatus("0").parseResult(empty).code());
        assertEquals(2, PayStatusProvider.getPayStatus("160").parseResult(empty).code());
        assertEquals(2, PayStatusProvider.getPayStatus("999").parseResult(empty).code());
        JSONObject waiting = new JSONObject("{\"stat\":\"success\",\"upstat\":0,\"order_stat\":\"1\"}");
        assertEquals(2, PayStatusProvider.getPayStatus("55").parseResult(waiting).code());
        assertEquals(0, PayStatusProvider.getPayStatus("0").parseResult(waiting).code());
        JSONObject error = new JSONObject("{\"stat\":\"error\",\"msg\":\"a\",\"error_msg\":\"b\"}");
        assertEquals("ab", PayStatusProvider.getPayStatus("0").parseResult(error).message());
        assertEquals(2, PayStatusProvider.getPayStatus("126").parseResult(error).code());

        // Status styles: 41 looks paid but is no success; codes outside 0..4 look failed.
        assertFalse(new PayStatus(41).isSuccess());
        assertEquals(new PayStatus(0).icon, new PayStatus(41).icon);
        assertEquals(new PayStatus(3).subject, new PayStatus(PayStatus.CODE_UNKNOWN).subject);
        assertTrue(new PayStatus(2).isSuccess());
    }

    private interface Call<T extends ResponseModel> {
        void run(AlListener<T> listener);
    }

    private static <T extends ResponseModel> AlResult<T> await(Call<T> call) {
        AtomicReference<AlResult<T>> answer = new AtomicReference<>();
        call.run(answer::set);
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer.get().message(), answer.get().success());
        return answer.get();
    }
}
