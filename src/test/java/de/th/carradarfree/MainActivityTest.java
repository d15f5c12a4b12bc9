package de.th.carradarfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private LocationManager lm;
    private SensorManager sm;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        MainActivity.lastLocation = null;
        MainActivity.Lat1 = 1;
        MainActivity.Lon1 = 1;
        MainActivity.magDeclination = 0;
        MainActivity.isGPSEnabled = false;
        MainActivity.isGPSPermission = false;
        MainActivity.kompass = null;
        app = RuntimeEnvironment.getApplication();
        lm = app.getSystemService(LocationManager.class);
        sm = app.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // saved target 50°N 8°E, handed over the way the app does it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UEBERGABEnam", "Auto")
                .putString("UEBERGABElat", "50.0").putString("UEBERGABElon", "8.0").commit();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void launch(boolean permission, boolean gps) {
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    // magnetic field (µT) of a flat phone; (0, 22, -42) is facing north
    private void sensors(float mx, float my, int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{mx, my, -42}).build());
        }
    }

    private void fix(double lat, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(8.0);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick() throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fixSouthOfTargetFacingNorth() throws InterruptedException {
        launch(true, true);
        sensors(0, 22, 10);
        fix(49.982, 5); // 0.018° = 2 km south
        tick();
        assertTrue(text(R.id.tv_entfernung), text(R.id.tv_entfernung).matches("2\\.00\\d km"));
        assertTrue(text(R.id.tv_time).startsWith(a.getString(R.string.txtBearing) + " 0°\n"));
        assertEquals(R.drawable.n, image(R.id.imgKompass));
    }

    @Test
    public void fixAtTargetIsFound() throws InterruptedException {
        launch(true, true);
        fix(50.00002, 5);
        tick();
        assertEquals(a.getString(R.string.ziel_gefunden), text(R.id.tv_bearing));
        assertEquals(R.drawable.alle, image(R.id.imgKompass));
    }

    @Test
    public void turnHintAcrossNorth() throws InterruptedException {
        launch(true, true);
        sensors(3.82f, 21.67f, 10); // heading about 350° magnetic, target due north
        fix(49.982, 5);
        tick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_rotate_right).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_rotate_left).getVisibility());
    }

    @Test
    public void noPermission() throws InterruptedException {
        launch(false, true);
        tick();
        assertEquals(a.getString(R.string.permission_failed), text(R.id.tv_entfernung));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnPermission).getVisibility());
    }

    @Test
    public void gpsOff() throws InterruptedException {
        launch(true, false);
        boolean alert = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            alert |= d instanceof AlertDialog
                    && a.getString(R.string.txtGPSTitel).equals(shadowOf((AlertDialog) d).getTitle().toString());
        }
        assertTrue(alert);
        tick();
        assertEquals(a.getString(R.string.txtGPSnot), text(R.id.tv_entfernung));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnStandort).getVisibility());
    }

    @Test
    public void poorAccuracyWaits() throws InterruptedException {
        launch(true, true);
        fix(49.982, 30);
        tick();
        assertEquals(a.getString(R.string.strWarten), text(R.id.tv_entfernung));
    }

    @Test
    public void kompassFiltersAndAddsDeclination() {
        SKompassLoPaFi k = new SKompassLoPaFi(app);
        k.startUsingKompass();
        sensors(-22, 0, 10); // facing east
        double[] az = k.getAzimut(-100);
        assertEquals(90, az[0], 0.5);
        assertEquals(350, az[1], 0.5);
        // one north reading only moves part of the way
        sensors(0, 22, 1);
        assertTrue(k.getAzimut(0)[0] > 20 && k.getAzimut(0)[0] < 85);
    }
}
