package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.operate.support.AlContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OperateServer;

// The face check, through the face library's stand-in, to the state the server gives.
@RunWith(RobolectricTestRunner.class)
public class RealNameVerifierTest {
    @Test
    public void faceCheckEndsInTheServersState() throws Exception {
        OperateServer.start();
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(201, verify(activity, "31", "110101201506011232")); // a minor
        assertEquals(201, verify(activity, "31", "110101201506011232")); // verified before
        assertEquals(200, verify(activity, "32", "110101199001011237")); // an adult
        assertEquals(184, verify(activity, "33", "110101199001011234")); // bad check digit
    }

    private static int verify(Activity activity, String uid, String idCard) throws InterruptedException {
        final int[] state = {0};
        RealNameVerifier.verify(activity, "100001", uid, idCard, new StatusListener() {
            @Override
            public void onResult(int s, String content, String tip) {
                state[0] = s;
            }
        });
        for (int i = 0; i < 250 && state[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return state[0];
    }
}
