/*
 * Abstract base for every drawable element of a widget: it holds position, size, rotation, scale,
 * opacity, corner, border, background and effect settings read from XML attributes, plus a list of
 * child elements and a link to a data core. draw applies scale and rotation, then renders the
 * element offscreen through drawToBitmap and drawWithClip (background, subclass content, children,
 * border), and draws the shadow, the reflection and that bitmap onto the target canvas. invalidate
 * raises a small pending-update counter, capped at 3, and walks up through the parent elements;
 * each draw lowers it by one, so cached bitmaps are rebuilt only after a change. Tree operations
 * move an element between a parent element's children list and the host's top-level element list,
 * and which list applies depends on whether getParentElement is null.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.drawing.Background;
import com.veldavel.xwidget_pro.drawing.Outline;
import com.veldavel.xwidget_pro.drawing.RoundedRect;
import com.veldavel.xwidget_pro.drawing.Shadow;
import com.veldavel.xwidget_pro.editor.ListController;
import com.veldavel.xwidget_pro.util.StyleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * getParent returns the host widget, while getParentElement returns the enclosing element, which
 * is null for top-level elements; most tree methods branch on the latter to pick the children list
 * or the host element list.
 */
public abstract class WidgetElement extends XmlElement implements Countable,ListController {
	
	/**
	 * Enclosing element, or null when this element sits directly in the host's element list; set
	 * only through setParent by insertChild and removeChild.
	 */
	protected WidgetElement parent;
	private boolean useParentLayer;
	private boolean parentLayerFlag;
	
	/**
	 * srcRect and dstRect are reused as source and destination rectangles for the content, shadow
	 * and reflection blits, so no rectangle is allocated per frame.
	 */
	protected Rect srcRect = new Rect();		//绘制时矩形区域
	protected RectF dstRect = new RectF();
	protected RectF bounds = new RectF();
	
	public int left = 0;
	public int top = 0;
	public int width = 100;
	public int height = 100;
	public boolean enabled = true;
	public boolean visible = true;
	/**
	 * Multiplied by 255 into the paint alpha when the content bitmap is blitted, so 0.5 gives
	 * alpha 127.
	 */
	public float opacity = 1.0f;			//透明度
	public int rotateAngle = 0;				//旋转角度
	/**
	 * Used as a fraction of width: with left 10, width 100 and 0.5 the rotation pivot x is 10 + 50
	 * = 60.
	 */
	public float rotateCenterX = 0.5f;		//分子表示旋转中心X坐标，分母是总长
	public float rotateCenterY = 0.5f;		//分子表示旋转中心Y坐标，
	public int percentX = 50;
	public int percentY = 50;
	public boolean overlayEnabled = false;	
	public String formatName = "";
	public BaseCore core = null;           //绑定到数据核心实例
	public int tag = 0;
	public String tagText="";
	public String onClickAction = "";		//单击事件处理器
	public String clickSound = "";
	public Shadow border = new Shadow();
	public Outline effects = new Outline();
	public RoundedRect cornerStyle = new RoundedRect();
	/**
	 * Applied around the top-left corner at draw time; parseAttributes turns negative values into
	 * 0.01 and caps at 6, while 0 passes and makes canDraw return false.
	 */
	public float scale =1;
	/**
	 * Used as the transfer mode of the final blit only while overlayEnabled is true.
	 */
	public PorterDuff.Mode blendMode;
	private boolean centerFlag = false;
	public AbstractWidget host = null;        //直接实例类管理着控件文档结构
	protected int depth = 0;
	protected ArrayList children = null;
	protected boolean touchable = true;
	/**
	 * Number of draws that still have to re-render the content, shadow and reflection bitmaps,
	 * kept between 0 and 3; it starts at 1 so the first draw always renders.
	 */
	protected int pendingUpdates = 1;
	/**
	 * When false, drawToBitmap allocates no content bitmap, and drawWithTransform skips the final
	 * blit.
	 */
	protected boolean useOffscreen = true;
	public String coreName;
	/**
	 * Offscreen render of this element and its children, sized to the element's width and height;
	 * it is kept between draws and reused while its size still matches.
	 */
	Bitmap contentBitmap;
	Canvas drawCanvas;
	Bitmap shadowBitmap;
	RectF shadowBounds;
	Bitmap reflectionBitmap;
	Paint paint = null;
	/**
	 * Rounded-corner outline rebuilt by updatePath on each render; it clips background and content
	 * and is also the path the border strokes.
	 */
	protected Path clipPath;
	public Background background;
	
	/**
	 * Geometry starts at the field defaults (100 x 100 at 0,0); the background is bound to the
	 * host and the children list starts empty.
	 */
	public WidgetElement(AbstractWidget host) {
		super();
		this.host = host;
		background = new Background(host);
		setChildren(new ArrayList());
	}

	/**
	 * Re-renders only when updates are pending or no live bitmap exists; otherwise the cached
	 * bitmap from an earlier draw is reused.
	 */
	private void drawToBitmap(Canvas toCanvas){		
		if (pendingUpdates > 0 || contentBitmap == null || contentBitmap.isRecycled()){
			if (useOffscreen){
				// A bitmap of matching size is cleared to fully transparent and reused; any size
				// change, say width 100 to 120, allocates a new one.
				if (contentBitmap != null && !contentBitmap.isRecycled() && contentBitmap.getHeight() == getHeight() && contentBitmap.getWidth() == getWidth()){
					contentBitmap.eraseColor(0);
				} else {
					//创建画布
					contentBitmap = createBitmap();
				}
				// A null bitmap means createBitmap failed to allocate, so this frame draws nothing
				// for the element.
				if (contentBitmap == null) return;
				if (drawCanvas == null){
					drawCanvas = new Canvas(contentBitmap);
				} else {
					drawCanvas.setBitmap(contentBitmap);
				}
				// The filter adds anti-aliasing and bitmap filtering to every paint used on the
				// offscreen canvas.
				drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			}
			//开始画图
			drawWithClip(this.drawCanvas,toCanvas);
		}
	}
	
	/**
	 * save and restore bracket the scale and rotation so they affect only this element; every
	 * early return must restore first.
	 */
	private void drawWithTransform(Canvas toCanvas) {
		toCanvas.save();
		if (paint == null) paint = new Paint();
		paint.reset();
		if (scale != 1){
			// The pivot is the element's own top-left corner, so scale 2 at left 10 keeps the left
			// edge at 10 and doubles the extent.
			toCanvas.scale(scale, scale, getItemX(), getItemY());
		}
		if (rotateAngle!=0){
			// Rotation comes after the scale, so its pivot, e.g. 10 + 0.5 * 100 = 60 for left 10
			// and width 100, lies in the scaled coordinate space.
			toCanvas.rotate(rotateAngle, getItemX()+rotateCenterX*width, getItemY()+rotateCenterY*height);
		}
		drawToBitmap(toCanvas);
		// No content bitmap: restore the save above before returning.
		if (contentBitmap == null){
			toCanvas.restore();
			return;
		}
		//如果设置了自动高度，控件在可见时要把控件的外边框画出来
		if (getParent().inEditor && getParent().showGuides){
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.DKGRAY);
			paint.setStrokeCap(Paint.Cap.BUTT);
			toCanvas.drawRect(left, top, left+width, top+height, paint);
		}
		//开始画图
		drawShadow(toCanvas, pendingUpdates > 0);
		drawReflection(toCanvas, pendingUpdates > 0);
		paint.reset();
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setAlpha((int) (opacity * 255));
		if (overlayEnabled){
			paint.setXfermode(new PorterDuffXfermode(blendMode));
		}
		
		// The destination equals the bitmap size placed at left/top; scaling and rotation come
		// from the canvas transform, not from dstRect.
		srcRect.set(0,0,contentBitmap.getWidth(),contentBitmap.getHeight());
		dstRect.set(left, top, srcRect.right + left , srcRect.bottom + top);
		if (useOffscreen){
			toCanvas.drawBitmap(contentBitmap, srcRect, dstRect, paint);
		}
		toCanvas.restore();
		
		// One pending update is consumed per completed draw.
		releaseInvalidation();
		// While the host is disabled the bitmap is freed after each draw, so the next draw must
		// allocate it again.
		if (!getParent().enabled){
			contentBitmap.recycle();
			contentBitmap = null;
			System.gc();
		}
	}

	/**
	 * 获取数据核心实例
	 */
	public BaseCore getCore() {
		return core;
	}
	
	/**
	 * 取得同层次的下一个兄弟元素
	 * @return 如果没有了，则返回null
	 */
	public WidgetElement nextSibling(){
		// The sibling list is the parent element's children, or the host's element list for a
		// top-level element.
		int idx = getIndex();
		List els = null;
		if (getParentElement() == null){
			els = getParent().getElements();
		} else {
			els = getParentElement().getChildren();
		}
		if (els.size()==0) return null;
		if (idx == els.size()-1) return null;
		else return (WidgetElement)els.get(idx+1);
	}
	
	public WidgetElement previousSibling(){
		int idx = getIndex();
		List els = null;
		if (getParentElement() == null){
			els = getParent().getElements();
		} else {
			els = getParentElement().getChildren();
		}
		if (els.size() ==0) return null;
		if (idx <=0) return null;
		else return (WidgetElement)els.get(idx-1);
	}
	
	/**
	 * A top-level element is removed from the host list; with neither parent nor host nothing
	 * happens.
	 */
	public void removeFromParent(){
		if (getParentElement() != null){
			getParentElement().removeChild(this);
		} else if (getParent() != null){
			getParent().removeElement(this);
		}
	}
	
	/**
	 * Removes from parent and releases current bitmap
	 */
	public void dispose(){
		// paint is dropped only when a live bitmap was recycled.
		removeFromParent();
		if (contentBitmap != null && !contentBitmap.isRecycled()){
			contentBitmap.recycle();
			contentBitmap = null;
			paint = null;
		}
	}
	
	/**
	 * 提升为上级元素
	 * @return 是否成功
	 */
	public boolean promoteToParentLevel(){
		// Moves this element out of its parent into the grandparent (or the host list), right
		// after the former parent. Offsets are added first, while the old parent is still
		// reachable: left 5 inside a parent at left 20 becomes 25.
		if (getParentElement() == null) return false;
		WidgetElement newParent = getParentElement().getParentElement();
		//left 相加
		//set parent
		left += getParentElement().left;
		top += getParentElement().top;
		if (newParent == null){
			getParent().insertElement(getParentElement().getIndex()+1, this);
		} else {
			newParent.insertChild(getParentElement().getIndex()+1, this);
		}
		invalidate();
		return true;
	}
	
	/**
	 * Return current off-screen content bitmap
	 * @return current bitmap
	 */
	public Bitmap getContentBitmap(){
		return this.contentBitmap;
	}
	
	/**
	 * reload coreName
	 * 
	 */
	public void reloadCore() {
		// Looks the core up again by the stored name, then repeats depth-first for every
		// descendant.
		loadCore(coreName);
		for (WidgetElement el : (ArrayList<WidgetElement>)getChildren()){
			el.reloadCore();
		}
	}
	/**
	 * 释放自身及子元素已经装载的位图资源
	 */
	public void releaseBitmaps(){
		// drawCanvas is dropped too, so the next render creates a new canvas for the new bitmap;
		// the same release runs recursively through all children.
		if (contentBitmap != null && !contentBitmap.isRecycled()){
			contentBitmap.recycle();
		}
		contentBitmap = null;
		drawCanvas = null;
		paint = null;
		
		for (WidgetElement el : (ArrayList<WidgetElement>)getChildren()){
			el.releaseBitmaps();
		}
	}
	/**
	 * 获取所有子元素的数目
	 */
	public int countDescendants() {
		// Iterative depth-first walk with an explicit stack; each child is counted when pushed, so
		// this element itself is excluded. Two children with one child each give 4.
		int c = 0;
		Stack<WidgetElement> stack = new Stack<WidgetElement>();
		stack.push(this);
		while (stack.size()>0){
			WidgetElement el = stack.pop();
			for (int i=el.getChildren().size() -1;i>=0;i--){
				c++;
				stack.push((WidgetElement) el.getChildren().get(i));
			}
		}
		return c;
	}
	
	@Override
	public  synchronized  int getIndex() {
		if (getParentElement() == null){
			if (getParent() == null) return -1;
			return getParent().getElements().indexOf(this);
		} else {
			return getParentElement().getChildren().indexOf(this);
		}
	}
	
	/**
	 * Unless overwrite is true, a position that would put the element wholly outside its parent is
	 * rejected and nothing moves; the return value is how far it overshoots. Width 100 and xpos
	 * -150 give 50; parent width 300 and xpos 320 give 20. A successful move returns 0.
	 */
	public int moveClamped(int xpos, int ypos, boolean overwrite) {
		int maxX = 0;
		int maxY = 0;
		if (getParentElement() == null){
			maxX = getParent().getWidth();
		} else {
			maxX = getParentElement().getWidth();
		}
		if (getParentElement() == null){
			maxY = getParent().getHeight();
		} else {
			maxY = getParentElement().getHeight();
		}
		if (!overwrite){
			if (xpos <= -width) return -xpos - width;
			if (ypos <= -height) return -ypos - height;
			if (xpos >= maxX) return xpos - maxX;
			if (ypos >= maxY) return ypos - maxY;
		}
		left = xpos;
		top = ypos;
		invalidate();
		return 0;
	}
	
	/**
	 * 
	 * @param x 控件组的绝对坐标
	 */
	public WidgetElement findChildAt(int x, int y){
		// 判断在Outline中的位置，如果x,y所指定的点在Outline中，递归查找
		for (WidgetElement elem : (ArrayList<WidgetElement>)getChildren()){
			// x and y are relative to this element; children are tried in list order and the first
			// visible one containing the point wins, matching drawChildren, which paints index 0
			// last and thus on top. With no hit, this element is returned.
			if (elem.isVisibleNow()){
				if (elem.containsPoint(x, y)){
					//如果elem容点,递归查找
					return elem.findChildAt(x - elem.left, y -elem.top);
				}
			}
		}
		return this;
	}


	/**
	 * 改变旋转角度
	 * @param n 
	 */	
	public void setRotateAngle(int n){
		if(this.rotateAngle != n){
			this.rotateAngle = n;
			invalidate();
		}
	}	
	
	public void insertChild(int idx, WidgetElement el) {
		// Null and self are ignored; the element is detached from its old parent element or from
		// the host list before insertion.
		if (el == null || el.equals(this)) return;
		if (el.getParentElement() != null){
			el.getParentElement().removeChild(el);
		} else if (getParent().containsElement(el)){
			getParent().removeElement(el);
		}
		// The index is clamped to 0..size, so 10 with three children appends at 3.
		if (idx < 0) idx = 0; else
			if (idx > children.size()) idx = children.size();
		children.add(idx, el);
		el.setParent(this);
		invalidate();
	}

	/**
	 * 只绘制自身的内容
	 * @param targetCanvas 绘制到Bitmap或Canvas对象
	 */
	protected void drawContent(Canvas targetCanvas){
		
	}
	
	/**
	 * With an offscreen canvas the element draws at its origin; with none it draws into the target
	 * canvas shifted by left/top and undoes the shift at the end.
	 */
	protected void drawWithClip(Canvas canvas, Canvas toCanvas) {
		updatePath();
		boolean forceDisabled = canvas!=null;
		Canvas targetCanvas = canvas;
		if (!forceDisabled) targetCanvas = toCanvas;
		if (! forceDisabled) targetCanvas.translate(left, top);		
		int saveCount = targetCanvas.save();
		targetCanvas.clipPath(clipPath);
		//draw content
		//draw default background Color
		drawBackground(targetCanvas);
		drawContent(targetCanvas);
		// Restoring here ends the clip, so children and the border are drawn without the
		// rounded-corner clip.
		targetCanvas.restore();
		saveCount = targetCanvas.save();
		
		drawChildren(targetCanvas);
		drawBorder(targetCanvas);

		targetCanvas.restoreToCount(saveCount);
		if (!forceDisabled) targetCanvas.translate(-left, -top);		
	}
	
	/**
	 * The shadow is the content bitmap's alpha mask, blurred and tinted, cached in shadowBitmap
	 * and rebuilt only when drawFresh is true or the cache is gone.
	 */
	protected void drawShadow(Canvas targetCanvas, boolean drawFresh){
		if (this.effects.shadow.enabled){
			int[] offset = new int[2];
			double xx, yy;
			if (drawFresh || shadowBitmap == null || shadowBitmap.isRecycled()){
				// Direction is in degrees; for distance 10 at 90 degrees the offset is cos 0, sin
				// 10, truncated to ints.
				double rad = StyleUtils.degToRad(effects.shadow.direction);
				paint.reset();	
				paint.setColor(effects.shadow.color);
				paint.setAlpha((int)(effects.shadow.opacity*255));
				// Softness 1 gives a blur radius of 15; 0 applies no blur.
				float blurRadius = 15 * effects.shadow.softness;
				if (blurRadius > 0){
					BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
					paint.setMaskFilter(filter);
				}
				// extractAlpha reports in offset where the mask must be placed; with a blur it is
				// negative so the blurred edge spreads past the content.
				this.shadowBitmap = this.contentBitmap.extractAlpha(paint, offset);
				//计算偏移量
				xx = (int)(effects.shadow.distance * Math.cos(rad));
				yy = (int)(effects.shadow.distance * Math.sin(rad));
				xx += offset[0];
				yy += offset[1];
				if (shadowBounds == null){
					shadowBounds = new RectF();
				}
				// shadowBounds keeps the placement computed on the last rebuild and is reused for
				// cached draws.
				shadowBounds.set(left, top, left + this.shadowBitmap.getWidth(), top + this.shadowBitmap.getHeight());
				shadowBounds.offset((int)xx, (int)yy);
			}
			paint.reset();	
			paint.setColor(effects.shadow.color);
			paint.setAlpha((int)(effects.shadow.opacity*255));
			srcRect.set(0,0,this.shadowBitmap.getWidth(),this.shadowBitmap.getHeight());
			targetCanvas.drawBitmap(shadowBitmap, srcRect, shadowBounds, paint);
		} else {
			if (shadowBitmap != null && !shadowBitmap.isRecycled()){
				shadowBitmap.recycle();
			}
			shadowBitmap = null;
		}
		// While the host is disabled the shadow bitmap is freed after each draw.
		if (!getParent().enabled){
			if (shadowBitmap != null && !shadowBitmap.isRecycled()){
				shadowBitmap.recycle();
			}
			shadowBitmap = null;
		}
	}
	
	@Override
	public void inflate(AbstractWidget owner) {
		// Only rebinds the host; no other state is reset here.
		this.host = owner;
	}
	
	public void addChild(WidgetElement el) {
		// Appends through insertChild, so detaching from the old parent and invalidation happen
		// the same way.
		insertChild(children.size(), el);
	}

	public void setCore(BaseCore newCore){
		// The element is unregistered from the old core before the new one is stored; with no host
		// the new core is stored but not registered or refreshed.
		if (core != newCore){
			if (core !=null){
				core.removeChild(this);
				core = null;
			}
			this.core = newCore;
			if (host == null) return;
			if (core != null){
				// Registering and refreshing lets the new core push its current data into this
				// element at once.
				newCore.addChild(this);
				newCore.refreshChild(this);
			}
			invalidate();
		}
	}
	
	public void handleEvent(Object event){
		
	}

	public void putBoolean(String key, boolean val){
		// Keys are prefixed with the element name: name "clock" and key "color" give
		// "clock.color"; putString and getString use the same scheme.
		host.writeBoolean(getName()+"."+key, val);
	}

	public void setChildren(ArrayList children) {
		this.children = children;
	}

	public void collectNames(List v) {
		// Pre-order depth-first walk that excludes this element; children are pushed in reverse so
		// they pop in list order. Children A (with A1) and B yield A, A1, B.
		synchronized (this) {	
			Stack<WidgetElement> stack = new Stack<WidgetElement>();
			for (int i=getChildren().size() -1;i>=0;i--){
				stack.push((WidgetElement) getChildren().get(i));
			}
			while (stack.size()>0){
				WidgetElement el = stack.pop();
				v.add(el.getName());
				for (int i=el.getChildren().size() -1;i>=0;i--){
					stack.push((WidgetElement) el.getChildren().get(i));
				}
			}
		}
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible){
			this.visible = visible;
			invalidate();
		}
	}

	@Override
	public boolean parseAttributes(AttributeSet attr) {
		//缩放比例
		scale = attr.getAttributeFloatValue(null, "scale", 1f);
		// Negative scale becomes 0.01 and values above 6 become 6; exactly 0 is kept.
		if (scale < 0f){
			scale = 0.01f;
		} 
		
		if (scale > 6f){
			scale = 6f;
		}
		
		cornerStyle.radiusX = attr.getAttributeIntValue(null, "corner.xRadius", 0);
		cornerStyle.radiusY = attr.getAttributeIntValue(null, "corner.yRadius", 0);
		cornerStyle.cornerType = attr.getAttributeIntValue(null, "corner.cornerType", 0);
		String crn = attr.getAttributeValue(null, "corner.corners");
		Log.d(this.toString(), "corners=" + crn);
		// With no corners attribute all four corners are rounded.
		if (crn == null){
			crn = "topleft,topright,bottomleft,bottomright";
		}
		// Bits are topleft 1, topright 2, bottomleft 4, bottomright 8, matched by substring, so
		// "topleft,bottomright" gives 9.
		cornerStyle.cornerFlags = 0;
		if (crn.contains("topleft")) cornerStyle.cornerFlags |= 1 << 0;
		if (crn.contains("topright")) cornerStyle.cornerFlags |= 1 << 1;
		if (crn.contains("bottomleft")) cornerStyle.cornerFlags |= 1 << 2;
		if (crn.contains("bottomright")) cornerStyle.cornerFlags |= 1 << 3;
		
		
		//highlighted shadow properties
		effects.shadow.enabled = attr.getAttributeBooleanValue(null, "effect.shadow.enabled", false);
		// Direction, distance and softness keep their current values as defaults, whereas enabled
		// and opacity fall back to false and 0.6.
		effects.shadow.direction = attr.getAttributeIntValue(null, "effect.shadow.direction", effects.shadow.direction);
		effects.shadow.distance = attr.getAttributeIntValue(null, "effect.shadow.distance", effects.shadow.distance);
		effects.shadow.softness = attr.getAttributeFloatValue(null, "effect.shadow.softness", effects.shadow.softness);
		effects.shadow.opacity = attr.getAttributeFloatValue(null, "effect.shadow.opacity", 0.6f);
		effects.shadow.color = StyleUtils.parseColorOrBlack(attr.getAttributeValue(null, "effect.shadow.color"));
		
		//reflection
		effects.reflectionEnabled = attr.getAttributeBooleanValue(null, "effect.reflection.enabled", false);
		effects.reflectionLength = attr.getAttributeFloatValue(null, "effect.reflection.length", 0.5f);
		effects.reflectionOpacity = attr.getAttributeFloatValue(null, "effect.reflection.opacity", 1.0f);
		effects.reflectionOffset = attr.getAttributeIntValue(null, "effect.reflection.offset", 0);
		effects.reflectionSoftness = attr.getAttributeFloatValue(null, "effect.reflection.softness", 0f);
		
		//read blend mode
		String blendModeStr = attr.getAttributeValue(null, "overlayMode");
		// Enum valueOf throws for a missing or unknown mode name, so both cases end in the catch
		// with overlay off.
		try {
			blendMode = PorterDuff.Mode.valueOf(blendModeStr);
			overlayEnabled = blendModeStr != null;
		} catch (Exception e) {
			overlayEnabled = false;
		}

		this.visible = attr.getAttributeBooleanValue(null, "visible", visible);
		this.enabled = attr.getAttributeBooleanValue(null, "enabled", enabled);
		this.left = attr.getAttributeIntValue(null, "left", left);
		this.top = attr.getAttributeIntValue(null, "top", top);
		this.width = attr.getAttributeIntValue(null, "width", width);
		//宽高最大为2048
		if (this.width > 2048) width = 2048;
		this.height = attr.getAttributeIntValue(null, "height", height);
		if (this.height > 2048) height = 2048;

		this.rotateAngle = attr.getAttributeIntValue(null, "rotate.angle", rotateAngle);
		this.rotateCenterX = attr.getAttributeFloatValue(null, "rotate.center.x", rotateCenterX);
		this.rotateCenterY = attr.getAttributeFloatValue(null, "rotate.center.y", rotateCenterY);
		this.opacity = attr.getAttributeFloatValue(null, "opacity", opacity);
		this.tag = attr.getAttributeIntValue(null, "tag", 0);
		this.tagText = attr.getAttributeValue(null, "tagString");
		this.onClickAction = attr.getAttributeValue(null, "onClick");
		this.clickSound = attr.getAttributeValue(null, "clickSound");
		//read border properties
		border.enabled = attr.getAttributeBooleanValue(null, "border.enabled", border.enabled);
		border.width = attr.getAttributeIntValue(null, "border.size", 0);
		border.join = attr.getAttributeIntValue(null, "border.join", 0);
		border.style = attr.getAttributeIntValue(null, "border.style", 0);
		border.color = StyleUtils.parseColorOrBlack(attr.getAttributeValue(null, "border.color"));
		//solid background
		background.solid.enabled = attr.getAttributeBooleanValue(null, "background.solidColor.enabled", false);
		background.solid.color = StyleUtils.parseColor(attr.getAttributeValue(null, "background.solidColor.color"), Color.WHITE);
		//gradient background
		background.gradient.enabled = attr.getAttributeBooleanValue(null, "background.gradient.enabled", false);
		background.gradient.startColor = StyleUtils.parseColor(attr.getAttributeValue(null, "background.gradient.startColor"), Color.WHITE);
		background.gradient.endColor = StyleUtils.parseColorOrBlack(attr.getAttributeValue(null, "background.gradient.stopColor"));
		background.gradient.shape = attr.getAttributeIntValue(null, "background.gradient.style", 0);
		background.gradient.direction = attr.getAttributeIntValue(null, "background.gradient.direction", 0);
		//texture background
		background.texture.enabled = attr.getAttributeBooleanValue(null, "background.texture.enabled", false);
		background.texture.texturePath = attr.getAttributeValue(null, "background.texture.src");
		background.texture.wrapMode = attr.getAttributeIntValue(null, "background.texture.wrapMode", 0);
		// Opacity 0.5 gives texture alpha 127.
		background.texture.alpha = (int)(255 * attr.getAttributeFloatValue(null, "background.texture.opacity", 1.0f));
		//支持拉伸
		background.texture.insets = StyleUtils.parseMargins(attr.getAttributeValue(null, "background.texture.stretchMargins"));
		
		// The format name is set before the core is loaded, so the refresh in setCore already sees
		// it.
		setFormatName(attr.getAttributeValue(null, "coreFormat"));

		coreName = attr.getAttributeValue(null, "core");
		loadCore(coreName);
		// Forces a re-render on the next draw, as the parsed style may differ from what the cached
		// bitmaps show.
		pendingUpdates = 1;
		//recycle old bitmaps
		background.recycle();
		return false;
	}

	@Override
	public int getItemX() {
		return left;
	}

	@Override
	public int getItemY() {
		return top;
	}

	public String getString(String key,String defaultVal){
		return host.readString(getName() + "." + key, defaultVal);
	}
	
	@Override
	public void setHeight(int newHeight) {
		if (height != newHeight){
			height = newHeight;
			invalidate();
		}
	}

	public void draw(Canvas canvas){
		
		// Skips elements without a host, hidden ones, and those with scale 0 or below.
		if (!canDraw()) return;
		try {
			drawWithTransform(canvas);
		} catch (Exception e) {
			Log.e(this.toString(), "error on update",e);
		}
	}


	/**
	 * 实现类似iOS的倒影效果，将自身位图底部垂直翻转，逐像素应用渐变透明，
	 * 然后把它画在原图的下方
	 * @param targetCanvas 主画布
	 * @param drawFresh 是否重新生成倒影位图
	 */
	protected void drawReflection(Canvas targetCanvas, boolean drawFresh) {
		// The reflection is the bottom reflectionLength share of the content bitmap, flipped
		// vertically, with alpha fading linearly from the top row (the original bottom edge)
		// downward.
		int newHeight = 0;
		if (effects.reflectionEnabled && effects.reflectionLength > 0f && effects.reflectionOpacity > 0){
			//图像翻转，应用渐变透明
			//动态创建反射图像
			newHeight = (int)(contentBitmap.getHeight() * effects.reflectionLength);
			//画反射效果
			if (drawFresh || reflectionBitmap == null || reflectionBitmap.isRecycled()){
				//翻转图像
				Matrix m = new Matrix();
				m.preScale(1, -1);
				reflectionBitmap = Bitmap.createBitmap(contentBitmap, 0, contentBitmap.getHeight() - newHeight, contentBitmap.getWidth(), newHeight, m, false);
				int z = reflectionBitmap.getHeight();
				if (z > 0){
					for (int x=0;x<reflectionBitmap.getWidth();x++){
						for (int y=0;y<z;y++){
							int px = reflectionBitmap.getPixel(x, y);
							if (Color.alpha(px)==0){
								continue;
							}
							// Row 0 keeps full alpha and row 25 of 50 keeps half; fully
							// transparent pixels are skipped.
							float bias = 1 - (float) y / z;
							float alpha = bias * Color.alpha(px);
							int npx = Color.argb((int)alpha, Color.red(px), Color.green(px), Color.blue(px));
							reflectionBitmap.setPixel(x, y, npx);
						}
					}
				}
			}
			paint.reset();
			// Element opacity and reflection opacity multiply: 0.8 * 0.5 * 255 gives alpha 102.
			paint.setAlpha((int)(opacity*effects.reflectionOpacity * 255));
			if (effects.reflectionSoftness > 0f){
				//模糊
				float blurRadius = 15 * effects.reflectionSoftness;
				BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
				paint.setMaskFilter(filter);
			}
			srcRect.set(0,0,reflectionBitmap.getWidth(),reflectionBitmap.getHeight());
			// Placed directly below the element's top + height, then moved down by
			// reflectionOffset.
			dstRect.set(left, top + height, left + reflectionBitmap.getWidth(), top + height + reflectionBitmap.getHeight());
			dstRect.offset(0, effects.reflectionOffset);
			targetCanvas.drawBitmap(reflectionBitmap, srcRect, dstRect, paint);
			
		} else {
			if (reflectionBitmap != null && !reflectionBitmap.isRecycled()){
				reflectionBitmap.recycle();
			}
			reflectionBitmap = null;
		}
		// While the host is disabled the reflection bitmap is freed after each draw.
		if (!getParent().enabled){
			if (reflectionBitmap != null && !reflectionBitmap.isRecycled()){
				reflectionBitmap.recycle();
			}
			reflectionBitmap = null;
		}
	}

	/**
	 * 收集所有后代元素，添加到传入的列表中
	 * @param v 目标列表
	 */
	public void collectElements(List v) {
		// Same pre-order walk as collectNames, adding the elements themselves; this element is not
		// included.
		synchronized (this) {
			Stack<WidgetElement> stack = new Stack<WidgetElement>();
			for (int i=getChildren().size() -1;i>=0;i--){
				stack.push((WidgetElement) getChildren().get(i));
			}
			while (stack.size()>0){
				WidgetElement el = stack.pop();
				v.add(el);
				for (int i=el.getChildren().size() -1;i>=0;i--){
					stack.push((WidgetElement) el.getChildren().get(i));
				}
			}
		}
	}

	/**
	 * 提供方法来判断传入的点是否位于本元素的范围内，用于拾取操作
	 * @param ax x坐标
	 * @param ay y坐标
	 * @return true - 在区域内
	 */
	public boolean containsPoint(int ax, int ay) {
		// Edges are excluded. The far edges are left + width * scale, in the parent's
		// coordinates, as drawing scales around the top-left corner.
		return (ax > this.getItemX() && ay > this.getItemY() && ax < getItemX() + getWidth()*scale && ay < getItemY() + getHeight()*scale);
	}

	
	/**
	 * Detaches child from current instance
	 * @param el the child to remove
	 * @return true - removed
	 */
	public boolean removeChild(WidgetElement el){
		// The parent link is cleared and the element invalidated only when the child was actually
		// in the list.
		boolean b =  children.remove(el);
		if (b){
			el.setParent(null);
			invalidate();
		}
		return b;
	}

	public void onStart() {
	}

	@Override
	public void setWidth(int newWidth) {
		if (width != newWidth){
			width = newWidth;
			invalidate();
		}
	}

	public void drawChildren(Canvas targetCanvas) {
		List<WidgetElement> childList = getChildren();
		// Drawn from last to first, so the child at index 0 ends up on top; findChildAt and
		// shiftInParent rely on this order.
		for (int i=childList.size()-1;i>=0;i--){
			WidgetElement el = childList.get(i);
			el.draw(targetCanvas);
		}
	}

	public void setParent(WidgetElement widgetGroup) {
		this.parent = widgetGroup;
	}

	public void setFormatName(String newFormatName) {
		// A null name is stored without a core refresh or invalidate.
		if (newFormatName == null){
			this.formatName = null;
		} else {
			if (!newFormatName.equals(this.formatName)){
				this.formatName = newFormatName;
				if (getCore()!=null){
					getCore().refreshChild(this);
				}
				invalidate();
			}
		}
	}

	public void putString(String key, String val){
		host.writeString(getName()+"."+key, val);
	}

	
	protected void drawBorder(Canvas targetCanvas){
		// The border strokes the same path that clips the content, inset by updatePath so the
		// stroke fits inside the bitmap.
		if (border != null && border.width > 0 && border.enabled){
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(border.color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(border.width);
			//避免重复创建DashPathEffect对象
			if (dashEffect == null){
				switch (border.style) {
				case 0:
					dashEffect =  null;
					break;
				case 1:
					dashEffect = new DashPathEffect(new float[]{2 * border.width, border.width}, 0);
					break;
				case 2:
					dashEffect = new DashPathEffect(new float[]{border.width, border.width}, 0);
					break;
				case 3:
					dashEffect = new DashPathEffect(new float[]{border.width, border.width, 2 * border.width,border.width}, 0);
					break;
				case 4:
					dashEffect = new DashPathEffect(new float[]{2 * border.width,border.width, border.width, border.width,border.width, border.width }, 0);
					break;
				}
			}
			paint.setPathEffect(dashEffect);
			targetCanvas.drawPath(clipPath, paint);
		}
	}
	
	/**
	 * Cached by drawBorder and reset to null in onInflated.
	 */
	private PathEffect dashEffect;
	
	/**
	 * 装载核心数据
	 * @param coreName
	 */
	public void loadCore(String coreName){
		// Without a host no lookup is done and the current core stays bound.
		if (host == null) return;
		setCore(host.findCoreByName(coreName));
	}
	

	/**
	 * A positive amount moves the element toward index 0, drawn on top. Index 3 and amount 2 give
	 * index 1; a negative target goes to 0, and one past the end, e.g. index 1 and amount -5 with
	 * three remaining, goes to 3.
	 */
	public synchronized boolean shiftInParent(int amount){
		int newIdx = 0;
		if (amount == 0) return false;
		List coll;
		if (getParentElement() == null){
			coll = getParent().getElements();
		} else {
			coll = getParentElement().getChildren();
		}
		int idx = getIndex();
		if (idx < 0) return false;
		int targetIdx = idx - amount;
		boolean removed = coll.remove(this);
		if (removed){
			if (targetIdx >= 0){
				newIdx = targetIdx > coll.size() ? coll.size() : targetIdx;
			}
			if (!coll.contains(this)){
				coll.add(newIdx, this);
			}
			invalidate();
		}
		return removed;
	}
	
	/**
	 * 绝对坐标（相对于整个控件组）给出时，判断是否位于本实例内，是的话，返回true
	 */
	@Override
	public boolean hitTest(int x, int y) {
		// 获得当前view的绝对坐标
		int[] xy=this.getAbsoluteOffset();
		return (x>xy[0]&&y>xy[1]&&x<width*scale+xy[0]&&y<height*scale+xy[1]);
	}

	/**
	 * 查找特定名称的AbstractWidgetElement
	 * @param name
	 * @return 未找到，则返回null
	 */
	public WidgetElement findByName(String name) {
		// Depth-first, pre-order: a matching child is returned before its own descendants or later
		// siblings are searched.
		WidgetElement found = null;
		for (WidgetElement el :  (ArrayList<WidgetElement>)getChildren()){
			if (el.getName().equals(name)){
				return el;
			} else {
				found = el.findByName(name);
				if (found != null) break;
			}
		}
		return found;
	}

	
	protected void drawBackground(Canvas targetCanvas) {
		if (background == null) return;
		background.draw(targetCanvas, this, paint);
	}

	@Override
	protected void onInflated() {
		super.onInflated();
		// Forces a full render and rebuilds the cached dash effect on the next draw.
		pendingUpdates = 1;
		dashEffect = null;
	}

	@Override
	public void setLeft(int xValue) {
		if (left != xValue){
			left = xValue;
			invalidate();
		}
	}

	@Override
	public void setTop(int yValue) {
		if (top != yValue){
			top = yValue;
			invalidate();
		}
	}
	
	@Override
	public AbstractWidget getParent(){
		return host;
	}

	protected void updatePath(){
		// The path is inset by half the border width so the stroke lies inside the bounds; with
		// border 4 and width 100 the path runs from 2 to 98. The half width uses integer division,
		// so border 5 insets by 2.
		int width = getWidth();
		int height = getHeight();
		float w = 0f;
		if (border.enabled){
			//修正边界测量宽度
			w = this.border.width / 2;
		}
		cornerStyle.buildPath(w, w, width-2*w, height -2*w);
		clipPath = cornerStyle.getPath();
	}
	
	/**
	 * Creates the bitmap should be used to  display current element, differs with type of subclass element
	 * override in subclass to return the actual bitmap you wanted
	 * @return Bitmap to use
	 */
	public Bitmap createBitmap(){
		// Other than the SDK check below, nothing in this method depends on the parent layer.
		if (useParentLayer && getParentElement() != null) {
			boolean alphaEnabled = getParentElement().parentLayerFlag;
		}
		// Before API level 14, a request larger than 1.5 screens is limited to screen size.
		if (Build.VERSION.SDK_INT < 14) {
			if (width*height > XWLib.screenWidth * XWLib.screenHeight * 1.5){
				//尺寸过大时限制为屏幕大小
				height = XWLib.screenWidth;
				width = XWLib.screenHeight;
			}
		}
		Bitmap newContentBitmap = null;
		// ARGB_8888 uses 4 bytes per pixel, so 2048 x 2048 takes 16 MiB; failures, including
		// OutOfMemoryError, return null.
		try {
			newContentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return newContentBitmap;
	}
	
	protected boolean canDraw() {
		if (getParent() == null) return false;
		return isVisibleNow() && scale > 0f;
	}
	
	public synchronized void invalidate(){
		// Each call adds one pending update up to 3, marks the host dirty, and walks up the parent
		// chain, since every ancestor's bitmap holds a drawn copy of this element.
		if (host == null) return;
		pendingUpdates ++;
		if (pendingUpdates > 3) pendingUpdates = 3;
		host.markDirty();
		if (getParentElement() != null){
			getParentElement().invalidate();
		}
	}
	
	public synchronized void releaseInvalidation(){
		// Never goes below 0, so extra calls are harmless.
		pendingUpdates --;
		if (pendingUpdates < 0) pendingUpdates = 0;
	}
	/**
	 * 获取上层controller的绝对偏移位置
	 * @return [x,y] 坐标
	 */
	public int[] getAbsoluteOffset(){
		// Sums left/top up the parent chain: left 5 in a parent at 20 inside one at 100 gives 125;
		// scale and rotation are ignored.
		int[] p = {getItemX(), getItemY()};
		WidgetElement parent = getParentElement();
		while (parent != null){
			p[0] += parent.getItemX();
			p[1] += parent.getItemY();
			parent = parent.getParentElement();
		}
		return p;
	}
	
	public ArrayList getChildren(){
		return children;
	}
	
	public WidgetElement getParentElement() {
		return parent;
	}
	
	public boolean isVisibleNow(){
		// A hidden element is still treated as visible while the host is open in the editor and its
		// format name contains "${isloadingobj}", matched case-insensitively.
		return visible ||  getParent().inEditor  && getFormatName() != null && getFormatName().toLowerCase().indexOf("${isloadingobj}") > -1;
	}
	
	/**
	 * getItemX() and getItemY() report left and top, in the parent's coordinates.
	 */
	@Override
	public int getWidth() {
		return width;
	}
	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Runs right after inflate: restores the visibility that !ShowHideObj stored for this element.
	 */
	public void restoreSavedState() {
		// The key is the element name plus ".visible", and the current visibility is the default
		// when nothing is stored.
		this.visible = host.readBoolean(getName() + ".visible", visible);
	}

	/**
	 * Element command from a widget script (!cmd=name,command), handled by onCommand.
	 */
	public void runCommand(String cmd, String arg) {
		onCommand(cmd, arg);
	}
	
	public String getFormatName(){
		return this.formatName;
	}
}
