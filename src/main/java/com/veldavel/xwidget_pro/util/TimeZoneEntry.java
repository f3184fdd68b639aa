/*
 * Builds the list of selectable time zones from the timezone.txt asset. loadZoneFile pairs each
 * listed zone id with a city name, and listZones turns each pair into a map of id, display name,
 * GMT offset text and offset in hours, skipping any entry equal to one already added. Offsets come
 * from the zone's offset at the current moment, so any daylight saving in effect now is included.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TimeZoneEntry {
	private String zoneId;
	private String displayName;
	private String offsetString;
	
	public TimeZoneEntry(){
		
	}
	
	public TimeZoneEntry(String zoneId,String displayName){
		this.zoneId=zoneId;
		this.displayName=displayName;
	}
	
	/**
	 * List all unique time zones
	 */
	public static List listZones(Context context) {
		List<Map> list = new ArrayList();
		Set zoneSet=new HashSet();
		List<String[]> zones = loadZoneFile(context);
		
		for (int i = 0; i < zones.size(); i++) {
			TimeZoneEntry entry = new TimeZoneEntry();
			String[] array=(String[])zones.get(i);
			entry.zoneId = array[0];
			TimeZone z = TimeZone.getTimeZone(entry.zoneId);
			// The name is the platform's zone name plus the city in parentheses;
			// TimeZone.getTimeZone falls back to GMT for an unknown id.
			entry.displayName=z.getDisplayName().trim()+' '+'('+array[1]+')';
			// The set relies on equals and hashCode below, so only a pair matching an earlier one
			// in both display name and id is skipped.
			if(zoneSet.add(entry)){
				Map e = new HashMap(3);
				e.put("id", entry.zoneId);
				e.put("name", entry.displayName);
				e.put("offset", entry.getOffsetString());
				e.put("offsetHour", "" + entry.getOffsetHours());
				list.add(e);
			}
		}

		return list;
	}

	/**
	 * Left-pads n with zeros to padSize digits and never truncates: 5 with size 2 gives 05, while
	 * 123 stays 123.
	 */
	public static void appendPadded(StringBuilder sb, int padSize, int n) {
		String numbers = Integer.toString(n);

		for (int i = 0; i < (padSize - numbers.length()); i++) {
			sb.append('0');
		}
		sb.append(numbers);
	}

	/**
	 * Reads the zone ids from the timezone.txt asset, each paired with the name of its city.
	 */
	public static List loadZoneFile(Context context) {
		DataInputStream in = null;
		List<String[]> result = new ArrayList<String[]>();
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("timezone.txt");
			in = new DataInputStream(is);
			while (true) {
				String str = in.readLine();
				if (str != null) {
					// The city is the last path segment, so America/New_York is looked up as
					// New_York.
					String[] parts=str.split("/");
					String cityName=parts[parts.length-1];
					result.add(new String[]{str,ZoneNames.getCityName(context, cityName)});
					continue;
				} else {
					break;
				}
			}
		} catch (IOException e1) {
			// On a read error the lines read so far are still returned.
			e1.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	public float getOffsetHours() {
		if (zoneId == null) {
			return 0;
		}
		TimeZone z = TimeZone.getTimeZone(zoneId);
		// Float division keeps the fraction, so +5:30 gives 5.5.
		return z.getOffset(System.currentTimeMillis()) / 3600000f;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
		offsetString = null;
	}

	public String getOffsetString() {
		if (zoneId == null) {
			return null;
		}
		// The cached string keeps the offset from its first computation until setZoneId or
		// setDisplayName clears it.
		if (offsetString != null) {
			return offsetString;
		}
		TimeZone z = TimeZone.getTimeZone(zoneId);
		// Offset in minutes: for -210 the sign becomes - and the value 210 splits into hours and
		// minutes, giving GMT-03:30.
		int offset = z.getOffset(System.currentTimeMillis()) / (1000 * 60);
		String postOrNegative;
		if (offset < 0) {
			postOrNegative = "-";
			offset = -offset;
		} else {
			postOrNegative = "+";
		}
		StringBuilder sb = new StringBuilder(9);
		sb.append("GMT");
		sb.append(postOrNegative);

		appendPadded(sb, 2, offset / 60);
		sb.append(':');
		appendPadded(sb, 2, offset % 60);

		this.offsetString = sb.toString();
		return this.offsetString;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		offsetString = null;
	}

	public String getId() {
		return zoneId;
	}

	/**
	 * The zone id, or the device's zone when none is set.
	 */
	public String getTimezone() {
		return zoneId == null || zoneId.length() == 0 ? TimeZone.getDefault().getID() : zoneId;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public boolean equals(Object o) {
		if(o==this){
			return true;
		}
		if(!(o instanceof TimeZoneEntry)){
			return false;
		}
		// An entry without a display name equals only itself.
		if(displayName==null){
			return false;
		}
		TimeZoneEntry z=(TimeZoneEntry)o;
		return displayName.equals(z.displayName) &&zoneId.equals(z.zoneId);
	}

	@Override
	public int hashCode() {
		// Hashing on the display name alone stays consistent with equals, which also requires
		// matching names.
		return displayName.hashCode();
	}
	
	@Override
	public String toString(){
		return zoneId+"|"+displayName;
	}
}
