/*
 * Loads the editor's schema from three XML assets into static maps of widget, core and other
 * classes, and answers which attribute groups an element shows. load runs once until reset and
 * passes each asset through parseInto, which builds ClassDefinition, AttributeGroup and
 * AttributeItem objects as start tags arrive. getGroupsFor routes by element type. Null goes to
 * the "window" entry of the others map, widgets and cores fall back to "XObject" or "XCore" for
 * unknown tags, and anything else has no fallback.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.content.Context;
import android.content.res.AssetManager;

import android.util.Xml;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains all classes and attributes
 */
public class SchemaRegistry {
	/**
	 * These maps go from class name to ClassDefinition and are filled from xobject.xml, xcore.xml
	 * and other.xml in that order.
	 */
	private static Map objects = new HashMap();
	private static Map cores = new HashMap();
	private static Map others = new HashMap();

	/**
	 * Returns the definition of special class.
	 */
	public static ClassDefinition getDefinition(String className) {
		// Widget classes shadow core classes of the same name, and the others map is not searched,
		// so a parent must be a widget or core class.
		ClassDefinition clsDef = (ClassDefinition) objects.get(className);
		if (clsDef == null)
			clsDef = (ClassDefinition) cores.get(className);
		return clsDef;
	}

	/**
	 * Returns the attribute groups declared for special object.
	 */
	public static List getGroupsFor(XmlElement object) {
		if ((object == null)) {
			return getWindowGroups();
		} else if (object instanceof WidgetElement) {
			return getObjectGroups((WidgetElement) object);
		} else if (object instanceof BaseCore) {
			return getCoreGroups((BaseCore) object);
		} else {
			return getOtherGroups(object);
		}
	}

	public static List getObjectGroups(WidgetElement object) {
		// An unknown tag falls back to "XObject"; the result is null only when neither is
		// registered.
		ClassDefinition clsDef = (ClassDefinition) objects.get(object
				.getTagName());
		if (clsDef == null)
			clsDef = (ClassDefinition) objects.get("XObject");

		if (clsDef == null)
			return null;
		else
			return clsDef.getAllGroups();
	}

	public static List getCoreGroups(BaseCore object) {
		// An unknown core tag falls back to the "XCore" entry of the core definitions.
		ClassDefinition clsDef = (ClassDefinition) cores.get(object
				.getTagName());
		if (clsDef == null)
			clsDef = (ClassDefinition) cores.get("XCore");

		if (clsDef == null)
			return null;
		else
			return clsDef.getAllGroups();
	}

	/**
	 * Set only after all three assets parse, so a failed load is tried again on the next call.
	 */
	private static boolean loaded;

	/**
	 * Loads definitions of classes and attributes.
	 */
	public static void load(Context context) {
		if (loaded)
			return;

		AssetManager am = context.getAssets();
		InputStream is = null;
		// One parser serves all three streams, and setInput restarts it for each one.
		XmlPullParser xpp = Xml.newPullParser();
		try {
			is = am.open("editor/xobject.xml");
			xpp.setInput(is, "UTF-8");
			loadObjects(xpp, context);
			// Each stream is closed before the next is opened, because finally only closes the
			// last one.
			is.close();
			is = am.open("editor/xcore.xml");
			xpp.setInput(is, "UTF-8");
			loadCores(xpp, context);
			is.close();
			is = am.open("editor/other.xml");
			xpp.setInput(is, "UTF-8");
			parseInto(xpp, context, others);
			loaded = true;
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static void loadObjects(XmlPullParser xpp, Context context)
			throws IOException, XmlPullParserException {
		parseInto(xpp, context, objects);
	}

	protected static void parseInto(XmlPullParser xpp, Context context, Map def)
			throws IOException, XmlPullParserException {
		// Clears the target map, then walks the events once. clsDef, group and attr carry the
		// current object, the current group and the last attribute across tags, so attrs join the
		// latest group and items join the latest attr. Only start tags named object, attrgroup,
		// attr and item do anything.
		def.clear();
		int eventType = xpp.getEventType();
		ClassDefinition clsDef = null;
		AttributeGroup group = null;
		AttributeItem attr = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("object".equals(xpp.getName())) {
					String className = xpp.getAttributeValue(null, "class");
					// A class seen again reuses its first definition, and the repeat's extends and
					// defgroup are ignored.
					if (!def.containsKey(className)) {
						String parentName = xpp
								.getAttributeValue(null, "extends");
						String defaultGroup = xpp.getAttributeValue(null,
								"defgroup");
						def.put(className, new ClassDefinition(parentName,
								defaultGroup));
					}
					clsDef = (ClassDefinition) def.get(className);
					// The current group resets to the default, which may be null when no defgroup
					// was given; the next attr then creates it.
					group = clsDef.getGroup(clsDef.defaultGroup);
				} else if ("attrgroup".equals(xpp.getName())) {
					group = clsDef.getGroup(xpp.getAttributeValue(null, "name"));
					if (group == null) {
						group = new AttributeGroup(xpp.getAttributeValue(null,
								"name"), xpp.getAttributeValue(null, "label"));
						group.setLang(xpp.getAttributeValue(null, "lang"));
						group.setVisible(!"false".equals(xpp
								.getAttributeValue(null, "visible")));
						group.setOverwrite("true".equals(xpp
								.getAttributeValue(null, "overwrite")));
						// An invalid group still becomes current but is not stored, and the
						// isValid check below skips its attrs.
						if (group.isValid()) {
							group.setOrder(StyleUtils.parseIntOrZero(xpp
									.getAttributeValue(null, "order")));
							clsDef.putGroup(group.getName(), group);
						}
					}
				} else if ("attr".equals(xpp.getName())) {
					// An attr that comes before any group goes into the default group, which is
					// created here.
					if (group == null) {
						group = new AttributeGroup(clsDef.defaultGroup,
								clsDef.defaultGroup);
						clsDef.putGroup(group.getName(), group);
					}
					if (group.isValid()) {
						attr = new AttributeItem(context, xpp.getAttributeValue(
								null, "name"), xpp.getAttributeValue(null,
								"label"));
						attr.setLang(xpp.getAttributeValue(null, "lang"));
						attr.setVisible(!"false".equals(xpp.getAttributeValue(
								null, "visible")));
						if (attr.isValid()) {
							attr.setDefaultValue(xpp.getAttributeValue(null,
									"defValue"));
							attr.setKey(xpp.getAttributeValue(null, "pattern"));
							attr.setSummary(xpp.getAttributeValue(null,
									"summary"));
							attr.setType(xpp.getAttributeValue(null, "type"));
							attr.setRange(xpp.getAttributeValue(null, "range"));
							attr.setDependency(xpp.getAttributeValue(null,
									"depend"));
							attr.setSubType(xpp
									.getAttributeValue(null, "xmlType"));
							// Boolean.parseBoolean is true only for "true" in any case, so these
							// flags default to false, while visible and enabled stay true unless
							// the value is exactly "false".
							attr.setMultiLine(Boolean.parseBoolean(xpp
									.getAttributeValue(null, "multiline")));
							attr.setReadOnly(Boolean.parseBoolean(xpp
									.getAttributeValue(null, "requred")));
							attr.setEnabled(!"false".equals(xpp
									.getAttributeValue(null, "enabled")));
							attr.setAllowEmpty(Boolean.parseBoolean(xpp
									.getAttributeValue(null, "allowEmpty")));
							group.addItem(attr);
						}
					}
				} else if ("item".equals(xpp.getName())) {
					// The value is read first because nextText moves the parser to the end tag,
					// where attributes cannot be read. Choices go to the last attr built, even one
					// dropped as invalid.
					String value = xpp.getAttributeValue(null, "value");
					attr.addChoice(xpp.nextText(), value);
				}
				break;
			}
			eventType = xpp.next();
		}
	}

	public static String[] getObjectNames() {
		// Returns sorted widget names without the fallback entry: keys XObject, Text and Image
		// give Image, Text.
		List l = new ArrayList(objects.keySet());
		l.remove("XObject");
		Collections.sort(l);
		String names[] = new String[l.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) l.get(i);
		return names;
	}

	public static List getOtherGroups(XmlElement object) {
		// There is no fallback here, so an unknown tag gives null.
		ClassDefinition clsDef = (ClassDefinition) others.get(object
				.getTagName());
		if (clsDef == null)
			return null;
		else
			return clsDef.getAllGroups();
	}

	private static void loadCores(XmlPullParser xpp, Context context)
			throws IOException, XmlPullParserException {
		parseInto(xpp, context, cores);
	}

	public static String[] getCoreNames() {
		List l = new ArrayList(cores.keySet());
		l.remove("XCore");
		Collections.sort(l);
		String names[] = new String[l.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) l.get(i);
		return names;
	}

	public static List getWindowGroups() {
		ClassDefinition clsDef = (ClassDefinition) others.get("window");
		if (clsDef == null)
			return null;
		else
			return clsDef.getAllGroups();
	}

	public static void reset() {
		// Releases and empties the widget and core maps and lets load run again; the others map is
		// left for parseInto to clear on reload.
		loaded = false;
		ClassDefinition obj;
		for (Iterator itr = objects.values().iterator(); itr.hasNext();) {
			obj = (ClassDefinition)itr.next();
			if (obj != null)
				obj.clear();
		}
		objects.clear();

		for (Iterator itr = cores.values().iterator(); itr.hasNext();) {
			obj = (ClassDefinition)itr.next();
			if (obj != null)
				obj.clear();
		}
		cores.clear();
	}
}
