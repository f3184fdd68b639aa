/*
 * Touch handler for the pager titles. Pressing a title switches to its page, and dragging in
 * portrait changes the property panel's height, after which the preview viewport is resized on
 * release.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.MotionEvent;
import android.view.View;

import com.veldavel.xwidget_pro.R;

class PanelResizeTouchListener implements View.OnTouchListener {

		PanelResizeTouchListener(XWidgetEditorFragment owner) {
			this.owner = owner;
		}
		final XWidgetEditorFragment owner;
		
	    /**
	     * Drag state captured on press: the starting screen Y, the starting panel height, and the
	     * allowed range from the title bar height to the root height.
	     */
	    float startY = 0;
	    int dragDelta;
	    int maxHeight = 0;
	    int minHeight = 0;
	    int startHeight = 0;
	    int[] screenLocation = new int[2];
	    
	    @Override public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	v.getLocationOnScreen(screenLocation);
	            // The view's screen offset is added so that Y stays in screen coordinates even
	            // though the view itself moves as the panel grows.
	            startY = event.getY() + screenLocation[1];
	            startHeight = owner.propLayoutParams.height;
	            minHeight = owner.pagerTitleLayout.getHeight();
	            maxHeight = owner.editorRootLayout.getHeight();
	            switch (v.getId()) {
	            case R.id.title_attributes:
	            case R.id.title_xobject:
	            case R.id.title_xcore:
	            	owner.viewPager.setCurrentItem(((Integer)v.getTag()));
	            	break;
	            default:
	            	// Presses on any other view skip the page switch and the break, but are still
	            	// reported as handled.
	            	return true;
	            }
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            if (!XWidgetEditorFragment.isLandscape) {
	            	// On release, the preview gets the root area above the panel; for example, a
	            	// root height of 1200 with a panel of 400 gives an 800-pixel-high viewport.
	            	owner.previewView.setViewport(0, 0, owner.editorRootLayout.getWidth(), owner.editorRootLayout.getHeight() - owner.propLayoutParams.height);
	            }
	        	break;
	        case MotionEvent.ACTION_MOVE:
	            // In landscape, moves are neither applied nor consumed.
	            if (XWidgetEditorFragment.isLandscape) return false;
	            v.getLocationOnScreen(screenLocation);
	            // Upward drags increase the height. A press at screen Y 900 moved to 800 gives a
	            // delta of 100, so a 300-pixel panel becomes 400, clamped to the captured range.
	            dragDelta = (int) (startY - event.getY() - screenLocation[1]);
	            owner.propLayoutParams.height = startHeight + dragDelta;
	            if (owner.propLayoutParams.height <= minHeight) {
	            	owner.propLayoutParams.height = minHeight;
	            } else if (startHeight + dragDelta >= maxHeight) {
	            	owner.propLayoutParams.height = maxHeight;
	            }
	            owner.propLayout.requestLayout();
	            break;
	        }
	        return true;
	    }
	};
