package com.veldavel.xwidget_pro;

/**
 * One day of the forecast list: date (epoch seconds), "high°/low°" text, weather text, icon number
 * (weather_icons/<n>.png) and rain chance in percent.
 */
public class ForecastItem {
    final XWeatherMainActivity activity;
    private long time;
    private String temperature;
    private String weatherText;
    private String iconName;
    private String rainChance;

    public ForecastItem(XWeatherMainActivity activity, long time, String temperature, String weatherText, String iconName, String rainChance) {
        this.activity = activity;
        this.time = time;
        this.temperature = temperature;
        this.weatherText = weatherText;
        this.iconName = iconName;
        this.rainChance = rainChance;
    }

    public long getTime() {
        return this.time;
    }

    public String getTemperature() {
        return this.temperature;
    }

    public String getWeatherText() {
        return this.weatherText;
    }

    public String getIconName() {
        return this.iconName;
    }

    public String getRainChance() {
        return this.rainChance;
    }
}
