/*
 * Computes a compass heading in degrees from the accelerometer and the magnetic field sensor. It
 * is built directly with a Context instead of being started as a service. startUsingKompass
 * registers both sensors, each reading updates the stored heading, and getAzimut returns the
 * latest value. stopUsingKompass must be called to unregister the listeners. The heading reads 0
 * until a rotation matrix has been computed.
 */
package de.th.carradarfree;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

public class SKompass extends Service implements SensorEventListener {

    public SensorManager sensorManager;
    Sensor sensorAccelerometer;
    Sensor sensorMagneticField;

    float[] valuesAccelerometer;
    float[] valuesMagneticField;

    float[] matrixR;
    float[] matrixI;
    float[] matrixValues;

    double grad;

    Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the method returns null.
        return null;
    }


    public SKompass(Context context) {

        this.context = context;

        sensorManager = (SensorManager) context.getSystemService(SENSOR_SERVICE);

        // getDefaultSensor returns null when the device has no sensor of that type.
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField =  sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        valuesAccelerometer = new float[3];
        valuesMagneticField = new float[3];

        matrixR = new float[9];
        matrixI = new float[9];
        matrixValues = new float[3];

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event refreshes only its own sensor's values; the other array keeps its last
        // reading, so every update mixes the newest sample of one sensor with the latest of the
        // other.
        switch(event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, valuesAccelerometer, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, valuesMagneticField, 0, 3);
                break;
        }

        // Returns false, and leaves the heading unchanged, while the readings cannot give a
        // rotation matrix, for example before any accelerometer data has arrived; matrixI is
        // filled but never used afterwards.
        boolean success = SensorManager.getRotationMatrix(
                matrixR,
                matrixI,
                valuesAccelerometer,
                valuesMagneticField);

        if(success) {
            // getOrientation writes azimuth, pitch and roll in radians, with azimuth in the range
            // -π to π; for -π/2 the line below gives (-90 + 360) % 360 = 270 degrees.
            SensorManager.getOrientation(matrixR, matrixValues);

            // azimuth in degrees, normalized to 0..360
            grad = (Math.toDegrees(matrixValues[0])+360)%360;
        }
    }

    public double getAzimut(){
        return grad;
    }

    public void startUsingKompass() {
        // Registers both sensors at SENSOR_DELAY_NORMAL; calling this twice without stopping in
        // between re-registers the same listener.
        sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_NORMAL);

    }

    public  void stopUsingKompass(){
        sensorManager.unregisterListener(this, sensorAccelerometer);
        sensorManager.unregisterListener(this, sensorMagneticField);
    }

    /**
     * Accuracy changes are ignored, so the heading is used whatever the sensors report about their
     * accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
