/*
 * Lets the user pick a point on an osmdroid map, give it a name and choose one of seventeen marker
 * icons, then returns these to the calling screen. The map centre is mirrored into the latitude
 * and longitude text fields as the map scrolls, and the map-location menu item sends those texts
 * with the name and icon index back as result extras. The map centre and zoom are saved to the
 * default SharedPreferences on every pause and restored in onCreate, so the map reopens where it
 * was left. Once a name has been typed, leaving through the Up button asks for confirmation first.
 */
package de.th.carradarfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;

public class MapActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate assigns it; onResume and onPause rely on onCreate having run
     * first.
     */
    private MapView map = null;
    private IMapController mapController;
    ImageButton btnMyLocation;
    EditText txtLat, txtLon, txtName;
    Context ctx;
    /**
     * True exactly while the name field is non-empty; only the Up button path reads it to decide
     * between the discard dialog and leaving directly.
     */
    boolean mussSpeichern;
    /**
     * Holds the chosen icon index as text, "0" to "16", and is sent as the IMAGEID extra; the list
     * adapter turns the same strings back into drawables, so the two mappings must match.
     */
    final String LocationImg[] = new String[1];
    /**
     * Passed to setResult as the result code rather than RESULT_OK, so the caller must compare the
     * returned resultCode with 123.
     */
    final int requestFromMap = 123;
    ActionBar actionBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        ctx = getApplicationContext();

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        btnMyLocation = findViewById(R.id.btnMyLocation);
        btnMyLocation.setOnClickListener(v -> {
            // Only recentres when a last fix exists and the GPS flags in MainActivity are set; it
            // then animates to that fix at zoom 18 over 555 ms, otherwise it shows a toast.
            if (MainActivity.lastLocation != null && MainActivity.isGPSEnabled && MainActivity.isGPSPermission){
                GeoPoint startPoint = new GeoPoint(MainActivity.lastLocation.getLatitude(), MainActivity.lastLocation.getLongitude());
                mapController.animateTo(startPoint, 18., 555L);
            } else {
                Toast.makeText(ctx, getResources().getString(R.string.txtGPSnot), Toast.LENGTH_LONG).show();
            }
        });
        txtLat = findViewById(R.id.txtLatEingabe);
        txtLon = findViewById(R.id.txtLonEingabe);
        txtName = findViewById(R.id.txtNameEingabe);
        txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Erasing the whole name clears the flag again, so the Up button then leaves
                // without asking.
                if (txtName.getText().length() > 0) {
                    mussSpeichern = true;
                } else {
                    mussSpeichern = false;
                }
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // SharedPreferences has no double type, so each value is stored as its raw long bits and
        // turned back here; on first start the defaults 48.8583, 2.2944 and zoom 9.5 are used.
        double lat = Double.longBitsToDouble(prefs.getLong("MAPlat", Double.doubleToLongBits(48.8583)));
        double lon = Double.longBitsToDouble(prefs.getLong("MAPlon", Double.doubleToLongBits(2.2944)));
        double zoom = Double.longBitsToDouble(prefs.getLong("MAPzoom", Double.doubleToLongBits(9.5)));

        // Loads osmdroid's settings from the same default preferences that also hold the saved map
        // position.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        map = findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        // Zoom and centre go through the controller so the restored view is in place before the
        // first frame.
        mapController = map.getController();
        mapController.setZoom(zoom);
        GeoPoint startPoint = new GeoPoint(lat, lon);
        mapController.setCenter(startPoint);

        // Draws a compass rose from the device's orientation sensors on top of the map.
        CompassOverlay mCompassOverlay = new CompassOverlay(ctx, new InternalCompassOrientationProvider(ctx), map);
        mCompassOverlay.enableCompass();
        map.getOverlays().add(mCompassOverlay);

        // Fills the coordinate fields once up front, because the listener below only fires after
        // the map has been moved.
        txtLat.setText("" + map.getMapCenter().getLatitude());
        txtLon.setText("" + map.getMapCenter().getLongitude());
        // The DelayedMapListener waits until scroll events stop for 100 ms, so the fields are
        // rewritten once per pan and not on every frame.
        map.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                final MapView map = event.getSource();
                // getMapCenter returns the IGeoPoint interface, and the cast relies on osmdroid
                // handing back a GeoPoint.
                GeoPoint z = (GeoPoint) map.getMapCenter();
                txtLat.setText("" + z.getLatitude());
                txtLon.setText("" + z.getLongitude());
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Returns false and leaves the fields unchanged, since zooming keeps the same
                // centre.
                return false;
            }
        }, 100));

        // Starts at "0", so a point saved without tapping any thumbnail gets icon 0.
        LocationImg[0] = "0";
        final ImageView imgLocation = findViewById(R.id.img);
        final ImageView img0 = findViewById(R.id.img0);
        final ImageView img1 = findViewById(R.id.img1);
        final ImageView img2 = findViewById(R.id.img2);
        final ImageView img3 = findViewById(R.id.img3);
        final ImageView img4 = findViewById(R.id.img4);
        final ImageView img5 = findViewById(R.id.img5);
        final ImageView img6 = findViewById(R.id.img6);
        final ImageView img7 = findViewById(R.id.img7);
        final ImageView img8 = findViewById(R.id.img8);
        final ImageView img9 = findViewById(R.id.img9);
        final ImageView img10 = findViewById(R.id.img10);
        final ImageView img11 = findViewById(R.id.img11);
        final ImageView img12 = findViewById(R.id.img12);
        final ImageView img13 = findViewById(R.id.img13);
        final ImageView img14 = findViewById(R.id.img14);
        final ImageView img15 = findViewById(R.id.img15);
        final ImageView img16 = findViewById(R.id.img16);
        // All seventeen thumbnails follow one pattern: set the large preview to the matching
        // drawable and store the same number as text.
        img0.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_0);
            LocationImg[0] = "0";
        });
        img1.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_1);
            LocationImg[0] = "1";
        });
        img2.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_2);
            LocationImg[0] = "2";
        });
        img3.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_3);
            LocationImg[0] = "3";
        });
        img4.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_4);
            LocationImg[0] = "4";
        });
        img5.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_5);
            LocationImg[0] = "5";
        });
        img6.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_6);
            LocationImg[0] = "6";
        });
        img7.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_7);
            LocationImg[0] = "7";
        });
        img8.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_8);
            LocationImg[0] = "8";
        });
        img9.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_9);
            LocationImg[0] = "9";
        });
        img10.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_10);
            LocationImg[0] = "10";
        });
        img11.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_11);
            LocationImg[0] = "11";
        });
        img12.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_12);
            LocationImg[0] = "12";
        });
        img13.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_13);
            LocationImg[0] = "13";
        });
        img14.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_14);
            LocationImg[0] = "14";
        });
        img15.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_15);
            LocationImg[0] = "15";
        });
        img16.setOnClickListener(v -> {
            imgLocation.setImageResource(R.drawable.location_16);
            LocationImg[0] = "16";
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a name typed the user must confirm discarding it; otherwise Up behaves like
                // Back.
                if (mussSpeichern) {
                    showAlert();
                } else {
                    onBackPressed();
                }
                return true;
            case R.id.mLocation:
                // The name is required; latitude and longitude are sent as the current field
                // texts, which the user may have edited by hand.
                if (txtName.getText().length() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("NAME", txtName.getText().toString());
                    intent.putExtra("LAT", txtLat.getText().toString());
                    intent.putExtra("LON", txtLon.getText().toString());
                    intent.putExtra("IMAGEID", LocationImg[0]);
                    // Set result and finish this Activity
                    setResult(requestFromMap, intent);
                    finish();
                } else {
                    Toast.makeText(ctx, getString(R.string.strBeschreibungFehlt), Toast.LENGTH_LONG).show();
                    // Moves the cursor to the empty name field so the user can type at once.
                    txtName.requestFocus();
                }
                return true;

        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside it or pressing Back; confirming
     * drops the typed name and leaves, while the other button only closes the dialog and keeps the
     * screen open.
     */
    public void showAlert()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.strWurdeNichtGespeichert));
        builder.setMessage(getString(R.string.strAenderungenVerwerfen));
        builder.setPositiveButton(R.string.txtUEja, (dialog, which) -> {
            // Cleared before leaving so the flag no longer reports unsaved input.
            mussSpeichern = false;
            onBackPressed();
        });

        builder.setNegativeButton(R.string.zurueck, (dialog, which) -> {
            dialog.cancel();
        });

        builder.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume(); //needed for compass, my location overlays
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();  //needed for compass, my location overlays
        // Saves centre and zoom on every pause, so the next onCreate reopens the map at the same
        // spot; apply writes to storage in the background.
        SharedPreferences.Editor MAPeditor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();

        long cLat = Double.doubleToRawLongBits(map.getMapCenter().getLatitude());
        MAPeditor.putLong("MAPlat", cLat);

        long cLon = Double.doubleToRawLongBits(map.getMapCenter().getLongitude());
        MAPeditor.putLong("MAPlon", cLon);

        long cZoom = Double.doubleToRawLongBits(map.getZoomLevelDouble());
        MAPeditor.putLong("MAPzoom", cZoom);

        MAPeditor.apply();
    }
}
