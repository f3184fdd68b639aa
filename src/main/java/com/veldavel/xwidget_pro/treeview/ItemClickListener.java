package com.veldavel.xwidget_pro.treeview;

import android.view.View;
import android.widget.AdapterView;

/*****
 * This listens to clicks on the ListView and forwards the event to the
 * tree view's click handler; a handled click scrolls the item near the top.
 */
class ItemClickListener implements AdapterView.OnItemClickListener{
  final TreeViewList treeView;

  ItemClickListener(TreeViewList view){
      treeView=view;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int pos, long id){
      Object o = v.getTag();
      // The row's tag is passed as the item. The list scrolls only if the click is handled,
      // leaving the item 40 pixels below the top.
      if(treeView.itemClickHandler.handleItemClick(v,o,pos))
      treeView.scrollToPositionFromTop(pos,40);

  }
}
