/*
 * SQLite store of places keyed by BSSID, each with name, address, password, coordinates, city and
 * an update time. Query methods return open cursors that showAll, showAllNameCity and showDistance
 * turn into lists, reading columns by position in CREATE TABLE order, so that order must not
 * change. insert acts as an upsert by checking the BSSID first, and showDistance filters rows by
 * distance from a given point in Java rather than in SQL.
 */
package com.blogspot.cydelia.wififree.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blogspot.cydelia.wififree.controller.service.LocationController;
import com.blogspot.cydelia.wififree.model.Place;

import java.util.ArrayList;

public class PlaceHelper extends SQLiteOpenHelper {
    private static final int SCHEMA_VERSION = 1;
    private static final String DATABASE_NAME = "place.db";
    private static final String TABLE_PLACE = "tbl_place";

    private static final String NAME = "name";
    private static final String BSSID = "bssid";
    private static final String ADDRESS = "address";
    private static final String PASSWORD = "password";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String CITY = "city";
    private static final String UPDATE_TIME = "update_time";

    public PlaceHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the indexes read later: name 0, bssid 1, address 2, password 3,
        // latitude 4, longitude 5, city 6, update_time 7.
        String sqlCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_PLACE + " (name TEXT NOT NULL, bssid TEXT PRIMARY KEY NOT NULL, address TEXT NOT NULL, password TEXT NOT NULL, latitude DOUBLE NOT NULL, longitude DOUBLE NOT NULL, city TEXT NOT NULL, update_time TEXT NOT NULL);";
        db.execSQL(sqlCommand);
    }

    public Cursor getAllCity() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Each distinct city appears once, as the only column, which showAllNameCity reads as
        // column 0.
        String sqlCommand = "SELECT DISTINCT city FROM " + TABLE_PLACE;
        Cursor result = db.rawQuery(sqlCommand, null);

        return result;
    }

    /**
     * Returns every row of one city; pairing it with getCount gives how many places that city has.
     */
    public Cursor getNumberOfOneCity(String city) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCommand = "SELECT * FROM " + TABLE_PLACE + " WHERE city=?";
        Cursor result = db.rawQuery(sqlCommand, new String[]{String.valueOf(city)});

        return result;
    }

    public Cursor getAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCommand = "SELECT * FROM " + TABLE_PLACE;
        Cursor result = db.rawQuery(sqlCommand, null);

        return result;
    }

    public void insert(Place place) {
        String bssid = place.getBssid();

        SQLiteDatabase db_read = this.getReadableDatabase();
        String sqlCommand = "SELECT bssid FROM " + TABLE_PLACE + " WHERE bssid=?";
        Cursor result = db_read.rawQuery(sqlCommand, new String[]{String.valueOf(bssid)});

        // An existing BSSID goes to update, otherwise a new row is inserted, so callers never hit
        // the primary-key conflict; the lookup cursor is closed on both paths.
        if (result.getCount() > 0) {
            update(place);

        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            String name = place.getName();
            String address = place.getAddress();
            String password = place.getPassword();
            String city = place.getCity();
            double latitude = place.getLatitude();
            double longitude = place.getLongitude();
            String update_time = place.getUpdate_time();

            cv.put(NAME, name);
            cv.put(BSSID, bssid);
            cv.put(ADDRESS, address);
            cv.put(PASSWORD, password);
            cv.put(LATITUDE, latitude);
            cv.put(LONGITUDE, longitude);
            cv.put(CITY, city);
            cv.put(UPDATE_TIME, update_time);
            db.insert(TABLE_PLACE, null, cv);
        }
        result.close();

    }

    /**
     * Overwrites every column of the row with this BSSID, including BSSID with its own value;
     * nothing changes when it is absent.
     */
    public void update(Place place) {
        SQLiteDatabase db = this.getWritableDatabase();
        String name = place.getName();
        String bssid = place.getBssid();
        String address = place.getAddress();
        String newPassword = place.getPassword();
        double latitude = place.getLatitude();
        double longitude = place.getLongitude();
        String city = place.getCity();
        String update_time = place.getUpdate_time();

        ContentValues cv = new ContentValues();
        cv.put(NAME, name);
        cv.put(BSSID, bssid);
        cv.put(ADDRESS, address);
        cv.put(PASSWORD, newPassword);
        cv.put(LATITUDE, latitude);
        cv.put(LONGITUDE, longitude);
        cv.put(CITY, city);
        cv.put(UPDATE_TIME, update_time);

        db.update(TABLE_PLACE, cv, "bssid=?",
                new String[]{bssid});
    }

    public long deleteCity(String nameCity) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the count of rows deleted, 0 when the city has none.
        long result = db.delete(TABLE_PLACE, "city=?", new String[]{nameCity});
        return result;
    }

    public int getCount(Cursor cursor) {
        return cursor.getCount();
    }

    public ArrayList<String> showAllNameCity(Cursor cursor) {
        ArrayList<String> showCity = new ArrayList<>();
        // The cursor is left open; the caller closes it.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String name = cursor.getString(0);
            showCity.add(name);
        }
        return showCity;
    }

    /**
     * Builds one Place per row from the first row to the end; an empty cursor gives an empty list.
     */
    public ArrayList<Place> showAll(Cursor cursor) {
        ArrayList<Place> listAll = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String name = cursor.getString(0);
            String bssid = cursor.getString(1);
            String address = cursor.getString(2);
            String password = cursor.getString(3);
            double latitude = cursor.getDouble(4);
            double longitude = cursor.getDouble(5);
            String city = cursor.getString(6);
            String update_time = cursor.getString(7);

            // The arguments after city are the same constants for every row, not stored columns;
            // only update_time comes from the table.
            Place place = new Place(name, bssid, address, password, latitude, longitude, city, false, false, true, -1, null, update_time);
            listAll.add(place);
        }
        return listAll;
    }

    public Cursor getWordMatches(String query) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The query is bound as a parameter and wrapped in % wildcards, so it matches names
        // containing it; SQLite LIKE ignores case only for ASCII letters, and % or _ in the query
        // also act as wildcards. Example: "cafe" matches "Blue Cafe".
        String sqlCommand = "SELECT * FROM " + TABLE_PLACE + " WHERE name LIKE '%' || ? || '%'";
        Cursor result = db.rawQuery(sqlCommand, new String[]{String.valueOf(query)});
        return result;
    }

    public ArrayList<Place> showDistance(Cursor cursor, double myLatitude, double myLongitude, float radius) {
        ArrayList<Place> listAll = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            double latitude = cursor.getDouble(4);
            double longitude = cursor.getDouble(5);

            // Coordinates are read first so other columns are fetched only for rows that pass;
            // radius must be in the unit LocationController.distance returns.
            float distance = LocationController.distance(myLatitude, myLongitude, latitude, longitude);
            // Inclusive: a place exactly at radius is kept.
            if (distance <= radius) {
                String name = cursor.getString(0);
                String bssid = cursor.getString(1);
                String address = cursor.getString(2);
                String password = cursor.getString(3);
                String city = cursor.getString(6);
                String update_time = cursor.getString(7);

                Place place = new Place(name, bssid, address, password, latitude, longitude, city, false, false, true, -1, null, update_time);
                listAll.add(place);
            }
        }
        return listAll;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops and recreates the table, discarding every stored place.
        String sqlCommand = "DROP TABLE IF EXISTS " + TABLE_PLACE;
        db.execSQL(sqlCommand);
        onCreate(db);
    }
}
