package de.th.carradarfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * SKompass with a low-pass filter on the accelerometer and magnetic readings, so the heading does
 * not jitter with every single reading.
 */
public class SKompassLoPaFi extends SKompass {

    // Share of a new reading that goes into the filtered value; smaller is smoother but slower.
    static final float ALPHA = 0.2f;

    public SKompassLoPaFi(Context context) {
        super(context);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                lowPass(event.values, valuesAccelerometer);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                lowPass(event.values, valuesMagneticField);
                break;
        }

        // Same step as in SKompass, but on the filtered vectors.
        if (SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField)) {
            SensorManager.getOrientation(matrixR, matrixValues);
            grad = (Math.toDegrees(matrixValues[0]) + 360) % 360;
        }
    }

    // out = out + ALPHA * (in - out) for the three axis values
    private void lowPass(float[] input, float[] output) {
        for (int i = 0; i < 3; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
    }

    /**
     * Index 0 is the magnetic azimuth, index 1 the true azimuth (magnetic + declination), both in
     * 0..360.
     */
    public double[] getAzimut(double declination) {
        double[] azimut = new double[2];
        azimut[0] = grad;
        azimut[1] = (grad + declination + 360) % 360;
        return azimut;
    }
}
