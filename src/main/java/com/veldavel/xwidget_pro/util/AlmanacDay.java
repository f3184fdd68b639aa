package com.veldavel.xwidget_pro.util;

public class AlmanacDay {
	
	final Almanac almanac;
	
	public final String suitable;
	
	public final String avoid;

	/**
	 * y is the suitable list and j the avoided one, each joined with 、.
	 */
	public AlmanacDay(Almanac almanac, String y, String j){
		this.almanac = almanac;
		this.suitable = y;
		this.avoid = j;
	}
	@Override
	public String toString(){
		return "宜："+suitable+"\n忌："+avoid;
	}
}
