package cn.m4399.operate.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UrlActionRouterTest {
    private Activity activity;

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent route(String url) {
        UrlActionRouter.handleAction(activity, null, url);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPage(Intent intent, Class<?> fragment, String title, String url) {
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment.getName(), intent.getStringExtra("m4399.activity.fragment"));
        assertEquals(title, intent.getStringExtra("m4399.html.title"));
        assertEquals(url, intent.getStringExtra("m4399.html.url"));
    }

    @Test
    public void linksOpenTheirPages() {
        assertPage(route("jump-to-server:https://cs.example/chat?a=1&title=Help"),
                CustomerServiceFragment.class, "Help", "https://cs.example/chat?a=1");
        assertPage(route("jump-to-54-server:https://cs.example/chat"),
                CustomerServiceFragment54.class, "客服中心", "https://cs.example/chat");
        Intent page = route("https://pages.example/a?x=1&android-custom-title=News");
        assertPage(page, HtmlFullScreenFragment.class, "News", "https://pages.example/a?x=1");
        assertEquals(0, page.getIntExtra("m4399.html.navigation", -1));
        assertPage(route("jump-to-auth-H5:https://pages.example/bind?x=1&jump-to-auth-H5-title=Bind"),
                NewBindIdCardFragment.class, "Bind", "https://pages.example/bind?x=1");
    }

    @Test
    public void gameBoxLinksOpenTheBoxAndCustomClicksOnlyAnswer() {
        ResolveInfo box = new ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "com.m4399.gamecenter";
        box.activityInfo.name = "Box";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setPackage("com.m4399.gamecenter"), box);
        Intent strategy = route("jump-to-strategy");
        assertEquals("com.m4399.gamecenter", strategy.getPackage());
        assertEquals("strategy", strategy.getStringExtra("page"));

        AtomicReference<AlResult<Void>> answer = new AtomicReference<>();
        UrlActionRouter.handleClick(activity, null, "customonclick:gift", answer::set);
        assertTrue(answer.get().success());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyGoesToTheClipboardAndARepeatWithinTwoSecondsIsIgnored() {
        assertNull(route("copy:CODE-1"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertNotNull(route("https://pages.example/b"));
        assertNull(route("https://pages.example/b"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertNotNull(route("https://pages.example/b"));
    }
}
