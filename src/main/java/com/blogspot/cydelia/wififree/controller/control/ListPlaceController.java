/*
 * Static helpers that find and reposition Place entries in a mutable list the caller owns; the
 * moving methods put connected places at the head, shared ones at index 1, and other available
 * ones before the first unavailable entry. Lookups return the first matching index or -1.
 */
package com.blogspot.cydelia.wififree.controller.control;

import com.blogspot.cydelia.wififree.model.Place;

import java.util.ArrayList;

public class ListPlaceController {
    /**
     * Matches by BSSID; the overload below matches by name, both returning the first hit.
     */
    public static int isExists(ArrayList<Place> listPlace, Place place) {
        for (int i = 0; i < listPlace.size(); i++) {
            if (listPlace.get(i).getBssid().equals(place.getBssid())) {
                return i;
            }
        }
        return -1;
    }

    public static int isExists(ArrayList<Place> listPlace, String name) {
        for (int i = 0; i < listPlace.size(); i++) {
            if (listPlace.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts a new place by priority; add(1, …) is valid here because the list is non-empty.
     * Example: [A connected, B available, C unavailable] plus plain available D gives
     * lastIndexOfAvailable 2 and [A, B, D, C].
     */
    public static void moveToFist(ArrayList<Place> listPlace, Place place) {
        if (listPlace.size() > 0) {
            if (place.isConnected()) {
                listPlace.add(0, place);
            } else if (place.isShared()) {
                listPlace.add(1, place);
            } else {
                int temp = lastIndexOfAvailable(listPlace);
                listPlace.add(temp, place);
            }
        } else {
            listPlace.add(place);
        }
    }

    public static void moveToFist(ArrayList<Place> listPlace, int index) {
        Place place = listPlace.get(index);
        // Removing first means the reinsertion index is computed without the place itself.
        listPlace.remove(index);
        if (listPlace.size() > 0) {
            if (place.isConnected()) {
                listPlace.add(0, place);
            } else if (place.isShared()) {
                listPlace.add(1, place);
            } else {
                int temp = lastIndexOfAvailable(listPlace);
                listPlace.add(temp, place);
            }
        } else {
            listPlace.add(place);
        }
    }

    /**
     * Returns the first index whose place is unavailable. When every place is available it returns
     * size, so a place added there goes after all of them.
     */
    public static int lastIndexOfAvailable(ArrayList<Place> listPlace) {
        for (int i = 0; i < listPlace.size(); i++) {
            if (listPlace.get(i).isAvaible() == false) {
                return i;
            }
        }
        return listPlace.size();
    }

    public static void jumpToTop(ArrayList<Place> listPlace, int index) {
        Place place = listPlace.get(index);
        listPlace.remove(index);
        if (listPlace.size() > 0) {
            // Clears the connected flag on whatever is now first; when index was 0 that is the
            // former second entry.
            listPlace.get(0).setConnected(false);
            listPlace.add(0, place);
        } else {
            listPlace.add(place);
        }
    }

    public static int isCurrentConnect(ArrayList<Place> listPlace) {
        for (int i = 0; i < listPlace.size(); i++) {
            if (listPlace.get(i).isConnected()) {
                return i;
            }
        }
        return -1;
    }
}
