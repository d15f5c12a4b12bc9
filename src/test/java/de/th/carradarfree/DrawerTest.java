/*
 * Checks the bottom sheet that the app bar's navigation button opens. It covers which screen or
 * dialog each entry leads to, that the entries needing a position only toast without one, and the
 * share dialog's text, clipboard copy and saved spinner position. launch builds MainActivity,
 * optionally gives it a position, lets one timer round pass and clears toasts, so later toast
 * checks only see what a tap caused. tap opens the sheet, performs one menu item and asserts the
 * sheet is gone. started returns the intent that tap left behind, or null if nothing was started.
 */
package de.th.carradarfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void reset() {
        // MainActivity keeps these as statics that survive between cases in one JVM; without the
        // reset, a position or GPS state from an earlier case would carry over.
        MainActivity.lastLocation = null;
        MainActivity.isGPSEnabled = false;
        MainActivity.isGPSPermission = false;
    }

    @After
    public void tearDown() {
        // stops the main screen's timer
        main.destroy();
    }

    private MainActivity launch(boolean fix) throws Exception {
        Host.prepare(true, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        if (fix) {
            Host.fix(57.64911, 10.40744, 5);
        }
        Host.tick();
        ShadowToast.reset();
        return main.get();
    }

    // opens the sheet with the bar's navigation button and taps one entry
    private void tap(MainActivity a, int id) {
        BottomAppBar bar = a.findViewById(R.id.bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every ImageButton child of the bar is clicked, and the navigation button is one of
            // them.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        Host.idle();
        BottomNavigationDrawerFragment f = (BottomNavigationDrawerFragment)
                a.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog");
        // The sheet fragment is found by its tag, and performIdentifierAction must report the item
        // as handled, so an entry without a handler fails here.
        assertTrue(((NavigationView) f.getView()).getMenu().performIdentifierAction(id, 0));
        Host.idle();
        // The sheet must dismiss itself after any entry, including one that opens a dialog instead
        // of a screen.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
    }

    private Intent started(MainActivity a, int id) {
        tap(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void entriesReachTheirTargets() throws Exception {
        MainActivity a = launch(true);
        assertEquals(DetailKompassActivity.class.getName(), started(a, R.id.nav_detail_kompass).getComponent().getClassName());
        assertEquals(DetailGpsActivity.class.getName(), started(a, R.id.nav_detail_gps).getComponent().getClassName());
        // Share and info open dialogs, not activities; they are recognised by the spinner and
        // version views in the latest dialog.
        tap(a, R.id.nav_share);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner));
        tap(a, R.id.nav_info);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtVersion));

        Intent i = started(a, R.id.nav_datenschutz);
        assertEquals(DatenschutzActivity.class.getName(), i.getComponent().getClassName());
        // The privacy screen is built from the very intent MainActivity sent, then its home menu
        // item is expected to finish it.
        DatenschutzActivity d = Robolectric.buildActivity(DatenschutzActivity.class, i).setup().get();
        assertEquals(a.getString(R.string.strDatenschutz), ((TextView) d.findViewById(R.id.txtDatenschutz)).getText().toString());
        assertTrue(shadowOf(d).clickMenuItem(android.R.id.home));
        assertTrue(d.isFinishing());
    }

    @Test
    public void entriesNeedingAFixOnlyToastWithoutOne() throws Exception {
        MainActivity a = launch(false);
        // Without a position, the compass, GPS-details and share entries must start nothing, toast
        // the GPS-not-available text and open no AlertDialog; resetting the toast each round makes
        // the next entry raise its own.
        for (int id : new int[]{R.id.nav_detail_kompass, R.id.nav_detail_gps, R.id.nav_share}) {
            assertNull(started(a, id));
            assertEquals(a.getString(R.string.txtGPSnot), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // android.app.AlertDialog is the type checked, the same type the share case casts its
            // dialog to.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
    }

    @Test
    public void shareBuildsTextCopiesItAndRemembersPosition() throws Exception {
        MainActivity a = launch(true);
        tap(a, R.id.nav_share);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.spinner);
        TextView tv = d.findViewById(R.id.txtShareErgebnis);
        // Spinner position 4 yields text starting with the 11-character geohash of this position;
        // position 2 yields the map-link form with six decimals per coordinate.
        spinner.setSelection(4);
        Host.idle();
        assertTrue(tv.getText().toString().startsWith("u4pruydqqvj"));
        spinner.setSelection(2);
        Host.idle();
        String link = "https://maps.google.com/?q=57.649110,10.407440";
        assertEquals(link, tv.getText().toString());

        // The negative button copies the current text to the clipboard and stores the spinner
        // index under posSpinner.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        assertEquals(link, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("posSpinner", 0));

        // copying stays on this screen, so leaving the app afterwards stops the sensors
        main.pause();
        // No listener left after pause means the sensors were unregistered, and resume must
        // register them again.
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).getListeners().isEmpty());
        main.resume();
        assertFalse(shadowOf(app.getSystemService(SensorManager.class)).getListeners().isEmpty());
    }
}
