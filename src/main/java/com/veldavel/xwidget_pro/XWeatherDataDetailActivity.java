/*
 * Shows the detailed forecast for one day from the WeatherCore. Every value is fetched by turning
 * a key plus the dayId suffix into a "${...}" placeholder and resolving it through the core.
 * populateViews joins these values with units and separators into the layout's text views.
 * onCreate must have the core and the "dayId" extra in place before populateViews runs.
 */
package com.veldavel.xwidget_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldavel.xwidget_pro.core.WeatherCore;

import java.lang.reflect.Field;

public class XWeatherDataDetailActivity extends BaseWeatherActivity
{

	public String tag = "XWeatherDataDetailActivity";

	private WeatherCore weatherData = null;
	
	public String getWeatherValue(String key)
	{
		if(weatherData == null)
			return "";
		// Example: "highTemp2" becomes "${highTemp2}" for resolveText; with no core the result is
		// an empty string.
		key = "${" + key + "}";
		return weatherData.resolveText(key);
	}
	
	public void setTextById(int id, String v)
	{
		TextView tv = (TextView)this.findViewById(id);
		tv.setText(v);
	}
	
	/**
	 * Suffix that picks the day in every key; onCreate replaces it with the "dayId" extra.
	 */
	public String dayId = "1";
	
	

	public void backClicked(View v)
	{
		finish();
	}
	
	public void populateViews()
	{
		this.setTextById(R.id.date, this.getWeatherValue("date" + this.dayId) + " " + this.getWeatherValue("week" + this.dayId));
		this.setTextById(R.id.weather, this.getWeatherValue("weatherText" + this.dayId));
		this.setTextById(R.id.rainProbability, this.getWeatherValue("rainProbability" + this.dayId) + "%");
		// TempUnit has no day suffix and is shared by both values; for example, a high of 30, a
		// low of 22 and unit C give "30°C/22°C".
		this.setTextById(R.id.temp, this.getWeatherValue("highTemp" + this.dayId) + "°" + this.getWeatherValue("TempUnit") + 
				"/" + this.getWeatherValue("lowTemp" + this.dayId) + "°" +  this.getWeatherValue("TempUnit"));
		this.setTextById(R.id.RealFeel, this.getWeatherValue("highRealFeelTemp" + this.dayId) + "°" + this.getWeatherValue("TempUnit") + 
				"/" + this.getWeatherValue("lowRealFeelTemp" + this.dayId) + "°" +  this.getWeatherValue("TempUnit"));
		// Example: "12km/h", "NE" and "45" give "12km/h,NE(45°)".
		this.setTextById(R.id.windspeed, this.getWeatherValue("windSpeedWithUnit" + this.dayId) +
				"," + this.getWeatherValue("windDirection" + this.dayId) + "(" + 
				this.getWeatherValue("windDirectionDegree" + this.dayId) +
				"°)");
		this.setTextById(R.id.uvindex, this.getWeatherValue("UVText" + this.dayId) + " (" + 
				this.getWeatherValue("UVindex" + this.dayId) + this.getResources().getString(R.string.level) + ")");
		
		this.setTextById(R.id.sunrise, this.getWeatherValue("sunRise" + this.dayId));
		this.setTextById(R.id.sunset, this.getWeatherValue("sunSet" + this.dayId));
		this.setTextById(R.id.moonrise, this.getWeatherValue("moonRise" + this.dayId));
		this.setTextById(R.id.moonset, this.getWeatherValue("moonSet" + this.dayId));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_xweather_data_detail);

		this.weatherData = (WeatherCore) this.getCore();

		// Without a core no value can be resolved, so the screen logs the problem and closes.
		if (this.weatherData == null)
		{
			XWLib.log("core is null");

			finish();
			return;
		}

		try
		{	
			// Same reflective lookup of FLAG_NEEDS_MENU_KEY, skipped wherever the field cannot be
			// read.
			Class clazz = WindowManager.LayoutParams.class; 
			Field field = clazz.getField("FLAG_NEEDS_MENU_KEY");
			int flag = field.getInt(null);

			this.getWindow().addFlags(flag);
		}
		catch (NoSuchFieldException e)
		{
			// ignore
		} catch (IllegalAccessException e) {
			// ignore
		}

		Intent it = this.getIntent();
		// Must be set before populateViews, which builds every per-day key from it.
		dayId = it.getStringExtra("dayId");
		
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_back).setClickable(true);
		
		populateViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}

	}
}
