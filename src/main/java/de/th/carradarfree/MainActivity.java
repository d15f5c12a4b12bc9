/*
 * Guides the user toward one stored target point by combining GPS fixes with a tilt-filtered
 * compass heading. onLocationChanged stores the newest position and magnetic declination. A
 * one-second Timer posts Timer_Tick to the UI thread, which reads the heading, computes distance
 * and bearing to the target and picks the arrow, signal and rotate images. The target lives in the
 * activity's private preferences and is replaced by the add dialog or by handoff keys that onStart
 * reads. The isIntent flag keeps location and compass running while the app's own sub-activities
 * are shown: onPause skips unregistering, and onResume clears the flag.
 */
package de.th.carradarfree;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.th.fontawesome.FontAwesomeButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Implements LocationListener so the activity itself receives GPS fixes, and the drawer's
 * ItemClickListener so drawer entries arrive as string keys in onNavigationItemClick.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, BottomNavigationDrawerFragment.ItemClickListener {

    /**
     * Magnetic and gravitational models are created in onCreate and held in statics, so they can
     * be reached without an instance; onLocationChanged needs WMM and the tick needs EGM84.
     */
    public static WorldMagneticModel WMM;
    public static EarthGravitationalModel EGM84;

    /**
     * Application object cast in onCreate; the tick mirrors the GPS-usable state into it through
     * setIsGPSenabled.
     */
    Global VarGlobal;
    /**
     * Log tag used by the lifecycle callbacks and the clipboard error path.
     */
    private static final String TAG = "LifeCycleActivity: ";
    Button btnPermission;
    Button btnStandort;
    FloatingActionButton btnAction;
    BottomAppBar bottomAppBar;
    TextView txtLatAktuell;
    TextView txtLonAktuell;
    TextView txtEntfernung;
    TextView txtTime;
    TextView txtBearing;
    TextView txtAltitude;
    TextView txtZiel;
    ImageView imgKompass;
    ImageView imgSignal;
    ImageView imgRotateLeft;
    ImageView imgRotateRight;
    /**
     * Shown only when the heading is within 2° of the target bearing; each tick hides it first.
     */
    View vwRotateOk;
    /**
     * Label prefixes are loaded once from resources with a trailing space, so the tick can append
     * a value directly.
     */
    String myTxtBearing;
    String myTxtHeading;
    String myTxtAltitude;
    LinearLayout ll_altitude;
    /**
     * True while a sub-activity or chooser started from here is in front, so onPause leaves
     * location updates and the compass running. Cleared in the next onResume.
     */
    boolean isIntent;

    TextView txtZielLatitude;
    TextView txtZielLongitude;
    TextView txtAktuell;
    ProgressBar pb;


    /**
     * Refreshed on every tick from the LocationManager, because the user can switch GPS off in
     * system settings at any time and the provider callbacks are empty.
     */
    public static boolean isGPSEnabled = false;
    //total permission for GPS usage
    public static boolean isGPSPermission = false;

    /**
     * Display name of the target, read from preferences in onCreate with a string resource as
     * default.
     */
    String Name;
    /**
     * Drives the one-second UI tick; cancelled in onDestroy.
     */
    Timer myTimer;
    DBAdapter database;
    /**
     * Newest fix, or null after onLocationChanged received null. The dialogs and detail screens
     * are only opened when it is non-null.
     */
    public static Location lastLocation;
    /**
     * Current position in degrees and altitude in metres, overwritten on each fix. They start at 1
     * before any fix arrives.
     */
    public static double Lat1 = 1; //Aktuelle Lokation
    public static double Lon1 = 1;
    public static double Alt1 = 1;



    /**
     * Target position. onCreate loads it from the private preferences, with 0 as the default when
     * no target was saved.
     */
    Double Lat2 = 1.1;    //Ziel Lokkation
    Double Lon2 = 1.1;
    Double Alt2 = 1.1;

    /**
     * Declination from the world magnetic model at the last fix. The compass uses it to turn the
     * magnetic heading into a true heading.
     */
    public static double magDeclination = 0;
    /**
     * Snapshot of the current position taken when the add button is pressed, so fixes arriving
     * while the dialog is open do not change what gets saved.
     */
    Double LatTemp = 1.1;
    Double LonTemp = 1.1;
    Double Entfernung = 0.0;
    /**
     * Horizontal accuracy of the last fix in metres. It stays 0 until the first fix, and the tick
     * treats 0 like a poor fix.
     */
    float GPS_Accuracy = 0;
    /**
     * xKurswinkel is the true bearing from the current position to the target. myKurswinkel is
     * that bearing relative to the heading, in 0–360°. KompassGrad is the heading read on the
     * current tick.
     */
    Double xKurswinkel = 0.0;
    Double myKurswinkel = 0.0;
    Double KompassGrad = 0.0;
    /**
     * Tick counter that lets SetPos run on every second tick.
     */
    Integer xCount = 0;
    String strGrad;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * activity's location request.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Returns true only when every entry in permissions is granted. Otherwise it returns false
     * and, if requestVal is set, asks only for the missing ones; the answer arrives later in
     * onRequestPermissionsResult, not here.
     */
    private boolean checkPermissions(boolean requestVal) {
        List<String> permissionsRequired = new ArrayList<>();
        for (String p:permissions) {
            int result = ActivityCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsRequired.add(p);
            }
        }
        if (!permissionsRequired.isEmpty()) {
            if (requestVal) {
                ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[0]), MULTIPLE_PERMISSIONS);
            }
            return false;
        }

        return true;
    }

    /**
     * Assigned in onCreate before the first tick can run, because the tick is queued to the UI
     * thread, which is still busy inside onCreate.
     */
    LocationManager locationManager;
    /**
     * Newest satellite status, or null after the GNSS engine stopped. It is static so it can be
     * read without an instance of this activity.
     */
    public static GnssStatus lastGnssStatus;
    /**
     * Only status updates and stop events matter here; start and first-fix events are ignored.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onStarted() {}

        @Override
        public void onStopped() {
            // Clearing the status keeps readers from showing stale satellites after GNSS stops.
            lastGnssStatus = null;
        }
        @Override
        public void onFirstFix(int ttffMillis) {}

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            lastGnssStatus = status;
        }
    };

    /**
     * Compass filter. It is created in onCreate, started in onResume and stopped in onPause, and
     * the tick reads it.
     */
    public static SKompassLoPaFi kompass;

    CompassView compassMain;
    final Context context = this;
    /**
     * Activity-private preferences that hold the target (LATITUDE, LONGITUDE, NAME) and the last
     * calibration prompt time (LTAG).
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Builds the UI, loads the models and the saved target, starts the tick timer and registers
     * for GPS if it is allowed. Starting the timer first is harmless: its Runnable is posted to
     * the UI thread and runs only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the display on, so the screen does not go dark while the user follows the arrow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The models must exist before any location update can arrive, because onLocationChanged
        // calls WMM.getGeoMag.
        WMM = new WorldMagneticModel(this);
        EGM84 = new EarthGravitationalModel(this);

        compassMain = findViewById(R.id.compassMain);
        bottomAppBar = findViewById(R.id.bar);
        setSupportActionBar(bottomAppBar);

        database = new DBAdapter(this);
        pb = findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);


        myTimer = new Timer();
        // Timer threads may not touch views, so run only hands off to TimerMethod, which posts the
        // real work to the UI thread.
        TimerTask doSomething = new TimerTask() { //UI timer
            @Override
            public void run() {
                TimerMethod();
            }
        };
        // No initial delay, then a 1000 ms period, so the first tick follows as soon as onCreate
        // returns.
        myTimer.schedule(doSomething, 0, 1000);


        // Created here but started only in onResume, which pairs with stopUsingKompass in onPause.
        kompass = new SKompassLoPaFi(MainActivity.this);

        VarGlobal = (Global)getApplicationContext();

        myTxtBearing = getResources().getString(R.string.txtBearing) + " ";
        myTxtHeading = getResources().getString(R.string.txtHeading) + " ";
        myTxtAltitude = getResources().getString(R.string.txtAltitude) + " ";

        prefs = getPreferences(MODE_PRIVATE);
        // Coordinates are stored as strings, so a missing key parses from "0" and gives a target
        // at 0°/0°.
        Lat2 = Double.parseDouble(prefs.getString("LATITUDE", "0"));
        Lon2 = Double.parseDouble(prefs.getString("LONGITUDE", "0"));
        Alt2 = Double.parseDouble(prefs.getString("ALTITUDE", "0"));
        Name = prefs.getString("NAME", getString(R.string.txtUEZiel));
        txtZiel = findViewById(R.id.tv_UEZiel);
        txtAktuell = findViewById(R.id.tv_UEaktuell);
        btnPermission = findViewById(R.id.btnPermission);
        btnStandort = findViewById(R.id.btnStandort);
        btnAction = findViewById(R.id.fab);
        imgKompass = findViewById(R.id.imgKompass);
        imgSignal = findViewById(R.id.imgSignal);
        imgRotateLeft = findViewById(R.id.img_rotate_left);
        imgRotateRight = findViewById(R.id.img_rotate_right);
        vwRotateOk = findViewById(R.id.view_rotate_ok);
        txtLatAktuell = findViewById(R.id.tv_LatAktuell);
        txtLonAktuell = findViewById(R.id.tv_LonAktuell);
        txtZielLongitude = findViewById(R.id.tv_LonZiel);
        txtZielLatitude = findViewById(R.id.tv_LatZiel);
        txtEntfernung = findViewById(R.id.tv_entfernung);
        txtTime = findViewById(R.id.tv_time);
        txtTime.setText("00:00");
        txtBearing = findViewById(R.id.tv_bearing);
        txtBearing.setText("");
        txtAltitude = findViewById(R.id.tv_altitude);
        txtZielLatitude.setText(String.format("%.6f°", Lat2));
        txtZielLongitude.setText(String.format("%.6f°", Lon2));

        txtZiel.setText(Name);
        ll_altitude = findViewById(R.id.ll_altitude);
        // isGPSPermission is set only by the tick, so until the first tick has run this guard
        // fails and the toast is shown.
        ll_altitude.setOnClickListener(v -> {
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                isIntent = true;
                Intent intent = new Intent(getApplicationContext(), DetailGpsActivity.class);
                context.startActivity(intent);
            } else{
                Toast.makeText(MainActivity.this,getResources().getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }


        });

        imgSignal.setOnClickListener(v -> {
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                isIntent = true;
                Intent intent = new Intent(getApplicationContext(), DetailGpsActivity.class);
                context.startActivity(intent);
            } else{
                Toast.makeText(MainActivity.this,getResources().getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }
        });

        // The provider state is read once here to decide whether to prompt for settings; the tick
        // then polls it again every second.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (isGPSEnabled) {
            VarGlobal.setIsGPSenabled(true);
        } else {
            VarGlobal.setIsGPSenabled(false);
            imgKompass.setImageResource(R.drawable.keine);
            showSettingsAlert();
        }

        // If a permission is missing, this call also requests it, and updates are then registered
        // in onRequestPermissionsResult. A minTime and minDistance of 0 ask for every fix.
        if (checkPermissions(true)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }

        // Registering the GNSS callback needs the same location permission, so it is checked again
        // without prompting a second time.
        if (checkPermissions(false)) {
            locationManager.registerGnssStatusCallback(gnssStatusCallback);
        }

        // The button is visible only while permission is missing, so pressing it requests just the
        // missing permissions.
        btnPermission.setOnClickListener(v -> checkPermissions(true));

        btnStandort.setOnClickListener(v -> {
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        });

        btnAction.setOnClickListener(v -> {

            // Saving needs a current position, so the dialog opens only when there is a fix and
            // GPS is both on and allowed.
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                // Copied before the dialog opens, so the dialog and the save use this exact
                // position even if a new fix arrives.
                LatTemp = Lat1;
                LonTemp = Lon1;
                ShowDialogAddZiel();
            } else {
                Toast.makeText(MainActivity.this,getResources().getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }

        });

        // The calibration dialog is offered only when location is granted and more than 259200000
        // ms (three days) have passed since LTAG. The new time is stored first, so the dialog
        // appears once per interval. On a first run LTAG is 0, so it appears.
        if (checkPermissions(false)) {
            final long LTAG = prefs.getLong("LTAG", 0);
            final Date NOW = new Date();
            if (NOW.getTime() - LTAG > 259200000) {
                editor = prefs.edit();
                editor.putLong("LTAG", NOW.getTime());
                editor.apply();
                showDialogCalibration();
            }
        }

        // The bar's menu opens the buddy list, or the map dialog when there is a fix. Returning
        // false reports that the click was not consumed.
        bottomAppBar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_showbuddys:
                    isIntent = true;
                    startActivity(new Intent(getApplicationContext(), BuddyListActivity.class));
                    break;
                case R.id.action_showmap:
                    if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                        showDialogMap();
                    } else {
                        Toast.makeText(MainActivity.this,getResources().getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
                    }

                    break;

            }
            return false;
        });

        // The navigation icon opens the bottom drawer, whose item clicks come back through
        // onNavigationItemClick.
        bottomAppBar.setNavigationOnClickListener(v -> {
            BottomNavigationDrawerFragment bottomNavDrawerFragment = BottomNavigationDrawerFragment.newInstance();
            bottomNavDrawerFragment.show(getSupportFragmentManager(), "ActionBottomDialog");

        });


    }

    /**
     * Routes drawer keys. Compass detail, GPS detail and sharing need a usable fix, while info and
     * the privacy screen do not. A key matching none of the checks does nothing.
     */
    @Override
    public void onNavigationItemClick(String text) {
        if (text.equals("openDetailKompass")) {
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                isIntent = true;
                startActivity(new Intent(getApplicationContext(), DetailKompassActivity.class));
            } else{
                Toast.makeText(MainActivity.this,getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }

        }
        if (text.equals("openDetailGps")) {
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                isIntent = true;
                startActivity(new Intent(getApplicationContext(), DetailGpsActivity.class));
            } else{
                Toast.makeText(MainActivity.this,getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }
        }
        if (text.equals("openShare")) {
            if (lastLocation != null && isGPSEnabled && isGPSPermission) {
                showDialogShare();
            } else{
                Toast.makeText(MainActivity.this,getString(R.string.txtGPSnot),Toast.LENGTH_LONG).show();
            }
        }
        if (text.equals("openInfo")) {
            showDialogInfo();
        }
        if (text.equals("openDatenschutz")) {
            isIntent = true;
            startActivity(new Intent(getApplicationContext(), DatenschutzActivity.class));
        }
    }

    /**
     * Stores the fix in the instance fields and statics, then derives the magnetic declination for
     * that place and today's date. The distance and arrow are computed by the next tick, not here.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Accuracy in metres. The tick maps it to a signal icon or to the waiting state.
            GPS_Accuracy = location.getAccuracy(); // accuracy in float

            Lat1 = location.getLatitude();
            Lon1 = location.getLongitude();
            Alt1 = location.getAltitude();
            lastLocation = location; //Set the current location

            // magnetic declination
            GregorianCalendar today = new GregorianCalendar();
            // The model takes altitude in kilometres, so the metre altitude is divided by 1000;
            // for example, 350 m becomes 0.35.
            double[][] results = WMM.getGeoMag(lastLocation.getLatitude(), lastLocation.getLongitude(), today, lastLocation.getAltitude() / 1000.0);
            // Only the DECLINATION row, column 0 of the result is used.
            magDeclination = results[WorldMagneticModel.DECLINATION][0];

            txtLatAktuell.setText(String.format("%.6f°", Lat1));
            txtLonAktuell.setText(String.format("%.6f°", Lon1));
        } else {
            // Clearing lastLocation blocks the features that need a fix, and the user is asked to
            // turn location back on.
            lastLocation = null;
            imgKompass.setImageResource(R.drawable.keine);
            showSettingsAlert();
        }

    }

    /**
     * Runs on the Timer thread and only posts Timer_Tick to the UI thread.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    /**
     * One UI update per second. It re-polls GPS state and permission, reads the compass, then
     * shows exactly one of three states: no permission, GPS off, or navigation. Navigation is
     * split further into waiting for accuracy and showing distance and arrow. Every branch starts
     * from hidden optional widgets and green distance text.
     */
    private final Runnable Timer_Tick = new Runnable() {
        public void run() {

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Polled here because permission can be revoked in system settings while the activity
            // is open.
            isGPSPermission = checkPermissions(false);
            xCount++;
            // Layout paddings are recalculated on every second tick, which is every two seconds.
            if (xCount >= 2) {
                xCount = 0;
                SetPos();
            }
            // Reset to green on every tick, so the red from an error branch disappears as soon as
            // the error clears.
            txtEntfernung.setTextColor(getResources().getColor(R.color.colorGreen, getTheme()));


            // The heading comes from element 1 of the azimuth array, already corrected by the
            // current declination. Other elements are not used here.
            double[] arr = kompass.getAzimut(magDeclination);
            KompassGrad = arr[1]; // Passe Kompasswinkel an

            compassMain.setDegrees((float)arr[1], true);
            // Heading rounded to whole degrees, for example 123.6 becomes "124°". All branches
            // below reuse this string.
            strGrad = String.format("%.0f°", KompassGrad);
            // Every conditional widget is hidden first, so each branch only has to turn on what it
            // needs.
            btnPermission.setVisibility(View.GONE);
            btnStandort.setVisibility(View.GONE);
            txtBearing.setVisibility(View.GONE);
            imgRotateRight.setVisibility(View.GONE);
            imgRotateLeft.setVisibility(View.GONE);
            vwRotateOk.setVisibility(View.GONE);

            // Keine Berechtigung für GPS-Ortung
            if (!isGPSPermission) {
                // Without permission the heading is still shown, but position fields read "n.a."
                // and the tick stops here, so no distance is computed.
                VarGlobal.setIsGPSenabled(false);
                btnPermission.setVisibility(View.VISIBLE);
                imgKompass.setImageResource(R.drawable.keine);
                txtEntfernung.setTextColor(getResources().getColor(R.color.colorRed, getTheme()));
                txtEntfernung.setText(R.string.permission_failed);
                txtTime.setText(myTxtHeading + strGrad);
                txtAltitude.setText("n.a.");
                txtLatAktuell.setText("n.a.");
                txtLonAktuell.setText("n.a.");
                pb.setVisibility(View.GONE);
                imgSignal.setImageResource(R.drawable.signal00);
                return;
            }

            // GPS-Ortung nicht aktiviert
            if(!isGPSEnabled){
                // Same fallback as the permission branch, but with the settings button and the
                // GPS-off text.
                VarGlobal.setIsGPSenabled(false);
                btnStandort.setVisibility(View.VISIBLE);
                imgKompass.setImageResource(R.drawable.keine);
                txtEntfernung.setTextColor(getResources().getColor(R.color.colorRed, getTheme()));
                txtEntfernung.setText(R.string.txtGPSnot);
                txtTime.setText(myTxtHeading + strGrad);
                txtAltitude.setText("n.a.");
                txtLatAktuell.setText("n.a.");
                txtLonAktuell.setText("n.a.");
                pb.setVisibility(View.GONE);
                imgSignal.setImageResource(R.drawable.signal00);
                return;
            }

            VarGlobal.setIsGPSenabled(true);
            btnStandort.setVisibility(View.GONE);

            txtBearing.setVisibility(View.VISIBLE);
            // Distance and bearing are computed even in the waiting state, but they are shown only
            // once the accuracy is good enough.
            Entfernung = Tools.Distance(Lat1, Lon1, Lat2, Lon2);
            xKurswinkel = Tools.Kurswinkel(Lat1, Lon1, Lat2, Lon2);
            // Turns the absolute bearing into an angle relative to the heading, in 0–360°. For
            // example, bearing 30° and heading 350° give 360 − (350 − 30) = 40°, and bearing 100°
            // and heading 40° give 60°.
            if (xKurswinkel >= KompassGrad) {
                myKurswinkel = xKurswinkel - KompassGrad;
            } else {
                myKurswinkel = 360 - (KompassGrad - xKurswinkel);
            }
            // Accuracy bands 6 m wide choose the signal icon; for example, 14 m falls in 12–18 and
            // shows signal3. Values of 30 m or more, or 0, match none of these bands and are
            // handled just below.
            if (GPS_Accuracy < 6 && GPS_Accuracy > 0){ imgSignal.setImageResource(R.drawable.signal5);}
            if (GPS_Accuracy >= 6 && GPS_Accuracy < 12) { imgSignal.setImageResource(R.drawable.signal4);}
            if (GPS_Accuracy >= 12 && GPS_Accuracy < 18) { imgSignal.setImageResource(R.drawable.signal3);}
            if (GPS_Accuracy >= 18 && GPS_Accuracy < 24) { imgSignal.setImageResource(R.drawable.signal2);}
            if (GPS_Accuracy >= 24 && GPS_Accuracy < 30) { imgSignal.setImageResource(R.drawable.signal1);}


            // An accuracy of 30 m or worse, or 0 (no fix yet or none reported), shows the waiting
            // state with a progress bar instead of distance and arrow.
            if (GPS_Accuracy >= 30 || GPS_Accuracy == 0) {
                imgKompass.setImageResource(R.drawable.keine);
                pb.setVisibility(View.VISIBLE);
                txtEntfernung.setText(R.string.strWarten);
                txtTime.setText(myTxtHeading + strGrad);
                txtAltitude.setText("n.a.");
                txtLatAktuell.setText("n.a.");
                txtLonAktuell.setText("n.a.");
                imgSignal.setImageResource(R.drawable.signal0);
           } else {
               pb.setVisibility(View.GONE);
               // Above 1000 m the distance is shown in km with three decimals, otherwise in whole
               // metres.
               if (Entfernung > 1000) {
                   // Rounds to three decimal places in km. For example, 1234.5678 / 1000 × 1000 =
                   // 1234.5678, which rounds to 1235, and 1235 / 1000 shows "1.235 km".
                   double Entfernung2 = (double) Math.round(Tools.Distance(Lat1, Lon1, Lat2, Lon2) / 1000 * 1000) / 1000;
                   txtEntfernung.setText(String.format("%.3f km", Entfernung2));
               }
               else {
                   long Entfernung2 = Math.round(Tools.Distance(Lat1, Lon1, Lat2, Lon2));
                   txtEntfernung.setText(Entfernung2 + " m");
               }

                txtTime.setText(String.format(myTxtBearing + "%.0f°", xKurswinkel) + "\n" + myTxtHeading + strGrad);
                // Displayed height is the fix altitude minus EGM84.heightOffset at this point. The
                // offset call takes longitude first and altitude in km.
                txtAltitude.setText(String.format("%.0f m", Alt1 - EGM84.heightOffset(Lon1, Lat1, Alt1 / 1000)));
                txtBearing.setText(getString(R.string.str_drehe_bearing));
                // Default dial range. It is narrowed to 28 below when the target is reached or
                // lies roughly ahead.
                compassMain.setRangeDegrees(140);

                // Within 5 m the target counts as found, and the all-directions image replaces the
                // arrow.
                if(Entfernung <= 5){
                    imgKompass.setImageResource(R.drawable.alle);
                    compassMain.setRangeDegrees(28);
                    txtBearing.setText(getString(R.string.ziel_gefunden));
                }
                else if(myKurswinkel < 23 || myKurswinkel >= 337){
                    // A relative angle under 23° or from 337° up counts as straight ahead. Only
                    // this sector shows the signed difference and the rotate hints.
                    imgKompass.setImageResource(R.drawable.n);

                    // Signed difference between heading and target bearing. Both wraps are folded
                    // back: heading 5° and bearing 355° give −350°, which becomes +10°.
                    double bearing_diff = KompassGrad - xKurswinkel;
                    if (bearing_diff < -300) {bearing_diff += 360.0;}
                    if (bearing_diff > 300) {bearing_diff -= 360.0;}
                    txtBearing.setText(getString(R.string.diff_bearing) + " " + String.format("%.1f°",bearing_diff));
                    compassMain.setRangeDegrees(28);
                    // The target bearing is rounded to whole degrees for the dial marker.
                    compassMain.setBearing(
                            (int) Tools.round(xKurswinkel, 0)
                    );

                    // The hints use a ±2° dead band. Inside it only the OK marker shows. Outside
                    // it, a heading below the bearing shows the right-rotation image, and a
                    // heading above it shows the left one.
                    if (Math.abs(bearing_diff) > 2.0) {
                        if (bearing_diff < 0 ) {
                            imgRotateRight.setVisibility(View.VISIBLE);
                            imgRotateLeft.setVisibility(View.GONE);
                        }else {
                            imgRotateRight.setVisibility(View.GONE);
                            imgRotateLeft.setVisibility(View.VISIBLE);
                        }
                    }else {
                        imgRotateRight.setVisibility(View.GONE);
                        imgRotateLeft.setVisibility(View.GONE);
                        vwRotateOk.setVisibility(View.VISIBLE);
                    }

                }
                else if(myKurswinkel >= 23 && myKurswinkel < 67){
                    // The remaining seven sectors are each about 45° wide and cover the rest of
                    // the relative angle, up to 360°.
                    imgKompass.setImageResource(R.drawable.no);
                }
                else if(myKurswinkel >= 67 && myKurswinkel < 112){
                    imgKompass.setImageResource(R.drawable.o);
                }
                else if(myKurswinkel >= 112 && myKurswinkel < 157){
                    imgKompass.setImageResource(R.drawable.so);
                }
                else if(myKurswinkel >= 157 && myKurswinkel < 202){
                    imgKompass.setImageResource(R.drawable.s);
                }
                else if(myKurswinkel >= 202 && myKurswinkel < 247){
                    imgKompass.setImageResource(R.drawable.sw);
                }
                else if(myKurswinkel >= 247 && myKurswinkel < 292){
                    imgKompass.setImageResource(R.drawable.w);
                }
                else if(myKurswinkel >= 292 ){
                    imgKompass.setImageResource(R.drawable.nw);
                }
            }
        }
    };


    /**
     * Adjusts paddings from the current view sizes. For example, a compass image 300 px high gives
     * a bottom padding of 300 / 3 − 40 = 60 px.
     */
    public void SetPos() {
        txtTime.setPadding(0, txtEntfernung.getTotalPaddingTop() / 2 + 4, 0, 0);
        compassMain.setPadding(0, 0, 0, imgKompass.getHeight() / 3 - 40);
    }



    /**
     * Non-cancelable prompt to open the system location settings. It is shown from onCreate when
     * GPS is off and from onLocationChanged on a null fix.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.txtGPSTitel);
        builder.setMessage(R.string.txtGPSmessage)
                .setPositiveButton(R.string.txtUEja, (dialog, id) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.txtCancel, (dialog, id) -> dialog.cancel());

        //Pop it up
        builder.create().show();
    }


    /**
     * Inflates the main menu resource into the app bar set up in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add items to the action bar if it is present
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the current position and the target on an OSM map in a dialog. It reads lastLocation
     * directly, so callers must check that it is non-null first.
     */
    public void showDialogMap() {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_map, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptsView);

        // osmdroid's configuration is loaded from the default preferences before the MapView is
        // used.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));

        MapView mapView = promptsView.findViewById(R.id.map1);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        mapView.setMaxZoomLevel(20.0);

        // The start point is built from lastLocation and not from Lat1/Lon1, although both come
        // from the same fix.
        GeoPoint startPoint = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
        GeoPoint finishPoint = new GeoPoint(Lat2, Lon2);

        Marker stHereMarker = new Marker(mapView);
        stHereMarker.setPosition(startPoint);
        stHereMarker.setIcon(AppCompatResources.getDrawable(this, R.drawable.baseline_my_location_32_green));
        stHereMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        mapView.getOverlays().add(stHereMarker);

        Marker finishMarker = new Marker(mapView);
        finishMarker.setIcon(AppCompatResources.getDrawable(this, R.drawable.baseline_location_32_green));
        finishMarker.setPosition(finishPoint);
        // The target marker is anchored at its bottom, so the pin tip sits on the point. The
        // current-position marker is centred.
        finishMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapView.getOverlays().add(finishMarker);

        ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mapView.getOverlays().add(mScaleBarOverlay);

        Polyline line = new Polyline();
        line.getOutlinePaint().setColor(getColor(R.color.colorPrimaryDark));
        line.getOutlinePaint().setStrokeWidth(5f);
        line.setGeodesic(false);
        mapView.getOverlays().add(line);

        BoundingBox box = BoundingBox.fromGeoPoints(Arrays.asList(startPoint, finishPoint));
        // Zooming to the box needs the view's real size, so zoom and line points are applied on
        // the first layout. A 100 px border keeps both markers away from the edges.
        mapView.addOnFirstLayoutListener((v, left, top, right, bottom) -> {
            mapView.zoomToBoundingBox(box, true, 100);
            line.setPoints(Arrays.asList(startPoint, finishPoint));
            mapView.invalidate();
        });

        builder.setCancelable(false)
                .setNegativeButton(R.string.zurueck, (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Dialog for saving the current position under a name and icon. The coordinate fields are
     * disabled and filled from LatTemp/LonTemp, so only the name, icon and checkbox can change.
     */
    public void ShowDialogAddZiel() {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_latlon, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptsView);

        // A one-element array so the click lambdas can change the chosen icon id. It defaults to
        // "0" if no icon is tapped.
        final String[] iconname = {"0"};

        final ImageView img = promptsView.findViewById(R.id.img);
        final ImageView img0 = promptsView.findViewById(R.id.img0);
        final ImageView img1 = promptsView.findViewById(R.id.img1);
        final ImageView img2 = promptsView.findViewById(R.id.img2);
        final ImageView img3 = promptsView.findViewById(R.id.img3);
        final ImageView img4 = promptsView.findViewById(R.id.img4);
        final ImageView img5 = promptsView.findViewById(R.id.img5);
        final ImageView img6 = promptsView.findViewById(R.id.img6);
        final ImageView img7 = promptsView.findViewById(R.id.img7);
        final ImageView img8 = promptsView.findViewById(R.id.img8);

        TextView txtDscrAddLocation = promptsView.findViewById(R.id.tv_description_addlocation);
        txtDscrAddLocation.setText(getString(R.string.add_my_current_location));

        img0.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_0);
            iconname[0] = "0";
        });

        img1.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_1);
            iconname[0] = "1";
        });

        img2.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_2);
            iconname[0] = "2";
        });

        img3.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_3);
            iconname[0] = "3";
        });

        img4.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_4);
            iconname[0] = "4";
       });

       img5.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_5);
            iconname[0] = "5";
        });

      img6.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_6);
            iconname[0] = "6";
       });

        img7.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_7);
            iconname[0] = "7";
        });

        img8.setOnClickListener(v -> {
            img.setImageResource(R.drawable.location_8);
            iconname[0] = "8";
        });

        final EditText txtLatitude = promptsView.findViewById(R.id.LatEingabe);
        final EditText txtLongitude = promptsView.findViewById(R.id.LonEingabe);
        final EditText txtName = promptsView.findViewById(R.id.NameEingabe);
        final CheckBox chkUseThisLocation = promptsView.findViewById(R.id.checkBox);

        txtLatitude.setText(LatTemp.toString());
        txtLongitude.setText(LonTemp.toString());
        txtLatitude.setEnabled(false);
        txtLongitude.setEnabled(false);

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false)
                .setPositiveButton(R.string.hinzufügen, (dialog, id) -> {
                    // Only a ticked checkbox makes this position the active target. It then
                    // updates the screen and the private preferences.
                    if (chkUseThisLocation.isChecked()) {
                        txtZielLatitude.setText(String.format("%.6f°", LatTemp));
                        txtZielLongitude.setText(String.format("%.6f°", LonTemp));
                        txtZiel.setText(txtName.getText().toString());
                        Lat2 = LatTemp;
                        Lon2 = LonTemp;
                        Alt2 = Alt1;
                        editor = prefs.edit();
                        editor.putString("LATITUDE", Lat2.toString());
                        editor.putString("LONGITUDE", Lon2.toString());
                        editor.putString("NAME", txtName.getText().toString());
                        // commit writes synchronously, so the new target is on disk before the
                        // toast appears.
                        editor.commit();
                        imgKompass.setImageResource(R.drawable.alle);

                    }

                    // The database is written whether or not the checkbox is ticked. deleteAll
                    // runs before insertLocation, so the new row is inserted after whatever
                    // deleteAll removed.
                    database.open();
                    database.deleteAll();
                    database.insertLocation(txtName.getText().toString(), txtLatitude.getText().toString(), txtLongitude.getText().toString(), iconname[0]);
                    database.close();

                    Toast.makeText(context, getString(R.string.strZielHinzugefuegt), Toast.LENGTH_LONG).show();

                })
                .setNegativeButton(R.string.txtCancel, (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();

        // Shows the add button only while name, latitude and longitude are all non-empty. The
        // coordinate fields are pre-filled, so in practice the name decides.
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtName.getText().length() != 0 &&
                        txtLatitude.getText().length() != 0 &&
                        txtLongitude.getText().length() != 0) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        });

        //Pop it up
        alertDialog.show();
        // Buttons exist only after show, so the add button can be hidden only here. It stays
        // hidden until a name is typed.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Non-cancelable information dialog about compass calibration, closed only with OK.
     */
    public void showDialogCalibration() {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_calibration, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);

        builder.setCancelable(false).setPositiveButton(R.string.txtOK, (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Share dialog for the current position in the format picked in the spinner. The last choice
     * is stored under posSpinner.
     */
    public void showDialogShare() {
        Context ctx = MainActivity.this;
        // This local prefs is the default shared preferences, not the activity-private prefs field
        // that holds the target.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final int posSpinner = prefs.getInt("posSpinner", 0);

        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(promptsView);

        AppCompatSpinner spinner = promptsView.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.link_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(posSpinner);
        TextView tvErgebnis = promptsView.findViewById(R.id.txtShareErgebnis);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 4 yields a 12-character geohash. Every other position takes its pattern
                // from link_options at the same index, so link_names and link_options must stay in
                // the same order.
                if (position == 4) {
                    String geoHash = GeoHash.encode(lastLocation.getLatitude(), lastLocation.getLongitude(), 12);
                    tvErgebnis.setText(geoHash);
                } else {
                    String pattern = getResources().getStringArray(R.array.link_options)[position];
                    String locstring = Tools.formatLocation(lastLocation, pattern);
                    tvErgebnis.setText(locstring);
                }

                // The choice is saved on each selection, so the dialog reopens with the same
                // format.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("posSpinner", position);
                editor.apply();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // isIntent is set before the chooser opens, so onPause keeps location and compass running
        // while it is shown.
        builder.setCancelable(false).setPositiveButton("share", (dialog, which) -> {
            isIntent = true;
            shareLocationText(tvErgebnis.getText().toString());
            dialog.cancel();
        })
        .setNegativeButton("copy", (dialog, which) -> {
            copyLocationText(tvErgebnis.getText().toString());
            dialog.cancel();
        })
        .setNeutralButton(getResources().getText(R.string.txtCancel), (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * About dialog with the app version, a website link, store links and a share-the-app action.
     */
    public void showDialogInfo() {

        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);

        Context ctx = getApplicationContext();
        PackageManager packageManager = ctx.getPackageManager();
        String packageName = ctx.getPackageName();
        // Fallback text used when the package lookup throws.
        String version = "not available";
        try {
            version = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        final TextView txtVersion = promptsView.findViewById(R.id.txtVersion);
        final TextView txtLink = promptsView.findViewById(R.id.txtLink);
        final FontAwesomeButton btnGo = promptsView.findViewById(R.id.btnGo);
        final FontAwesomeButton btnRating = promptsView.findViewById(R.id.btnRating);
        final FontAwesomeButton btnShare = promptsView.findViewById(R.id.btnShare);

        txtVersion.setText(getString(R.string.app_name) + ", v." + version);
        txtLink.setOnClickListener(v -> {

            Uri weblink = Uri.parse("https://www.developer-site.example");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, weblink);
            startActivity(browserIntent);
        });
        btnGo.setOnClickListener(v -> {
            Uri marketUri = Uri.parse("market://details?id=de.th.carradarpremium");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Opening a market URI fails when no app can handle it; that case is caught and shown
            // as a toast instead of crashing.
            try {
                startActivity(marketIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.Download_fehlgeschlagen, Toast.LENGTH_SHORT).show();
            }
        });

        btnRating.setOnClickListener(v -> {
            Uri marketUri = Uri.parse("market://details?id=" + "de.th.carradarfree");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(marketIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.Bewertung_fehlgeschlagen, Toast.LENGTH_SHORT).show();
            }
        });

        // Sends a plain-text recommendation through the system chooser.
        btnShare.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "APP " + getString(R.string.app_name));
            String sentext = "\n" + getString(R.string.Ich_möchte_Dir_diese_Anwendung_empfehlen) + "\n\n";
            sentext += "Link:\nhttps://play.google.com/store/apps/details?id=de.th.carradarfree \n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, sentext);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.App_teilen_mit)));
        });

        builder.setCancelable(false).setPositiveButton(R.string.txtOK, (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Sends the location text as plain text through a chooser, titled with share_location_via.
     */
    public void shareLocationText(String locationText) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, locationText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share_location_via)));
    }

    /**
     * Copies the text as a clip labelled with the app name. The system service can be null, and
     * that case only logs and shows an error toast.
     */
    public void copyLocationText(String locationText) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(getString(R.string.app_name), locationText);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "Failed to get the clipboard service");
            Toast.makeText(getApplicationContext(), R.string.clipboard_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the answer to checkPermissions(true). Only the first result is inspected, so
     * checkPermissions(false) confirms that every permission is granted before updates are
     * registered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPermissions(false)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    }
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Provider callbacks are left empty because the tick polls the provider state every second
     * instead.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Reads the target handed over through the default preferences (UEBERGABEnam/lat/lon) and
     * clears the keys right away, so a handoff is applied only once. An empty name means there is
     * no handoff.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "in onStart()");

        Context ctx = MainActivity.this;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String UEnam = mPrefs.getString("UEBERGABEnam", "");
        String UElat = mPrefs.getString("UEBERGABElat", "");
        String UElon = mPrefs.getString("UEBERGABElon", "");
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("UEBERGABEnam", "");
        editor.putString("UEBERGABElat", "");
        editor.putString("UEBERGABElon", "");
        editor.apply();

        if (!UEnam.equals("")) {
            // The handoff coordinates are parsed and copied into the target; the handoff carries
            // no altitude, so Alt2 keeps its value.
            Lat2 = Double.parseDouble(UElat);
            Lon2 = Double.parseDouble(UElon);
            TextView txtZielLatitude = findViewById(R.id.tv_LatZiel);
            txtZielLatitude.setText(String.format("%.6f°", Lat2));
            TextView txtZielLongitude = findViewById(R.id.tv_LonZiel);
            txtZielLongitude.setText(String.format("%.6f°", Lon2));
            TextView txtZiel = findViewById(R.id.tv_UEZiel);
            txtZiel.setText(UEnam);

            // The handed-over target is saved to the private preferences, so onCreate restores it
            // next time.
            SharedPreferences.Editor Feditor = prefs.edit();
            Feditor.putString("LATITUDE", Lat2.toString());
            Feditor.putString("LONGITUDE", Lon2.toString());
            Feditor.putString("NAME", UEnam);
            Feditor.apply();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(TAG, "in onReStart()");
    }

    /**
     * Restarts location, GNSS and compass unless returning from a screen opened here. In that case
     * onPause left them running, so only the flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isIntent) {
            isIntent = false;
        } else {
            // Location and GNSS are registered only when the permission is granted and GPS is on,
            // but the compass starts in either case.
            if (checkPermissions(false) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
                Toast.makeText(MainActivity.this, R.string.txtNavigationGestartet, Toast.LENGTH_LONG).show();
            }

            kompass.startUsingKompass();
        }
        Log.d(TAG, "in onResume()");


    }

    /**
     * Stops location, GNSS and compass when the activity really leaves the foreground. While
     * isIntent is set they keep running for the screen opened from here.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "in onPause()");
        if (!isIntent) {
            locationManager.removeUpdates(this);
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            kompass.stopUsingKompass();

            // The stop toast appears only if navigation could have been running.
            if (checkPermissions(false) && isGPSEnabled) {
                Toast.makeText(MainActivity.this, R.string.txtNavigationBeendet, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "in onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from being posted after the activity is
        // destroyed.
        if (myTimer != null) {
            myTimer.cancel();
        }
        Log.d(TAG, "in onDestroy()");
    }
}
