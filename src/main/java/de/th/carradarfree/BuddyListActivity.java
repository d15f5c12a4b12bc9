/*
 * Shows the saved places from DBAdapter in a RecyclerView and keeps the list and the table in
 * step. A row tap stores that place in the default SharedPreferences and finishes. A swipe removes
 * the row from both the adapter and the table and offers a Snackbar undo that inserts it again.
 * The add button starts MapActivity for a result, and that result is inserted and appended. Each
 * database access has its own open/close pair, so DBAdapter stays closed between events.
 */
package de.th.carradarfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Lists the saved places. A tap hands the place to MainActivity as its new target, a swipe
 * deletes it (with undo), and the add button picks a new place on the map.
 */
public class BuddyListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerViewBoddyListAdapter adapter;
    DBAdapter database;
    ActionBar actionBar;
    ItemTouchHelper.SimpleCallback swipeCallback;
    /**
     * Request code for MapActivity; onActivityResult acts only when this matches and the result
     * code equals requestFromMap.
     */
    final int requestMap = 1;
    /**
     * The result code MapActivity answers with.
     */
    final int requestFromMap = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_list);

        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Rows are read only once here, so every later change must be applied both to the adapter
        // and to the table.
        database = new DBAdapter(this);
        database.open();
        List<List<String>> rows = database.getAllLocations();
        database.close();

        recyclerView = findViewById(R.id.rvBuddys);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerViewBoddyListAdapter(rows, this);
        recyclerView.setAdapter(adapter);

        // The adapter has no click hook, so every row view gets its listener when it is attached.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(v -> {
                    // Indices 1, 2 and 3 are the name, latitude and longitude, in the row order
                    // DBAdapter.getAllLocations produces.
                    List<String> row = adapter.getItem(recyclerView.getChildAdapterPosition(v));
                    // MainActivity.onStart reads these keys, applies the target and clears them.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BuddyListActivity.this).edit();
                    editor.putString("UEBERGABEnam", row.get(1));
                    editor.putString("UEBERGABElat", row.get(2));
                    editor.putString("UEBERGABElon", row.get(3));
                    editor.apply();
                    finish();
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        // No drag directions (0) and swipes either way; onMove returns false, so rows cannot be
        // reordered.
        swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                // The row is fetched before removal so that the undo can put the same list back at
                // the same position.
                final List<String> item = adapter.getItem(position);
                adapter.removeItem(position);
                database.open();
                // Index 0 is the database id as a string, which is matched against the id column.
                database.deleteLocation(item.get(0));
                database.close();

                Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.strOrtGeloescht, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.strRueckgaengig, v -> {
                    // The row comes back with a new id, because the old one is not reused.
                    database.open();
                    // The list is changed in place, so index 0 then holds the new id, and a later
                    // swipe of the restored row deletes by that id.
                    item.set(0, String.valueOf(database.insertLocation(item.get(1), item.get(2), item.get(3), item.get(4))));
                    database.close();
                    adapter.restoreItem(item, position);
                });
                snackbar.show();
            }
        };
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(v -> startActivityForResult(new Intent(this, MapActivity.class), requestMap));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other combination, such as a cancelled pick, leaves both the list and the table
        // unchanged.
        if (requestCode == requestMap && resultCode == requestFromMap) {
            String name = data.getStringExtra("NAME");
            String lat = data.getStringExtra("LAT");
            String lon = data.getStringExtra("LON");
            String icon = data.getStringExtra("IMAGEID");
            database.open();
            long id = database.insertLocation(name, lat, lon, icon);
            database.close();
            // Built in the same order as getAllLocations rows, with the generated id as a string,
            // so taps and swipes read it the same way.
            adapter.addItem(new ArrayList<>(Arrays.asList(String.valueOf(id), name, lat, lon, icon)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts as back, which finishes without writing the target
        // keys.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
