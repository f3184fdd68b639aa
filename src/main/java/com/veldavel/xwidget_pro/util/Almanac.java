/*
 * Looks up a day's suitable and avoided activities in the hl.db asset. getDayInfoForDate turns a
 * date into a day index counted from 1 January 2013 and checks a small index-keyed cache. On a
 * miss, getDayInfo has readRecord fetch that line of the asset and maps its numeric codes to
 * ACTIVITIES names. The single shared instance reads assets through the Context most recently
 * passed to getInstance.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.format.Time;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Almanac {
	
	private static Almanac instance;
	
	/**
	 * Activity names, indexed by the numeric codes in each asset record; a code outside 0 to
	 * length-1 throws in getDayInfo.
	 */
	static String[] ACTIVITIES = {
			"入宅","移徙","出行","进人口","修造","动土","起基","上梁","安门","造仓","补垣","塞穴","造畜蛊","嫁娶","开市","安床","栽种","安葬","祈福","开光",
			"掘井","教牛马","分居","作灶","出火","安香","扫舍","造桥","订盟","纳采","造车器","祭祀","交易","立券","会亲友","安机械","纳畜","造屋","破土","行丧",
			"开生坟","竖柱","移柩","入殓","启攒","修坟","立碑","平治道涂","除服","成服","余事勿取","冠笄","求嗣","雕刻","入学","造庙","造船","经络","斋醮","合脊",
			"安碓o","沐浴","破屋","坏垣","探病","纳财","开池","畋猎","结网","理发","放水","解除","求医","针灸","治病","牧养","谢土","捕捉","架马","开柱眼","归岫","合帐",
			"裁衣","拆卸","开仓","筑堤","作厕","定磉","作梁","合寿木","塑绘","赴任","伐木","诸事不宜","挂匾","词讼","修饰垣墙","置产","整手足甲","开渠","断蚁","归宁","出货财",
			"问名","雇庸","取渔","纳婿","修门","习艺","割蜜","普渡","乘船","酬神"};
	
	private Context context;
	
	private SparseArray cache = new SparseArray(2);
	
	private Almanac () {
		
	}
	
	public static Almanac getInstance(Context context) {
		if (instance == null) {
			instance = new Almanac();
		}
		instance.context = context;
		return instance;
	}

	private String readRecord(int index) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open("hl.db");
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024*60];
			StringBuilder sb = new StringBuilder();
			int read;
			while ((read = bis.read(buffer))>0) {
				sb.append(new String(buffer, 0, read, "ISO_8859_1"));
			}
			// The whole asset is read and split on every call, so index must be a valid line
			// number, 0 being 1 January 2013; an IOException yields null instead.
			return sb.toString().split("\n")[index].trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public AlmanacDay getDayInfo(int index) {
		String record = readRecord(index);
		if (record == null) {
			return null;
		} else {
			// A record holds the suitable codes, a pipe, then the avoided codes, each separated by
			// $: "0$13|5" gives suitable 入宅、嫁娶 and avoid 动土.
			String[] items = record.split("\\|");
			StringBuilder suitable = new StringBuilder();
			StringBuilder avoid = new StringBuilder();
			if (items.length>0){
				if (items[0]!=null){
					String[] act = items[0].split("\\$");
					int atcLen = act.length;
					for (int i = 0; i < atcLen; i++) {
						int num = 0;
						try {
							num=Integer.parseInt(act[i]);
						} catch (NumberFormatException e){
							e.printStackTrace();
							// Non-numeric tokens, such as the empty token from an empty field, are
							// skipped without adding a separator.
							continue;
						}
						if (suitable.length()>0){
							suitable.append("、");
						}
						suitable.append(ACTIVITIES[num]);
					}
				}
			}
			if (items.length>1){
				if (items[1]!=null){
					String[] act = items[1].split("\\$");
					int atcLen = act.length;
					for (int j = 0; j < atcLen; j++) {
						int act2=0;
						try {
							act2 = Integer.parseInt(act[j]);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							continue;
						}
						if (avoid.length()>0){
							avoid.append("、");
						}
						avoid.append(ACTIVITIES[act2]);
					}
				}
			}			
			return new AlmanacDay(this, suitable.toString(),avoid.toString());
		}
	}
	
	/**
	 * 根据日期，获取宜忌信息
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param day
	 *            日
	 * @return 返回时以“宜：出行、纳彩、赴任、安葬“格式封装，“出行”代表宜做的某事
	 */
	public AlmanacDay getDayInfoForDate(int year, int month, int day) {
		Time date = new Time();
		// Time months are zero-based while the month parameter is one-based, hence month-1.
		date.set(0, 0, 0, day, month-1, year);
		Time start = new Time();
		start.set(0, 0, 0, 1, 0, 2013);
		Time end = new Time();
		end.set(0, 0, 0, 1, 0, 2016);
		// Only 1 January 2013 through 31 December 2015 have records; other dates get empty lists
		// and are not cached.
		if (date.toMillis(true)<start.toMillis(true) || date.toMillis(true)>=end.toMillis(true)) {
			return new AlmanacDay(this, "", "");
		}
		// Rounding absorbs a daylight-saving hour in the difference: 3 January 2013 is two days
		// after the start, giving index 2.
		int index = (int)Math.round((date.toMillis(true) - start.toMillis(true)) / (double)(24*60*60*1000));
		AlmanacDay info = (AlmanacDay)cache.get(index);
		if (info == null) {
			System.currentTimeMillis();
			info = getDayInfo(index);
			if (info == null){
				// A failed read is not cached, so the next call for this date retries it.
				return new AlmanacDay(this, "No Data!", "No Data!");
			}
			if (cache.size()>10) {
				// SparseArray keeps keys sorted, so this evicts the smallest cached day index
				// rather than the oldest entry, holding at most eleven.
				cache.remove(cache.keyAt(0));
			}
			cache.put(index, info);
		}
		return info;
	}
}
