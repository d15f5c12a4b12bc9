/*
 * Checks the main screen against a saved target at 50°N 8°E: distance and bearing, arrival, turn
 * hint, no permission, GPS off and poor accuracy, plus the low-pass compass on its own. Every case
 * resets MainActivity's statics and writes the target into preferences under the hand-over keys.
 * launch then builds the activity with the chosen permission and GPS state. Positions always use
 * longitude 8.0, so only latitude moves relative to the target. tearDown runs pause, stop and
 * destroy so the timers stop.
 */
package de.th.carradarfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        MainActivity.lastLocation = null;
        // Lat1, Lon1, magDeclination and kompass are statics as well, so values from an earlier
        // case are cleared here.
        MainActivity.Lat1 = 1;
        MainActivity.Lon1 = 1;
        MainActivity.magDeclination = 0;
        MainActivity.isGPSEnabled = false;
        MainActivity.isGPSPermission = false;
        MainActivity.kompass = null;
        // saved target 50°N 8°E, handed over the way the app does it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UEBERGABEnam", "Auto")
                .putString("UEBERGABElat", "50.0").putString("UEBERGABElon", "8.0").commit();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void launch(boolean permission, boolean gps) {
        Host.prepare(permission, gps);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private void fix(double lat, float accuracy) {
        Host.fix(lat, 8.0, accuracy);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the ImageView's drawable was created from, so drawables can be
        // compared by their R.drawable constant.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fixSouthOfTargetFacingNorth() throws InterruptedException {
        launch(true, true);
        // Compass readings come first, so the heading has settled when the position arrives.
        Host.compass(0, 22, 10);
        fix(49.982, 5); // 0.018° = 2 km south
        Host.tick();
        // 0.018° × 111.195 km ≈ 2.0015 km, which the pattern accepts as "2.00x km"; the bearing is
        // 0° because position and target share longitude 8.0.
        assertTrue(text(R.id.tv_entfernung), text(R.id.tv_entfernung).matches("2\\.00\\d km"));
        assertTrue(text(R.id.tv_time).startsWith(a.getString(R.string.txtBearing) + " 0°\n"));
        assertEquals(R.drawable.n, image(R.id.imgKompass));
    }

    @Test
    public void fixAtTargetIsFound() throws InterruptedException {
        launch(true, true);
        // 0.00002° of latitude is about 2.2 m, close enough for the found text and the
        // all-directions drawable.
        fix(50.00002, 5);
        Host.tick();
        assertEquals(a.getString(R.string.ziel_gefunden), text(R.id.tv_bearing));
        assertEquals(R.drawable.alle, image(R.id.imgKompass));
    }

    @Test
    public void turnHintAcrossNorth() throws InterruptedException {
        launch(true, true);
        Host.compass(3.82f, 21.67f, 10); // heading about 350° magnetic, target due north
        fix(49.982, 5);
        Host.tick();
        // From about 350° the shorter turn to 0° is 10° to the right, so only the right arrow
        // shows and not a 350° left turn.
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_rotate_right).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_rotate_left).getVisibility());
    }

    @Test
    public void noPermission() throws InterruptedException {
        launch(false, true);
        // No position is given; one tick is enough for the timer to notice the permission is not
        // granted.
        Host.tick();
        assertEquals(a.getString(R.string.permission_failed), text(R.id.tv_entfernung));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnPermission).getVisibility());
    }

    @Test
    public void gpsOff() throws InterruptedException {
        launch(true, false);
        boolean alert = false;
        // The GPS-off dialog appears during setup, so it is searched among all shown dialogs by
        // title before any tick.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            alert |= d instanceof AlertDialog
                    && a.getString(R.string.txtGPSTitel).equals(shadowOf((AlertDialog) d).getTitle().toString());
        }
        assertTrue(alert);
        Host.tick();
        assertEquals(a.getString(R.string.txtGPSnot), text(R.id.tv_entfernung));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnStandort).getVisibility());
    }

    @Test
    public void poorAccuracyWaits() throws InterruptedException {
        launch(true, true);
        // Accuracy of 30 m instead of 5 m keeps the screen on the waiting text.
        fix(49.982, 30);
        Host.tick();
        assertEquals(a.getString(R.string.strWarten), text(R.id.tv_entfernung));
    }

    @Test
    public void kompassFiltersAndAddsDeclination() {
        Host.prepare(false, false);
        // The compass class is used without an activity; prepare only supplies the sensors it
        // registers with.
        SKompassLoPaFi k = new SKompassLoPaFi(app);
        k.startUsingKompass();
        Host.compass(-22, 0, 10); // facing east
        // With -100 passed as declination, the first value stays the magnetic 90° and the second
        // is 90 − 100 = −10, wrapped to 350.
        double[] az = k.getAzimut(-100);
        assertEquals(90, az[0], 0.5);
        assertEquals(350, az[1], 0.5);
        // one north reading only moves part of the way
        Host.compass(0, 22, 1);
        assertTrue(k.getAzimut(0)[0] > 20 && k.getAzimut(0)[0] < 85);
    }
}
