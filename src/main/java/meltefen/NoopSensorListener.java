/*
 * A SensorEventListener whose two callbacks do nothing, so registering it takes in sensor events
 * without reacting to them.
 */
package meltefen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class NoopSensorListener implements SensorEventListener {
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    }
}
