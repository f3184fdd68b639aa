/*
 * Animation listener that applies a right margin to a RelativeLayout's params as the animation
 * starts; the end and repeat callbacks do nothing.
 */
package com.veldavel.xwidget_pro.editor;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class MarginAnimationListener implements Animation.AnimationListener {
  final XWidgetEditorFragment owner;
  final RelativeLayout.LayoutParams params;
  final int margin;
  final View view;

  MarginAnimationListener(XWidgetEditorFragment editorFragment,
                         RelativeLayout.LayoutParams layoutParams, int finalMargin,
                         View targetView) {
    owner = editorFragment;
    params = layoutParams;
    margin = finalMargin;
    view = targetView;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    params.rightMargin = margin;
    // Changing the params alone does not move the view; the layout request makes the new margin
    // take effect.
    view.getParent().requestLayout();
  }

  @Override
  public void onAnimationEnd(Animation animation) {}

  @Override
  public void onAnimationRepeat(Animation animation) {}
}
