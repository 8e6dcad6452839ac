package com.blogspot.cydelia.wififree.model;

/**
 * Class WiFi: a password saved for a bssid after connecting
 */
public class WiFi {
    private String bssid;       // Bss ID of the network
    private String password;    // password used to connect

    public WiFi(String bssid, String password) {
        this.bssid = bssid;
        this.password = password;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }
}
