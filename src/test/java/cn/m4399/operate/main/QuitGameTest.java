package cn.m4399.operate.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.PluginHandler;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.plugin.CLSingleJoint;

import cn.m4399.operate.support.Res;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class QuitGameTest {

    /** The game's exit under the operate channel opens the quit dialog: stay keeps the game, leave tells it. */
    @Test
    public void channelExitOpensQuitDialog() throws Exception {
        OperateServer.start();
        PluginHandler.getInstance().getParams().put("4399_game_key", "demo4399key");
        CLSingleSdk.getInstance().setM4399GameKey("demo4399key");
        List<String> calls = new CopyOnWriteArrayList<>();
        CLInitListener listener = (CLInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CLInitListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CLSingleSdk.getInstance().init(activity, listener);
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        CLSingleJoint.getInstance().exit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(Res.id("m4399_id_tv_negative")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onInitSuccess"), calls);

        CLSingleJoint.getInstance().exit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertEquals(List.of("onInitSuccess", "onGameExit"), calls);
    }
}
