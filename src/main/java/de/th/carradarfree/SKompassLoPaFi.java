package de.th.carradarfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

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

    /**
     * Filters the new reading against the last filtered one (out = out + ALPHA * (in - out)),
     * then lets SKompass store it and compute the heading from the filtered vectors.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] last = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? valuesAccelerometer : valuesMagneticField;
        for (int i = 0; i < 3; i++) {
            event.values[i] = last[i] + ALPHA * (event.values[i] - last[i]);
        }
        super.onSensorChanged(event);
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
