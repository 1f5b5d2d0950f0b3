package cn.m4399.operate.extension.ics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.web.BasicJsProvider;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void customerServiceOpensWithTheGamesValuesAndItsBridgeAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateServer.start();
        AtomicReference<AlResult<Void>> init = new AtomicReference<>();
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(), init::set);
        for (int i = 0; i < 200 && init.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        UserModel user = new UserModel();
        user.uid = "cs-user";
        user.state = "state-cs";
        SdkProvider.getInstance().saveUser(user);

        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("orientation", "port");
        ext.put("role", "hero");
        IcsExtension.show(activity, ext);
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerServiceFragment54.class.getName(), intent.getStringExtra("m4399.activity.fragment"));
        assertEquals("客服中心", intent.getStringExtra("m4399.html.title"));
        assertEquals(OperateServer.start() + "/ics/index.html?role=hero", intent.getStringExtra("m4399.html.url"));

        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        WebView web = page.findViewById(Res.id("m4399_native_webview"));
        BasicJsProvider api = (BasicJsProvider) shadowOf(web).getJavascriptInterface(BasicJsProvider.exposedName);
        assertEquals("cs-user", new JSONObject(api.user()).getString("uid"));
        api.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
