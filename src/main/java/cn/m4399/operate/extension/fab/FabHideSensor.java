/*
 * Watches the gravity sensor for a quick flip of the device from face up to face down. When the
 * flip completes within two seconds and the floating bar is not already showing, it shows the bar
 * through the provider's controller and reports a stat. initSensor must run on an instance before
 * startListening, because registration goes through the manager and sensor it stores; it also
 * persists whether a gravity sensor was found. startListening and stopListening pair through the
 * registered flag, so repeated calls register or unregister at most once.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.m4399.operate.Stats;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.persist.SdkPreference;

/**
 * Used to process the hide interaction triggered by the gravity sensor. <br>
 * Turning the phone from face up to face down within two seconds asks the floating bar
 * controller to show.
 */
public class FabHideSensor implements SensorEventListener {
    private static final String KEY_SENSOR_SUPPORT_INIT = "key_fab_hide_sensor_support_init";

    // Timestamp of the last face-up event
    private long lastEventTime = 0;

    /**
     * True while waiting for a face-up reading. A face-up reading clears it, only a cleared state
     * lets a face-down reading count as a flip, and that flip sets it again.
     */
    private boolean armed = true;

    /**
     * Static, so once any instance's initSensor finds a sensor, this stays true for the rest of
     * the process.
     */
    private static boolean sensorAvailable; // whether the device has the sensor
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean registered;
    /**
     * SensorEvent timestamps are in nanoseconds; multiplying a difference by this gives seconds.
     */
    private static final float NANOS_TO_SECONDS = 1.0f / 1000000000.0f;

    /**
     * Returns the value stored by initSensor, or true if initSensor has never stored one.
     */
    public static boolean isSensorSupported() {
        return SdkPreference.get(KEY_SENSOR_SUPPORT_INIT, true);
    }

    public void startListening() {
        // When the floating bar is closed, listening is torn down instead, so an earlier
        // registration stops delivering events.
        if (FabStatus.isClosed()) {
            stopListening();
            return;
        }
        if (sensorAvailable && !registered) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            registered = true;
        }
    }

    public void initSensor(Activity activity) {
        AlLog.i("Sensor Init, get sensor %s", Sensor.TYPE_GRAVITY);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        if (sensor != null) {
            sensorAvailable = true;
        } else {
            // A null manager makes stopListening skip unregistering on devices without the sensor.
            sensorManager = null;
        }
        SdkPreference.set(KEY_SENSOR_SUPPORT_INIT, sensorAvailable);
    }

    public void stopListening() {
        if (sensorManager != null && registered) {
            sensorManager.unregisterListener(this, sensor);
            registered = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // get type of sensor then process different logic according type of sensor
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            double z = event.values[2];
            // z is gravity along the axis out of the screen in m/s², so a narrow band just under
            // Earth gravity means lying flat face up.
            if (z > 9.7 && z < 9.8) { // face up
                // Every face-up reading refreshes the timestamp, so the two-second window runs
                // from the last face-up reading, not the first.
                lastEventTime = event.timestamp;
                if (armed) {
                    armed = false;
                }
            } else if (!armed && (z < -9.77 && z > -9.8)) { // face down
                armed = true;
                // Example: last face up at 1,000,000,000 ns and face down at 2,500,000,000 ns
                // gives 1.5 s, which passes the check below; 3.2 s would re-arm without showing
                // anything.
                float timeDiffSeconds = (event.timestamp - lastEventTime) * NANOS_TO_SECONDS;
                if (timeDiffSeconds < 2.0f
                        && !SdkProvider.getInstance().getFabController().isShowing()) {
                    SdkProvider.getInstance()
                            .getFabController()
                            .show(FabController.ShowSource.ASSIST_HIDE_DIALOG);

                    Stats.report(144);
                }
            }
        }
    }
}
