/*
 * Reads and updates a table of maps in a SQLite database that SQLiteAssetHelper creates from a
 * copy bundled with the app. Callers normally share one instance from getInstance, and
 * closeConnecion closes and drops it so the next getInstance call builds a fresh one. Every query
 * turns each cursor row into a Map by reading columns by name, and each method closes its cursor
 * before returning. The only write, updateFavorite, changes one row's favourite column, which
 * checkFavorite and getFavoriteMaps read back.
 */
package com.velberio.mapsforcoc.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velberio.mapsforcoc.model.Map;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseBackend extends SQLiteAssetHelper {

    private static final String TAG = DatabaseBackend.class.getSimpleName();
    // Database Name
    private static final String DATABASE_NAME = "coc_maps.db";
    // Database Version 5
    private static final int DATABASE_VERSION = 5;
    // Maps Table Name
    public static final String TABLE_MAPS = "maps";
    //Maps Table columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_MAPS_URL = "maps_url";
    public static final String COLUMN_THUMB_URL = "thumb_url";
    public static final String COLUMN_MAPS_TYPE = "maps_type";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_HALL_TYPE = "hall_type";
    public static final String COLUMN_FAVOURITE = "favourite";

    //All columns to return
    private static final String[] ALL_COLUMN =
            {COLUMN_ID, COLUMN_MAPS_URL, COLUMN_THUMB_URL, COLUMN_MAPS_TYPE, COLUMN_LEVEL, COLUMN_HALL_TYPE, COLUMN_FAVOURITE};

    /**
     * The placeholders bind in this order: hall type, level, maps type. The selectionArgs in
     * getAllMaps must follow the same order.
     */
    private static final String whereClause = COLUMN_HALL_TYPE + " = ?" + " AND " + COLUMN_LEVEL + " = ?" + " AND " + COLUMN_MAPS_TYPE + " = ?";

    /**
     * The shared instance. It is read and written only inside the static synchronized methods, so
     * creation and reset both hold the class lock.
     */
    private static DatabaseBackend database;

    //Get singleton instance
    public static synchronized DatabaseBackend getInstance(Context context) {
        if (database == null) {
            database = new DatabaseBackend(context);
        }
        return database;
    }

    /**
     * The constructor is public, so a direct call builds a separate helper that getInstance and
     * closeConnecion never see.
     */
    public DatabaseBackend(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The library is told that version 5 is a forced upgrade. A device holding an older
        // version gets the bundled database copied over its file rather than migrated, so
        // favourite flags stored in the old file are not carried across.
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Returns a new Map with only its favourite field taken from the row. Its other fields are
     * left at their defaults, and if no row has this id the favourite is never set.
     */
    public Map checkFavorite(long mapId) {
        // select query
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_MAPS, ALL_COLUMN,
                COLUMN_ID + "= ?", new String[]{Long.toString(mapId)}, null, null, null);
        Map map = new Map();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // The id filter should match at most one row. If several match, each one overwrites
            // the flag and the last row read wins.
            while (!c.isAfterLast()) {
                int fav = c.getInt(c.getColumnIndex(COLUMN_FAVOURITE));
                map.setFavorite(fav);
                c.moveToNext();
            }
        }
        c.close();
        return map;
    }

    /**
     * Closes the shared instance, not necessarily this one, and resets it so getInstance reopens
     * it. Static, so it holds the same class lock as getInstance.
     */
    public static synchronized void closeConnecion () {

        if ( database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Returns every row that matches all three values, or an empty list if none do. The level is
     * bound as text, for example (hall, 9, type) binds the args hall, "9", type.
     */
    public List<Map> getAllMaps (String hall_type, int level, String maps_type) {

        SQLiteDatabase db = this.getWritableDatabase();
        // select query
        String selectionArgs[] = {hall_type, Integer.toString(level), maps_type};
        Cursor c = db.query(TABLE_MAPS, ALL_COLUMN, whereClause, selectionArgs, null, null, null);
        List<Map> mapList = new ArrayList<>();
        Log.e(TAG, "Returned " + c.getCount() + " rows.");
        if(c.getCount() > 0) {
            // The cursor starts before the first row, so moveToNext both advances and stops the
            // loop once the rows run out.
            while (c.moveToNext()) {
                Map map = new Map();
                long id =  c.getLong(c.getColumnIndex(COLUMN_ID));
                map.setId(id);
                String mapUrl = c.getString(c.getColumnIndex(COLUMN_MAPS_URL));
                map.setMapUrl(mapUrl);
                String thumbUrl = c.getString(c.getColumnIndex(COLUMN_THUMB_URL));
                map.setThumbUrl(thumbUrl);
                String mapsType = c.getString(c.getColumnIndex(COLUMN_MAPS_TYPE));
                map.setMapsType(mapsType);
                int level_ = c.getInt(c.getColumnIndex(COLUMN_LEVEL));
                map.setLevel(level_);
                String hallType = c.getString(c.getColumnIndex(COLUMN_HALL_TYPE));
                map.setTownHall(hallType);
                int favorite = c.getInt(c.getColumnIndex(COLUMN_FAVOURITE));
                map.setFavorite(favorite);
                mapList.add(map);
                Log.e(TAG, "Encrypt mapUrl is : " + mapUrl);
            }
        }
        c.close();
        return mapList;
    }

    /**
     * Runs caller-supplied SQL with its bound args on a readable database. The result must include
     * all seven column names, because a column missing from the result cannot be read by name.
     */
    public List<Map> getAllMaps(String sql, String[] args) {
        List<Map> mapList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Map map = new Map();
            long id =  cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            map.setId(id);
            String mapUrl = cursor.getString(cursor.getColumnIndex(COLUMN_MAPS_URL));
            map.setMapUrl(mapUrl);
            String thumbUrl = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_URL));
            map.setThumbUrl(thumbUrl);
            String mapsType = cursor.getString(cursor.getColumnIndex(COLUMN_MAPS_TYPE));
            map.setMapsType(mapsType);
            int level = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
            map.setLevel(level);
            String hallType = cursor.getString(cursor.getColumnIndex(COLUMN_HALL_TYPE));
            map.setTownHall(hallType);
            int favorite = cursor.getInt(cursor.getColumnIndex(COLUMN_FAVOURITE));
            map.setFavorite(favorite);
            mapList.add(map);
        }
        cursor.close();
        return mapList;
    }

    /**
     * Matches the favourite column exactly. For example, passing 1 returns only the rows whose
     * favourite value is 1.
     */
    public List<Map> getFavoriteMaps(int favorite) {
        // select query
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query(TABLE_MAPS, ALL_COLUMN,
                COLUMN_FAVOURITE + "= ?", new String[]{Integer.toString(favorite)}, null, null, null);
        List<Map> mapList = new ArrayList<>();
        Log.e(TAG, "Returned " + c.getCount() + " rows.");
        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                Map map = new Map();
                long id =  c.getLong(c.getColumnIndex(COLUMN_ID));
                map.setId(id);
                String mapUrl = c.getString(c.getColumnIndex(COLUMN_MAPS_URL));
                map.setMapUrl(mapUrl);
                String thumbUrl = c.getString(c.getColumnIndex(COLUMN_THUMB_URL));
                map.setThumbUrl(thumbUrl);
                String mapsType = c.getString(c.getColumnIndex(COLUMN_MAPS_TYPE));
                map.setMapsType(mapsType);
                int level = c.getInt(c.getColumnIndex(COLUMN_LEVEL));
                map.setLevel(level);
                String hallType = c.getString(c.getColumnIndex(COLUMN_HALL_TYPE));
                map.setTownHall(hallType);
                int fav = c.getInt(c.getColumnIndex(COLUMN_FAVOURITE));
                map.setFavorite(fav);
                mapList.add(map);
            }
        }
        c.close();
        return mapList;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Sets the favourite column on the row with this id. If no row has the id, nothing changes and
     * no error is raised, since the update's row count is ignored.
     */
    public void updateFavorite (long mapId, int isFavorite) {
        ContentValues values = new ContentValues();

        SQLiteDatabase db = this.getWritableDatabase();

        values.put(COLUMN_FAVOURITE, isFavorite);

        db.update(TABLE_MAPS, values, COLUMN_ID + "= ?", new String[]{Long.toString(mapId)});
    }

}
