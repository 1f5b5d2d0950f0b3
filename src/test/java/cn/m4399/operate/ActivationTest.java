package cn.m4399.operate;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.UserAgent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Test
    public void keyActivationIsRefusedAndClosingEndsWithBad() throws Exception {
        OperateServer.start();
        AlContext.Options options = new AlContext.Options();
        options.appId = "game";
        options.userAgents = Collections.singletonList(new UserAgent(0, "Operate/1"));
        AlContext.init(RuntimeEnvironment.getApplication(), options, null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<AlResult<Void>> answer = new AtomicReference<>();
        new CdkActivator(activity, answer::set).start();

        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("This game is not activated.",
                ((TextView) refused.findViewById(Res.id("m4399_id_tv_message"))).getText().toString());
        assertNull(answer.get());
        refused.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertFalse(answer.get().success());
        assertFalse(refused.isShowing());
    }
}
