package cn.m4399.operate.extension.fab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.persist.SdkPreference;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.OperateServer;
import stubserver.operate.FabApi;

@RunWith(RobolectricTestRunner.class)
public class FabControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FabController controller = SdkProvider.getInstance().getFabController();
    private final UserModel user = new UserModel();

    // Runs the main looper a few tasks at a time while the clock moves 10 ms: a slide of the ball
    // posts its next frame at once, which idle() would run without end.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int k = 0; k < 5; k++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(5);
        }
    }

    private FabView ball() {
        try {
            Field field = FabController.class.getDeclaredField("fabView");
            field.setAccessible(true);
            return (FabView) field.get(controller);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void touch(FabView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Before
    public void signIn() throws Exception {
        OperateServer.start();
        AtomicReference<AlResult<Void>> init = new AtomicReference<>();
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(), init::set);
        await(() -> init.get() != null);
        user.uid = "u" + System.nanoTime();
        user.state = "state-1";
        SdkProvider.getInstance().saveUser(user);
    }

    @Test
    public void ballShowsAfterLoginWithTheServersRedDotAndOpensTheUserCenter() throws Exception {
        controller.refresh();
        await(() -> controller.isShowing() && ball().hasRedDot());
        assertTrue(controller.isShowing());
        assertTrue(ball().hasRedDot());

        FabApi.NEWS.put(user.uid, false);
        FabView ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_UP, 10, 200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
        assertFalse(ball.hasRedDot());
        // The user center hides the ball while it is up.
        assertFalse(controller.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(controller.isShowing());

        // Nothing new on the server, and the ball was tapped: no dot.
        ball.setRedDot(true);
        controller.refresh();
        await(() -> !ball.hasRedDot());
        assertFalse(ball.hasRedDot());

        // Signing out closes the ball.
        SdkProvider.getInstance().clearUser();
        assertFalse(controller.isShowing());
        assertTrue(FabStatus.isClosed());
    }

    @Test
    public void aBallTheUserHidesComesBackWhenThePhoneIsTurnedOver() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gravity);
        controller.refresh();
        touch(ball(), MotionEvent.ACTION_DOWN, 10, 200);
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        touch(ball(), MotionEvent.ACTION_UP, 10, 200);
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertFalse(controller.isShowing());

        // Face up, then face down within 2 s.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.75f})
                .setTimestamp(1_000_000_000L).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, -9.78f})
                .setTimestamp(2_500_000_000L).build());
        assertTrue(controller.isShowing());

        // The sensor, once found, counts for the process: later tests' phones have none.
        Field found = FabHideSensor.class.getDeclaredField("sensorAvailable");
        found.setAccessible(true);
        found.set(null, false);
        SdkProvider.getInstance().clearUser();
    }

    @Test
    public void ballDragsAndSnapsToTheNearerSideAndKeepsItsPlace() throws Exception {
        controller.refresh();
        FabView ball = ball();
        int size = ball.getBallSize();
        int width = ball.getScreenWidth();
        assertEquals(0, ball.getPosX());
        int y = ball.getPosY();
        touch(ball, MotionEvent.ACTION_DOWN, 10, y + 10);
        for (int x = 30; x <= width - size; x += 20) {
            touch(ball, MotionEvent.ACTION_MOVE, x, y + 10);
        }
        touch(ball, MotionEvent.ACTION_UP, width - size, y + 10);
        SdkPreference.Store saved = SdkPreference.instance(FabView.class.getName());
        await(() -> saved.getFloat("pctX", -1f) > 0);

        assertEquals(width - size, ball.getPosX());
        assertEquals(y, ball.getPosY());
        assertEquals(1f * (width - size) / width, saved.getFloat("pctX", -1f), 0.01f);
    }
}
