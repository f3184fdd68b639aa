/*
 * Chooses the location used by a WeatherCore. The grid lists cities from the saved history first,
 * then common cities from resources, with at most one entry per short name. Typing a keyword runs
 * LocationSearchRunnable on a thread and shows the search list. The autolocation action starts a
 * LocationLookup whose results go to GpsLocationCallback. Each of these ends in selectLocation,
 * which records the pick in history, updates and saves the core, refreshes it and finishes. The
 * single progressDialog field also serves as a busy flag: autolocation and search are ignored
 * while it is showing.
 */
package com.veldavel.xwidget_pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.android.Switch;
import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.core.location.LocationLookup;
import com.veldavel.xwidget_pro.util.PrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XWeatherChangeLocationActivity extends BaseWeatherActivity {

	public String logTag = "XWeatherChangeLocationActivity";

	LinearLayout searchBackground;

	public JSONObject weatherJson;
	public JSONArray weatherJsonArray;

	public String cityName;
	public String fullCityName;
	public String cityCode;

	public GridView cityGrid;
	public EditText searchEdit;
	public ListView searchResults;

	private CityGridAdapter locationAdapter;

	public String language = "zh-cn";
	public String fallbackLanguage = "en";

	private boolean locationAvailable = true;

	/**
	 * True when opened for a widget: the city fields come from the core, the back arrow is hidden
	 * and no result is returned to the caller.
	 */
	boolean isWidgetLocation = false;
	private String[] commonCities;

	Handler handler = new Handler();

	private ProgressDialog progressDialog = null;

	public String searchResponse = null;

	/**
	 * Any dialog still showing is dismissed first, so progressDialog only ever refers to the
	 * newest one.
	 */
	private void showProgress(int msgId) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(msgId));
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);

		progressDialog.show();
	}
	
	private boolean isAlphabetic(String keyword)
	{
		// Spaces are removed first so multi-word names count; "New York" becomes "NewYork" and
		// matches, while an empty keyword or one with digits does not.
		keyword = keyword.replace(" ", "");
		return keyword.matches("[a-zA-Z]+");
	}

	final void dismissProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}
	
	protected void onGridItemClick(GridView l, View v, int position, long id)
	{
		// Re-reads the adapter's items so that position indexes the same list the grid shows.
		this.locations = this.locationAdapter.getItems();
		CityViewModel vm = (CityViewModel) this.locations.get(position);
		selectLocation(vm.cityName, vm.fullCityName, vm.cityCode);
	}
	
	protected void onSearchItemClick(ListView l, View v, int position, long id)
	{
		this.searchResultList = this.searchAdapter.getItems();
		SearchEntry vm = (SearchEntry) this.searchResultList.get(position);
		// The "city not found" row has no city code and selects nothing.
		if ("".equals(vm.cityCode)) return;
		selectLocation(vm.cityName, vm.fullCityName, vm.cityCode);
	}

	public void selectLocation(String cityName, String fullCityName,
			String cityCode) {
		
		// The autolocation entry turns on autolocation for each update, saves that flag and
		// refreshes, but it neither records history nor finishes.
		if("autolocation".equals(fullCityName) && "autolocation".equals(cityCode))
		{
			WeatherCore core = (WeatherCore)getCore();
			if(core != null)
			{
				core.autolocateEachUpdate = true;
				
				PrefsHelper.putBoolean(getApplicationContext(), "accuweather.isEnabledAutolocationEachUpdate", core.autolocateEachUpdate);
				
				core.refreshNow();
			}
			return;
		}

		// save history city
		String cities = "";
		SharedPreferences settings = this.getApplicationContext()
				.getSharedPreferences("weather_citys.xml", 0);
		cities = settings.getString("history_citys", "");
		cities = cities.trim();
		if ("".equals(cities)) {
			// History is one string of name|fullName|code entries joined by '#', newest first; for
			// example, picking a|b|c onto "x|y|z" stores "a|b|c#x|y|z", and no duplicates are
			// removed at this point.
			cities = cityName + "|" + fullCityName + "|" + cityCode;
		} else {
			cities = cityName + "|" + fullCityName + "|" + cityCode + "#"
					+ cities;
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("history_citys", cities);
		editor.commit();

		Intent resultIntent = new Intent();

		resultIntent.putExtra("name", cityName);
		resultIntent.putExtra("fullname", fullCityName);
		resultIntent.putExtra("code", cityCode);

		WeatherCore core = (WeatherCore) this.getCore();
		// With no core, the history entry is still kept but nothing else changes.
		if (core == null) {
			this.finish();
			return;
		}
		// Both the core's fields and its properties are set, and both kinds of prefs are saved,
		// before refresh(true) runs.
		core.cityName = cityName;
		core.fullCityName = fullCityName;
		core.cityCode = cityCode;

		core.setProperty("cityName", (Object) cityName);
		core.setProperty("fullCityName", (Object) fullCityName);
		core.setProperty("cityCode", (Object) cityCode);

		core.savePrefs();
		core.saveCityPrefs();

		core.refresh(true);

		// Only a standalone launch returns the pick to its caller in the result intent.
		if (!isWidgetLocation) {
			setResult(RESULT_OK, resultIntent);
		}

		finish();
	}

	public void fetchLocations(boolean isByLoc, String keyword) {
		// isByLoc and keyword are passed unchanged to CityLookupTask, which runs on its own
		// thread.
		Thread t = new Thread(new CityLookupTask(this, isByLoc, keyword));
		t.start();
	}
	
	public void autolocationClicked(View v)
	{
		// Ignored while a progress dialog is up, so a second lookup does not start over a running
		// one.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}

		LocationLookup lookup = new LocationLookup();
		
		if(!lookup.isNetworkEnabled())
		{
			Toast.makeText(this, "No network", Toast.LENGTH_SHORT).show();
			return;
		}

		this.showProgress(R.string.autolocation_loading);
		this.cityGrid.setVisibility(View.GONE);
		this.searchResults.setVisibility(View.VISIBLE);

		// GpsLocationCallback receives both the activity and the lookup so it can act on either.
		lookup.setCallback(new GpsLocationCallback(this, lookup)).startListening();
	}

	public void backClicked(View v) {
		// Goes to XWeatherMainActivity instead of simply returning, then closes this screen.
		Intent intent = new Intent(this, XWeatherMainActivity.class);

		startActivity(intent);

		finish();
	}

	public void closeScreen() {
		finish();
	}
	
	public String searchKeyword = "";

	public void dosearchClicked(View v) {
		
		searchKeyword = this.searchEdit.getText().toString().trim();

		// An empty keyword only brings up the keyboard; no search starts.
		if ( searchKeyword == null || "".equals(searchKeyword)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(searchEdit, 0);
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

			this.showProgress(R.string.search_loading);
			this.cityGrid.setVisibility(View.GONE);
			this.searchResults.setVisibility(View.VISIBLE);
			
			// The search language starts as the language field and becomes "en" for purely
			// Latin-letter keywords; for example, "tokyo" uses "en" and "tokyo2" keeps the
			// language field.
			fallbackLanguage = this.language;
			
			if(this.isAlphabetic(searchKeyword))
			{
				fallbackLanguage = "en";
			}
			
			Thread t = new Thread(new LocationSearchRunnable(this));
			t.start();
		}
	}

	public void menumoreClicked(View v) {
		this.openContextMenu(this.findViewById(R.id.img_menu_more));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			autolocationClicked(null);
			return true;
		case 1:
			// Clearing history empties the stored string and rebuilds the grid from common cities
			// only.
			SharedPreferences settings = this.getApplicationContext()
					.getSharedPreferences("weather_citys.xml", 0);
			String cities = "";
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("history_citys", cities);
			editor.commit();

			this.locations.clear();

			for (int i = 0; i < this.commonCities.length; i++) {

				String s = this.commonCities[i];
				if (s != null && !"".equals(s)) {
					String[] parts = s.split("\\|");
					if (parts.length == 3 && !"".equals(parts[0])
							&& !"".equals(parts[1])) {
						// The full name becomes "second field,name"; for example, the entry A|B|C
						// gives the name A, the full name "B,A" and the code C.
						this.locations.add(new CityViewModel(this, parts[0],
								parts[1] + "," + parts[0], parts[2]));
					}

				}
			}

			this.locationAdapter.notifyDataSetChanged();
			
		// Case 1 falls through to here and also returns true.
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

	private ArrayList locations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_xweather_change_location);

		try {
			// FLAG_NEEDS_MENU_KEY is read by reflection and skipped wherever the field is absent
			// or not accessible.
			Class clazz = WindowManager.LayoutParams.class; 
			Field field = clazz.getField("FLAG_NEEDS_MENU_KEY");
			int flag = field.getInt(null);

			this.getWindow().addFlags(flag);
		} catch (NoSuchFieldException e) {
			// ignore
		} catch (IllegalAccessException e) {
			// ignore
		}

		Intent intent = this.getIntent();

		cityName = intent.getStringExtra("cityName");
		fullCityName = intent.getStringExtra("fullCityName");
		cityCode = intent.getStringExtra("cityCode");
		isWidgetLocation = intent.getBooleanExtra("isWidgetLocation", false);

		// For a widget, the city fields from the core replace the extras; without a widget config
		// the screen closes at once.
		if (isWidgetLocation) {
			if (this.getWidgetConfig() == null) {
				this.locationAvailable = false;
				this.closeScreen();
				return;
			}

			WeatherCore core = (WeatherCore) this.getCore();

			cityCode = core.cityCode;
			cityName = core.cityName;
			fullCityName = core.fullCityName;

		}

		if (!isWidgetLocation) {
			this.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
			this.findViewById(R.id.layout_back).setClickable(true);
		} else {
			this.findViewById(R.id.img_back).setVisibility(View.GONE);
			this.findViewById(R.id.layout_back).setClickable(false);
		}

		cityGrid = (GridView) findViewById(R.id.gridView1);

		searchResults = (ListView) findViewById(R.id.listView1);

		searchEdit = (EditText) findViewById(R.id.edtsearch);

		TextView txt_currentloc = (TextView) findViewById(R.id.txt_currentloc);

		txt_currentloc.setText(this.getString(R.string.current_location_setting) + 
				": " + fullCityName);

		registerForContextMenu(findViewById(R.id.imageView1));
		registerForContextMenu(findViewById(R.id.img_menu_more));

		locations = new ArrayList();

		commonCities = this.getResources().getStringArray(
				R.array.common_weather_city);
		HashMap hmap = new HashMap();

		SharedPreferences settings = this.getSharedPreferences(
				"weather_citys.xml", 0);
		String cities = settings.getString("history_citys", "");
		cities = cities.trim();

		// Two-field entries are name|code and use the name as the full name, three-field entries
		// are name|full|code, and any other entry is dropped.
		String citys[] = cities.split("#");

		for (int i = 0; i < citys.length; i++) {
			String s = citys[i];
			s = s.trim();
			if (s == null || "".equals(s)) {
				continue;
			}

			String[] city = s.split("\\|");
			if (city.length == 2) {
				if ("".equals(city[0]) || "".equals(city[1])) {
					continue;
				}

				// hmap is keyed on the short name, so the newest history entry for a name wins and
				// later common cities with that name are skipped.
				if (hmap.get(city[0]) != null) {
					continue;
				}

				hmap.put(city[0], city[1]);

				CityViewModel vm = new CityViewModel(this, city[0], city[0],
						city[1]);
				locations.add(vm);
			} else if (city.length == 3) {
				if ("".equals(city[0]) || "".equals(city[1])
						|| "".equals(city[2])) {
					continue;
				}

				if (hmap.get(city[0]) != null) {
					continue;
				}

				hmap.put(city[0], city[2]);

				CityViewModel vm = new CityViewModel(this, city[0], city[1],
						city[2]);
				locations.add(vm);
			}
		}

		for (int i = 0; i < commonCities.length; i++) {
			String s = commonCities[i];
			if (s == null || "".equals(s)) {
				continue;
			}
			// String.split drops trailing empty fields, so a common city ending in an empty code
			// has fewer than three parts and is skipped.
			String[] city = s.split("\\|");
			if (city.length != 3 || "".equals(city[0]) || "".equals(city[1])) {
				continue;
			}
			if (hmap.get(city[0]) != null) {
				continue;
			}

			hmap.put(city[0], city[2]);
			locations.add(new CityViewModel(this, city[0], city[1] + "," + city[0],
					city[2]));
		}

		locationAdapter = new CityGridAdapter(this, this);
		locationAdapter.setItems(locations);

		cityGrid.setAdapter(locationAdapter);

		// set listener to {@link GridView} and pass data
		cityGrid.setOnItemClickListener(new LocationGridClickListener(this));

		searchResultList = new ArrayList();
		searchAdapter = new CityListAdapter(this, this);
		searchAdapter.setItems(this.searchResultList);
		searchResults.setAdapter(searchAdapter);

		searchResults.setOnItemClickListener(new LocationListClickListener(this));
		
		searchEdit.addTextChangedListener(new LocationSearchTextWatcher(this));
		searchEdit.setOnKeyListener(new LocationSearchKeyListener(this));
		
		searchBackground = (LinearLayout)this.findViewById(R.id.layout_searchbg);
		autoLocationSwitch = (Switch)this.findViewById(R.id.switch_autolocation);
		
		WeatherCore core = (WeatherCore)this.getCore();
		
		// If the core, the search layout or the switch is missing, the autolocation controls are
		// left unset.
		if(core == null || searchBackground == null || autoLocationSwitch == null)
		{
			return;
		}

		// The search box is hidden while autolocation for each update is on.
		if(core.autolocateEachUpdate)
		{
			searchBackground.setVisibility(View.GONE);
		}
		else
		{
			searchBackground.setVisibility(View.VISIBLE);
		}
		
		autoLocationSwitch.setChecked(core.autolocateEachUpdate);
		autoLocationSwitch.setOnCheckedChangeListener(new AutoLocationToggleListener(this));
	}

	ArrayList searchResultList;
	CityListAdapter searchAdapter;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The menu key opens the same context menu that is registered on imageView1.
			this.openContextMenu(findViewById(R.id.imageView1));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(this.getResources().getString(R.string.app_name));
		// Item ids 0 and 1 match the cases in onContextItemSelected.
		menu.add(0, 0, 0, R.string.auto_location);
		menu.add(0, 1, 1, R.string.clear_history);
	}

	Switch autoLocationSwitch;

	@Override
	protected void onDestroy() {
		if (isWidgetLocation) {

		}

		super.onDestroy();
	}

}
