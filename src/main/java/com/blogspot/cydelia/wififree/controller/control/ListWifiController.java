/*
 * Linear search for the first WiFi whose BSSID equals the given one, giving its index, or -1 when
 * none matches.
 */
package com.blogspot.cydelia.wififree.controller.control;

import com.blogspot.cydelia.wififree.model.WiFi;

import java.util.ArrayList;

public class ListWifiController {
    public static int isExists(ArrayList<WiFi> listWifi, String bssid) {
        for (int i = 0; i < listWifi.size(); i++) {
            if (listWifi.get(i).getBssid().equals(bssid)) {
                return i;
            }
        }
        return -1;
    }
}
