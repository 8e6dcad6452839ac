/*
 * Builds the request address for the server's nearby-places command (cmd=2) from a position,
 * search radius and optional city, and exposes it through toString.
 */
package com.blogspot.cydelia.wififree.model;

import java.net.URLEncoder;

/**
 * Class UrlScan
 */
public class UrlScan {

    private String url = "http://wifi-server.example/index.php?cmd=2";
    private static final String LAT = "&lat=";
    private static final String LON = "&lon=";
    private static final String DIS = "&dis=";
    private static final String CITY = "&city=";

    public UrlScan(double latitude, double longitude, int distance, String city) {
        StringBuilder sb = new StringBuilder(url);
        // command type = 2 (get near by point)
        sb.append(LAT + latitude);
        sb.append(LON + longitude);
        sb.append(DIS + distance);
        // A null or empty city leaves the city parameter out; only the city is URL-encoded, since
        // numbers are appended as their Java text.
        if (city != null && !city.equals("")) {
            sb.append(CITY + URLEncoder.encode(city));
        }
        this.url = sb.toString();
    }

    @Override
    public String toString() {
        return url;
    }
}
