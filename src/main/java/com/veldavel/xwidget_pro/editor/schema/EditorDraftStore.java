/*
 * Reads, once and on first request, the label and event pairs of each core from one XML asset into
 * two maps keyed by the core's class name. getInstance builds and loads the single instance under
 * a lock, and the getters only read those maps afterward.
 */
package com.veldavel.xwidget_pro.editor.schema;

import android.util.Xml;

import com.veldavel.xwidget_pro.XWLib;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The label and event pairs ([token, description]) that the label editor offers for a core, keyed
 * by the core's label (its tag). They are read once from editor/xcore.xml, where a core's
 * &lt;object&gt; holds &lt;label value="${name}"&gt;description&lt;/label&gt; and
 * &lt;event value="!Name"&gt;description&lt;/event&gt; entries.
 */
public class EditorDraftStore {
	private static EditorDraftStore instance;

	private final Map<String, List<String[]>> labels = new HashMap<String, List<String[]>>();
	private final Map<String, List<String[]>> events = new HashMap<String, List<String[]>>();

	public static synchronized EditorDraftStore getInstance() {
		if (instance == null) {
			instance = new EditorDraftStore();
			instance.load();
		}
		return instance;
	}

	private void load() {
		InputStream is = null;
		try {
			is = XWLib.getInstance().getAssets().open("editor/xcore.xml");
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			// Holds the class of the last object start tag; label or event entries before any
			// object are skipped, and each later object changes the key for the entries after it.
			String core = null;
			for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				if (type != XmlPullParser.START_TAG)
					continue;
				if ("object".equals(xpp.getName())) {
					core = xpp.getAttributeValue(null, "class");
				} else if (core != null && ("label".equals(xpp.getName()) || "event".equals(xpp.getName()))) {
					Map<String, List<String[]>> map = "label".equals(xpp.getName()) ? labels : events;
					String token = xpp.getAttributeValue(null, "value");
					List<String[]> list = map.get(core);
					if (list == null) {
						list = new ArrayList<String[]>();
						map.put(core, list);
					}
					// nextText reads the element's text, so value "${name}" with text "Name" under
					// class "clock" adds ["${name}", "Name"] to labels["clock"].
					list.add(new String[] { token, xpp.nextText() });
				}
			}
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

	/**
	 * Null for a core that has no label entries.
	 */
	public List getLabels(String key) {
		return labels.get(key);
	}

	/**
	 * The key must have labels and i must be below getLabels(key).size().
	 */
	public String[] getLabel(String key, int i) {
		return labels.get(key).get(i);
	}

	public List getEvents(String key) {
		return events.get(key);
	}

	public String[] getEvent(String key, int i) {
		return events.get(key).get(i);
	}
}
