/*
 * Drives the weather features end to end against a StandInServer started for each test, with the
 * xwidget.server property pointed at its URL so that the app's requests reach it. Each test places
 * a widget of its own through placeWidget. That helper writes a widget folder and its widget<id>
 * prefs, sends XWAction, and waits on the main looper until WidgetManager holds the widget with
 * its weather core and text elements. Expected texts are not fixed in the test. They are built
 * from the JSON cache file the app wrote for the city, so shows and expected only agree once a
 * fetch has landed. setUp sets the default time zone to UTC and the server property, and tearDown
 * puts both back and stops the server.
 */
package com.veldavel.xwidget_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.veldavel.xwidget_pro.TestSupport.await;
import static com.veldavel.xwidget_pro.TestSupport.widgetFolder;
import static com.veldavel.xwidget_pro.TestSupport.write;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.appwidget.XWidgetMain4x2;
import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.view.TextWidget;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Weather features, from the app's start with the stand-in weather server running in-process
 * and the server setting pointing at it: the widget's weather core, the weather screen and its
 * detail screen, and the change-location screen (search, pick, history, automatic location).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * City codes as the tests use them: each is both the weather.cityCode a widget is given and
     * the start of its cache file name, <code>_en.tmp.
     */
    private static final String LONDON = "328328", TOKYO = "226396", NEW_YORK = "349727", SYDNEY = "22889", PARIS = "623";
    /** What the test widget's text elements show. */
    private static final String FORMAT = "${curTemp}°${TempUnit}|${curWeatherText}|${highTemp1}/${lowTemp1}|${weatherText2}|${curWindSpeedWithUnit}";

    /**
     * Created with port 0 and read back through getUrl after start, so the property in setUp
     * carries whatever port it ended up on.
     */
    private StandInServer server;
    private Application app;
    /**
     * The JVM default zone from before setUp, restored in tearDown because tests switch it to UTC
     * or Asia/Kolkata.
     */
    private TimeZone zone;
    /** The app's widget manager outlives a test, so each test places a widget of its own. */
    private static int nextWidgetId = 41;
    /**
     * Each instance takes the static counter's value and advances it, so successive test instances
     * get 41, 42, 43 and so on.
     */
    private final int widgetId = nextWidgetId++;

    @Before
    public void setUp() throws IOException {
        zone = TimeZone.getDefault();
        // Time-dependent texts are compared in UTC unless a test sets a zone of its own.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = new StandInServer(0, new File(System.getProperty("java.io.tmpdir"), "weathertest-packages"));
        server.start();
        // Overrides the closed-port default that DeviceStatePlugin set when the application was
        // created, since tearDown cleared the property and the plugin fills it only when unset.
        System.setProperty("xwidget.server", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both location permissions are granted so the change-location screen and a core without a
        // city may read the device position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Cleared so the next test's application setup starts from no setting and gets the
        // plugin's default again.
        System.clearProperty("xwidget.server");
        server.stop();
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void widgetShowsItsCityWeatherInTheSetUnitsAndUpdates() throws Exception {
        // Imperial units first (metric false), so the !SetMetric command below has a visible
        // effect on the shown text.
        AbstractWidget widget = placeWidget(LONDON, false);
        WeatherCore core = (WeatherCore) widget.findCoreByName("weather");
        shows(widget, LONDON, false);
        assertEquals("London", textOf(widget, "city"));

        XWLib.dispatchCommand(widget, "weather", "!SetMetric");
        shows(widget, LONDON, true);

        // Refresh fetches anew even though the cache is fresh.
        File cache = new File(XWLib.getAppDirectory() + "/Cache/weather/" + LONDON + "_en.tmp");
        // Backdating by a minute lets the wait below see a rewrite. It needs a later modification
        // time, which only a new fetch produces, since the cache still counts as fresh.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 60_000));
        long before = cache.lastModified();
        XWLib.dispatchCommand(widget, "weather", "!UpdateWeather");
        // The length check keeps waiting while the file may still be partly written.
        await("weather cache", () -> cache.lastModified() > before && cache.length() > 100);
        shows(widget, LONDON, true);

        XWLib.dispatchCommand(widget, "weather", "!SetCityCode=" + TOKYO);
        shows(widget, TOKYO, true);
        // Guards the city switch: if both cities produced the same text, shows for Tokyo would
        // pass without any change having happened.
        assertNotEquals(expected(LONDON, true), expected(TOKYO, true));
        assertEquals(TOKYO, core.cityCode);

        // With the server down a refresh keeps the cached answer; offline the widget shows it, its icon too.
        File tokyo = new File(XWLib.getAppDirectory() + "/Cache/weather/" + TOKYO + "_en.tmp");
        long size = tokyo.length();
        server.stop();
        XWLib.dispatchCommand(widget, "weather", "!UpdateWeather");
        // Both the core's own updating flag and the suspended flag read by updating() must have
        // cleared before the file size is compared with the size before the failed refresh.
        await("failed update", () -> !core.updating && !updating(core));
        assertEquals(size, tokyo.length());
        // Only the first WeatherIcon value in the cached JSON is rewritten to 7, so the offline
        // refresh can be told apart by the icon it reports; the test expects curWeatherIcon to
        // read cloudy for it.
        write(tokyo, new String(Files.readAllBytes(tokyo.toPath()), StandardCharsets.UTF_8).replaceFirst("\"WeatherIcon\":\\d+", "\"WeatherIcon\":7"));
        // With no active network, refresh(true) has to take its data from the cache file just
        // rewritten.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A later lastUpdate is the sign that the offline refresh has run, since the shown text
        // does not change.
        long last = core.lastUpdate;
        core.refresh(true);
        await("offline update", () -> core.lastUpdate > last && !updating(core));
        assertEquals("cloudy", core.getProperty("curWeatherIcon"));
    }

    @Test
    public void weatherScreenShowsCityCurrentWeatherAndForecastAndRefreshes() throws Exception {
        AbstractWidget widget = placeWidget(LONDON, true);
        shows(widget, LONDON, true);

        // !ShowSetting only records the started intent in Robolectric, so the weather screen is
        // built from that intent here.
        XWLib.dispatchCommand(widget, "weather", "!ShowSetting");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(XWeatherMainActivity.class.getName(), open.getComponent().getClassName());
        XWeatherMainActivity screen = Robolectric.buildActivity(XWeatherMainActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.lv_fc);
        // The forecast list becomes visible once the screen has its data; every check below
        // depends on that.
        await("city grid", () -> list.getVisibility() == View.VISIBLE);

        JSONObject now = current(LONDON);
        JSONArray days = forecast(LONDON);
        // The full name comes from the weather.fullCityName pref that placeWidget wrote.
        assertEquals("United Kingdom,England,London", text(screen, R.id.text_city));
        // Metric value rounded, matching the widget placed with metric true; for example 14.6 is
        // shown as 15.
        assertEquals(String.valueOf(Math.round(now.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value"))), text(screen, R.id.current_temp));
        assertEquals(now.getString("WeatherText"), text(screen, R.id.current_text));
        assertEquals(" " + now.getInt("RelativeHumidity") + "%", text(screen, R.id.current_humidity));
        // The observation is at most ten minutes old.
        long minutes = (System.currentTimeMillis() / 1000 - now.getLong("EpochTime")) / 60;
        String lastUpdate = text(screen, R.id.txt_lastupdate);
        assertTrue(lastUpdate, lastUpdate.equals(screen.getString(R.string.lastupdatemin).replace("%s", "" + minutes))
                || lastUpdate.equals(screen.getString(R.string.lastupdatemin).replace("%s", "" + (minutes - 1))));

        // The adapter holds fifteen rows, and item 1 lines up with day 1 of the cached
        // DailyForecasts.
        assertEquals(15, list.getAdapter().getCount());
        ForecastItem second = (ForecastItem) list.getAdapter().getItem(1);
        assertEquals(days.getJSONObject(1).getLong("EpochDate"), second.getTime());
        // List rows show max°/min° without a unit, while the detail screen below adds C.
        assertEquals(c(days.getJSONObject(1), "Maximum") + "°/" + c(days.getJSONObject(1), "Minimum") + "°", second.getTemperature());
        assertEquals(days.getJSONObject(1).getJSONObject("Day").getString("ShortPhrase"), second.getWeatherText());

        // A forecast row opens the detail screen of that day.
        View row = list.getAdapter().getView(2, null, list);
        // Position 2 is clicked, so the detail screen must show forecast day 2.
        list.performItemClick(row, 2, 2);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(XWeatherDataDetailActivity.class.getName(), detail.getComponent().getClassName());
        XWeatherDataDetailActivity day = Robolectric.buildActivity(XWeatherDataDetailActivity.class, detail).setup().get();
        JSONObject third = days.getJSONObject(2);
        assertEquals(c(third, "Maximum") + "°C/" + c(third, "Minimum") + "°C", text(day, R.id.temp));
        // Only the first ten characters of Date, its date part, are required at the start of the
        // shown date.
        assertTrue(text(day, R.id.date).startsWith(third.getString("Date").substring(0, 10)));
        assertEquals(third.getJSONObject("Day").getInt("RainProbability") + "%", text(day, R.id.rainProbability));
        // Characters 11 to 16 of Sun.Rise are its hours and minutes, as HH:mm.
        assertEquals(third.getJSONObject("Sun").getString("Rise").substring(11, 16), text(day, R.id.sunrise));

        // Refresh fetches anew.
        File cache = new File(XWLib.getAppDirectory() + "/Cache/weather/" + LONDON + "_en.tmp");
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 60_000));
        long before = cache.lastModified();
        // Called with a null view, as the layout's click handler would be called with the tapped
        // view.
        screen.updateClicked(null);
        // The progress bar going back to GONE marks the end of the refresh, not only the rewritten
        // cache.
        await("weather cache", () -> cache.lastModified() > before
                && screen.findViewById(R.id.pbar_updating).getVisibility() == View.GONE);
        assertEquals(current(LONDON).getString("WeatherText"), text(screen, R.id.current_text));
    }

    @Test
    public void weatherAgeIsTheWholeMinutesSinceTheObservationInAHalfHourZone() throws Exception {
        // A zone half an hour off UTC. An age taken from local clock fields instead of epoch
        // seconds would be off by thirty minutes and fail both accepted values.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        AbstractWidget widget = placeWidget(LONDON, true);
        WeatherCore core = (WeatherCore) widget.findCoreByName("weather");
        shows(widget, LONDON, true);
        XWLib.dispatchCommand(widget, "weather", "!ShowSetting");
        XWeatherMainActivity screen = Robolectric.buildActivity(XWeatherMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lv_fc);
        await("city grid", () -> list.getVisibility() == View.VISIBLE);

        // The observation is at most ten minutes old, and the zone's half hour is no part of its age.
        long minutes = (System.currentTimeMillis() / 1000 - current(LONDON).getLong("EpochTime")) / 60;
        String label = screen.getString(R.string.lastupdatemin), shown = text(screen, R.id.txt_lastupdate);
        assertTrue(shown, shown.equals(label.replace("%s", "" + minutes)) || shown.equals(label.replace("%s", "" + (minutes - 1))));
        // updateMinutesAgo is zero-padded to two digits, so an age of 7 minutes reads 07.
        String ago = (String) core.getProperty("updateMinutesAgo");
        assertTrue(ago, ago.equals(String.format("%02d", minutes)) || ago.equals(String.format("%02d", minutes - 1)));
    }

    @Test
    public void changeLocationSearchesPicksAndKeepsHistory() throws Exception {
        AbstractWidget widget = placeWidget(LONDON, true);
        WeatherCore core = (WeatherCore) widget.findCoreByName("weather");
        shows(widget, LONDON, true);

        XWeatherChangeLocationActivity screen = openChangeLocation(widget);
        ListView results = screen.findViewById(R.id.listView1);

        // A name with a space is found (it is encoded once).
        search(screen, "new york");
        // The first result is New York, and its row shows the country after a dash.
        assertEquals("New York", ((SearchEntry) results.getAdapter().getItem(0)).getName());
        assertEquals(" - United States", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.txtCountry)).getText().toString());

        // An unknown name says none was found, and tapping that row changes nothing.
        search(screen, "Zzyzx");
        // A miss yields exactly one row holding the not-found text as its name.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(screen.getString(R.string.can_not_found_city), ((SearchEntry) results.getAdapter().getItem(0)).getName());
        // Tapping that placeholder row must neither finish the screen nor change the core's city.
        results.performItemClick(null, 0, 0);
        assertFalse(screen.isFinishing());
        assertEquals(LONDON, core.cityCode);

        // Emptying the box shows the city grid again.
        screen.searchEdit.setText("");
        // Setting empty text is enough to swap back; no search is clicked.
        assertEquals(View.VISIBLE, screen.cityGrid.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        search(screen, "new york");
        results.performItemClick(null, 0, 0);
        // Picking a real result finishes the screen and sets the core's city at once, before any
        // fetch.
        assertTrue(screen.isFinishing());
        assertEquals(NEW_YORK, core.cityCode);
        shows(widget, NEW_YORK, true);
        assertEquals("New York", textOf(widget, "city"));

        // The history keeps it: the next visit lists it first.
        XWeatherChangeLocationActivity again = openChangeLocation(widget);
        // The history entry comes first in the grid and is a CityViewModel carrying the code and
        // full name.
        CityItem first = (CityItem) again.cityGrid.getAdapter().getItem(0);
        assertEquals("New York", first.getName());
        assertEquals(NEW_YORK, ((CityViewModel) first).cityCode);
        assertEquals("United States,New York", ((CityViewModel) first).fullCityName);

        // A common city of the grid is picked too, and its weather shown.
        int tokyo = 0;
        while (!"Tokyo".equals(((CityItem) again.cityGrid.getAdapter().getItem(tokyo)).getName())) tokyo++;
        again.cityGrid.performItemClick(null, tokyo, tokyo);
        shows(widget, TOKYO, true);
    }

    @Test
    public void automaticLocationPicksTheCityNearestTheDevice() throws Exception {
        AbstractWidget widget = placeWidget(LONDON, true);
        WeatherCore core = (WeatherCore) widget.findCoreByName("weather");
        shows(widget, LONDON, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // With location off it says so and leaves no progress up.
        XWeatherChangeLocationActivity screen = openChangeLocation(widget);
        // No provider is enabled yet, so the screen must report No network and leave no dialog
        // behind.
        screen.autolocationClicked(null);
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        autolocate(screen, lm);
        ListView results = screen.findViewById(R.id.listView1);
        await("search result", () -> results.getAdapter().getCount() == 1 && screen.searchResults.getVisibility() == View.VISIBLE);
        // autolocate put the device near Sydney, and the lookup returned that city as the single
        // search row.
        assertEquals("Sydney", ((SearchEntry) results.getAdapter().getItem(0)).getName());

        results.performItemClick(null, 0, 0);
        // Picking the looked-up city sets the core's code at once; its weather follows through
        // shows.
        assertEquals(SYDNEY, core.cityCode);
        shows(widget, SYDNEY, true);
    }

    @Test
    public void automaticLocationThatFindsNoCityShowsNoCity() throws Exception {
        AbstractWidget widget = placeWidget(LONDON, true);
        shows(widget, LONDON, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        XWeatherChangeLocationActivity screen = openChangeLocation(widget);
        ListView results = screen.findViewById(R.id.listView1);
        autolocate(screen, lm);
        assertEquals("Sydney", ((SearchEntry) results.getAdapter().getItem(0)).getName());

        // With the lookup service down, the last lookup's city is not shown again.
        server.stop();
        // With the lookup failing, the list must be emptied rather than keep Sydney from the
        // previous lookup.
        autolocate(screen, lm);
        assertEquals(0, results.getAdapter().getCount());

        // A reply without a city (no Country, no AdministrativeArea) shows none either.
        HttpServer noCity = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noCity.createContext("/", ex -> {
            byte[] body = "{\"Message\":\"No city found\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noCity.start();
        try {
            // Points the app at the second server for this lookup only; finally stops it, and
            // tearDown clears the property.
            System.setProperty("xwidget.server", "http://127.0.0.1:" + noCity.getAddress().getPort());
            autolocate(screen, lm);
            assertEquals(0, results.getAdapter().getCount());
        } finally {
            noCity.stop(0);
        }
    }

    @Test
    public void coreWithoutACityLocatesTheDevice() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.70);
        here.setLongitude(2.10);
        here.setTime(System.currentTimeMillis());
        // The last known fix is set before the widget is placed, so a core with no city can find
        // it as soon as it starts.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        // An empty code also leaves the city names empty in placeWidget; the test expects the core
        // to pick the Paris code for this position.
        AbstractWidget widget = placeWidget("", true);
        WeatherCore core = (WeatherCore) widget.findCoreByName("weather");
        // The core stores its pick in the widget's weather.cityCode setting; waiting on that key
        // shows the lookup has finished.
        await("picked city", () -> PARIS.equals(widget.readString("weather.cityCode", "")));
        assertEquals(PARIS, core.cityCode);
        assertEquals("France,Ile-de-France,Paris", core.fullCityName);
        // Its weather is fetched and shown.
        shows(widget, PARIS, true);
    }

    // ------------------------------------------------------------------ helpers

    /** Installs a widget using a weather core in the widget folder and places it, as a user does. */
    private AbstractWidget placeWidget(String cityCode, boolean metric) throws Exception {
        // The layout has one weatherCore named weather and two text elements bound to it: now,
        // formatted with FORMAT, and city.
        widgetFolder("weathertest", "Weather test", 1, "<xwidget>"
                + "<cores><weatherCore name=\"weather\" isMetric=\"" + metric + "\"/></cores>"
                + "<window name=\"main\" width=\"320\" height=\"160\">"
                + "<text name=\"now\" core=\"weather\" coreFormat=\"" + FORMAT + "\" left=\"0\" top=\"0\" width=\"320\" height=\"40\"/>"
                + "<text name=\"city\" core=\"weather\" coreFormat=\"${cityName}\" left=\"0\" top=\"40\" width=\"320\" height=\"40\"/>"
                + "</window></xwidget>");
        // These are the widget<id> prefs read when XWAction is handled: the folder to load and the
        // core's stored city and language.
        app.getSharedPreferences("widget" + widgetId, 0).edit()
                .putString("folderName", "weathertest")
                .putString("weather.cityCode", cityCode)
                .putString("weather.cityName", cityCode.isEmpty() ? "" : "London")
                .putString("weather.fullCityName", cityCode.isEmpty() ? "" : "United Kingdom,England,London")
                .putString("weather.lang", "en")
                .commit();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, XWidgetMain4x2.class);
        info.minWidth = 320;
        info.minHeight = 160;
        // Registers the id with the 4x2 provider as already bound, so the XWAction below refers to
        // a real placed widget.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(widgetId, info);
        // Limited to the app's package so that its own receiver handles the action for this widget
        // id.
        app.sendBroadcast(new Intent("com.veldavel.xwidget_pro.XWAction").setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // The widget counts as placed only once WidgetManager has it and both its weather core and
        // its now element exist.
        await("placed widget", () -> {
            AbstractWidget w = WidgetManager.bindInstance(app).getWidget(widgetId);
            return w != null && w.findCoreByName("weather") != null && w.findElementByName("now") != null;
        });
        return WidgetManager.bindInstance(app).getWidget(widgetId);
    }

    private XWeatherChangeLocationActivity openChangeLocation(AbstractWidget widget) {
        // !ChangeLocation only records the started intent, so the screen is built from that
        // intent.
        XWLib.dispatchCommand(widget, "weather", "!ChangeLocation");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(XWeatherChangeLocationActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<XWeatherChangeLocationActivity> c = Robolectric.buildActivity(XWeatherChangeLocationActivity.class, open);
        return c.setup().get();
    }

    /** Taps automatic location with the device near Sydney and waits until the lookup's result is listed. */
    private void autolocate(XWeatherChangeLocationActivity screen, LocationManager lm) {
        // The click comes first, so the screen is already waiting for a position when the
        // simulated fix arrives.
        screen.autolocationClicked(null);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-33.70);
        here.setLongitude(150.90);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // The click shows a progress dialog, and the wait ends when it has been dismissed after
        // the lookup.
        await("lookup", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void search(XWeatherChangeLocationActivity screen, String name) {
        ListView results = screen.findViewById(R.id.listView1);
        // Old results are cleared first, so the wait below cannot pass on the previous search's
        // rows.
        screen.weatherJsonArray = null;
        screen.searchResultList.clear();
        screen.searchEdit.setText(name);
        screen.dosearchClicked(null);
        await("search results", () -> results.getAdapter().getCount() > 0 && results.getVisibility() == View.VISIBLE);
    }

    /** What the widget shows for the weather the app last fetched for the city (null before it has any). */
    private String expected(String key, boolean metric) {
        // Builds the same five fields as FORMAT from the cached JSON. A wind Value of 11.0 prints
        // as 11, and imperial highs and lows come from f instead of c.
        try {
            JSONObject now = current(key);
            JSONObject day1 = forecast(key).getJSONObject(0), day2 = forecast(key).getJSONObject(1);
            String unit = metric ? "Metric" : "Imperial";
            String wind = String.valueOf(now.getJSONObject("Wind").getJSONObject("Speed").getJSONObject(unit).getDouble("Value")).replace(".0", "");
            return Math.round(now.getJSONObject("Temperature").getJSONObject(unit).getDouble("Value")) + "°" + (metric ? "C" : "F")
                    + "|" + now.getString("WeatherText")
                    + "|" + (metric ? c(day1, "Maximum") + "/" + c(day1, "Minimum") : f(day1, "Maximum") + "/" + f(day1, "Minimum"))
                    + "|" + day2.getJSONObject("Day").getString("ShortPhrase")
                    + "|" + wind + " " + (metric ? "km/h" : "mph");
        } catch (Exception e) {
            // Null while no cache exists. String.valueOf of the shown text never equals null, so
            // shows keeps waiting.
            return null;
        }
    }

    private static long c(JSONObject day, String which) throws Exception {
        return Math.round(day.getJSONObject("Temperature").getJSONObject(which).getDouble("Value"));
    }

    private static long f(JSONObject day, String which) throws Exception {
        // Fahrenheit from the Celsius value, for example 20.0 gives 20 * 1.8 + 32 = 68.
        return Math.round(day.getJSONObject("Temperature").getJSONObject(which).getDouble("Value") * 1.8 + 32);
    }

    /** The weather the app fetched for the city, as its cache holds it: {"sk": current, "fc": forecast}. */
    private static JSONObject cached(String key) throws Exception {
        // The _en suffix matches the weather.lang pref that placeWidget writes.
        File cache = new File(XWLib.getAppDirectory() + "/Cache/weather/" + key + "_en.tmp");
        return new JSONObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject current(String key) throws Exception {
        return cached(key).getJSONArray("sk").getJSONObject(0);
    }

    private static JSONArray forecast(String key) throws Exception {
        return cached(key).getJSONObject("fc").getJSONArray("DailyForecasts");
    }

    /** Waits until the widget shows the city's weather and its core's update has ended. */
    private void shows(AbstractWidget widget, String key, boolean metric) {
        try {
            // The condition also requires the core's suspended flag to be clear, so a test moves
            // on only after the update has ended.
            await("weather shown", () -> String.valueOf(shown(widget)).equals(expected(key, metric)) && !updating(widget.findCoreByName("weather")));
        } catch (AssertionError e) {
            // On timeout, the text comparison is made first so the failure shows expected against
            // shown. The original timeout is rethrown if the two happen to match.
            assertEquals(expected(key, metric), shown(widget));
            throw e;
        }
    }

    private static boolean updating(Object core) {
        try {
            // Reads BaseCore's private suspended flag, which the tests treat as the core still
            // updating.
            Field f = com.veldavel.xwidget_pro.core.BaseCore.class.getDeclaredField("suspended");
            f.setAccessible(true);
            return f.getBoolean(core);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String shown(AbstractWidget widget) {
        return textOf(widget, "now");
    }

    private static String textOf(AbstractWidget widget, String element) {
        try {
            // TextWidget's private text field holds the string the element last formatted from its
            // core.
            Field f = TextWidget.class.getDeclaredField("text");
            f.setAccessible(true);
            return (String) f.get(widget.findElementByName(element));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
