/*
 * Shows a compass detail page: World Magnetic Model field values for the last known location,
 * computed once in onCreate, plus true and magnetic headings refreshed twice per second. onCreate
 * binds the views, fills the field values from MainActivity.WMM and starts a Timer whose thread
 * posts Timer_Tick to the UI thread. Each tick reads MainActivity.kompass and turns both compass
 * views to the new headings. onDestroy cancels the timer.
 */
package de.th.carradarfree;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DetailKompassActivity extends AppCompatActivity {
    Context ctx;
    ActionBar actionBar;
    TextView txtTrue, txtFalse, txtDeclination, txtInclination, txtTotalItensity, txtHorizontalIntensity, txtNorthComponent, txtEastComponent, txtVerticalComponent, txtEpoch, txtModel;
    CompassView compassTrue, compassMag;
    Timer myTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_kompass);
        // Keep the screen on while the Activity is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ctx = getApplicationContext();

        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // refresh every half second, starting immediately
        myTimer = new Timer();
        // compassTrue and compassMag are only assigned at the end of onCreate; ticks are posted to
        // the UI thread, so none runs before onCreate has finished.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 500);

        txtTrue = findViewById(R.id.tv_true);
        txtFalse = findViewById(R.id.tv_false);
        txtDeclination = findViewById(R.id.tv_d_declination);
        txtInclination = findViewById(R.id.tv_d_inclination);
        txtTotalItensity = findViewById(R.id.tv_d_totalintensity);
        txtHorizontalIntensity = findViewById(R.id.tv_d_horizontalintensity);
        txtNorthComponent = findViewById(R.id.tv_d_northcomponent);
        txtEastComponent = findViewById(R.id.tv_d_eastcomponent);
        txtVerticalComponent = findViewById(R.id.tv_d_verticalcomponent);
        txtEpoch = findViewById(R.id.tv_d_epoch);
        txtModel = findViewById(R.id.tv_d_model);
        // MainActivity.lastLocation must already be set, as it is read without a check; its
        // altitude in meters is divided by 1000 before the call, e.g. 350 m is passed as 0.35.
        GregorianCalendar gregCal = new GregorianCalendar();
        double[][] mag = MainActivity.WMM.getGeoMag(MainActivity.lastLocation.getLatitude(), MainActivity.lastLocation.getLongitude(), gregCal, (MainActivity.lastLocation.getAltitude() / 1000));
        // Each row of the result is picked by a WorldMagneticModel constant, and column 0 holds
        // the value shown.
        double declination = mag[WorldMagneticModel.DECLINATION][0];
        double inclination = mag[WorldMagneticModel.INCLINATION][0];
        double totalIntensity = mag[WorldMagneticModel.TOTALINTENSITY][0];
        double horizontalIntensity = mag[WorldMagneticModel.HORIZONTALINTENSITY][0];
        double northComponent = mag[WorldMagneticModel.NORTHCOMPONENT][0];
        double eastComponent = mag[WorldMagneticModel.EASTCOMPONENT][0];
        double verticalComponent = mag[WorldMagneticModel.VERTICALCOMPONENT][0];
        double epoch = MainActivity.WMM.getEpoch();
        String model = MainActivity.WMM.getModel();
        // Angles keep four decimals, the nanotesla intensities one.
        txtDeclination.setText(Tools.round(declination, 4) + "°");
        txtInclination.setText(Tools.round(inclination, 4) + "°");
        txtTotalItensity.setText(Tools.round(totalIntensity, 1) + " nT");
        txtHorizontalIntensity.setText(Tools.round(horizontalIntensity, 1) + " nT");
        txtNorthComponent.setText(Tools.round(northComponent, 1) + " nT");
        txtEastComponent.setText(Tools.round(eastComponent, 1) + " nT");
        txtVerticalComponent.setText(Tools.round(verticalComponent, 1) + " nT");
        txtEpoch.setText(epoch + "");
        txtModel.setText(model);

        compassTrue = findViewById(R.id.compassTrue);
        compassMag = findViewById(R.id.compassMag);


    }

    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }


    private final Runnable Timer_Tick = new Runnable() {
        public void run() {
            // Index 0 holds the magnetic heading and index 1 the heading corrected by
            // MainActivity.magDeclination, matching the labels set below.
            double[] azimut = MainActivity.kompass.getAzimut(MainActivity.magDeclination);
            double heading = Tools.round(azimut[0], 1);
            double headingTrue = Tools.round(azimut[1], 1);
            txtTrue.setText("True Heading: " + String.format("%.1f°", headingTrue));
            txtFalse.setText("Magnetic Heading: " + String.format("%.1f°", heading));
            compassTrue.setDegrees((float) headingTrue, true);
            compassMag.setDegrees((float) heading, true);
            compassTrue.setBearing(-1);
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Placed in onStart, so the alert appears each time the page becomes visible again.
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
