/*
 * Covers saved places: adding the current position as target, choosing a place from the list,
 * adding one from the map, swipe delete with undo, the map screen's name check and the route
 * dialog. Places live in the DBAdapter database, which rows reads fresh for each check and
 * insertTwo fills with two entries before the list screen is launched. Main screens go through
 * launch, which records each controller so tearDown destroys all of them. A target chosen in the
 * list is observed by starting a new MainActivity.
 */
package de.th.carradarfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A case can build several main screens, as tapOnPlaceBecomesTarget does, and all of them are
     * kept for tearDown.
     */
    final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        // MainActivity's statics outlive a single case in one JVM, so position and GPS state are
        // cleared before each case.
        MainActivity.lastLocation = null;
        MainActivity.isGPSEnabled = false;
        MainActivity.isGPSPermission = false;
        Host.prepare(true, true);
    }

    @After
    public void tearDown() {
        // stops the main screens' timers
        for (ActivityController<MainActivity> c : mains) c.destroy();
    }

    private MainActivity launch() {
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Returns the activity of the controller just added.
        return mains.get(mains.size() - 1).get();
    }

    private MainActivity launchWithFix() throws InterruptedException {
        MainActivity a = launch();
        Host.fix(48.137, 11.575, 5);
        Host.tick();
        return a;
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<List<String>> rows() {
        // A separate adapter is opened and closed on each call, so every check reads the stored
        // state rather than the screen's in-memory list.
        DBAdapter db = new DBAdapter(app);
        db.open();
        List<List<String>> rows = db.getAllLocations();
        db.close();
        return rows;
    }

    private void insertTwo() {
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Everything is stored as strings (name, latitude, longitude, image id); rows shows the
        // name at index 1 and the image id at index 4.
        db.insertLocation("Alpha", "1.5", "2.5", "3");
        db.insertLocation("Beta", "10.25", "20.75", "16");
        db.close();
    }

    private BuddyListActivity launchList() {
        BuddyListActivity b = Robolectric.buildActivity(BuddyListActivity.class).setup().get();
        // Idling lets the list lay out its rows before its children are counted.
        Host.idle();
        return b;
    }

    @Test
    public void addCurrentLocationAsTarget() throws Exception {
        MainActivity a = launchWithFix();
        // The floating button opens a dialog for the current position; with a name typed and the
        // checkbox ticked, the positive button saves it and makes it the target.
        a.findViewById(R.id.fab).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.NameEingabe)).setText("Home");
        ((CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("Home", text(a.getWindow().getDecorView(), R.id.tv_UEZiel));
        // The target latitude shows six decimals and a degree sign; String.format gives the
        // expected text the same decimal separator as the screen's.
        assertEquals(String.format("%.6f°", 48.137), text(a.getWindow().getDecorView(), R.id.tv_LatZiel));
        List<List<String>> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Home", rows.get(0).get(1));
    }

    @Test
    public void tapOnPlaceBecomesTarget() {
        insertTwo();
        BuddyListActivity b = launchList();
        RecyclerView rv = b.findViewById(R.id.rvBuddys);
        // Both inserted places are laid out as children, Beta second, with latitude and longitude
        // shown as the stored strings.
        assertEquals(2, rv.getChildCount());
        assertEquals("Beta", text(rv.getChildAt(1), R.id.Name));
        assertEquals("10.25° | 20.75°", text(rv.getChildAt(1), R.id.Position));
        rv.getChildAt(1).performClick();
        // Tapping a place finishes the list, and the next MainActivity shows the choice as its
        // target.
        assertTrue(b.isFinishing());
        MainActivity a = launch();
        assertEquals("Beta", text(a.getWindow().getDecorView(), R.id.tv_UEZiel));
        assertEquals(String.format("%.6f°", 10.25), text(a.getWindow().getDecorView(), R.id.tv_LatZiel));
    }

    @Test
    public void placeFromMapIsAdded() {
        BuddyListActivity b = launchList();
        b.findViewById(R.id.fabAdd).performClick();
        // fabAdd starts MapActivity, and receiveResult hands back what the map returns on save,
        // with result code 123, the same code the map screen sets.
        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        Intent data = new Intent().putExtra("NAME", "Tower").putExtra("LAT", "48.8583")
                .putExtra("LON", "2.2944").putExtra("IMAGEID", "7");
        shadowOf(b).receiveResult(started, 123, data);
        assertEquals(1, b.adapter.getItemCount());
        List<List<String>> rows = rows();
        assertEquals(1, rows.size());
        // The list item must equal the database row, so the screen shows exactly what it stored,
        // with image id 7 at index 4.
        assertEquals(rows.get(0), b.adapter.getItem(0));
        assertEquals("7", rows.get(0).get(4));
    }

    @Test
    public void swipeDeletesAndUndoRestores() {
        insertTwo();
        BuddyListActivity b = launchList();
        RecyclerView rv = b.findViewById(R.id.rvBuddys);
        // Swiping the first holder (Alpha) left removes it from the list and the database at once,
        // leaving Beta.
        b.swipeCallback.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, b.adapter.getItemCount());
        assertEquals("Beta", rows().get(0).get(1));
        assertEquals(1, rows().size());
        // Idling shows the snackbar before its undo action is clicked.
        Host.idle();
        b.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Host.idle();
        assertEquals(2, b.adapter.getItemCount());
        // Undo puts Alpha back at position 0 and in the database; contains compares whole rows, so
        // the restored row must match in every column.
        assertEquals("Alpha", b.adapter.getItem(0).get(1));
        assertEquals(2, rows().size());
        assertTrue(rows().contains(b.adapter.getItem(0)));
    }

    @Test
    public void mapSaveNeedsName() {
        MapActivity m = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Saving with an empty name toasts the description-needed text and keeps the screen open.
        m.onOptionsItemSelected(new RoboMenuItem(R.id.mLocation));
        assertEquals(m.getString(R.string.strBeschreibungFehlt), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // img7 selects image 7, which the result returns as IMAGEID.
        m.findViewById(R.id.img7).performClick();
        m.txtName.setText("Tower");
        m.txtLat.setText("47.5");
        m.txtLon.setText("-3.25");
        // With name and coordinates set, the save item finishes the screen with result code 123
        // and returns every field as a string, the negative longitude included.
        m.onOptionsItemSelected(new RoboMenuItem(R.id.mLocation));
        assertTrue(m.isFinishing());
        assertEquals(123, shadowOf(m).getResultCode());
        Intent r = shadowOf(m).getResultIntent();
        assertEquals("Tower", r.getStringExtra("NAME"));
        assertEquals("47.5", r.getStringExtra("LAT"));
        assertEquals("-3.25", r.getStringExtra("LON"));
        assertEquals("7", r.getStringExtra("IMAGEID"));
    }

    @Test
    public void mapDialogShowsRoute() throws Exception {
        MainActivity a = launchWithFix();
        Toolbar bar = a.findViewById(R.id.bar);
        // The show-map action on the bar opens a dialog whose map, given a position and a target,
        // carries two markers and one polyline.
        bar.getMenu().performIdentifierAction(R.id.action_showmap, 0);
        MapView mv = ShadowDialog.getLatestDialog().findViewById(R.id.map1);
        int markers = 0, lines = 0;
        for (Overlay o : mv.getOverlays()) {
            if (o instanceof Marker) markers++;
            if (o instanceof Polyline) lines++;
        }
        assertEquals(2, markers);
        assertEquals(1, lines);
    }
}
