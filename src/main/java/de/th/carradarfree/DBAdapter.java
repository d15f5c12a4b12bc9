/*
 * Stores places in one SQLite table and returns them as lists of strings. Callers must call open
 * before each query or change, because open fetches the writable database from the helper. Callers
 * call close afterwards, which closes the helper's database, so db is unusable until open runs
 * again. The helper creates the table on first use, and on a version change it drops the table and
 * creates it again, which loses every row.
 */
package de.th.carradarfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved places in one SQLite table. All values are kept as the strings the callers hand in.
 */
public class DBAdapter {

    private static final String DB_NAME = "locations.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "locations";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LAT = "latitude";
    private static final String KEY_LON = "longitude";
    private static final String KEY_ICON = "icon";

    private final DBHelper helper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        helper = new DBHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    /**
     * Returns the id of the new row.
     */
    public long insertLocation(String name, String lat, String lon, String icon) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_LAT, lat);
        values.put(KEY_LON, lon);
        values.put(KEY_ICON, icon);
        // SQLiteDatabase.insert returns -1 if the row could not be written. AUTOINCREMENT keeps a
        // deleted id from being handed out again.
        return db.insert(TABLE, null, values);
    }

    public void deleteLocation(String id) {
        // The id is bound as a parameter; an id that matches no row deletes nothing.
        db.delete(TABLE, KEY_ID + " = ?", new String[]{id});
    }

    /**
     * Every row as [id, name, lat, lon, icon], the order RecyclerViewBoddyListAdapter reads.
     */
    public List<List<String>> getAllLocations() {
        List<List<String>> rows = new ArrayList<>();
        // Sorted by id, so rows come back in insertion order. The column order here fixes indices
        // 0 to 4 of every row list.
        Cursor c = db.query(TABLE, new String[]{KEY_ID, KEY_NAME, KEY_LAT, KEY_LON, KEY_ICON},
                null, null, null, null, KEY_ID);
        while (c.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                row.add(c.getString(i));
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_NAME + " TEXT, " + KEY_LAT + " TEXT, " + KEY_LON + " TEXT, " + KEY_ICON + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
