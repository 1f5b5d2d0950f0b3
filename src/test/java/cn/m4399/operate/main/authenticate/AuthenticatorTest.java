package cn.m4399.operate.main.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

// The real-name page refuses a bad ID number and accepts a valid one.
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {
    private final int[] code = {-1};

    @Test
    public void refusesBadIdAcceptsValidOne() throws Exception {
        OperateServer.start();
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), new AlContext.UserContainer() {
            public String id() { return "41"; }
            public String name() { return "u41"; }
            public String state() { return "s41"; }
        }, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Authenticator().start(activity, new OpeResultListener() {
            @Override
            public void onResult(int c, String message) {
                code[0] = c;
            }
        });
        Dialog page = ShadowDialog.getLatestDialog();
        submit(page, "110101199001011234");
        assertTrue(page.isShowing());
        assertEquals("invalid ID number", ((TextView) page.findViewById(Res.id("m4399_id_tv_message"))).getText().toString());
        submit(page, "110101199001011237");
        assertFalse(page.isShowing());
        assertEquals(0, code[0]);
    }

    private void submit(Dialog page, String idCard) throws InterruptedException {
        ((EditText) page.findViewById(Res.id("m4399_ope_id_et_name"))).setText("张三");
        ((EditText) page.findViewById(Res.id("m4399_ope_id_et_id_card"))).setText(idCard);
        TextView message = page.findViewById(Res.id("m4399_id_tv_message"));
        message.setText("");
        page.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        for (int i = 0; i < 250 && code[0] < 0 && message.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
