package com.blogspot.cydelia.wififree.controller.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blogspot.cydelia.wififree.controller.service.LocationController;
import com.blogspot.cydelia.wififree.model.Place;

import java.util.ArrayList;

/**
 * Class ServerQuery: query to database server
 */
public class ServerQuery {
    ServerHelper helper;
    SQLiteDatabase db;
    // set column name of table
    public static final String ID = "id",
            SID = "sid",
            NAME = "name",
            ADDR = "addr",
            PASS = "pass",
            LAT = "lat",
            LON = "lon",
            CITY = "city",
            UPDATE_TIME = "update_time",
            TABLE_WIFI = "wifi_info";

    public ServerQuery(Context context) {
        helper = new ServerHelper(context);
        helper.createDatabase();
        db = helper.openDatabase();

    }

    /**
     * Find a list of place that is at a distance of <code>dis</code> (meters)
     * from current location
     *
     * @param currentLat current latitude
     * @param currentLon current longitude
     * @param dis        distance
     * @return a list of Place
     */
    public ArrayList<Place> getByDistance(double currentLat, double currentLon, float dis) {

        String sqlCommand = "SELECT * FROM " + TABLE_WIFI;
        Cursor result = db.rawQuery(sqlCommand, null);
        ArrayList<Place> listPlace = new ArrayList<>();
        // get all data from database then get those that distance less than <code>dis</code> param
        result.moveToFirst();
        while (!result.isAfterLast()) {
            double lat = result.getDouble(5);
            double lon = result.getDouble(6);
            float distance = LocationController.distance(currentLat, currentLon, lat, lon);
            if (distance <= dis) {
                String name = result.getString(2);
                String bssid = result.getString(1);
                String address = result.getString(3);
                String password = result.getString(4);
                String city = result.getString(7);
                String update_time = result.getString(8);
                Place place = new Place(name, bssid, address, password, lat, lon, city, false, false, true, -1, null, update_time);
                listPlace.add(place);
            }
            result.moveToNext();
        }
        result.close();
        return listPlace;
    }


}
