/*
 * Keeps one widget's weather labels filled from a weather service's JSON. City, language, units
 * and refresh interval come from layout attributes, shared preferences and per-widget properties.
 * doUpdate either fetches weather for the stored city code or, when there is no code or
 * auto-location is on, starts a background city lookup from the device location or IP.
 * parseWeatherJson turns current conditions and up to 15 daily forecasts into named properties
 * such as curTemp or highTemp3. Metric and imperial values are both kept in fields and arrays, so
 * the unit actions in handleAction can re-fill labels through fillUnitLabels without a new fetch.
 */
package com.veldavel.xwidget_pro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.XWeatherChangeLocationActivity;
import com.veldavel.xwidget_pro.XWeatherMainActivity;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.location.LocationLookup;
import com.veldavel.xwidget_pro.util.PrefsHelper;
import com.veldavel.xwidget_pro.util.HttpUtils;
import com.veldavel.xwidget_pro.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCore extends BaseCore {

	/**
	 * Indexed by Time.weekDay, where 0 is Sunday. The English arrays are used only when the app's
	 * local language is off; the Chinese weekday array is always used for weekCn.
	 */
	static String[] weekNamesLong = { "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday", "Saturday" };
	static String[] weekNamesShort = { "Sun", "Mon", "Tues", "Wed",
			"Thur", "Fri", "Sat" };
	static String[] weekNamesChinese = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Month arrays are indexed by Time.month, from 0 for January to 11 for December.
	 */
	static String[] monthNamesChinese = { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };
	static String[] monthNamesLong = { "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"November", "December" };
	static String[] monthNamesShort = { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };

	/**
	 * Each metric/imperial pair holds the last parsed current-condition value in both systems, so
	 * fillUnitLabels can swap units without refetching. They stay null until a parse reaches them.
	 */
	public String pressureMetric;
	public String pressureImperial;
	public String windSpeedMetric;
	public String windSpeedImperial;
	public String visibilityMetric;
	public String visibilityImperial;
	public String temperatureMetric;
	public String temperatureImperial;
	public String realFeelMetric;
	public String realFeelImperial;
	public String dewPointMetric;
	public String dewPointImperial;

	/**
	 * An empty code means no city is chosen yet: doUpdate then auto-locates, and fetchWeather
	 * returns without doing anything.
	 */
	public String cityCode = ""; // 城市代码

	public String cityName = ""; // 城市名字
	public String fullCityName = ""; // 完整城市名称
	public String displayCityName = ""; // 显示的城市名字

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour; used when the layout gives no "interval" attribute.
	 */
	public int defaultInterval = 60 * 60 * 1000; // 天气更新时间（毫秒）
	public String lang = "en";

	/**
	 * Passed to readWeatherData only when the network is available; updateWeatherData passes -1
	 * instead when it is not.
	 */
	private int fetchTimeoutSeconds = 20; // HTTP timeout in seconds
	public boolean isMetric = true; // 是否公制
	public boolean enabledCurMoonPhases = false;
	/**
	 * Set by the !UpdateWeather action, then read and cleared exactly once at the start of the
	 * next updateWeatherData.
	 */
	public boolean forceUpdate = false;

	/**
	 * Taken from the current conditions' "Link" and reset to empty on each parse;
	 * !OpenWeatherWebPage does nothing while it is empty.
	 */
	public String link = "";
	/**
	 * True from an !UpdateWeather action until the next updateWeatherData that gets past its
	 * fetch, which then posts a "weather updated" message.
	 */
	public boolean updating = false;
	public boolean autolocateEachUpdate = false;

	double latitude = 0.0;
	double longitude = 0.0;

	/**
	 * Fifteen slots each, where index i holds forecast day i + 1. The parse loop writes them and
	 * fillUnitLabels reads them. A day missing from a response keeps its earlier value, or null.
	 */
	public String[] dailyHighMetric, dailyHighImperial, dailyLowMetric,
			dailyLowImperial;
	public String[] dailyRealFeelHighMetric, dailyRealFeelHighImperial,
			dailyRealFeelLowMetric, dailyRealFeelLowImperial;
	public String[] dailyWindSpeedMetric, dailyWindSpeedImperial,
			dailyWindGustMetric, dailyWindGustImperial;

	/**
	 * Marks the core as needing network access and sizes every daily array at 15, the same count
	 * used by the loops in parseWeatherJson and fillUnitLabels.
	 */
	public WeatherCore(AbstractWidget widget) {
		super(widget);
		requiresNetwork = true;
		dailyHighMetric = new String[15];
		dailyHighImperial = new String[15];
		dailyLowMetric = new String[15];
		dailyLowImperial = new String[15];
		dailyRealFeelHighMetric = new String[15];
		dailyRealFeelHighImperial = new String[15];
		dailyRealFeelLowMetric = new String[15];
		dailyRealFeelLowImperial = new String[15];
		dailyWindSpeedMetric = new String[15];
		dailyWindSpeedImperial = new String[15];
		dailyWindGustMetric = new String[15];
		dailyWindGustImperial = new String[15];
	}

	@Override
	public boolean parseAttributes(AttributeSet attrs) {
		super.parseAttributes(attrs);
		// Attributes are read with a null namespace. Moon phases default to off and metric units
		// default to on.
		enabledCurMoonPhases = attrs.getAttributeBooleanValue(null,
				"enabledCurMoonPhases", false);
		isMetric = attrs.getAttributeBooleanValue(null, "isMetric", true);
		setInterval(attrs.getAttributeIntValue(null, "interval", defaultInterval));

		// Returns false whatever the attributes contain.
		return false;
	}

	@Override
	public void onLoadState() {
		super.onLoadState();
		setOnlyOnMinuteChange(false);

		// The default language is the device's language code, except that "zh" becomes "zh-cn";
		// for example "en" stays "en".
		String defLang = Locale.getDefault().getLanguage();
		defLang = "zh".equals(defLang) ? "zh-cn" : defLang;
		// Shared preferences are read first. The per-widget properties read below take them as
		// defaults, so a value stored on the widget wins over the global one.
		cityCode = PrefsHelper.getString(app.getContext(),
				"accuweather.cityCode", "");
		cityName = PrefsHelper.getString(app.getContext(),
				"accuweather.cityName", "");
		displayCityName = PrefsHelper.getString(app.getContext(),
				"accuweather.displayCityName", "");
		fullCityName = PrefsHelper.getString(app.getContext(),
				"accuweather.fullCityName", "");
		lang = PrefsHelper
				.getString(app.getContext(), "accuweather.lang", defLang);

		cityCode = getStringProperty("cityCode", cityCode);
		cityName = getStringProperty("cityName", cityName);
		fullCityName = getStringProperty("fullCityName", fullCityName);
		displayCityName = getStringProperty("displayCityName", displayCityName);
		lang = getStringProperty("lang", lang);
		isMetric = getBooleanProperty("isMetric", isMetric);
		// The interval set from the layout attribute becomes the default for the per-widget
		// "interval" property.
		setInterval(getIntProperty("interval", getInterval()));
		// Auto-location is read only from shared preferences, never from widget properties.
		autolocateEachUpdate = PrefsHelper.getBoolean(app.getContext(),
				"accuweather.isEnabledAutolocationEachUpdate", false);

	}

	@Override
	public void loadCachedData() {
		// Uses fetchWeather, which reads through loadWeather with no timeout or force flag and
		// sends no broadcast.
		fetchWeather();
	}

	/**
	 * 摄氏度转华氏度
	 */
	public long toFahrenheit(double celsius) {
		// Multiplies by 1.8, adds 32 and rounds: 20.0 gives 68, -40.0 gives -40, and 21.3 gives
		// 70.34, rounded to 70.
		return Math.round(celsius * 1.8 + 32);
	}

	/**
	 * 天气图标代号对应的图标名称
	 */
	public String getWeatherIcon(int icon) {

		// Maps a numeric weather icon code to a detailed image name. Codes 9, 10, 27 and 28, and
		// any code outside 1 to 44, give "na"; for example 35 gives "moon_partlycomboclouds".
		switch (icon) {
		case 1:
			return "sun";
		case 2:
			return "sun";
		case 3:
			return "partlycloudy";
		case 4:
			return "partlycloudy";
		case 5:
			return "sun_haze";
		case 6:
			return "partlycloudy";
		case 7:
			return "cloudy";
		case 8:
			return "cloudy";
		case 9:
			return "na";
		case 10:
			return "na";
		case 11:
			return "fog";
		case 12:
			return "rain";
		case 13:
			return "rain_clouds";
		case 14:
			return "rain_sun";
		case 15:
			return "lightning";
		case 16:
			return "lightning";
		case 17:
			return "lightning";
		case 18:
			return "rain";
		case 19:
			return "flurries";
		case 20:
			return "flurries";
		case 21:
			return "flurries";
		case 22:
			return "snow";
		case 23:
			return "snow";
		case 24:
			return "ice";
		case 25:
			return "hail";
		case 26:
			return "hail";
		case 27:
			return "na";
		case 28:
			return "na";
		case 29:
			return "rain_snow";
		case 30:
			return "sun";
		case 31:
			return "sun";
		case 32:
			return "wind";
		case 33:
			return "moon";
		case 34:
			return "moon";
		case 35:
			return "moon_partlycomboclouds";
		case 36:
			return "moon_partlycomboclouds";
		case 37:
			return "moon_haze";
		case 38:
			return "moon_partlycomboclouds";
		case 39:
			return "rain_clouds";
		case 40:
			return "rain_clouds";
		case 41:
			return "lightning";
		case 42:
			return "lightning";
		case 43:
			return "snow";
		case 44:
			return "snow";
		default:
			return "na";
		}

	}

	/**
	 * Maps the same codes onto a smaller icon set. The night check runs before the switch because
	 * case 7 alone returns "cloudy": code 7 gives "moon_cloudy" at night and "cloudy" by day.
	 */
	public String getWeatherIconForDay(int icon, boolean isDay) {
		if (!isDay && icon == 7) {
			return "moon_cloudy";
		}
		switch (icon) {
		case 1:
			return "sun";
		case 2:
			return "sun";
		case 30:
			return "sun";
		case 3:
			return "cloudy";
		case 4:
			return "cloudy";
		case 7:
			return "cloudy";
		case 6:
			return "cloudy";
		case 8:
			return "cloudy";
		case 31:
			return "cloudy";
		case 32:
			return "cloudy";
		case 5:
			return "fog";
		case 11:
			return "fog";
		case 12:
			return "rain";
		case 18:
			return "rain";
		case 39:
			return "rain";
		case 40:
			return "rain";
		case 13:
			return "rain";
		case 14:
			return "rain";
		case 41:
			return "rain";
		case 19:
			return "snow";
		case 22:
			return "snow";
		case 23:
			return "snow";
		case 20:
			return "snow";
		case 21:
			return "snow";
		case 25:
			return "snow";
		case 26:
			return "snow";
		case 24:
			return "snow";
		case 29:
			return "snow";
		case 43:
			return "snow";
		case 44:
			return "snow";
		case 15:
			return "lightning";
		case 16:
			return "lightning";
		case 42:
			return "lightning";
		case 17:
			return "lightning";
		case 35:
			return "moon_cloudy";
		case 37:
			return "moon_cloudy";
		case 36:
			return "moon_cloudy";
		case 38:
			return "moon_cloudy";
		case 33:
			return "moon";
		case 34:
			return "moon";
		default:
			return "na";
		}
	}

	/******************** MAIN ***************************/

	@Override
	public void doUpdate() {
		Log.i("WeatherCoreTest", "开始更新天气 doUpdate : cityCode=" + cityCode
				+ "   cityName=" + cityName);
		// The city lookup below runs on its own thread and fetches the weather of the city it
		// finds, so no update is made here with the fallback or previous code.
		if ("".equals(cityCode) || autolocateEachUpdate) {
			Log.i("WeatherCoreTest", "开始自动定位 startAutolocation ======== ");
			autoLocate();
			return;
		}
		// With a known city and auto-location off, the weather is read and parsed on this call.
		updateWeatherData();
	}

	/**
	 * 根据经纬度或者IP查询城市
	 * 
	 * @param isGPS
	 *            如果为真，则queryCondition表示经纬度
	 */
	public void queryCityByLocation(boolean isGPS, String queryCondition) {
		// When XWLib.screenOff is set, no lookup is made.
		if (XWLib.screenOff) {
			return;
		}
		String queryUrl;
		// GPS mode sends a "lat,lon" query plus the language to the geoposition search. Otherwise
		// an IP-based lookup endpoint is chosen by whether the locale is Simplified Chinese.
		if (isGPS) {
			queryUrl = "http://api.accuweather.com/locations/v1/cities/geoposition/search.json?q="
					+ queryCondition
					+ "&details=true&apikey=YOUR_ACCUWEATHER_API_KEY&language=" + lang;
		} else {
			if (XWLib.isSimplifiedChineseLocale()) {
				queryUrl = "http://cn.weather-service.example/weather/ip.php";
			} else {
				queryUrl = "http://www.weather-service.example/weather/ip.php";
			}
		}
		Log.i("WeatherCoreTest", "isGPS = " + isGPS + "   URL = " + queryUrl);

		// The third argument is true for the IP lookup. The task runs on a new thread, so this
		// method returns before any city is found.
		final CityLookupTask cityLookupTask = new CityLookupTask(this,
				queryUrl, !isGPS);
		new Thread(cityLookupTask).start();
	}

	/**
	 * 自动定位
	 */
	public void autoLocate() {
		// When there is no code, fixed fallback city values are written to the fields before
		// locating, so they are non-empty even if the lookup fails. They are not saved here.
		if (cityCode == null || "".equals(cityCode)) {
			// 使用默认地址 广州
			cityCode = "102255";
			cityName = "GuangZhou";
			displayCityName = "GuangZhou";
			fullCityName = "China,GuangZhou";
		}
		final Location location = fetchLocation();
		// A known location is passed as "latitude,longitude", for example "23.1,113.3". With no
		// location the IP lookup is used instead.
		if (location != null) {
			queryCityByLocation(true, location.getLatitude() + ","
					+ location.getLongitude());
		} else {
			queryCityByLocation(false, null);
		}
	}

	/**
	 * Posts a WeatherLoadTask to the main handler to run 100 ms later with a fresh lookup and
	 * listener. It then returns the last network location straight away, so the result comes from
	 * before that task runs and may be null.
	 */
	private Location fetchLocation() {

		final LocationLookup locationLookup = new LocationLookup();
		WeatherLocationListener locationListener = new WeatherLocationListener(
				this);
		XWLib.mainHandler.postDelayed(new WeatherLoadTask(this, locationLookup,
				locationListener), 100);
		Location result = locationLookup.getLastNetworkLocation();
		return result;
	}

	/**
	 * Returns without touching any property when the screen is off, the JSON is shorter than 100
	 * characters, sk[0] or fc.DailyForecasts is missing, or reading them throws. The link is
	 * cleared on every call that gets past the screen-off check.
	 */
	public void parseWeatherJson(String json) {
		if (XWLib.screenOff) {
			return;
		}
		link = "";
		JSONObject gClass = null;
		JSONArray fcJson = null;
		if (json != null) {
			try {
				if (json.length() < 100) {
					return;
				}

				// The first element of "sk" holds the current conditions. "fc.DailyForecasts"
				// holds one object per forecast day.
				JSONArray sk = new JSONObject(json).optJSONArray("sk");
				gClass = sk.optJSONObject(0);
				fcJson = new JSONObject(json).optJSONObject("fc") == null ? null
						: new JSONObject(json).optJSONObject("fc")
								.optJSONArray("DailyForecasts");
				if (gClass == null || fcJson == null) {
					return;
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				return;
			} catch (Exception e3) {
				// Any other failure while reading the two blocks, such as a missing "sk" array, is
				// logged here and ends the parse.
				Log.e(toString(), "Error on fill labels", e3);
				System.gc();
				return;
			}
			/**
			 * 填充label
			 */
			try {
				Log.e("test2", "clearLabel");

				// Clearing first means a label whose data is absent this time, such as wind, ends
				// up empty rather than keeping an old value.
				clearProperties();

				link = gClass.optString("Link");
				setProperty("cityName", cityName);
				setProperty("fullCityName", fullCityName);
				setProperty("TempUnit", getTempUnit());
				setProperty("WindSpeedUnit", getWindSpeedUnit());
				setProperty("PressureUnit", getPressureUnit());
				setProperty("VisibilityUnit", getVisibilityUnit());

				// EpochTime is in seconds, so it is multiplied by 1000 before formatting as hours
				// and minutes.
				setProperty(
						"updateTime",
						DateFormat.format("kk:mm",
								gClass.optLong("EpochTime") * 1000).toString());
				setProperty("updateEpochTime", gClass.optString("EpochTime"));
				// Shows "00:00" while lastUpdate is still 0.
				setProperty(
						"lastRefreshTime",
						lastUpdate == 0 ? "00:00" : DateFormat.format("kk:mm",
								lastUpdate).toString());

				// Whole minutes elapsed since the observation, so 7 minutes gives "07" and 67
				// minutes gives "67".
				long minutesAgo = (System.currentTimeMillis()
						- gClass.optLong("EpochTime") * 1000) / 60000;
				setProperty("updateMinutesAgo",
						String.format(Locale.US, "%02d", minutesAgo));

				// If Pressure is absent, both values become "" so the labels below still get a
				// string.
				pressureMetric = gClass.optJSONObject("Pressure") == null ? ""
						: gClass.optJSONObject("Pressure")
								.optJSONObject("Metric").optString("Value");
				pressureImperial = gClass.optJSONObject("Pressure") == null ? ""
						: gClass.optJSONObject("Pressure")
								.optJSONObject("Imperial").optString("Value");
				setProperty("curPressure",
						isMetric ? pressureMetric : pressureImperial);

				setProperty("curPressureWithUnit",
						(isMetric ? pressureMetric : pressureImperial) + " "
								+ getPressureUnit());
				setProperty("curHumidity", gClass.optString("RelativeHumidity"));
				setProperty("curWeatherText", gClass.optString("WeatherText"));
				setProperty("curWeatherIconNum",
						gClass.optString("WeatherIcon"));
				String icon = getWeatherIcon(gClass
						.optInt("WeatherIcon", 0));
				// The moon age comes from the first forecast day, with 0 when it is missing.
				int age = fcJson.optJSONObject(0).optJSONObject("Moon")
						.optInt("Age", 0);
				// With moon phases enabled, a moon icon and an age from 0 to 30, the icon becomes
				// "moon-" plus the age, for example "moon-14". Otherwise it is the plain icon
				// name.
				setProperty(
						"curWeatherIcon",
						!(enabledCurMoonPhases && matches("moon", icon)
								&& age >= 0 && age <= 30) ? icon : "moon-"
								+ age);
				// IsDayTime defaults to true, so a missing flag selects the day icons.
				setProperty(
						"curSimpleWeatherIcon",
						getWeatherIconForDay(gClass.optInt("WeatherIcon", 0),
								gClass.optBoolean("IsDayTime", true)));

				// When Wind is absent, the wind fields keep their earlier values for
				// fillUnitLabels, but the wind labels stay cleared.
				if (gClass.optJSONObject("Wind") != null) {
					// 设置风速
					windSpeedMetric = stripDecimal(gClass.optJSONObject("Wind")
							.optJSONObject("Speed").optJSONObject("Metric")
							.optString("Value"));
					windSpeedImperial = stripDecimal(gClass
							.optJSONObject("Wind").optJSONObject("Speed")
							.optJSONObject("Imperial").optString("Value"));
					setProperty("curWindSpeed",
							isMetric ? windSpeedMetric : windSpeedImperial);
					setProperty("curWindSpeedWithUnit",
							(isMetric ? windSpeedMetric : windSpeedImperial)
									+ " " + getWindSpeedUnit());
					// 设置风向
					setProperty("curWindDirection",
							gClass.optJSONObject("Wind")
									.optJSONObject("Direction")
									.optString("Localized"));
					setProperty("curWindDirectionEn",
							gClass.optJSONObject("Wind")
									.optJSONObject("Direction")
									.optString("English"));
					setProperty("curWindDirectionDegree",
							gClass.optJSONObject("Wind")
									.optJSONObject("Direction")
									.optString("Degrees"));
				}

				// Visibility failures are caught here, so the remaining fields still get filled.
				if (gClass.optJSONObject("Visibility") != null) {
					try {
						visibilityMetric = gClass
								.optJSONObject("Visibility")
								.optJSONObject("Metric").optString("Value");
						visibilityImperial = gClass
								.optJSONObject("Visibility")
								.optJSONObject("Imperial").optString("Value");
						setProperty(
								"curVisibility",
								isMetric ? visibilityMetric : visibilityImperial);
						setProperty("curVisibilityWithUnit",
								(isMetric ? visibilityMetric
										: visibilityImperial) + " "
										+ getVisibilityUnit());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					setProperty("curUVIndex", gClass.optString("UVIndex"));
					setProperty("curUVText", gClass.optString("UVIndexText"));
					// Rise and set times keep the five characters after "T", so "xT06:12:00" gives
					// "06:12". Any exception in this block is swallowed, so a failure at sunrise
					// also leaves sunset unset.
					setProperty(
							"sunRise",
							fcJson.length() > 0 ? StringUtils
									.substringAfter(
											fcJson.optJSONObject(0)
													.optJSONObject("Sun")
													.optString("Rise"), "T")
									.substring(0, 5) : "");
					setProperty(
							"sunSet",
							fcJson.length() > 0 ? StringUtils
									.substringAfter(
											fcJson.optJSONObject(0)
													.optJSONObject("Sun")
													.optString("Set"), "T")
									.substring(0, 5) : "");
				} catch (Exception ex) {
				}
				try {
					// Moon times can be empty, and then the label is set to "" instead of being
					// cut.
					setProperty(
							"moonRise",
							fcJson.length() > 0
									&& !StringUtils.isNullOrEmpty(fcJson
											.optJSONObject(0)
											.optJSONObject("Moon")
											.optString("Rise")) ? StringUtils
									.substringAfter(
											fcJson.optJSONObject(0)
													.optJSONObject("Moon")
													.optString("Rise"), "T")
									.substring(0, 5) : "");
					setProperty(
							"moonSet",
							fcJson.length() > 0
									&& !StringUtils.isNullOrEmpty(fcJson
											.optJSONObject(0)
											.optJSONObject("Moon")
											.optString("Set")) ? StringUtils
									.substringAfter(
											fcJson.optJSONObject(0)
													.optJSONObject("Moon")
													.optString("Set"), "T")
									.substring(0, 5) : "");
					// "d" or "n" from IsDayTime, defaulting to day. It shares the moon block's
					// try, so a moon failure skips it.
					setProperty("dayOrNight", gClass.optBoolean("IsDayTime",
							true) ? "d" : "n");

				} catch (Exception ex) {
				}

				// Values are rounded, so 21.6 becomes "22". A missing Value gives NaN from
				// optDouble, and Math.round(NaN) is 0, giving "0".
				try {
					// 温度
					if (gClass.optJSONObject("Temperature") != null) {
						temperatureMetric = String.valueOf(Math.round(gClass
								.optJSONObject("Temperature")
								.optJSONObject("Metric").optDouble("Value")));
						temperatureImperial = String.valueOf(Math.round(gClass
								.optJSONObject("Temperature")
								.optJSONObject("Imperial").optDouble("Value")));
						setProperty("curTemp", isMetric ? temperatureMetric
								: temperatureImperial);
					}
				} catch (Exception e) {
				}
				try {
					// 体感
					if (gClass.optJSONObject("RealFeelTemperature") != null) {
						realFeelMetric = String.valueOf(Math.round(gClass
								.optJSONObject("RealFeelTemperature")
								.optJSONObject("Metric").optDouble("Value")));
						realFeelImperial = String.valueOf(Math.round(gClass
								.optJSONObject("RealFeelTemperature")
								.optJSONObject("Imperial").optDouble("Value")));
						setProperty("curRealFeel", isMetric ? realFeelMetric
								: realFeelImperial);
					}
				} catch (Exception e) {
				}
				try {
					// 露点
					if (gClass.optJSONObject("DewPoint") != null) {
						dewPointMetric = String.valueOf(Math.round(gClass
								.optJSONObject("DewPoint")
								.optJSONObject("Metric").optDouble("Value")));
						dewPointImperial = String.valueOf(Math.round(gClass
								.optJSONObject("DewPoint")
								.optJSONObject("Imperial").optDouble("Value")));
						setProperty("curDewPoint", isMetric ? dewPointMetric
								: dewPointImperial);
					}
				} catch (Exception e) {
				}
				setProperty("curCloudCover", gClass.optString("CloudCover"));

				try {
					// Day numbers 1 to 15 name the properties and index i - 1 picks the array
					// slot, so highTemp3 comes from the third forecast entry. Missing entries are
					// skipped.
					for (int i = 1; i <= 15; i++) {
						JSONObject jo = fcJson.optJSONObject(i - 1);
						if (jo != null) {
							try {
								// day
								setProperty("EpochDate" + (i),
										jo.optString("EpochDate"));
								setProperty(
										"date" + (i),
										StringUtils.substringBefore(
												jo.optString("Date"), "T"));

								setProperty("RainProbability" + (i),
										jo.optJSONObject("Day").optString(
												"RainProbability"));
								// moon
								setProperty("moonIcon" + (i), jo.optJSONObject(
										"Moon").optString("Age"));

								// sun和moon的时间有可能没有
								String sunRise = StringUtils.substringAfter(jo
										.optJSONObject("Sun").optString("Rise"),
										"T");

								// Per-day times use a length check instead of a catch, so a short
								// or missing time gives "" without stopping the day.
								setProperty(
										"sunRise" + (i),
										sunRise.length() >= 5 ? sunRise
												.substring(0, 5) : "");

								String sunSet = StringUtils.substringAfter(jo
										.optJSONObject("Sun").optString("Set"),
										"T");
								setProperty("sunSet" + (i),
										sunSet.length() >= 5 ? sunSet
												.substring(0, 5) : "");
								String moonRise = StringUtils.substringAfter(jo
										.optJSONObject("Moon")
										.optString("Rise"), "T");
								setProperty("moonRise" + (i),
										moonRise.length() >= 5 ? moonRise
												.substring(0, 5) : "");

								String moonSet = StringUtils.substringAfter(jo
										.optJSONObject("Moon").optString("Set"),
										"T");
								setProperty("moonSet" + (i),
										moonSet.length() >= 5 ? moonSet
												.substring(0, 5) : "");

								// EpochDate is in seconds. dayNumb uses "d" and dayNumb0 uses
								// "dd", so the 5th gives "5" and "05".
								setProperty(
										"dayText" + (i),
										DateFormat
												.format("MM-dd",
														jo.optLong("EpochDate") * 1000)
												.toString());
								setProperty(
										"dayNumb" + (i),
										DateFormat
												.format("d",
														jo.optLong("EpochDate") * 1000)
												.toString());
								setProperty(
										"dayNumb0" + (i),
										DateFormat
												.format("dd",
														jo.optLong("EpochDate") * 1000)
												.toString());

								// A Time object supplies the weekDay and month indexes for the
								// fixed-name arrays below.
								Time t = new Time();
								t.set(jo.optLong("EpochDate") * 1000);
								setProperty("week" + (i), t.format("%A"));
								setProperty("weekShort" + (i), t.format("%a"));
								// Localized names are used when the app's local language is on;
								// otherwise the English array is indexed by weekday.
								setProperty("weekEn" + (i),
										app.isLocalLangEnabled() ? t
												.format("%A")
												: weekNamesLong[t.weekDay]);
								setProperty("weekEnShort" + (i),
										app.isLocalLangEnabled() ? t
												.format("%a")
												: weekNamesShort[t.weekDay]);
								setProperty("weekCn" + (i),
										weekNamesChinese[t.weekDay]);

								setProperty(
										"month" + (i),
										DateFormat
												.format("MM",
														jo.optLong("EpochDate") * 1000)
												.toString());
								setProperty(
										"monthText" + (i),
										DateFormat
												.format("MMMM",
														jo.optLong("EpochDate") * 1000)
												.toString());
								setProperty(
										"monthEn" + (i),
										app.isLocalLangEnabled() ? DateFormat
												.format("MMMM",
														jo.optLong("EpochDate") * 1000)
												.toString()
												: monthNamesLong[t.month]);
								setProperty(
										"monthEnShort" + (i),
										app.isLocalLangEnabled() ? DateFormat
												.format("MMM",
														jo.optLong("EpochDate") * 1000)
												.toString()
												: monthNamesShort[t.month]);
								setProperty("monthCn" + i,
										monthNamesChinese[t.month]);
								// 最简洁的天气情况
								setProperty(
										"weatherText" + (i),
										jo.optJSONObject("Day").optString(
												"ShortPhrase"));
								// 稍微俱体的天气情况
								setProperty(
										"weatherDesc" + (i),
										jo.optJSONObject("Day").optString(
												"LongPhrase"));

								setProperty(
										"simpleWeatherIcon" + (i),
										getWeatherIconForDay(jo.optJSONObject(
												"Day").optInt("Icon"), true));
								// 当天天气图标的代号
								setProperty("weatherIconNum" + (i),
										jo.optJSONObject("Day").optString(
												"Icon"));
								setProperty(
										"weatherIcon" + (i),
										getWeatherIcon(jo.optJSONObject("Day")
												.optInt("Icon")));
								// 获取最高气温 最低气温
								dailyHighMetric[i - 1] = String
										.valueOf(Math.round(jo
												.optJSONObject("Temperature")
												.optJSONObject("Maximum")
												.optDouble("Value")));
								dailyHighImperial[i - 1] = String
										.valueOf(toFahrenheit(jo
												.optJSONObject("Temperature")
												.optJSONObject("Maximum")
												.optDouble("Value")));
								setProperty("highTemp" + (i),
										isMetric ? dailyHighMetric[i - 1]
												: dailyHighImperial[i - 1]);
								dailyLowMetric[i - 1] = String
										.valueOf(Math.round(jo
												.optJSONObject("Temperature")
												.optJSONObject("Minimum")
												.optDouble("Value")));
								dailyLowImperial[i - 1] = String
										.valueOf(toFahrenheit(jo
												.optJSONObject("Temperature")
												.optJSONObject("Minimum")
												.optDouble("Value")));
								setProperty("lowTemp" + (i),
										isMetric ? dailyLowMetric[i - 1]
												: dailyLowImperial[i - 1]);

								// 获取最高最低体感温度
								dailyRealFeelHighMetric[i - 1] = String
										.valueOf(Math
												.round(jo
														.optJSONObject(
																"RealFeelTemperature")
														.optJSONObject(
																"Maximum")
														.optDouble("Value")));
								dailyRealFeelHighImperial[i - 1] = String
										.valueOf(toFahrenheit(jo
												.optJSONObject(
														"RealFeelTemperature")
												.optJSONObject("Maximum")
												.optDouble("Value")));
								setProperty(
										"highRealFeelTemp" + (i),
										isMetric ? dailyRealFeelHighMetric[i - 1]
												: dailyRealFeelHighImperial[i - 1]);
								dailyRealFeelLowMetric[i - 1] = String
										.valueOf(Math
												.round(jo
														.optJSONObject(
																"RealFeelTemperature")
														.optJSONObject(
																"Minimum")
														.optDouble("Value")));
								dailyRealFeelLowImperial[i - 1] = String
										.valueOf(toFahrenheit(jo
												.optJSONObject(
														"RealFeelTemperature")
												.optJSONObject("Minimum")
												.optDouble("Value")));
								setProperty(
										"lowRealFeelTemp" + (i),
										isMetric ? dailyRealFeelLowMetric[i - 1]
												: dailyRealFeelLowImperial[i - 1]);

								// 获取风速
								double windSpeedF = jo.optJSONObject("Day")
										.optJSONObject("Wind")
										.optJSONObject("Speed")
										.optDouble("Value", 0);
								// The speed is turned into text and ".0" is stripped, so 15.0
								// gives "15" while 15.5 stays. The imperial copy multiplies by
								// 0.62137119 and rounds: 15 gives 9.32, so "9".
								dailyWindSpeedMetric[i - 1] = stripDecimal(String
										.valueOf(windSpeedF));
								dailyWindSpeedImperial[i - 1] = stripDecimal(String
										.valueOf(Math.round(windSpeedF * 0.62137119)));
								setProperty(
										"windSpeed" + (i),
										isMetric ? dailyWindSpeedMetric[i - 1]
												: dailyWindSpeedImperial[i - 1]);
								setProperty(
										"windSpeedWithUnit" + (i),
										isMetric ? dailyWindSpeedMetric[i - 1]
												+ " " + getWindSpeedUnit()
												: dailyWindSpeedImperial[i - 1]
														+ " "
														+ getWindSpeedUnit());
								setProperty(
										"windDirection" + (i),
										jo.optJSONObject("Day")
												.optJSONObject("Wind")
												.optJSONObject("Direction")
												.optString("Localized"));
								setProperty(
										"windDirectionEn" + (i),
										jo.optJSONObject("Day")
												.optJSONObject("Wind")
												.optJSONObject("Direction")
												.optString("English"));
								setProperty(
										"windDirectionDegree" + (i),
										jo.optJSONObject("Day")
												.optJSONObject("Wind")
												.optJSONObject("Direction")
												.optString("Degrees"));

								// Gusts are handled the same way as wind speed, defaulting to 0
								// when Value is missing.
								double windGustF = jo.optJSONObject("Day")
										.optJSONObject("WindGust")
										.optJSONObject("Speed")
										.optDouble("Value", 0);
								dailyWindGustMetric[i - 1] = stripDecimal(String
										.valueOf(windGustF));
								dailyWindGustImperial[i - 1] = stripDecimal(String
										.valueOf(Math.round(windGustF * 0.62137119)));
								setProperty(
										"windGustSpeed" + (i),
										isMetric ? dailyWindGustMetric[i - 1]
												: dailyWindGustImperial[i - 1]);
								setProperty(
										"windGustSpeedWithUnit" + (i),
										isMetric ? dailyWindGustMetric[i - 1]
												+ " " + getWindSpeedUnit()
												: dailyWindGustImperial[i - 1]
														+ " "
														+ getWindSpeedUnit());
								setProperty(
										"windGust" + (i),
										jo.optJSONObject("Day")
												.optJSONObject("WindGust")
												.optJSONObject("Direction")
												.optString("Localized"));
								// UV 指数
								setProperty("UVindex" + (i),
										findValue(jo
												.optJSONArray("AirAndPollen"),
												"UVIndex"));
								// The UV category comes from the AirAndPollen entry whose Name is
								// "UVIndex"; it is "" when there is none.
								setProperty("UVText" + (i),
										findCategory(jo
												.optJSONArray("AirAndPollen"),
												"UVIndex"));
							} catch (Exception nex) {
								// A failure stops the rest of that one day's properties, but the
								// loop goes on with the next day.
								nex.printStackTrace();
							}

						}

					}
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
				Log.e(toString(), "Error on fill labels", ex);
			}
			System.gc();
		}
	}

	/**
	 * Scans the array in order and returns the Value of the first entry whose Name equals the key,
	 * or "" if no entry matches.
	 */
	private String findValue(JSONArray jsonArray, String key) {
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject air = jsonArray.optJSONObject(j);
			if (key.equals(air.optString("Name"))) {
				return air.optString("Value");
			}
		}
		return "";
	}

	/**
	 * Works like findValue but returns the matching entry's Category.
	 */
	private String findCategory(JSONArray jsonArray, String key) {
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject air = jsonArray.optJSONObject(j);
			if (key.equals(air.optString("Name"))) {
				return air.optString("Category");
			}
		}
		return "";
	}

	/**
	 * Removes every ".0" in the text, so "12.0" gives "12".
	 */
	public String stripDecimal(String value) {
		return value.replace(".0", "");
	}

	/**
	 * Skips when there is no city code. It reads through loadWeather, logs and stops on
	 * IOException, and otherwise parses without sending a broadcast.
	 */
	public void fetchWeather() {
		if (matches("", cityCode)) {
			return;
		}
		com.veldavel.xwidget_pro.core.weather.WeatherCore wc = com.veldavel.xwidget_pro.core.weather.WeatherCore
				.getInstance();
		String json = null;
		try {
			json = wc.loadWeather(cityCode, lang);
		} catch (IOException e) {
			Log.e("WeatherCoreTest", e.getMessage(), e);
			return;
		}
		parseWeatherJson(json);

		System.gc();
	}

	@Override
	public boolean handleAction(Object sender, String actionName) {
		if (app == null) {
			return false;
		}
		// The action name is lower-cased before any of the comparisons below.
		actionName = actionName.toLowerCase();
		// Shows a toast and sets updating, so the next updateWeatherData posts a completion
		// message. Then the code drops to refresh(true) at the end of the method.
		if (matches("!UpdateWeather", actionName)) {
			updating = true;
			Toast.makeText(
					app.getContext(),
					app.getContext().getResources()
							.getString(R.string.updateing_weather),
					Toast.LENGTH_SHORT).show();
			// Falls through to refresh(true). The next updateWeatherData consumes
			// forceUpdate.
			forceUpdate = true;
		} else if (matches("!OpenWeatherWebPage", actionName)) {
			// Returns true without any action when there is no link to open.
			if (link == null || "".equals(link) || app == null)
				return true;
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(link);
			intent.setData(content_url);
			// Tries the built-in browser component first. If that activity is not present, the
			// component is cleared and Android resolves any VIEW handler.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				app.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setComponent(null);
				app.getContext().startActivity(intent);
			}
			return true;
		} else if (startsWithIgnoreCase(actionName, "!searchcity=")
				|| startsWithIgnoreCase(actionName, "!ShowSetting=")) {
			StringUtils.substringAfter(actionName, "=");
			// Opens the change-location screen for this widget, clearing its task.
			Intent intent = new Intent(getParent().getContext(),
					XWeatherChangeLocationActivity.class);
			intent.putExtra("appWidgetId", getParent()
					.getWidgetId());
			intent.putExtra("isWidgetLocation", true);
			intent.putExtra("core", getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			getParent().getContext().startActivity(intent);
			return true;
		} else if (startsWithIgnoreCase(actionName, "!SetCityCode=")
				|| startsWithIgnoreCase(actionName, "!SetCityCode=")) {
			// Stores the text after "=" as the city code, saves it to both stores, then drops to
			// refresh(true).
			cityCode = StringUtils.substringAfter(actionName, "=");
			savePrefs();
			saveCityPrefs();
		} else if (matches(actionName, "!SetCelcius")
				|| startsWithIgnoreCase(actionName, "!SetMetric")) {
			// Unit actions re-fill labels from the stored metric/imperial pairs and persist the
			// choice. They return without a refresh, so no new fetch is made.
			isMetric = true;
			fillUnitLabels();
			refreshChildren();
			savePrefs();
			saveCityPrefs();
			return true;
		} else if (matches(actionName, "!SetFahrenhite")
				|| startsWithIgnoreCase(actionName, "!SetFahrenheit")
				|| startsWithIgnoreCase(actionName, "!SetImperial")) {
			isMetric = false;
			fillUnitLabels();
			refreshChildren();
			savePrefs();
			saveCityPrefs();
			return true;
		} else if (matches(actionName, "!SwitchTempUnit")
				|| startsWithIgnoreCase(actionName, "!SwitchUnit")) {
			isMetric = !isMetric;
			fillUnitLabels();
			refreshChildren();
			savePrefs();
			saveCityPrefs();
			return true;
		} else if (matches("!ChangeLocation", actionName)) {
			// Opens the same change-location screen as !searchcity, but without clearing its task.
			Intent intent = new Intent(getParent().getContext(),
					XWeatherChangeLocationActivity.class);
			intent.putExtra("appWidgetId", getParent()
					.getWidgetId());
			intent.putExtra("isWidgetLocation", true);
			intent.putExtra("core", getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			getParent().getContext().startActivity(intent);
			return true;
		} else if (matches("!ShowSetting", actionName)) {
			// Opens the main weather settings screen for this widget.
			Intent intent = new Intent(getParent().getContext(),
					XWeatherMainActivity.class);
			intent.putExtra("appWidgetId", getParent()
					.getWidgetId());
			intent.putExtra("core", getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getParent().getContext().startActivity(intent);
			return true;

		} else {
			// Any unmatched action still reports as handled.
			return true;
		}
		// Only !UpdateWeather and !SetCityCode reach this refresh.
		refresh(true);
		return true;
	}

	/**
	 * Writes the shared-preference keys that onLoadState reads as defaults.
	 */
	public void saveCityPrefs() {
		PrefsHelper.putString(app.getContext(), "accuweather.cityCode", cityCode);
		PrefsHelper.putString(app.getContext(), "accuweather.cityName", cityName);
		PrefsHelper.putString(app.getContext(), "accuweather.displayCityName",
				displayCityName);
		PrefsHelper.putString(app.getContext(), "accuweather.fullCityName",
				fullCityName);
		PrefsHelper.putString(app.getContext(), "accuweather.lang", lang);
		PrefsHelper.putBoolean(app.getContext(), "accuweather.isMetric", isMetric);
	}

	/**
	 * Writes the per-widget properties that onLoadState reads back, and which take precedence
	 * there.
	 */
	public void savePrefs() {
		putStringProperty("cityCode", cityCode);
		putStringProperty("cityName", cityName);
		putStringProperty("displayCityName", displayCityName);
		putStringProperty("fullCityName", fullCityName);
		putStringProperty("lang", lang);
		putBooleanProperty("isMetric", isMetric);
	}

	@Override
	public String getTagName() {
		return "weatherCore";
	}

	public void updateWeatherData() {
		if (XWLib.screenOff) {
			return;
		}
		// The flag is copied and cleared before the fetch, so a failed fetch still uses up one
		// forced update.
		boolean forceFlag = forceUpdate;
		forceUpdate = false;

		// This local value shadows the field: the field's seconds when the network is up, -1 when
		// it is not.
		int fetchTimeoutSeconds = HttpUtils.isNetworkAvailable(getParent()
				.getContext()) ? (this.fetchTimeoutSeconds) : (-1);

		com.veldavel.xwidget_pro.core.weather.WeatherCore wc = com.veldavel.xwidget_pro.core.weather.WeatherCore
				.getInstance();
		String json = null;
		try {
			json = wc.readWeatherData(cityCode, lang, fetchTimeoutSeconds, forceFlag);
			// Checked again because the read can take a while and the screen may turn off during
			// it.
			if (XWLib.screenOff) {
				return;
			}
			Log.i(getClass().getSimpleName(), "getWeatherData");
		} catch (IOException e) {
			Log.e("WeatherCoreTest", e.getMessage(), e);
			return;
		}
		parseWeatherJson(json);
		System.gc();

		// 天气更新以后
		Intent intent = new Intent();
		// Sent after every parse attempt, whether or not any properties were filled.
		intent.setAction("com.veldavel.xwidget_pro.weathercoreUpdated");
		if (app != null) {
			app.getContext().sendBroadcast(intent);
		}
		if (updating) {
			updating = false;
			if (app != null) {
				XWLib.postDialog(app.getContext().getResources()
						.getString(R.string.weather_updated));
			}
		}
	}

	@Override
	protected void onUpdateComplete() {
		// Writes the city names and temperature unit again after the base completion handling.
		if (XWLib.screenOff) {
			return;
		}
		super.onUpdateComplete();

		setProperty("cityName", cityName);
		setProperty("fullCityName", fullCityName);
		setProperty("TempUnit", getTempUnit());
		setProperty("cityName", cityName);
	}

	@Override
	public void clearProperties() {
		super.clearProperties();
	}

	/**
	 * Reapplies unit labels and every stored value in the current unit without fetching. A failure
	 * in the current-condition block is printed and the daily loop still runs; each day has its
	 * own try.
	 */
	public void fillUnitLabels() {
		try {
			setProperty("TempUnit", getTempUnit());

			setProperty("WindSpeedUnit", getWindSpeedUnit());
			setProperty("PressureUnit", getPressureUnit());
			setProperty("VisibilityUnit", getVisibilityUnit());

			setProperty("curPressure",
					isMetric ? pressureMetric : pressureImperial);
			setProperty("curPressureWithUnit", (isMetric ? pressureMetric
					: pressureImperial)
					+ " " + getPressureUnit());
			setProperty("curWindSpeed",
					isMetric ? windSpeedMetric : windSpeedImperial);
			setProperty(
					"curWindSpeedWithUnit",
					(isMetric ? windSpeedMetric : windSpeedImperial) + " "
							+ getWindSpeedUnit());

			setProperty("curVisibility",
					isMetric ? visibilityMetric : visibilityImperial);
			setProperty("curVisibilityWithUnit", (isMetric ? visibilityMetric
					: visibilityImperial) + " " + getVisibilityUnit());

			setProperty("curTemp", isMetric ? temperatureMetric
					: temperatureImperial);
			setProperty("curRealFeel", isMetric ? realFeelMetric
					: realFeelImperial);
			setProperty("curDewPoint", isMetric ? dewPointMetric
					: dewPointImperial);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 数组下标从0开始，label编号从1开始
		for (int i = 0; i <= 14; i++) {
			try {
				setProperty("highTemp" + (i + 1),
						isMetric ? dailyHighMetric[i] : dailyHighImperial[i]);
				setProperty("lowTemp" + (i + 1),
						isMetric ? dailyLowMetric[i] : dailyLowImperial[i]);
				setProperty("highRealFeelTemp" + (i + 1),
						isMetric ? dailyRealFeelHighMetric[i]
								: dailyRealFeelHighImperial[i]);
				setProperty("lowRealFeelTemp" + (i + 1),
						isMetric ? dailyRealFeelLowMetric[i]
								: dailyRealFeelLowImperial[i]);
				setProperty("windSpeed" + (i + 1),
						isMetric ? dailyWindSpeedMetric[i]
								: dailyWindSpeedImperial[i]);
				setProperty("windSpeedWithUnit" + (i + 1),
						isMetric ? dailyWindSpeedMetric[i] + " "
								+ getWindSpeedUnit() : dailyWindSpeedImperial[i]
								+ " " + getWindSpeedUnit());
				setProperty("windGustSpeed" + (i + 1),
						isMetric ? dailyWindGustMetric[i]
								: dailyWindGustImperial[i]);
				setProperty("windGustSpeedWithUnit" + (i + 1),
						isMetric ? dailyWindGustMetric[i] + " "
								+ getWindSpeedUnit() : dailyWindGustImperial[i]
								+ " " + getWindSpeedUnit());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The unit helpers choose by isMetric alone: C, km/h, mb and km, or F, mph, inHg and mi.
	 */
	public String getTempUnit() {
		return isMetric ? "C" : "F";
	}

	public String getWindSpeedUnit() {
		return isMetric ? "km/h" : "mph";
	}

	public String getPressureUnit() {
		return isMetric ? "mb" : "inHg";
	}

	public String getVisibilityUnit() {
		return isMetric ? "km" : "mi";
	}

}
