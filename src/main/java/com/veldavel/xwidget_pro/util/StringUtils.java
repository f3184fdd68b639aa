/*
 * String helpers that return "" for null or empty input.
 */
package com.veldavel.xwidget_pro.util;

public class StringUtils
{
	/**
	 * For "a=b" and "=" this gives "a"; without a match, str comes back unchanged.
	 */
	public static String substringBefore(String str,String target)
	{
		if(str==null||"".equals(str)){
			return "";
		}
		try
		{
			int index=str.indexOf(target);
			if(index>=0){
				return str.substring(0, index);
			}
			return str;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * The literal "null" also counts as empty.
	 */
	public static boolean isNullOrEmpty(String s){
		return s==null||"".equals(s)||"null".equals(s);
	}
	
	/**
	 * substringAfter("a=b", "=") gives "b".
	 */
	public static String substringAfter(String str,String target){
		if(str==null||"".equals(str)){
			return "";
		}
		try
		{
			int index=str.indexOf(target);
			if(index>=0)
			{
				return str.substring(index+target.length());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
}
