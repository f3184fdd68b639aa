/*
 * Turns widget XML into objects. Header tags such as displayName and mainSrc are read into a
 * WidgetInfo from an asset directory or a file. The layout is read in one pass that switches
 * between the window, cores, menu and hotspots sections and builds element trees, cores, menu
 * items and hotspots on an AbstractWidget. Header loading runs on a plain thread or on the
 * caller's thread; layout loading runs on XmlLoaderThread.
 */
package com.veldavel.xwidget_pro.util;

import android.content.Context;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetInfo;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.AppSettings;
import com.veldavel.xwidget_pro.core.BatteryCore;
import com.veldavel.xwidget_pro.core.CpuCore;
import com.veldavel.xwidget_pro.core.DiskCore;
import com.veldavel.xwidget_pro.core.MemoryCore;
import com.veldavel.xwidget_pro.core.NetMonitorCore;
import com.veldavel.xwidget_pro.core.PhotoAlbumCore;
import com.veldavel.xwidget_pro.core.ShortCutCore;
import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.view.ButtonView;
import com.veldavel.xwidget_pro.view.CalendarWidget;
import com.veldavel.xwidget_pro.view.CircleWidget;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.ImageElement;
import com.veldavel.xwidget_pro.view.ItemElement;
import com.veldavel.xwidget_pro.view.LayerElement;
import com.veldavel.xwidget_pro.view.LineElement;
import com.veldavel.xwidget_pro.view.NumberImageElement;
import com.veldavel.xwidget_pro.view.PieElement;
import com.veldavel.xwidget_pro.view.ProgressBarWidget;
import com.veldavel.xwidget_pro.view.RotatorWidget;
import com.veldavel.xwidget_pro.view.RoundLineWidget;
import com.veldavel.xwidget_pro.view.TextWidget;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Covers the unchecked add to the raw List in loadElements.
 */
@SuppressWarnings("unchecked")
public class WidgetXmlLoader
{
	/**
	 * Opens dir + "/widget.xwl" from the context's assets; IO or parse errors give null, and the
	 * stream is closed in every case. Of the loaders here, only this one sets info.context.
	 */
	public static WidgetInfo loadWidget(android.content.Context context, String dir)
	{
		InputStream ins_widgetFile = null;
		WidgetInfo info = null;
		try
		{
			ins_widgetFile = context.getAssets().open(dir + "/widget.xwl");
			info = parseWidget(ins_widgetFile);
			info.context = context;
		}
		catch (IOException e)
		{
			return null;
		}
		catch (XmlPullParserException e)
		{
			return null;
		}
		finally
		{
			if (ins_widgetFile != null)
			{
				try
				{
					ins_widgetFile.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	/**
	 * Parses the stream as UTF-8 into a new WidgetInfo; fields whose tags are absent keep whatever
	 * the constructor set. The caller opens and closes the stream.
	 */
	public static WidgetInfo parseWidget(java.io.InputStream ins_widgetFile) throws IOException, XmlPullParserException
	{
		XmlPullParser xpp = android.util.Xml.newPullParser();
		WidgetInfo info = null;
		xpp.setInput(ins_widgetFile, "UTF-8");
		info = new WidgetInfo();
		readInfo(info, xpp);
		return info;
	}

	/**
	 * A null path returns null; any other exception is printed and also yields null. The stream is
	 * closed in every case.
	 */
	public static WidgetInfo loadWidgetFromFile(String widgetFile)
	{
		InputStream ins_widgetFile = null;
		WidgetInfo info = null;
		if (widgetFile == null)
		{
			return null;
		}
		try
		{
			ins_widgetFile = new FileInputStream(widgetFile);
			info = parseWidget(ins_widgetFile);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (ins_widgetFile != null)
			{
				try
				{
					ins_widgetFile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return info;
	}

	/**
	 * Maps a tag name from the cores section to a new core for view, or to null for an unknown
	 * name, which loadElements skips. Names match case-sensitively except netMonitorCore. Both
	 * weatherCore and accWeatherCore give WeatherCore, and dateTimeCore gives AppSettings.
	 */
	public static BaseCore createCore(String name, AbstractWidget view)
	{
		if ("dateTimeCore".equals(name))
		{
			return new AppSettings(view);
		}
		else if ("cpuCore".equals(name))
		{
			return new CpuCore(view);
		}
		else if ("ramCore".equals(name))
		{
			return new MemoryCore(view);
		}
		else if ("photoAlbumCore".equals(name))
		{
			return new PhotoAlbumCore(view);
		}
		else if ("diskCore".equals(name))
		{
			return new DiskCore(view);
		}
		else if ("batteryCore".equals(name))
		{
			return new BatteryCore(view);
		}
		else if ("weatherCore".equals(name) || "accWeatherCore".equals(name))
		{
			return new WeatherCore(view);
		}
		else if ("shortCutCore".equals(name))
		{
			return new ShortCutCore(view);
		}
		else if ("netMonitorCore".equalsIgnoreCase(name))
		{
			return new NetMonitorCore(view);
		}
		return null;
	}

	/**
	 * Must be called on a START_TAG; copies each attribute name and raw value into a new
	 * MapAttributeSet in document order.
	 */
	static MapAttributeSet readAttributes(XmlPullParser xpp)
	{
		MapAttributeSet attrSet = new MapAttributeSet();
		for (int i = 0, count = xpp.getAttributeCount(); i < count; i++)
		{
			String key = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			attrSet.addAttribute(key, value);

		}
		return attrSet;
	}

	/**
	 * 读取配置文件信息
	 */
	private static void readInfo(WidgetInfo info, XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		// Tags are matched at any depth, and a repeated tag overwrites the earlier value.
		// nextText() leaves the parser on the closing tag, so the next() below moves past it;
		// nextText() throws if the tag holds child elements.
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				if ("displayName".equals(xpp.getName()))
				{
					info.name = xpp.nextText().trim();
				}
				else if ("authorName".equals(xpp.getName()))
				{
					info.authorName = xpp.nextText().trim();
				}
				else if ("authorContact".equals(xpp.getName()))
				{
					info.authorContact = xpp.nextText().trim();
				}
				else if ("portAuthorName".equals(xpp.getName()))
				{
					info.portAuthorName = xpp.nextText().trim();
				}
				else if ("portAuthorContact".equals(xpp.getName()))
				{
					info.portAuthorContact = xpp.nextText().trim();
				}
				else if ("description".equals(xpp.getName()))
				{
					info.description = xpp.nextText().trim();
				}
				else if ("category".equals(xpp.getName()))
				{
					info.category = StyleUtils.parseIntOrZero(xpp.nextText().trim());
				}
				else if ("mainSrc".equals(xpp.getName()))
				{
					info.mainSrc = xpp.nextText().trim();
				}
				else if ("updateLog".equals(xpp.getName()))
				{
					info.updateLog = xpp.nextText().trim();
				}
				else if ("version".equals(xpp.getName()))
				{
					info.version = xpp.nextText().trim();
				}
				break;
			default:
			}
			eventType = xpp.next();
		}
	}

	/**
	 * readingSection tracks the open top-level section: 0 none, 1 window, 2 cores, 3 menu, 4
	 * hotspots. A section starts only from 0, and any closing window, cores, menu or hotspots tag
	 * resets it to 0. In the window section, stack holds the chain of open elements so that nested
	 * tags become children, and isGroup records whether the last start tag pushed.
	 */
	static void loadElements(java.io.InputStream ins_widgetFile, AbstractWidget widget) throws IOException, XmlPullParserException
	{
		XmlPullParser xpp = android.util.Xml.newPullParser();
		Stack<WidgetElement> stack = new Stack<WidgetElement>();
		int readingSection = 0;
		boolean isGroup = false;
		xpp.setInput(ins_widgetFile, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (readingSection == 0)
				{
					// Section tags are recognised only at level 0; inside window, a cores tag is
					// just an unknown element and is skipped.
					if ("window".equals(xpp.getName()))
					{
						// The widget is inflated from the window attributes and locked before any
						// child element is created.
						widget.inflate(readAttributes(xpp));
						widget.lock();
						readingSection = 1;
					}
					else if ("cores".equals(xpp.getName()))
					{
						readingSection = 2;
					}
					else if ("menu".equals(xpp.getName()))
					{
						readingSection = 3;
					}
					else if ("hotspots".equals(xpp.getName()))
					{
						readingSection = 4;
					}
				}
				else if (readingSection == 1)
				{
					String nodeName = xpp.getAttributeValue(null, "name");
					// Tags without a non-empty name, like unknown tag names below, are skipped
					// without pushing.
					if (isEmptyName(nodeName))
					{
						isGroup = false;
						break;
					}
					WidgetElement xmlElement = createElement(xpp.getName(), widget);
					if (xmlElement != null)
					{
						xmlElement.inflate(readAttributes(xpp));
						// restoreSavedState() is called right after inflate, before the element is attached.
						xmlElement.restoreSavedState();
					}
					else
					{
						isGroup = false;
						break;
					}

					isGroup = true;
					// An empty stack means a top-level element, added straight to the widget;
					// otherwise it becomes a child of the innermost open element.
					if (stack.size() == 0)
					{
						widget.addElement(xmlElement);
					}
					else
					{
						stack.peek().addChild(xmlElement);

					}
					// Every created element is pushed, leaves included, so its own end tag pops
					// it.
					stack.push(xmlElement);
				}
				else if (readingSection == 2)
				{
					String nodeName = xpp.getAttributeValue(null, "name");
					// Cores are flat: each needs a non-empty name and a known tag, and then
					// inflate, onLoadState() and addCore() run in that order.
					if (isEmptyName(nodeName))
					{
						break;
					}
					BaseCore core = null;
					if ((core = createCore(xpp.getName(), widget)) == null)
					{
						break;
					}
					core.inflate(readAttributes(xpp));
					core.onLoadState();
					widget.addCore(core);
				}
				else if (readingSection == 3 || readingSection == 4)
				{
					// Every start tag inside menu or hotspots becomes an entry, with no name
					// check. Menu items are added to getMenuItems().
					XmlElement element;
					List target;
					if (readingSection == 3)
					{
						element = new ItemElement(widget);
						((ItemElement) element).setAttributes(readAttributes(xpp).getAttributes());
						target = widget.getMenuItems();
					}
					else
					{
						element = new Hotspot(widget);
						((Hotspot) element).setAttributes(readAttributes(xpp).getAttributes());
						target = widget.getHotspots();
					}
					target.add(element);
				}
				break;
			case XmlPullParser.END_TAG:
				// The reset runs before the pop check, so the closing window tag never touches the
				// stack.
				if ("window".equals(xpp.getName()) || "cores".equals(xpp.getName()) || "menu".equals(xpp.getName()) || "hotspots".equals(xpp.getName()))
				{
					readingSection = 0;
				}

				// 如果node不为空则出栈
				if (readingSection == 1 && isGroup && stack.size() > 0)
				{
					stack.pop();
				}
				else if (readingSection == 1)
				{
					// A skipped tag's own end lands here and restores isGroup, so the next end tag
					// pops. For a named layer holding an unnamed text tag, the text's end only
					// sets true, and the layer's end pops the layer.
					isGroup = true;
				}
				break;
			default:
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Case-insensitive map from layout tag names to element classes; a null or unknown name gives
	 * null.
	 */
	public static WidgetElement createElement(String tagName, AbstractWidget widget)
	{
		if (tagName == null)
		{
			return null;
		}
		WidgetElement element = null;
		if ("text".equalsIgnoreCase(tagName))
		{
			element = new TextWidget(widget);
		}
		else if ("image".equalsIgnoreCase(tagName))
		{
			element = new ImageElement(widget);
		}
		else if ("layer".equalsIgnoreCase(tagName))
		{
			element = new LayerElement(widget);
		}
		else if ("progressBar".equalsIgnoreCase(tagName))
		{
			element = new ProgressBarWidget(widget);
		}
		else if ("cal".equalsIgnoreCase(tagName))
		{
			element = new CalendarWidget(widget);
		}
		else if ("button".equalsIgnoreCase(tagName))
		{
			element = new ButtonView(widget);
		}
		else if ("rotator".equalsIgnoreCase(tagName))
		{
			element = new RotatorWidget(widget);
		}
		else if ("numbImage".equalsIgnoreCase(tagName))
		{
			element = new NumberImageElement(widget);
		}
		else if ("roundLine".equalsIgnoreCase(tagName))
		{
			element = new RoundLineWidget(widget);
		}
		else if ("circle".equalsIgnoreCase(tagName))
		{
			element = new CircleWidget(widget);
		}
		else if ("line".equalsIgnoreCase(tagName))
		{
			element = new LineElement(widget);
		}
		else if ("pie".equalsIgnoreCase(tagName))
		{
			element = new PieElement(widget);
		}
		return element;
	}

	private static boolean isEmptyName(String nodeName)
	{
		return nodeName == null || nodeName.length() == 0;
	}

	/**
	 * 通过线程加载widget xml配置文件
	 */
	public static void startLoading(String src, AbstractWidget widget)
	{
		// A null src makes the thread use the widget's directory plus main file. The outcome
		// reaches the widget as start() or load(e) on the main handler.
		if (widget == null)
		{
			return;
		}
		new XmlLoaderThread(src, widget).start();
	}

	/**
	 * Loads the widget header on the calling thread, so the config is applied when this returns.
	 */
	public static void loadWidgetConfig(String src, AbstractWidget widget)
	{
		new WidgetLoadTask(widget, src).run();
	}

	/**
	 * 通过新建线程加载widget配置文件
	 */
	public static void loadWidgetAsync(final String src, final AbstractWidget widget)
	{
		// Unlike loadWidgetConfig, a null widget or src returns without calling applyConfig().
		if (widget == null)
		{
			return;
		}
		if (src == null)
		{
			return;
		}
		Thread t = new Thread(new WidgetLoadTask(widget, src));
		t.start();
	}
}
