package com.dranodex.clsdk.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.listener.CLInitListener;

import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OperateServer;

/** With 4399_game_key in the params, the channel SDK's init starts the operate SDK with that key. */
@RunWith(RobolectricTestRunner.class)
public class OperateJointAdapterTest {
    @Test
    public void channelInitStartsOperateSdkWithTheGameKey() throws Exception {
        OperateServer.start();
        PluginHandler.getInstance().getParams().put("4399_game_key", "demo4399key");
        CLSingleSdk.getInstance().setM4399GameKey("demo4399key");
        final List<String> calls = new CopyOnWriteArrayList<>();
        CLInitListener listener = (CLInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CLInitListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CLSingleSdk.getInstance().init(activity, listener);
        assertTrue(PluginHandler.getInstance().getJoint() instanceof OperateJointAdapter);
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(List.of("onInitSuccess"), calls);
        assertTrue(InitCenter.isInited());
        assertEquals("demo4399key", SdkProvider.getInstance().getConfig2().gameKey);
    }
}
