package cn.m4399.operate.component.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralHtmlFragmentTest {

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pageCallsReachTheSdkAndInAppLinksRoute() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateServer.start();
        AtomicReference<AlResult<Void>> init = new AtomicReference<>();
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(), init::set);
        for (int i = 0; i < 200 && init.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        GeneralHtmlFragment.openFragment(activity, new JSONObject().put("title", "Event")
                .put("url", "https://pages.example/event").put("orientation", "portrait"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        WebView web = page.findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://pages.example/event", shadowOf(web).getLastLoadedUrl());

        // Back goes to the handler the page registered.
        BasicJsProvider api = (BasicJsProvider) shadowOf(web).getJavascriptInterface(BasicJsProvider.exposedName);
        api.registerEvent(BasicJsProvider.E_BACK_PRESSED, "onBack");
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("onBack()", shadowOf(web).getLastEvaluatedJavascript());

        // A page of another host than the SDK's gets no user.
        UserModel user = new UserModel();
        user.uid = "u1";
        user.accessToken = "t1";
        SdkProvider.getInstance().saveUser(user);
        assertEquals("", new JSONObject(api.user()).getString("accessToken"));

        api.openHtmlPage("{\"url\":\"https://pages.example/next\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pages.example/next",
                shadowOf(page).getNextStartedActivity().getStringExtra("m4399.html.url"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://pages.example/other")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("copy:GIFT-7")));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
