/*
 * Lets the user pick a time zone and a display name for an AppSettings core. The zone list is
 * built on a separate thread by TimeZoneLoadRunnable, and TimeZoneHandler is created with this
 * activity for that work. fillZoneList binds zones, a list of maps whose "offset" and "name"
 * values are shown and whose "id" is read on click. A click stores the zone id and puts the
 * bracketed part of its name into the edit box. saveTimeZone writes the stored id and the edited
 * name to the core and closes.
 */
package com.veldavel.xwidget_pro;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veldavel.xwidget_pro.core.AppSettings;
import com.veldavel.xwidget_pro.core.BaseCore;

import java.util.List;
import java.util.Map;

public class XWTimeZoneSelectActivity extends BaseWeatherActivity implements
		AdapterView.OnItemClickListener {
	private ListView zoneList = null;
	private EditText zoneNameEdit = null;

	List zones;

	private AppSettings dateTimeCore = null;

	Handler handler = new TimeZoneHandler(this);

	/**
	 * Each zone map fills txt_id from its "offset" value and txt_name from its "name" value.
	 */
	final void fillZoneList() {
		SimpleAdapter sa = new SimpleAdapter(this, zones,
				R.layout.xml_timezone_item, new String[] { "offset",
						"name" }, new int[] { R.id.txt_id,
						R.id.txt_name });

		zoneList.setAdapter(sa);
	}

	private String zoneId;
	private String zoneName;

	protected void saveTimeZone() {
		// The saved name is whatever the edit box holds, so the user can change the name a click
		// filled in.
		zoneName = zoneNameEdit.getText().toString();
		dateTimeCore.setTimeZone(zoneId, zoneName);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xwtime_zone_select);

		BaseCore c = this.getCore();
		// Any core that is not AppSettings closes the screen, since only AppSettings can take a
		// time zone.
		if (!(c instanceof AppSettings)) {
			this.finish();
			return;
		}
		dateTimeCore = (AppSettings) c;
		// Starts from the core's current zone, so pressing Done without picking keeps that zone
		// under the new name.
		zoneId = dateTimeCore.getTimeZoneInfo().getId();
		zoneNameEdit = (EditText) findViewById(R.id.edit_zoneName);
		zoneNameEdit.setText(dateTimeCore.getStringProperty("timeZoneName", ""));
		zoneList = (ListView) findViewById(R.id.timezone_listView);
		zoneList.setOnItemClickListener(this);

		// The list has no adapter until the loading thread's results are bound.
		Thread thread = new Thread(new TimeZoneLoadRunnable(this));
		thread.start();

		findViewById(R.id.buttonDone).setOnClickListener(
				new TimeZoneClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		zoneId = (String) ((Map) zones.get(position)).get("id");
		zoneName = (String) ((Map) zones.get(position)).get("name");

		// Keeps the text between the first '(' and the first ')'; for example, "GMT+8 (Shanghai)"
		// gives "Shanghai".
		String tmp = zoneName.subSequence(zoneName.indexOf('(') + 1,
				zoneName.indexOf(')')).toString();
		zoneNameEdit.setText(tmp);
	}

}
