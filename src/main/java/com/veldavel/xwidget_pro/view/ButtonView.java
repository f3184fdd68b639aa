/*
 * Draws a button as a plain image element whose picture comes from the srcUp attribute; parsing
 * sets srcUp as the image source, and getSrc keeps reporting srcUp.
 */
package com.veldavel.xwidget_pro.view;

import android.graphics.Canvas;
import android.util.AttributeSet;

import com.veldavel.xwidget_pro.app.AbstractWidget;

public class ButtonView  extends ImageElement {
		
		public ButtonView(AbstractWidget root) {
			super(root);
		}
		@Override
		public void drawContent(Canvas canvas) {
			super.drawContent(canvas);
			
		}
		String srcUp = "";
		@Override
		public boolean parseAttributes(AttributeSet attrs) {
			super.parseAttributes(attrs);
			srcUp = attrs.getAttributeValue(null, "srcUp");
			
			setSrc(srcUp);
			src = srcUp;
			return false;
		}
		@Override
		public String getSrc() {
			src = srcUp;
			return src;
		}
		/**
		 * Empty override, so buttons restore no saved state.
		 */
		@Override
		public void restoreSavedState() {
		}
		
		@Override
		public String getTagName() {
			return "button";
		}
		
		
	}
