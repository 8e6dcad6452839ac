/*
 * Holds one Wi-Fi spot: network name, BSSID, address, city, password, coordinates and update time
 * as kept on the server, plus device-side state such as whether it is in scan range, connected,
 * shared by the user, its signal level and security capabilities. Two constructors fill either the
 * server fields only or all fields; the rest is plain get and set access, except that
 * getUpdate_time reformats the stored timestamp for display. Being Serializable, the whole object,
 * device-side fields included, can be written as one value.
 */
package com.blogspot.cydelia.wififree.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class Place
 */
public class Place implements Serializable {
    private String name;        // name of location
    private String bssid;       // Bss ID of location
    private String address;     // the address of location
    private String city;        // city name
    private String password;    // password of wifi
    private double latitude;    // latitude of locaiton
    private double longitude;   // longitude of location
    private String update_time; // update_time of location

    // other information, local variable
    private boolean avaible;    // wifi is scaned
    private boolean connected;  // is connected to this place
    private boolean shared;     // is shared from my self
    private int levelWifi;
    private String capabilitiesWifi;

    /**
     * Leaves every field at its default (null strings, 0.0 coordinates, false flags, level 0) for
     * filling through the setters.
     */
    public Place() {

    }

    // Use for place information from server that shared to server
    public Place(String name, String bssid, String address, String password,
                 double latitude, double longitude, String city, String updateTime) {
        // Only the server-side fields are set here; avaible, connected and shared stay false,
        // levelWifi 0 and capabilitiesWifi null.
        this.name = name;
        this.bssid = bssid;
        this.address = address;
        this.password = password;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.update_time=updateTime;
    }

    // Full information when scaned
    public Place(String name, String bssid, String address, String password,
                 double latitude, double longitude, String city,
                 boolean avaible, boolean connected, boolean shared, int levelWifi,
                 String capabilitiesWifi,String update_time) {
        // ServerQuery builds its results with this constructor, passing shared as true, levelWifi
        // as -1 and no capabilities.
        this.name = name;
        this.bssid = bssid;
        this.address = address;
        this.password = password;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.avaible = avaible;
        this.connected = connected;
        this.shared = shared;
        this.levelWifi = levelWifi;
        this.capabilitiesWifi = capabilitiesWifi;
        this.update_time = update_time;
    }



    // getter, setter
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isAvaible() {
        return avaible;
    }

    public void setAvaible(boolean avaible) {
        this.avaible = avaible;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getLevelWifi() {
        return levelWifi;
    }

    public void setLevelWifi(int levelWifi) {
        this.levelWifi = levelWifi;
    }

    public String getCapabilitiesWifi() {
        return capabilitiesWifi;
    }

    public void setCapabilitiesWifi(String capabilitiesWifi) {
        this.capabilitiesWifi = capabilitiesWifi;
    }

    public String getUpdate_time() {
        // The stored value is read as year-month-day with 24-hour time and returned as hour:minute
        // followed by day/month/year.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newTime = null;
        try {
            Date date = sdf1.parse(update_time);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            newTime = sdf2.format(date);
        }
        catch(Exception e){
            e.toString();
            // When parsing fails, a null update_time included, the raw stored value is returned
            // unchanged, so callers may get the unformatted text or null.
            newTime=update_time;
        }
        return newTime;
    }

    /**
     * Stores the raw server-format text; formatting happens only on read in getUpdate_time.
     */
    public void setUpdate_time(String update_time) {
        this.update_time=update_time;
    }
}
