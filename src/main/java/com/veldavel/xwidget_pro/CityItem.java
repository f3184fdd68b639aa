/*
 * City entry shown in the grid, holding a name, key and country; the adapter reads only the name
 * through getName.
 */
package com.veldavel.xwidget_pro;

public class CityItem {
    final XWeatherChangeLocationActivity activity;
    String country;
    String key;
    String name;

    public CityItem(XWeatherChangeLocationActivity activity, String name, String key, String country) {
        this.activity = activity;
        this.name = name;
        this.key = key;
        this.country = country;
    }

    public String getName() {
        return this.name;
    }
}
