/*
 * Weather screen driven by one WeatherCore taken from getCore. In onCreate it copies the core's
 * city, language and unit settings, sets up the current-conditions views and the forecast list,
 * and registers a receiver for the core's update broadcast on the application context. Every
 * displayed value comes from getTemplateValue, which asks the core to resolve a ${name} template.
 * refreshWeather redraws from existing data and starts a WeatherFetchTask on a new thread, while
 * requestWeatherUpdate makes the core refresh itself. A context menu, opened by the more image or
 * the menu key, changes location, units, refresh interval and language, and onDestroy unregisters
 * the receiver.
 */
package com.veldavel.xwidget_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavel.xwidget_pro.core.WeatherCore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class XWeatherMainActivity extends BaseWeatherActivity {
    /**
     * The no-argument constructor binds the Handler to the thread that builds the activity, so
     * tasks posted to it run on that thread.
     */
    public Handler handler = new Handler();

    private String logTag = "WeatherCoreTest";

    /**
     * Null until onCreate. If getCore returns null the activity finishes, and most methods here
     * return early while it is null.
     */
    private WeatherCore weatherCore = null;

    // 城市的气象代码，城市名，完整城市名，语言
    private String cityCode = "", cityName = "", fullCityName = "", language;

    // 当前气象相关组件
    private TextView currentTempView; // 当前温度值
    private ListView forecastList; // 预报天气列表
    /**
     * Handed to the adapter once in onCreate. updateForecastList clears and refills this same list
     * before notifying the adapter.
     */
    private ArrayList forecastItems;
    private ForecastAdapter forecastAdapter;

    private BroadcastReceiver updateReceiver; // 当气象核心更新后接收通知，并刷新数据到UI
    /**
     * Rebuilt every time the context menu is created. onContextItemSelected reads it using the
     * clicked item's title as the key.
     */
    private HashMap languageMap; // 语言菜单标题到语言代码的映射

    private final int defaultInterval = 10;
    /**
     * Copied from the core in onCreate and written back to the core by setMetricUnits.
     */
    private boolean metricUnits = true; // 当前气象显示单位是否为Metric制

    /**
     * 将dp值按屏幕密度换算为像素值。
     * 
     * @param px
     *            要转换的dp值
     * @return 转换后的像素值
     */
    public int dpToPx(float px) {
        DisplayMetrics m = getApplicationContext().getResources()
                .getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results: 7 dp at density 1.5 is 10.5 +
        // 0.5 = 11. The cast truncates toward zero, so -45 dp at density 1.5 gives -67.5 + 0.5 =
        // -67.
        return (int) (px * m.density + 0.5f);
    }

    /**
     * 加载一个Bitmap资源
     * 
     * @param context
     *            应用上下文
     * @param resName
     *            Asset资源路径
     * @return Bitmap对象，加载失败时为null
     */
    public Bitmap loadAssetBitmap(Context context, String resName) {
        // The second test catches the path built when the icon number resolves to an empty string,
        // so no asset open is attempted for it.
        if (resName == null || resName.equalsIgnoreCase("weather_icons/.png"))
            return null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(resName);
            // The stream is closed in finally whether decoding succeeds or not. On an IOException
            // the trace is printed and null is returned, so the icon view is given a null bitmap.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 获取一个模板变量值。
     * 
     * @param value
     *            模板变量名，不含 ${ }，如 curTemp
     * @return 值
     */
    public String getTemplateValue(String value) {
        if (weatherCore == null)
            return "";
        // The name is wrapped before resolving, so curTemp becomes ${curTemp}. With no core the
        // empty string is returned, and callers display it as is.
        return weatherCore.resolveText("${" + value + "}");
    }

    /**
     * 设置气象刷新间隔
     * 
     * @param minutes
     *            刷新间隔时间，单位为分钟
     */
    public void setUpdateInterval(int minutes) {
        if (weatherCore == null)
            return;
        // Minutes become milliseconds: 15 gives 900000 and 1440 gives 86400000, which is still
        // within int range. The value stored as the interval property is read back from the core
        // after setting it.
        weatherCore.setInterval((minutes * 60) * 1000);
        weatherCore.putIntProperty("interval", weatherCore.getInterval());
    }

    /**
     * 设置一个view的margin
     * 
     * @param v
     *            View对象
     * @param l
     *            左边距
     * @param r
     *            右边距
     * @param t
     *            上边距
     * @param b
     *            下边距
     */
    public void setViewMargins(View v, int l, int r, int t, int b) {
        // The cast requires the view to sit in a LinearLayout, and a view without layout params is
        // left unchanged. setMargins takes left, top, right, bottom, so the parameters are
        // reordered when passed on.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        if (params == null)
            return;
        params.setMargins(l, t, r, b);
        v.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xweather_main);

        // Without a core nothing can be shown, so the activity finishes at once and skips
        // registering the receiver. onDestroy copes with this because updateReceiver stays null.
        weatherCore = (WeatherCore) getCore();
        if (weatherCore == null) {
            finish();
            return;
        }
        XWLib.weatherScreenOpened = 1;
        languageMap = new HashMap();

        Field menu = null;
        // The window flag is looked up by reflection. Where the field is absent or not accessible,
        // the exceptions are swallowed and the flag is simply not added.
        try {
            menu = WindowManager.LayoutParams.class
                    .getField("FLAG_NEEDS_MENU_KEY");
            getWindow().addFlags(menu.getInt(null));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        cityName = weatherCore.cityName;
        fullCityName = weatherCore.fullCityName;
        cityCode = weatherCore.cityCode;
        language = weatherCore.lang;
        metricUnits = weatherCore.isMetric;

        // Registering the more-menu image lets openContextMenu on it, from both the click handler
        // and the menu key, show the menu built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.img_menu_more));

        ((TextView) findViewById(R.id.text_city)).setText(fullCityName);
        currentTempView = (TextView) findViewById(R.id.current_temp);
        Typeface currentTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/kravitz.ttf");
        currentTempView.setTypeface(currentTypeface);
        // Both temperature views start large here. updateCurrentWeatherViews later sets the
        // temperature to 300 or 200 depending on the text length.
        currentTempView.setTextSize(300);
        TextView currentDegree = ((TextView) findViewById(R.id.current_temp_degree));
        currentDegree.setTextSize(100);
        currentDegree.setTypeface(currentTypeface);
        
        forecastList = (ListView) findViewById(R.id.lv_fc);
        forecastItems = new ArrayList();
        forecastAdapter = new ForecastAdapter(this, this);
        forecastAdapter.setItems(forecastItems);
        forecastList.setAdapter(forecastAdapter);
        // The forecast list stays hidden until updateForecastList fills it and hides the progress
        // layout.
        forecastList.setVisibility(View.GONE);
        forecastList.setOnItemClickListener(new ForecastItemClickListener(this));

        // Current weather is drawn from the core's existing data first. The receiver is registered
        // on the application context, not on the activity, so onDestroy must unregister it from
        // that same context.
        refreshWeather();
        IntentFilter f = new IntentFilter(
                "com.veldavel.xwidget_pro.weathercoreUpdated");
        updateReceiver = new WeatherUpdateReceiver(this);
        getApplicationContext().registerReceiver(updateReceiver, f);
    }

    /**
     * 请求从气象核心重新获取数据，完成后更新气象UI
     */
    public void requestWeatherUpdate() {
        ((TextView) findViewById(R.id.text_city)).setText(getTemplateValue("fullCityName"));
        // The busy bar and updating text shown here are cleared later by
        // updateCurrentWeatherViews. The core is flagged with forceUpdate before refreshNow is
        // called.
        findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_lastupdate))
                .setText(getString(R.string.updateing_weather));
        if (weatherCore != null)
        {
            weatherCore.forceUpdate = true;
            weatherCore.refreshNow();
        }
    }

    /**
     * 显示更新状态，用现有数据刷新当前气象UI，并在后台线程中执行刷新任务。
     */
    public void refreshWeather() {
        // Unlike requestWeatherUpdate, this does not ask the core to refresh. It redraws from
        // current data, which hides the busy bar again when a core exists, then runs
        // WeatherFetchTask on a new background thread.
        findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txt_lastupdate))
                .setText(getString(R.string.updateing_weather));
        updateCurrentWeatherViews();
        Thread t = new Thread(new WeatherFetchTask(this));
        t.start();
    }

    /**
     * 使用气象核心中的最新数据，更新当前气象UI。
     */
    public void updateCurrentWeatherViews() {
        // With no core nothing changes, so any busy bar and updating text already shown stay on
        // screen.
        if (weatherCore == null) {
            return;
        }
        findViewById(R.id.pbar_updating).setVisibility(View.GONE);

        String temp = getTemplateValue("curTemp");
        // Temperatures of up to two characters, such as 25 or -5, get size 300 with a top margin
        // of -45 dp and a bottom margin of -10 dp. Longer ones, like 105 or -12, get size 200 with
        // margins of 10 dp and 15 dp.
        if (temp.length() <= 2){
            currentTempView.setTextSize(300);
            setViewMargins(findViewById(R.id.current_layout), 0, 0, dpToPx(-45), dpToPx(-10));
        }
        else
            {
            currentTempView.setTextSize(200);
            setViewMargins(findViewById(R.id.current_layout), 0, 0, dpToPx(10), dpToPx(15));
            }
        // The icon path is weather_icons/ plus the resolved icon number plus .png, so 7 gives
        // weather_icons/7.png. An empty number produces the one path that loadAssetBitmap rejects.
        currentTempView.setText(temp); //当前温度
		((TextView) findViewById(R.id.current_text)).setText(getTemplateValue("curWeatherText"));  
		((ImageView) findViewById(R.id.current_icon)).setImageBitmap(loadAssetBitmap(getApplicationContext(), "weather_icons/" + getTemplateValue("curWeatherIconNum") + ".png"));
        ((TextView) findViewById(R.id.current_realfeel)).setText(" " + getTemplateValue("curRealFeel") + "°" + getTemplateValue("TempUnit"));
        ((TextView) findViewById(R.id.current_humidity)).setText(" " + getTemplateValue("curHumidity") + "%");
        ((TextView) findViewById(R.id.current_wind)).setText(" " + getTemplateValue("curWindSpeed") + getTemplateValue("windSpeedUnit") + " " + getTemplateValue("curWindDirection"));

        // If updateEpochTime is empty or not a number, 0 minutes is shown.
        long minutesAgo = 0;
        // The value is resolved twice, once for the emptiness test and again for parsing. The
        // minute count replaces the %s placeholder in lastupdatemin by plain text replacement.
        String updateTime = getTemplateValue("updateEpochTime");
        if (updateTime != null && !"".equals(updateTime)) {
            // Example: an epoch value 1800 seconds before now gives 1800000 ms, and dividing by
            // 60000 gives 30 minutes. An epoch in the future gives a negative count.
            try {
                // The observation time (epoch seconds) is subtracted from now, in long arithmetic;
                // the whole minutes elapsed are shown.
                minutesAgo = (System.currentTimeMillis() - (Long.parseLong(getTemplateValue("updateEpochTime")) * 1000L)) / 60000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        ((TextView) findViewById(R.id.txt_lastupdate)).setText(getString(
                R.string.lastupdatemin).replace("%s", minutesAgo + ""));

    }

    /**
     * 使用气象核心中的最新数据，重建15天预报列表并显示。
     */
    public void updateForecastList() {
        // The list is rebuilt on every call: it is cleared and exactly 15 items are added, for
        // days numbered 1 to 15, from whatever the core resolves for each name.
        forecastItems.clear();
        for (int i = 1; i <= 15; i++) {
            // A missing or non-numeric EpochDate leaves that day's time at 0 after its trace is
            // printed, and the item is still added.
            long datetime = 0;
            try {
                datetime = Long.parseLong(getTemplateValue("EpochDate" + i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The temperature text joins the high and low values: highTemp1 of 30 and lowTemp1 of
            // 21 give 30°/21°.
            forecastItems.add(new ForecastItem(this, datetime,
                    getTemplateValue("highTemp" + i) + "°/" + getTemplateValue("lowTemp" + i) + "°", getTemplateValue("weatherText" + i), getTemplateValue("weatherIconNum" + i), getTemplateValue("RainProbability" + i)));
        }
        forecastAdapter.notifyDataSetChanged();

        // The progress layout is hidden and the list shown only after all items are in place and
        // the adapter has been notified.
        findViewById(R.id.layout_pbar).setVisibility(View.GONE);
        forecastList.setVisibility(View.VISIBLE);
    }

    /**
     * 更新当前气象数据
     * 
     * @param v
     *            被点击的View
     */
    public void updateClicked(View v) {
        requestWeatherUpdate();
    }

    /**
     * 打开切换位置的界面，结果在{@link android.app.Activity#onActivityResult}
     * 中以请求码8返回。
     * 
     * @param view
     *            被点击的View
     */
    public void locationClicked(View view) {
        Intent i = new Intent(this, XWeatherChangeLocationActivity.class);
        i.putExtra("cityName", cityName);
        i.putExtra("fullCityName", fullCityName);
        i.putExtra("cityCode", cityCode);
        i.putExtra("appWidgetId", appWidgetId);
        i.putExtra("core", coreName);
        // finishOnStop, inherited from the base class, is turned off before launching the location
        // screen. It is turned back on only when result code 8 reaches onActivityResult.
        finishOnStop = false;
        startActivityForResult(i, 8);

    }

    /**
     * 弹出所有气象菜单
     * 
     * @param view
     *            被点击的View
     */
    public void menumoreClicked(View view) {
        openContextMenu(findViewById(R.id.img_menu_more));
    }

    /**
     * 处理位置切换的结果，更新城市信息并刷新气象。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 8:
            // The name and full name are overwritten with whatever the extras hold, null included.
            // The city code is replaced only when a non-null, different code arrives. resultCode
            // is not examined, so any result that carries data is applied.
            if (data != null) {
                cityName = data.getStringExtra("name");
                fullCityName = data.getStringExtra("fullname");
                String _cityCode = data.getStringExtra("code");
                if (_cityCode != null && !_cityCode.equals(cityCode)) {
                    cityCode = _cityCode;
                }
            } else {
                // With no data the old city values remain, and the screen still shows them
                // together with the updating state.
                Log.e(logTag, "result data is null");
            }
            ((TextView) findViewById(R.id.text_city)).setText(fullCityName);
            findViewById(R.id.pbar_updating).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_lastupdate))
                    .setText(getString(R.string.updateing_weather));
            finishOnStop = true;
            // No refresh is requested here. ScrollToTopTask is posted 10 ms later on a new Handler
            // bound to the current thread.
            new Handler().postDelayed(new ScrollToTopTask(this), 10);
            break;
        }
    }

    /**
     * 创建气象选项菜单。
     * 
     * @param menu
     *            需要弹出的菜单
     * @param v
     *            触发控件的View
     * @param menuInfo
     *            菜单的额外信息
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String header = this.getResources().getString(R.string.weather_option);
        menu.setHeaderTitle(header);

        // The update and change-location items (ids 0 and 1) are always added. Everything after
        // them needs a core, so without one the menu has only these two items.
        menu.add(0, 0, 0, R.string.update_weather);
        menu.add(0, 1, 1, R.string.change_location);
        if (weatherCore == null)
            return;

        // Metric and imperial share group 1 and are both checkable. Exactly one of them is
        // checked, according to the core's isMetric.
        MenuItem metric = menu.add(1, 2, 2, R.string.unit_metric);
        metric.setCheckable(true);
        metric.setChecked(weatherCore.isMetric);
        MenuItem imperial = menu.add(1, 3, 3, R.string.unit_imperial);
        imperial.setCheckable(true);
        imperial.setChecked(!weatherCore.isMetric);

        // Ids 5 to 11 map to intervals in onContextItemSelected. Each item is checked when the
        // core's interval in ms equals its minutes times 60000, for example 1800000 for 30
        // minutes. A custom interval therefore leaves none of them checked.
        SubMenu setting = menu.addSubMenu(0, 4, 4, R.string.update_interval_setting);

        MenuItem item = setting.add(2, 5, 0, R.string.update_weather15);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 15 * 60 * 1000);

        item = setting.add(2, 6, 1, R.string.update_weather30);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 30 * 60 * 1000);

        item = setting.add(2, 7, 2, R.string.update_weather60);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 60 * 60 * 1000);

        item = setting.add(2, 8, 3, R.string.update_weather180);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 180 * 60 * 1000);
        
        item = setting.add(2, 9, 4, R.string.update_weather360);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 360 * 60 * 1000);
        
        item = setting.add(2, 10, 5, R.string.update_weather720);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 720 * 60 * 1000);
        
        item = setting.add(2, 11, 6, R.string.update_weather1440);
        item.setCheckable(true);
        item.setChecked(weatherCore.getInterval() == 1440 * 60 * 1000);

        // Language items get id index + 20, where index is the entry's position in the array.
        // Rejected entries still use up their positions, so the ids can have gaps.
        SubMenu langSub = menu
                .addSubMenu(0, 19, 5, R.string.weather_lang);
        String[] languages = getResources().getStringArray(
                R.array.weather_lang_list);
        MenuItem mi;
        String[] singleLang;
        languageMap.clear();
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] == null || "".equals(languages[i]))
                continue;
            // Each entry must split on | into exactly two non-empty parts, a menu title and a
            // language code. Entries with no bar, two bars, or an empty side are skipped.
            singleLang = languages[i].split("\\|");
            if (singleLang.length != 2 || "".equals(singleLang[0])
                    || "".equals(singleLang[1]))
                continue;
            languageMap.put(singleLang[0], singleLang[1]);
            mi = langSub.add(3, i + 20, i, singleLang[0]);
            mi.setCheckable(true);
            // An item is checked when the core's lang equals its code. If two entries share a
            // title, the map keeps only the later code.
            mi.setChecked(weatherCore.lang.equals(singleLang[1]));
        }
    }

    /**
     * 处理气象菜单项的点击。
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The title is used only for language items, where it is the key into languageMap, which
        // was built from the same titles.
        String text = (String) item.getTitle();
        // Id 4 (the interval submenu) and id 19 (the language submenu) fall to default. Neither
        // passes the id >= 20 test, so both return false.
        switch (id) {
        case 0:
            requestWeatherUpdate();
            return true;
        case 1:
            locationClicked(null);
            return true;
        case 2:
            setMetricUnits(true);
            return true;
        case 3:
            setMetricUnits(false);
            return true;
        case 5:
            setUpdateInterval(15);
            return true;
        case 6:
            setUpdateInterval(30);
            return true;
        case 7:
            setUpdateInterval(60);
            return true;
        case 8:
            setUpdateInterval(180);
            return true;
        case 9:
            setUpdateInterval(360);
            return true;
        case 10:
            setUpdateInterval(720);
            return true;
        case 11:
            setUpdateInterval(1440);
            return true;
        default:
            // A language item sets the core's lang, saves both preference sets and forces an
            // update. An unknown title, an empty code or a missing core returns false.
            if (id >= 20) {
                String langValue = (String) languageMap.get(text);
                if (langValue == null || "".equals(langValue))
                    return false;
                if (weatherCore != null) {
                    weatherCore.lang = langValue;
                    weatherCore.savePrefs();
                    weatherCore.saveCityPrefs();
                    requestWeatherUpdate();
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 设置气象UI是否使用公制单位。
     * 
     * @param isMetric
     *            真为使用公制单位，反之为英制单位
     */
    public void setMetricUnits(boolean isMetric) {
        // With a core, the unit is written to it, its unit labels are refilled and its children
        // refreshed before refreshWeather redraws. Without a core, only the local flag changes and
        // the screen is redrawn.
        metricUnits = isMetric;
        if (weatherCore != null)
        {
            weatherCore.isMetric = metricUnits;
            weatherCore.fillUnitLabels();
            weatherCore.refreshChildren();
        }
        refreshWeather();
    }

    /**
     * 自定义响应物理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // Only the down action of the menu key opens the weather menu and consumes the event.
            // Other keys and actions go to the base class.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                openContextMenu(findViewById(R.id.img_menu_more));
                return true;
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught and printed so that super.onDestroy still runs.
        try {
            if (updateReceiver != null)
                getApplicationContext().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
