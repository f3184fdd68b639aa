/*
 * AttributeSet over a map of attribute name to String value, plus a names list that fixes index
 * order. Name-based getters ignore the namespace and parse the stored string, returning the
 * default when the name is absent or unparsable. Index-based reads go through the names list. The
 * map passed in is kept, not copied.
 */
package com.veldavel.xwidget_pro.util;

import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapAttributeSet implements AttributeSet {

	private Map attrs;
	private List names;
	
	public MapAttributeSet() {
		this(new LinkedHashMap());
	}
	public MapAttributeSet(Map attrs){
		this.attrs = attrs;
		// Starts with the names attrs already holds, in the map's iteration order. Later names
		// are appended through addAttribute.
		names = new ArrayList(attrs.keySet());
	}
	
	/**
	 * Returns the live map; keys added to it directly bypass the names list, so index lookups
	 * won't see them.
	 */
	public Map getAttributes() {
		return attrs;
	}
	
	/**
	 * A repeated name replaces the value and keeps its original index; only new names are
	 * appended.
	 */
	public void addAttribute(String name, String value) {
		if (!attrs.containsKey(name)){
			names.add(name);
		}
		attrs.put(name, value);
	}
	
	@Override
	public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
		return false;
	}

	@Override
	public boolean getAttributeBooleanValue(String namespace, String attribute,
			boolean defaultValue) {
		// A present value becomes true only for "true" in any case; other present text, like
		// "yes", gives false, not the default.
		if (!attrs.containsKey(attribute))
			return defaultValue;
		return Boolean.parseBoolean(getAttributeValue(namespace, attribute));
	}

	@Override
	public int getAttributeCount() {
		return attrs.size();
	}

	@Override
	public float getAttributeFloatValue(int index, float defaultValue) {
		return 0;
	}

	@Override
	public float getAttributeFloatValue(String namespace, String attribute,
			float defaultValue) {
		if (!attrs.containsKey(attribute))
			return defaultValue;
		try {
			// "1.5" gives 1.5f; "abc" falls back to the default.
			return Float.parseFloat(getAttributeValue(namespace, attribute));
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}

	@Override
	public int getAttributeIntValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeIntValue(String namespace, String attribute,
			int defaultValue) {
		if (!attrs.containsKey(attribute))
			return defaultValue;
		try {
			// "12" gives 12, but "12.0" or "0x0C" fails parseInt and returns the default.
			return Integer.parseInt(getAttributeValue(namespace, attribute));
		} catch (NumberFormatException e) {
			
		}
		return defaultValue;
	}

	@Override
	public int getAttributeListValue(int index, String[] options,
			int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeListValue(String namespace, String attribute,
			String[] options, int defaultValue) {
		return 0;
	}

	@Override
	public String getAttributeName(int index) {
		// An index outside the names list throws IndexOutOfBoundsException from the ArrayList.
		return (String) names.get(index);
	}

	@Override
	public int getAttributeNameResource(int index) {
		return 0;
	}

	@Override
	public int getAttributeResourceValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeResourceValue(String namespace, String attribute,
			int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeUnsignedIntValue(int index, int defaultValue) {
		return 0;
	}

	@Override
	public int getAttributeUnsignedIntValue(String namespace, String attribute,
			int defaultValue) {
		return 0;
	}

	@Override
	public String getAttributeValue(int index) {
		// Looks the value up by the name stored at that index.
		return (String) attrs.get(getAttributeName(index));
	}

	@Override
	public String getAttributeValue(String namespace, String attribute) {
		// The namespace is ignored, and an absent name gives null; stored values must be Strings
		// for this cast.
		return (String) attrs.get(attribute);
	}

	@Override
	public String getClassAttribute() {
		return null;
	}

	@Override
	public String getIdAttribute() {
		return null;
	}

	@Override
	public int getIdAttributeResourceValue(int defaultValue) {
		return 0;
	}

	@Override
	public String getPositionDescription() {
		return null;
	}

	@Override
	public int getStyleAttribute() {
		return 0;
	}

}
