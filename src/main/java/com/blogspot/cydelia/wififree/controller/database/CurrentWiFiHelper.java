/*
 * SQLite store, in its own database file, of one password per BSSID, converted to and from WiFi
 * objects. getAll hands back an open cursor that showAll reads into a list; neither closes it, so
 * the caller must. The single-row lookup closes its own cursor.
 */
package com.blogspot.cydelia.wififree.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blogspot.cydelia.wififree.model.WiFi;

import java.util.ArrayList;

public class CurrentWiFiHelper extends SQLiteOpenHelper {
    private static final int SCHEMA_VERSION = 1;
    private static final String DATABASE_NAME = "wifi_password.db";
    private static final String TABLE_WIFI = "tbl_wifi_password";

    private static final String BSSID = "bssid";
    private static final String PASSWORD = "password";

    public CurrentWiFiHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // BSSID is the primary key, so a second insert for the same BSSID fails rather than adding
        // a row.
        String sqlCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_WIFI + " (bssid TEXT PRIMARY KEY NOT NULL, password TEXT NOT NULL);";
        db.execSQL(sqlCommand);
    }

    public Cursor getAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCommand = "SELECT * FROM " + TABLE_WIFI;
        Cursor result = db.rawQuery(sqlCommand, null);

        return result;
    }

    public String getPasswordFromBssid(String bssid) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCommand = "SELECT * FROM " + TABLE_WIFI + " WHERE bssid = ?";
        // SELECT * returns bssid then password, which is why column 1 is read below.
        Cursor cursor = db.rawQuery(sqlCommand, new String[]{String.valueOf(bssid)});
        try {
            cursor.moveToFirst();
            // With no matching row moveToFirst is false and getString throws, which is caught, so
            // the method returns an empty string.
            result = cursor.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        return result;
    }

    public ArrayList<WiFi> showAll(Cursor cursor) {
        ArrayList<WiFi> listWifi = new ArrayList<WiFi>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String bssid = cursor.getString(0);
            String password = cursor.getString(1);
            WiFi wiFi = new WiFi(bssid, password);
            listWifi.add(wiFi);
        }
        return listWifi;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, such as on a duplicate
     * BSSID; use update to change an existing password.
     */
    public long insert(WiFi wiFi) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        String bssid = wiFi.getBssid();
        String password = wiFi.getPassword();

        cv.put(BSSID, bssid);
        cv.put(PASSWORD, password);

        long result = db.insert(TABLE_WIFI, null, cv);
        return result;
    }

    public long update(WiFi wiFi) {
        SQLiteDatabase db = this.getWritableDatabase();

        String bssid = wiFi.getBssid();
        String new_password = wiFi.getPassword();

        ContentValues cv = new ContentValues();
        cv.put(BSSID, bssid);
        cv.put(PASSWORD, new_password);

        // Returns the number of rows changed, 0 when the BSSID is not stored; it never inserts.
        long result = db.update(TABLE_WIFI, cv, "bssid=?",
                new String[]{bssid});
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, losing every stored password.
        String sqlCommand = "DROP TABLE IF EXISTS " + TABLE_WIFI;
        db.execSQL(sqlCommand);
        onCreate(db);
    }
}
