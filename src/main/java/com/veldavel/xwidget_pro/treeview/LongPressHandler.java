/*
 * Handler that, on a LONG_PRESS message, asks its TreeViewList to vibrate for the current drag
 * item and ignores other message codes.
 */
package com.veldavel.xwidget_pro.treeview;

import android.os.Handler;
import android.os.Message;

//Vibrates when a long press occurs while dragging
class LongPressHandler extends Handler{
final TreeViewList treeView;
  static final int LONG_PRESS = 2;

  LongPressHandler(TreeViewList view){
      super();
      treeView = view;
  }
  @Override
  public void handleMessage(Message m){
      switch(m.what){
        case LONG_PRESS:
            treeView.vibrateOnDrag(treeView.dragItem);
       
        break;
      default:;
      }
  }

}
