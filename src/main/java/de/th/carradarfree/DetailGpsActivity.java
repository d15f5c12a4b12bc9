/*
 * Shows a live detail page for the latest GPS fix and satellite status, read from static fields of
 * MainActivity rather than from listeners of its own. onCreate binds the views and starts a Timer
 * whose background thread calls TimerMethod once per second. TimerMethod posts Timer_Tick to the
 * UI thread, which rebuilds the satellite list, fills the text views and progress bar, and swaps
 * in a fresh adapter. Until the geoid model, the last location and the last GNSS status all exist,
 * a tick only shows the error view. onDestroy cancels the timer so the ticks stop with the
 * activity.
 */
package de.th.carradarfree;

import android.content.Context;
import android.location.GnssStatus;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mackhartley.roundedprogressbar.RoundedProgressBar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DetailGpsActivity extends AppCompatActivity {
    TextView tv_error, tv_lat, tv_lon, tv_geoidEGM84, tv_altitudeWGS84, tv_altitudeMSL, tv_satelliteCount, tv_time, tv_speed, tv_speedAccuracy, tv_accuracy, tv_bearing, tv_bearingAccuracy, tv_cn0;
    RecyclerView rv_sats;
    Context ctx;
    /**
     * Holds MainActivity.lastGnssStatus as read at the start of each tick, so every per-satellite
     * read within one tick uses the same status object.
     */
    GnssStatus myGnssStatus = null;
    RoundedProgressBar pb;
    ActionBar actionBar;
    Timer myTimer = null;
    /**
     * Replaced by a new list on every tick; the adapter made in onCreate keeps the first, empty
     * list, and each tick gives its own new adapter the new list.
     */
    ArrayList<GNSSsatellite> svList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gps);
        ctx = getApplicationContext();

        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // refresh once per second, starting immediately
        myTimer = new Timer();
        // The timer starts before the views below are looked up, but each tick is posted to the UI
        // thread, so the first one runs only after onCreate has returned and the view fields are
        // set.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 1000);

        tv_error = findViewById(R.id.tv_g_error);
        tv_lat = findViewById(R.id.tv_g_lat);
        tv_lon = findViewById(R.id.tv_g_lon);
        tv_geoidEGM84 = findViewById(R.id.tv_g_geoidEGM84);
        tv_altitudeWGS84 = findViewById(R.id.tv_g_altitudeWGS84);
        tv_altitudeMSL = findViewById(R.id.tv_g_altitudeMSL);
        tv_satelliteCount = findViewById(R.id.tv_g_satelliteCount);
        tv_time = findViewById(R.id.tv_g_time);
        tv_speed = findViewById(R.id.tv_g_speed);
        tv_speedAccuracy = findViewById(R.id.tv_g_speedAccuracy);
        tv_accuracy = findViewById(R.id.tv_g_accuracy);
        tv_bearing = findViewById(R.id.tv_g_bearing);
        tv_bearingAccuracy = findViewById(R.id.tv_g_bearingAccuracy);
        tv_cn0 = findViewById(R.id.tv_cn0);
        pb = findViewById(R.id.progress_bar);

        rv_sats = findViewById(R.id.rv_g_Sats);
        rv_sats.setLayoutManager(new LinearLayoutManager(this));
        rvSatAdapter adapter = new rvSatAdapter(svList, DetailGpsActivity.this);
        rv_sats.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(ctx, R.drawable.divider)));
        rv_sats.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Runs on the Timer's own thread; views may only be changed on the UI thread, so the work is
     * handed over there.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    private final Runnable Timer_Tick = new Runnable() {
        public void run() {
            if ((MainActivity.EGM84 != null) && (MainActivity.lastGnssStatus != null) && (MainActivity.lastLocation != null)) {
                tv_error.setVisibility(View.GONE);
                double lat = MainActivity.lastLocation.getLatitude();
                double lon = MainActivity.lastLocation.getLongitude();
                double alt = MainActivity.lastLocation.getAltitude();
                float acc = MainActivity.lastLocation.getAccuracy();
                float speed = MainActivity.lastLocation.getSpeed();
                float speed_acc = MainActivity.lastLocation.getSpeedAccuracyMetersPerSecond();
                float bearing = MainActivity.lastLocation.getBearing();
                float bearing_acc = MainActivity.lastLocation.getBearingAccuracyDegrees();
                long timestamp = MainActivity.lastLocation.getTime();
                Date date = new Date(timestamp);
                String markDate = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
                // heightOffset gives the geoid height at this point; subtracting it from the WGS84
                // altitude gives height above mean sea level, e.g. 350 m minus a 48 m offset shows
                // 302.0 m.
                double geoidHeight = MainActivity.EGM84.heightOffset(lon, lat, alt);
                double altMSL = alt - geoidHeight;
                float cn0avg;

                // cn0 sums signal strength only over satellites used in the fix; it becomes the
                // average behind the C/N0 text and bar.
                float cn0 = 0;
                int nonSbasCount = 0, fixedCount = 0, usedCount = 0;

                myGnssStatus = MainActivity.lastGnssStatus;

                svList = new ArrayList<>();
                int satelliteCount = myGnssStatus.getSatelliteCount();
                for (int i = 0; i < satelliteCount; i++) {
                    int typ = myGnssStatus.getConstellationType(i);
                    // Counts every satellite except SBAS and unknown types.
                    if (typ != GnssStatus.CONSTELLATION_SBAS && typ != GnssStatus.CONSTELLATION_UNKNOWN)
                        nonSbasCount++;
                    int prn = myGnssStatus.getSvid(i);

                    // Stays 0 when the receiver reports no carrier frequency for this satellite.
                    float freq = 0.0f;
                    if (myGnssStatus.hasCarrierFrequencyHz(i))
                        freq = myGnssStatus.getCarrierFrequencyHz(i);

                    float c_n0 = myGnssStatus.getCn0DbHz(i);
                    boolean hasGnssFix = myGnssStatus.usedInFix(i);
                    float azimuth = myGnssStatus.getAzimuthDegrees(i);
                    float elevation = myGnssStatus.getElevationDegrees(i);
                    boolean hasAlmanac = myGnssStatus.hasAlmanacData(i);
                    boolean hasEphemeris = myGnssStatus.hasEphemerisData(i);
                    // usedCount counts every satellite with a nonzero C/N0, whether or not it is
                    // in the fix.
                    if (c_n0 != 0.0f)
                        usedCount++;
                    if (hasGnssFix) {
                        fixedCount++;
                        cn0 = cn0 + c_n0;
                    }

                    svList.add(new GNSSsatellite(prn, typ, c_n0, freq, hasGnssFix, azimuth, elevation, hasAlmanac, hasEphemeris));
                }

                // With no satellite in the fix, the average falls back to 0 instead of dividing by
                // zero.
                if (fixedCount > 0) {
                    cn0avg = cn0 / fixedCount;
                } else
                    cn0avg = 0;

                tv_lat.setText(String.format("%.6f°", lat));
                tv_lon.setText(String.format("%.6f°", lon));
                tv_time.setText(markDate);
                tv_accuracy.setText(String.format("%.1f m", acc));
                // km/h is m/s times 3.6, e.g. 10 m/s shows as "10.0 m/s | 36.0 km/h".
                tv_speed.setText(String.format("%.1f m/s", speed) + " | " + String.format("%.1f km/h", (speed * 3.6)));
                tv_speedAccuracy.setText(String.format("%.1f m/s", speed_acc));
                tv_bearing.setText(String.format("%.1f°", bearing));
                tv_bearingAccuracy.setText(String.format("%.1f°", bearing_acc));
                tv_geoidEGM84.setText(String.format("%.1f m", geoidHeight));
                tv_altitudeWGS84.setText(String.format("%.1f m", alt));
                tv_altitudeMSL.setText(String.format("%.1f m", altMSL));
                // Shown as in-fix / nonzero-C/N0 / non-SBAS counts, e.g. "8/12/20".
                tv_satelliteCount.setText(fixedCount + "/" + usedCount + "/" + nonSbasCount);
                // List.sort is stable, so within each constellation type the satellites keep their
                // GnssStatus order.
                svList.sort(Comparator.comparing(GNSSsatellite::getConstellationType));
                // A new adapter over the new list each tick makes the RecyclerView redraw from the
                // fresh data.
                rvSatAdapter adapter = new rvSatAdapter(svList, ctx);
                rv_sats.setAdapter(adapter);

                tv_cn0.setText("C/N0 AVG\n" + Math.round(cn0avg) + " dB-Hz");
                // 46 dB-Hz counts as a full bar: an average of 23 dB-Hz gives 50 percent, and
                // higher averages give more than 100.
                pb.setProgressPercentage((cn0avg / 46) * 100, true);
            } else
                tv_error.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Compares exact float values, so only a frequency equal to one of these constants gets a band
     * name; any other value is returned as its number followed by " MHz".
     */
    private String freqToBand(float freq) {
        if (freq == 1575.42f)
            return "L1";
        if (freq == 1227.60f)
            return "L2";
        if (freq == 1176.45f)
            return "L2";
        else
            return freq + " MHz";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the alert is shown again each time the page returns to the
        // foreground.
        new PremiumAlert(this, getString(R.string.strNotFree), true).show();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling ends the timer thread; without it, ticks would keep posting to the destroyed
        // activity.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the action bar shows only the up arrow.
        return true;
    }
}
