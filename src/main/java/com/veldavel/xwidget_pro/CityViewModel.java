package com.veldavel.xwidget_pro;

/**
 * One city of the location grid (history or common city). It is the CityItem that CityGridAdapter
 * shows: the name is the city name, the key the city code.
 */
public class CityViewModel extends CityItem {
    String cityName;
    String fullCityName;
    String cityCode;

    public CityViewModel(XWeatherChangeLocationActivity activity, String cityName, String fullCityName, String cityCode) {
        super(activity, cityName, cityCode, fullCityName);
        this.cityName = cityName;
        this.fullCityName = fullCityName;
        this.cityCode = cityCode;
    }
}
