/*
 * Turns proximity sensor readings into onNear and onFar calls on a delegate and holds a proximity
 * screen-off wake lock. startListening and stopListening register and unregister this object with
 * the SensorManager, while acquireWakeLock and releaseWakeLock manage the lock separately. Both
 * lock methods check isHeld, so repeated calls have no extra effect, and services come from the
 * application context.
 */
package app.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class ProximitySensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final ProximityListener delegate;

    private PowerManager.WakeLock wakeLock;
    private Sensor proximitySensor;

    public ProximitySensor(Context context, ProximityListener delegate) {
        // A null context or delegate throws IllegalArgumentException at construction, so delegate
        // is never null afterwards.
        if (context == null || delegate == null) {
            throw new IllegalArgumentException("You must pass a non-null context and delegate");
        }
        Context appContext = context.getApplicationContext();
        this.sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        this.delegate = delegate;
        // When there is no proximity sensor, wakeLock stays null and every method below does
        // nothing.
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (this.proximitySensor != null) {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // Below API 21 the flag is read by reflection, and the default is kept if that fails.
            int proximityScreenOffWakeLock = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    proximityScreenOffWakeLock = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
                } catch (Exception e) {
                }
            }
            // The class's simple name serves as the wake lock tag.
            this.wakeLock = powerManager.newWakeLock(proximityScreenOffWakeLock, ProximitySensor.class.getSimpleName());
        }
    }

    public void acquireWakeLock() {
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    public void startListening() {
        if (this.sensorManager != null && this.proximitySensor != null) {
            this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    public void stopListening() {
        if (this.sensorManager != null && this.proximitySensor != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        try {
            // A reading counts as near when it is below 5 and not equal to the sensor's maximum
            // range. With a range of 8, 0 is near and 5 or 8 is far; with a range of 3, 3 is far
            // but 1 is near.
            if (event.values[0] < 5.0f && event.values[0] != this.proximitySensor.getMaximumRange()) {
                delegate.onNear();
            } else {
                delegate.onFar();
            }
        } catch (Exception e) {
            Log.e(ProximitySensor.class.getSimpleName(), "onSensorChanged exception", e);
        }
    }

    public interface ProximityListener {
        void onFar();

        void onNear();
    }
}
