package cn.m4399.operate;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

// The activation gate as the config turns it on: ActivityGuard -> TaskStarter -> the check the
// switches pick. The server refuses both checks.
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<AlResult<Void>> answer = new AtomicReference<>();

    private Dialog guard(boolean fastTask) throws Exception {
        OperateServer.start();
        // Init keeps an earlier test's AlContext; give it this game's key as the init would.
        AlContext.Options options = new AlContext.Options();
        options.appId = "demo4399key";
        AlContext.init(RuntimeEnvironment.getApplication(), options, null, SdkProvider.getInstance());
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(), answer::set);
        await(false);
        assertTrue(answer.getAndSet(null).success());
        ProviderConfig config = SdkProvider.getInstance().getConfig2();
        config.applySdkCheck(new JSONObject("{\"guard\":1}"));
        config.applySwitches(new JSONObject().put("fast_task", fastTask ? 1 : 0));
        ShadowDialog.reset();
        ActivityGuard.guardActivity(activity, answer::set);
        await(true);
        assertNull(answer.get());
        return ShadowDialog.getLatestDialog();
    }

    // Runs the main looper until a result, or a dialog other than the loading one is up.
    private void await(boolean dialog) throws InterruptedException {
        for (int i = 0; i < 200 && answer.get() == null && !(dialog && ShadowDialog.getLatestDialog()
                instanceof AbsDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void quickCheckIsRefusedAndClosingEndsWithBad() throws Exception {
        Dialog refused = guard(true);
        assertEquals("This game is not activated on this device.", text(refused, "m4399_ope_id_tv_message"));
        refused.findViewById(Res.id("m4399_ope_id_btn_ok")).performClick();
        assertTrue(refused.isShowing());
        refused.findViewById(Res.id("m4399_ope_id_ib_close")).performClick();
        assertFalse(answer.get().success());
        assertFalse(refused.isShowing());
    }

    @Test
    public void keyActivationIsRefusedAndClosingEndsWithBad() throws Exception {
        Dialog refused = guard(false);
        assertEquals("This game is not activated.", text(refused, "m4399_id_tv_message"));
        refused.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertFalse(answer.get().success());
        assertFalse(refused.isShowing());
    }
}
