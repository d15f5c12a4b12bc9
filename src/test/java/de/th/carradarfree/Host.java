/*
 * Plays the device around the app through Robolectric's shadows: location permissions, the GPS
 * provider, accelerometer and magnetometer, position updates, compass readings and the main
 * looper. Callers run prepare before building an activity, so permissions, provider state and
 * sensors are in place when it starts. fix, compass, tick and idle then push data and let posted
 * work run.
 */
package de.th.carradarfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part in the tests: location permissions, the GPS provider, the compass sensors, fixes
 * and the ticks of the screens' timers.
 */
final class Host {

    static void prepare(boolean permission, boolean gps) {
        Application app = RuntimeEnvironment.getApplication();
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        SensorManager sm = app.getSystemService(SensorManager.class);
        // These two sensors are what getDefaultSensor returns later in compass.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    static void fix(double lat, double lon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        // The time is set to now; otherwise a new Location keeps time 0.
        l.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        // Idling the looper lets main-thread listeners handle the position before fix returns.
        idle();
    }

    // readings of a flat phone; the magnetic field (0, 22, -42) µT faces north, (-22, 0, -42) east
    static void compass(float mx, float my, int times) {
        SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        for (int i = 0; i < times; i++) {
            // Gravity of 9.81 lies on z for a flat phone. Each round sends one accelerometer event
            // and then one magnetic event, and times repeats the pair so a filtering compass can
            // settle on the reading.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{mx, my, -42}).build());
        }
    }

    // the timers post from their own thread every 0.5 or 1 s
    static void tick() throws InterruptedException {
        // A 1.5 s sleep covers at least one run of either timer period, and idle then executes
        // what they posted.
        Thread.sleep(1500);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
