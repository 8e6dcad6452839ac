package com.blogspot.cydelia.wififree.model;

/**
 * Class City: a stored city and how many places it holds
 */
public class City {
    private String name;    // city name
    private int count;      // number of places in this city

    public City(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
