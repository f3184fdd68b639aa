/*
 * Keeps a chosen time zone, saved and loaded as the timeZone and timeZoneName state properties. On
 * each data change it publishes date, clock, percent-of-period and almanac properties, all
 * computed from the current time in that zone. setTimeZone, called from the picker, stores the new
 * zone, persists it and refreshes at once, so the widget shows the change without waiting for the
 * next update.
 */
package com.veldavel.xwidget_pro.core;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.veldavel.xwidget_pro.XWTimeZoneSelectActivity;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.util.Almanac;
import com.veldavel.xwidget_pro.util.AlmanacDay;
import com.veldavel.xwidget_pro.util.TimeZoneEntry;

import java.util.TimeZone;

/**
 * The date and time core (dateTimeCore). It publishes the current date and time in its time zone,
 * which the user picks in XWTimeZoneSelectActivity (!ShowSetting); without a pick it follows the
 * device's zone.
 */
public class AppSettings extends BaseCore {

	/**
	 * The chosen zone id and its display name; an empty id means the device's zone.
	 */
	public TimeZoneEntry timeZone = new TimeZoneEntry("", "");

	public AppSettings(AbstractWidget app) {
		super(app);
	}

	/**
	 * The current time in the device's zone.
	 */
	public static Time getCurrentTime() {
		Time t = new Time();
		t.setToNow();
		return t;
	}

	public TimeZoneEntry getTimeZoneInfo() {
		return timeZone;
	}

	/**
	 * The entry is changed in place, so an object returned earlier by getTimeZoneInfo sees the new
	 * zone too.
	 */
	public void setTimeZone(String zoneId, String displayName) {
		timeZone.setZoneId(zoneId);
		timeZone.setDisplayName(displayName);
		persist();
		refreshNow();
	}

	@Override
	public void onLoadState() {
		super.onLoadState();
		// The current values are the defaults, so a core with no saved zone keeps the empty id.
		timeZone.setZoneId(getStringProperty("timeZone", timeZone.getId()));
		timeZone.setDisplayName(getStringProperty("timeZoneName", timeZone.getDisplayName()));
	}

	@Override
	protected void saveState() {
		super.saveState();
		putStringProperty("timeZone", timeZone.getId());
		putStringProperty("timeZoneName", timeZone.getDisplayName());
	}

	@Override
	public void onDataChanged() {
		if (app == null)
			return;
		String zoneId = timeZone.getTimezone();
		Time t = new Time(zoneId);
		t.setToNow();
		boolean localLang = app.isLocalLangEnabled();
		// Time.hour runs 0 to 23; 0 and 12 both become 12, so 13 gives 1 and 0 gives 12.
		int hour12 = t.hour % 12 == 0 ? 12 : t.hour % 12;
		boolean is24 = DateFormat.is24HourFormat(app.getContext());
		setProperty("year", t.year);
		// "%m" gives zero-padded text such as "03", while monthNumb adds 1 because Time.month is
		// 0-based.
		setProperty("month", t.format("%m"));
		setProperty("monthNumb", t.month + 1);
		setProperty("monthText", t.format("%B"));
		// The English name arrays are indexed by the 0-based month and weekday; with local
		// language on, the locale's own name is used instead.
		setProperty("monthEn", localLang ? t.format("%B") : WeatherCore.monthNamesLong[t.month]);
		setProperty("monthEnShort", localLang ? t.format("%b") : WeatherCore.monthNamesShort[t.month]);
		setProperty("monthCn", WeatherCore.monthNamesChinese[t.month]);
		setProperty("day", t.format("%d"));
		setProperty("dayNumb", t.monthDay);
		setProperty("dayNumb0", t.format("%d"));
		setProperty("date", t.format("%Y-%m-%d"));
		setProperty("dayText", t.format("%m-%d"));
		setProperty("week", t.format("%A"));
		setProperty("weekShort", t.format("%a"));
		setProperty("weekEn", localLang ? t.format("%A") : WeatherCore.weekNamesLong[t.weekDay]);
		setProperty("weekEnShort", localLang ? t.format("%a") : WeatherCore.weekNamesShort[t.weekDay]);
		setProperty("weekCn", WeatherCore.weekNamesChinese[t.weekDay]);
		setProperty("weekNumb", t.weekDay);
		// Time.yearDay is 0-based, so the first of January publishes 1.
		setProperty("yearDay", t.yearDay + 1);
		// In 12-hour mode the hour is zero-padded by hand, e.g. 9 gives "09".
		setProperty("hour", is24 ? t.format("%H") : (hour12 < 10 ? "0" : "") + hour12);
		setProperty("hour24", t.format("%H"));
		setProperty("hour12", (hour12 < 10 ? "0" : "") + hour12);
		setProperty("minute", t.format("%M"));
		setProperty("second", t.format("%S"));
		setProperty("ampm", t.hour < 12 ? "AM" : "PM");
		setProperty("time", is24 ? t.format("%H:%M") : (hour12 < 10 ? "0" : "") + hour12 + t.format(":%M"));
		// Integer percentages of the 12-hour dial, the hour and the minute: at 15:30:45,
		// hourPercent is (3*60+30)*100/720 = 29, minutePercent is (30*60+45)*100/3600 = 51 and
		// secondPercent is 45*100/60 = 75.
		setProperty("hourPercent", ((t.hour % 12) * 60 + t.minute) * 100 / 720);
		setProperty("minutePercent", (t.minute * 60 + t.second) * 100 / 3600);
		setProperty("secondPercent", t.second * 100 / 60);
		setProperty("timeZone", zoneId);
		// Built from zoneId, the id the Time above used, rather than from the stored entry.
		TimeZoneEntry zone = new TimeZoneEntry(zoneId, timeZone.getDisplayName());
		setProperty("timeZoneOffset", zone.getOffsetString());
		String name = timeZone.getDisplayName();
		// An empty or missing display name falls back to Java's display name for the zone id.
		setProperty("timeZoneName", name == null || name.length() == 0
				? TimeZone.getTimeZone(zoneId).getDisplayName() : name);
		// Chinese almanac: what the day suits and what it should avoid.
		AlmanacDay almanac = Almanac.getInstance(app.getContext()).getDayInfoForDate(t.year, t.month + 1,
				t.monthDay);
		setProperty("suitable", almanac.suitable);
		setProperty("avoid", almanac.avoid);
	}

	@Override
	public boolean handleAction(Object sender, String eventName) {
		if (app == null)
			return false;
		// The settings screen of the date core is the time-zone picker.
		if (matches(eventName, "!ShowSetting")) {
			Intent intent = new Intent(getParent().getContext(), XWTimeZoneSelectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("core", getName());
			// The extras name this core and its widget.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getParent().getWidgetId());
			startActivitySafely(intent, null);
			return true;
		}
		// Any other event goes to the base handling.
		return super.handleAction(sender, eventName);
	}

	@Override
	public String getTagName() {
		return "dateTimeCore";
	}
}
