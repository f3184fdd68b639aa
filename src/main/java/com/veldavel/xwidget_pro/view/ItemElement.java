/*
 * Holds one menu item's caption, click handler, sound, state flags and core name parsed from XML.
 * Its owner widget, set at construction or by inflate, is returned as the parent, so getIndex and
 * moveBy both work on that owner's menu item list.
 */
package com.veldavel.xwidget_pro.view;

import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;

import java.util.List;

/**
 * A non-drawing item that holds a caption, click handler and core binding. Its position is its
 * index in the owner's menu item list.
 */
public class ItemElement extends XmlElement implements Countable {

    private String caption;
    private String onClick;
    private String clickSound;
    private boolean active = true;
    private boolean visible =true;
    private boolean checked =false;
    private boolean autoBindingCore = false;
    private String core;
    private AbstractWidget owner=null;
    public ItemElement(AbstractWidget owner)
    {
    	this.owner =owner;
    }
	@Override
	public  int getIndex() {
	
		if(this.getParent()!=null)
		{
			 return this.getParent().getMenuItems().indexOf(this);
		}
		// Also -1 when the item is not in the owner's list, since indexOf returns -1.
		return -1;
	}
	@Override
	public void inflate(AbstractWidget context) {
		this.owner = context;
		
	}
	public synchronized boolean moveBy(int count)
	{
		if(getParent()==null) return false;
		if(count==0) return false;
		List children = this.getParent().getMenuItems();
    	if(children.size()<=1) return false;
    	// A positive count moves the item toward the front: in [a,b,c,d], c.moveBy(1) removes c
    	// and inserts it at index 1, giving [a,c,b,d].
    	int index = children.indexOf(this)-count;
        if(!children.remove(this))
        {
        	return false;
        }
    	// Out-of-range targets are clamped to the ends, so moveBy(-5) on c in [a,b,c,d] puts it
    	// last.
    	if(index<0)
    	{
    		index =0;
    	}
    	else if(index>children.size())
    	{
    		index = children.size();
    	}
        children.add(index, this); 
    	return true;
	}
	@Override
	protected boolean parseAttributes(AttributeSet attrs) 
	{
		this.caption = attrs.getAttributeValue(null, "caption");
	    this.visible = attrs.getAttributeBooleanValue(null, "visible", visible);
	    this.checked = attrs.getAttributeBooleanValue(null, "checked", checked);
	    this.visible = attrs.getAttributeBooleanValue(null, "visible", visible);
		this.autoBindingCore = attrs.getAttributeBooleanValue(null, "autoBindingCore", this.autoBindingCore);
		this.core = attrs.getAttributeValue(null, "core");
		this.onClick = attrs.getAttributeValue(null, "onClick");
	    this.clickSound = attrs.getAttributeValue(null, "clickSound");
	    return super.parseAttributes(attrs);
	}

	public String getCaption() {
		return caption;
	}

	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getOnClick() {
		return onClick;
	}
	
	public void setCore(String core)
	{
		this.core = core;
	}
	public String getCore()
	{
		return this.core;
	}
    
	@Override
	public String getTagName() {
		
		return "item";
	}

	@Override
	public AbstractWidget getParent() {
		
		return owner;
	}

}
