package com.veldavel.xwidget_pro;

/**
 * One row of the city search results: name, full name ("Country,Area,City"), country or region and
 * city code (empty for the "city not found" row).
 */
public class SearchEntry {
    final XWeatherChangeLocationActivity activity;
    String cityName;
    String fullCityName;
    String country;
    String cityCode;

    public SearchEntry(XWeatherChangeLocationActivity activity, String cityName, String fullCityName, String country, String cityCode) {
        this.activity = activity;
        this.cityName = cityName;
        this.fullCityName = fullCityName;
        this.country = country;
        this.cityCode = cityCode;
    }

    public String getName() {
        return this.cityName;
    }

    public String getCountry() {
        return this.country;
    }
}
