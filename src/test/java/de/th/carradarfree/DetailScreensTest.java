/*
 * Drives MainActivity into its compass and GPS detail screens and checks what they show. Every
 * activity is built through start, which records its controller so tearDown can destroy them all.
 * The main screen gets a position with 5 m accuracy and one timer round before anything is opened.
 * opened takes the intent MainActivity last started, checks its target class and builds that
 * activity from the same intent, so a detail screen only exists after the main screen asked for
 * it.
 */
package de.th.carradarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Robolectric's location manager; GNSS status updates are pushed to the GPS screen through its
     * shadow.
     */
    private final LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    /**
     * Every controller built via start, kept so tearDown can destroy them and their timers stop
     * before the next case.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // These statics outlive a single activity within one JVM, so a position or GNSS status
        // from an earlier case would otherwise leak in.
        MainActivity.lastLocation = null;
        MainActivity.lastGnssStatus = null;
        Host.prepare(true, true);
    }

    @After
    public void tearDown() {
        // stops the screens' timers
        for (ActivityController<?> c : started) c.destroy();
    }

    private <T extends Activity> T start(ActivityController<T> c) {
        started.add(c);
        return c.setup().get();
    }

    private MainActivity mainWithFix() throws InterruptedException {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        Host.fix(52.52, 13.405, 5);
        Host.tick(); // the main timer checks GPS and permission
        return main;
    }

    // builds the screen that MainActivity started
    private <T extends Activity> T opened(MainActivity main, Class<T> cls) {
        Intent i = shadowOf(main).getNextStartedActivity();
        // Fails early if MainActivity opened a different screen than the case expects;
        // getNextStartedActivity also takes the intent off Robolectric's queue.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(Robolectric.buildActivity(cls, i));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void kompassShowsModelAndPremiumCancelClosesIt() throws Exception {
        MainActivity main = mainWithFix();
        main.onNavigationItemClick("openDetailKompass");
        DetailKompassActivity k = opened(main, DetailKompassActivity.class);
        assertEquals("WMM-2025", text(k.findViewById(R.id.tv_d_model)));
        assertEquals("2025.0", text(k.findViewById(R.id.tv_d_epoch))); // header of res/raw/wmm.cof
        // The shown declination must equal MainActivity's static magDeclination rounded to four
        // places with a degree sign, so both screens show one value.
        assertEquals(Tools.round(MainActivity.magDeclination, 4) + "°", text(k.findViewById(R.id.tv_d_declination)));
        // One timer round fills the true heading field.
        Host.tick();
        assertTrue(text(k.findViewById(R.id.tv_true)).startsWith("True Heading: "));

        // The compass screen also opens a dialog with the not-free text; its negative button is
        // expected to close the screen.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(k.getString(R.string.strNotFree), text(d.findViewById(R.id.tv_text)));
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(k.isFinishing());
    }

    private static void sat(GnssStatus.Builder b, int typ, int svid, float cn0, boolean fix) {
        // Elevation 30 and azimuth 120 are fixed, with ephemeris and almanac present and no
        // carrier frequency or baseband value; only constellation, id, C/N0 and the used-in-fix
        // flag vary.
        b.addSatellite(typ, svid, cn0, 30, 120, true, true, fix, false, 0, false, 0);
    }

    @Test
    public void gpsCountsSatellitesAndSortsByConstellation() throws Exception {
        MainActivity main = mainWithFix();
        main.findViewById(R.id.ll_altitude).performClick();
        DetailGpsActivity g = opened(main, DetailGpsActivity.class);
        GnssStatus.Builder b = new GnssStatus.Builder();
        // Six satellites: three used in the solution (Galileo 11 at 42, GPS 5 at 30, Galileo 4 at
        // 36), one SBAS received but unused, and two GPS at 0 dB-Hz that only count toward the
        // total.
        sat(b, GnssStatus.CONSTELLATION_GALILEO, 11, 42, true);
        sat(b, GnssStatus.CONSTELLATION_GPS, 5, 30, true);
        sat(b, GnssStatus.CONSTELLATION_SBAS, 131, 25, false);
        sat(b, GnssStatus.CONSTELLATION_GPS, 7, 0, false);
        sat(b, GnssStatus.CONSTELLATION_GALILEO, 4, 36, true);
        sat(b, GnssStatus.CONSTELLATION_GPS, 9, 0, false);
        shadowOf(lm).simulateGnssStatus(b.build());
        Host.tick();

        View error = g.findViewById(R.id.tv_g_error);
        assertEquals(View.GONE, error.getVisibility());
        // in fix / receiving (SBAS too) / total without SBAS; average over the fix only
        assertEquals("3/4/5", text(g.findViewById(R.id.tv_g_satelliteCount)));
        // (42 + 30 + 36) / 3 = 36, so neither the two zero readings nor the SBAS 25 enter the
        // mean.
        assertEquals("C/N0 AVG\n36 dB-Hz", text(g.findViewById(R.id.tv_cn0)));
        RecyclerView rv = g.findViewById(R.id.rv_g_Sats);
        RecyclerView.Adapter a = rv.getAdapter();
        StringBuilder rows = new StringBuilder();
        // Each row is bound into a fresh holder instead of being read from laid-out children, so
        // every item is checked.
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = a.createViewHolder(rv, 0);
            a.bindViewHolder(vh, i);
            rows.append(text(vh.itemView.findViewById(R.id.tv_sat_name))).append(' ')
                    .append(text(vh.itemView.findViewById(R.id.tv_sat_id))).append(',');
        }
        // The expected order groups by constellation (GPS, then SBAS, then Galileo) and keeps feed
        // order inside a group, with Galileo 11 before 4, so ids are not sorted.
        assertEquals("GPS 5,GPS 7,GPS 9,SBAS 131,Galileo 11,Galileo 4,", rows.toString());

        // no status any more: the error shows, the old values stay
        shadowOf(lm).simulateGnssStatusStopped();
        Host.tick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("3/4/5", text(g.findViewById(R.id.tv_g_satelliteCount)));
    }
}
