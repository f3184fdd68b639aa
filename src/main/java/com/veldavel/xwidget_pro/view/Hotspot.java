/*
 * Holds a rectangular click area of a widget, read from layout attributes, that runs an action on
 * a named core when clicked. fireClick looks the core up by name through the host widget and hands
 * it the onClick string. drawPreview, the clamped position setters and moveZOrder serve editing,
 * the last by reordering this element within the host's hotspot list.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.editor.ListController;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.util.List;

/**
 * A rectangular click area in widget coordinates; getItemX() and getItemY() return its left and top.
 */
public class Hotspot extends XmlElement implements Countable,
		ListController {
	
	/**
	 * Action string and sound path from attributes; getOnClick reports a null action as empty.
	 */
	private String onClick,clickSound ;
	private String core;
	private int left=0;
	private int top=0;
	private int width=100;
	private int height=100;
	private boolean visible=true;
	
	private AbstractWidget host=null;
	
	
	public Hotspot(AbstractWidget host) {
		this.host=host;
		
	}
	@Override
	public int getIndex() {
		// Position in the host's hotspot list, or -1 without a host.
		return getParent()!=null?getParent().getHotspots().indexOf( this ):-1;
	}
	private int previewColor=Color.argb(192, 125, 125, 255);
	private Paint previewPaint=new Paint();
	/**
	 * Fills the area with previewColor and then outlines it in the same colour with a 1 px stroke;
	 * hidden hotspots draw nothing.
	 */
	public void drawPreview(Canvas gl){
		if(!isVisible())return;
		previewPaint.reset();
		previewPaint.setColor(previewColor);
		gl.drawRect(left,top,left+width,top+height, previewPaint);
		previewPaint.setStrokeWidth(1);
		previewPaint.setStyle(Paint.Style.STROKE);
		gl.drawRect(left,top,left+width,top+height, previewPaint);
	}
	@Override
	public void inflate(AbstractWidget host) {
		this.host=host;
	}
	/**
	 * A positive direction moves this hotspot toward index 0 and a negative one toward the end,
	 * clamped to the list ends, e.g. index 2 with direction 1 goes to 1. Returns false with no
	 * host, direction 0, fewer than two hotspots, or when this element is not in the list.
	 */
	public synchronized boolean moveZOrder(int direction) {
		if(getParent()==null)return false;
		if(direction==0)return false;
		List hotspots=getParent().getHotspots();
		if(hotspots.size()<=1)return false;
		int index=hotspots.indexOf(this);
		
		index-=direction;
		if(!hotspots.remove(this)){
			return false;
		}
		if(index<0){
			index=0;
		}else if(index>hotspots.size()){
			index=hotspots.size();
		}
		
		
		if(index<0)return false;
		hotspots.add(index, this);
		
		
		return true;
	}
	@Override
	protected boolean parseAttributes(AttributeSet attrs){
		// Missing attributes keep the current values; the base class parses its own attributes
		// last.
		this.left=(int)attrs.getAttributeIntValue( null, "left",this.left );
		this.top=(int)attrs.getAttributeIntValue( null, "top",this.top );
		this.width=(int)attrs.getAttributeIntValue( null, "width",this.width );
		this.height=(int)attrs.getAttributeIntValue( null, "height",this.height );
		this.core= attrs.getAttributeValue( null, "core" );
		this.onClick=attrs.getAttributeValue( null, "onClick" );
		this.setClickSound( attrs.getAttributeValue( null, "clickSound" ) );
		this.visible=attrs.getAttributeBooleanValue( null, "visible" ,this.visible);
		this.previewColor=StyleUtils.parseColor( attrs.getAttributeValue( null, "previewColor" ),this.previewColor );
		return super.parseAttributes(attrs);
	}
	@Override
	public int getItemX() {
		return this.left;
	}
	@Override
	public int getItemY() {
		return this.top;
	}
	@Override
	public String getTagName() {
		return "hotspot";
	}
	public void fireClick(){
		// With no core name set, the empty name is looked up; nothing happens when no core
		// matches.
		BaseCore core=host.findCoreByName(getCore());
		if(core != null){
			core.handleAction((Object)null,getOnClick());
		}
	}
	@Override
	public void setLeft(int value) {
		// Keeps at least 10 px inside the host: left ranges from 10-width to hostWidth-10, e.g.
		// width 100 in a 300 px host gives -90 to 290. A host is required.
		if(value<10-this.getWidth())value=10-this.getWidth();
		this.left=value>getParent().getWidth()-10?getParent().getWidth()-10:value;
	}
	@Override
	public void setHeight(int value) {
		this.height=value;
	}@Override
	public void setWidth(int value) {
		this.width=value;
	}
	@Override
	public void setTop(int value) {
		// Same clamping as setLeft, using height and the host's height.
		if(value<10-this.getHeight())value=10-this.getHeight();
		this.top=value>getParent().getHeight()-10?getParent().getHeight()-10:value;
	}
	public String getCore() {
		return core==null?"":core;
	}
	public void setCore(String core) {
		this.core = core;
	}
	public String getOnClick() {
		return onClick==null?"":onClick;
	}
	@Override
	public boolean hitTest(int x, int y) {
		// Strict comparisons exclude the edges, so a point exactly on the left or top edge misses.
		return x>this.getItemX()&&y>this.getItemY()&&x<this.getItemX()+this.getWidth()&&y<this.getItemY()+this.getHeight();
	}
	@Override
	public AbstractWidget getParent() {
		return this.host;
	}
	@Override
	public int getHeight() {
		return this.height;
	}
	@Override
	public int getWidth() {
		return this.width;
	}
	public void setClickSound(String clickSound) {
		this.clickSound = clickSound;
	}
	public boolean isVisible() {
		return visible;
	}
	
}
