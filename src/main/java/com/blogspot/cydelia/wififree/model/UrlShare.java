/*
 * Builds the request address that sends one place to the server (cmd=1): BSSID, name, password and
 * address are URL-encoded, coordinates are appended as Java number text, and the result is read
 * through toString.
 */
package com.blogspot.cydelia.wififree.model;

import java.net.URLEncoder;

/**
 * Class UrlShare
 */
public class UrlShare {
    private String url = "http://wifi-server.example/index.php?cmd=1";
    private static final String SID = "&sid=";
    private static final String NAME = "&name=";
    private static final String PASS = "&pass=";
    private static final String LAT = "&lat=";
    private static final String LON = "&lon=";
    private static final String ADDR = "&addr=";
    private static final String CITY = "&city=";

    public UrlShare(String bssid, String ssid, String pass, double lat, double lon, String addr, String city) {
        StringBuilder sb = new StringBuilder(url);
        // Any exception, such as a null text argument reaching URLEncoder.encode, stops the
        // appending there, so the URL keeps only the parameters added before it.
        try {
            // command = 1 -> send place to server
            sb.append(SID + URLEncoder.encode(bssid));
            sb.append(NAME + URLEncoder.encode(ssid));
            sb.append(PASS + URLEncoder.encode(pass));
            sb.append(LAT + lat);
            sb.append(LON + lon);
            sb.append(ADDR + URLEncoder.encode(addr));
            // A null city is sent as "Anonymous"; an empty one is still sent as an empty value.
            if (city != null) {
                sb.append(CITY + URLEncoder.encode(city));
            } else {
                sb.append(CITY + URLEncoder.encode("Anonymous"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.url = sb.toString();
    }

    @Override
    public String toString() {
        return url;
    }
}
