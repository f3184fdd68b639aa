/*
 * Saves an editor widget as two XML documents through Android's XmlSerializer. The info document
 * is an xwidget root holding an info block of metadata. The xul document holds the window, menu,
 * cores and hotspots sections. The open methods create the target file in the widget directory and
 * return a FileWriter. The write methods fill a Writer supplied by the caller while holding the
 * widget's monitor, so code that synchronizes on the same widget can't change it mid-write. The
 * caller owns the writer and must close it.
 */
package com.veldavel.xwidget_pro.editor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.ItemElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

public class WidgetXmlWriter {
  
  /**
   * Creates widget.xwl in the widget directory and opens a writer to it
   */
  public static Writer openWidgetFile(AbstractWidget widget) throws IOException {
    File widgetFile = new File(widget.getWidgetDir(), "widget.xwl");
    // createNewFile does nothing if the file exists, and FileWriter then truncates it, so any
    // earlier content is replaced.
    widgetFile.createNewFile();
    return new FileWriter(widgetFile);
   }
  
  /**
   * Writes widget info document
   */
  public static void writeInfo(AbstractWidget widget, Writer writer) throws IOException, XmlPullParserException {
    synchronized (widget) {
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(writer);
      // The declaration names UTF-8 and standalone="yes".
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, "xwidget");
      serializer.attribute(null, "version", "1.0");
      serializer.startTag(null, "info");
      writeElement(serializer, "name", widget.getFolderName());
      // Some tags always get a fixed value or none; a null or empty value gives an empty element,
      // such as <namespace />, so every tag is still written.
      writeElement(serializer, "namespace", null);
      writeElement(serializer, "displayName", widget.getName());
      writeElement(serializer, "version", widget.getVersion());
      writeElement(serializer, "authorName", widget.getAuthorName());
      writeElement(serializer, "description", widget.getDescription());
      writeElement(serializer, "permissions", null);
      // Integer fields become decimal text, e.g. a width of 200 is written as "200".
      writeElement(serializer, "Width", "" + widget.getWidth());
      writeElement(serializer, "Height", "" + widget.getHeight());
      writeElement(serializer, "minPlatformVersion", "0.1");
      writeElement(serializer, "uiType", "xul");
      writeElement(serializer, "mainSrc", widget.getMainFile());
      writeElement(serializer, "guid", null);
      writeElement(serializer, "updateLog", widget.getUpdateLog());
      writeElement(serializer, "category", "" + widget.getCategory());
      writeElement(serializer, "authorContact", widget.getAuthorContact());
      writeElement(serializer, "portAuthorName", widget.getPortAuthorName());
      writeElement(serializer, "portAuthorContact", widget.getPortAuthorContact());
      
      
      serializer.endTag(null, "info");
      serializer.endTag(null, "xwidget");
      serializer.endDocument();
    }
  }
  


  private static void writeWindow(AbstractWidget widget, XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "window");
    Map<String, String> attributes = widget.getAttributes();
    // When the attribute map is null, no attributes are written but the child elements still are.
    if (attributes != null)
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      // Null or empty attribute values are skipped, whereas the menu, cores and hotspots writers
      // output every entry.
      if (entry.getValue() == null || entry.getValue().length() == 0) {
        continue;
      }
      serializer.attribute(null, entry.getKey(), entry.getValue());
    }
    List<WidgetElement> children = widget.getElements();
    for (WidgetElement element : children) {
      writeObject(element, serializer);
    }
    serializer.endTag(null, "window");
  }
  
  /**
   * Writes depth-first: each child is nested inside its parent's tag, so the XML nesting follows
   * the element tree.
   */
  private static void writeObject(WidgetElement element, XmlSerializer serializer) throws IOException {
    serializer.startTag(null, element.getTagName());
    Map<String, String> attributes = element.getAttributes();
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      if (entry.getValue() == null || entry.getValue().length() == 0) {
        continue;
      }
      serializer.attribute(null, entry.getKey(), entry.getValue());
    }
    ArrayList<WidgetElement> children = element.getChildren();
    for (WidgetElement child : children) {
      writeObject(child, serializer);
    }
    serializer.endTag(null, element.getTagName());
  }


  
  private static void writeElement(XmlSerializer serializer, String tagName, String value) throws IOException {
    serializer.startTag(null, tagName);
    if (value != null && value.length() > 0) {
      serializer.text(value);
    }
    serializer.endTag(null, tagName);
  }

/**
 * Creates the widget's main source file and opens a writer to it
 */
  public static Writer openMainSourceFile(AbstractWidget widget) throws IOException {
    // The file name comes from the widget's main source setting; an existing file is truncated in
    // the same way as widget.xwl.
    File widgetFile = new File(widget.getWidgetDir(), widget.getMainFile());
    widgetFile.createNewFile();
    return new FileWriter(widgetFile);
   }
  
  /**
   * Writes nothing when widget is null or inEditor is false. Sections are written in this order:
   * window, menu, cores, hotspots.
   */
  public static void writeXul(AbstractWidget widget, Writer writer) throws IOException, XmlPullParserException {
    // Only widgets flagged inEditor are written; otherwise the writer receives nothing at all, not
    // even an XML declaration.
    if (widget == null || !widget.inEditor) {
      return;
    }
    synchronized (widget) {
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(writer);
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, "xul");
      serializer.attribute(null, "version", "1.0");
      // All four sections are always written in this order, so an empty list still gives an empty
      // section element such as <menu />.
      writeWindow(widget, serializer);
      writeMenu(widget, serializer);
      writeCores(widget, serializer);
      writeHotspots(widget, serializer);
      serializer.endTag(null, "xul");
      serializer.endDocument();
     }
  }

  private static void writeMenu(AbstractWidget widget, XmlSerializer serializer)
      throws IOException {
    serializer.startTag(null, "menu");
    // Each menu item becomes one element named by its tag, holding all its attributes and no
    // children.
    for (ItemElement item : (List<ItemElement>) widget.getMenuItems()) {
      serializer.startTag(null, item.getTagName());
      for (Map.Entry<String, String> entry : ((Map<String, String>) item.getAttributes()).entrySet()) {
        serializer.attribute(null, entry.getKey(), entry.getValue());
      }
      serializer.endTag(null, item.getTagName());
    }
    serializer.endTag(null, "menu");
  }

  private static void writeHotspots(AbstractWidget widget, XmlSerializer serializer)
      throws IOException {
    serializer.startTag(null, "hotspots");
    // Hotspots are written flat like menu items, one attribute-only element each.
    for (Hotspot item : (List<Hotspot>) widget.getHotspots()) {
      serializer.startTag(null, item.getTagName());
      for (Map.Entry<String, String> entry : ((Map<String, String>) item.getAttributes()).entrySet()) {
        serializer.attribute(null, entry.getKey(), entry.getValue());
      }
      serializer.endTag(null, item.getTagName());
    }
    serializer.endTag(null, "hotspots");
  }

  private static void writeCores(AbstractWidget widget, XmlSerializer serializer)
      throws IOException {
    serializer.startTag(null, "cores");
    // Cores are written the same flat way, one element each with every attribute from the core's
    // map.
    for (BaseCore item : (List<BaseCore>) widget.getCores()) {
      serializer.startTag(null, item.getTagName());
      for (Map.Entry<String, String> entry : ((Map<String, String>) item.getAttributes()).entrySet()) {
        serializer.attribute(null, entry.getKey(), entry.getValue());
      }
      serializer.endTag(null, item.getTagName());
    }
    serializer.endTag(null, "cores");
  }



}
