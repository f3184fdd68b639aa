/*
 * Base for elements configured from an attribute map. inflate(MapAttributeSet) stores the map only
 * while the parent widget is in the editor, reads the name attribute, then runs the
 * parseAttributes and onInflated hooks in that order. reinflate and setAttributes replay the
 * stored map through that same path. toString labels the element with its parent's name, its class
 * and its own name.
 */
package com.veldavel.xwidget_pro.app;

import android.util.AttributeSet;

import com.veldavel.xwidget_pro.util.MapAttributeSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Element configured from a set of XML attributes.
 */
public abstract class XmlElement {
    private Map attributes;
    private String name;

    public abstract String getTagName();

    public void onCommand(String command, String arg) {
    }

    public final void inflate(MapAttributeSet attributeSet) {
        // The map is kept only when the parent is open in the editor. Otherwise the previously stored map
        // stays and reinflate reuses it.
        if (getParent().inEditor) {
            this.attributes = attributeSet.getAttributes();
        }
        this.name = attributeSet.getAttributeValue(null, "name");
        this.parseAttributes(attributeSet);
        this.onInflated();
    }

    public abstract void inflate(AbstractWidget abstractWidget);

    public void reinflate() {
        // The stored map is null until an editor-mode inflate, setAttributes or ensureAttributes
        // has assigned one, and null is then passed straight to MapAttributeSet.
        this.inflate(new MapAttributeSet(this.attributes));
    }

    protected boolean parseAttributes(AttributeSet attributeSet) {
        return false;
    }

    protected void onInflated() {
    }

    public void setAttributes(Map attributes) {
        this.attributes = attributes;
        // Re-inflates at once so the new map takes effect; in the editor, inflate stores it again.
        this.reinflate();
    }

    public abstract AbstractWidget getParent();

    public void ensureAttributes() {
        if (this.attributes != null) {
            return;
        }
        this.attributes = new LinkedHashMap();
    }

    public Map getAttributes() {
        return this.attributes;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (getParent() != null) {
            stringBuilder.append(getParent().getName());
            stringBuilder.append("-");
        }
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append(":");
        stringBuilder.append(getName());
        return stringBuilder.toString();
    }
}
