package com.veldavel.xwidget_pro.util;

public class AlmanacDay {
	
	final Almanac almanac;
	
	public final String suitable;
	
	public final String avoid;

	/**
	 * suitable and avoid are the suitable and avoided lists, each joined with 、.
	 */
	public AlmanacDay(Almanac almanac, String suitable, String avoid){
		this.almanac = almanac;
		this.suitable = suitable;
		this.avoid = avoid;
	}
	@Override
	public String toString(){
		return "宜："+suitable+"\n忌："+avoid;
	}
}
