/*
 * Contract between the tree view and its data: a flattened visible-item list, per-item TreeNode
 * state, expand and collapse, and DataSetObserver change notices.
 */
package com.veldavel.xwidget_pro.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

public interface TreeAdapter extends Serializable {

    int getVisibleCount();

    TreeNode getNode(Object i);

    List getVisibleItems();

    void expandItem(Object obj);

    void collapseItem(Object obj);
    
    void notifyDataChanged();
    
    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
    
}
