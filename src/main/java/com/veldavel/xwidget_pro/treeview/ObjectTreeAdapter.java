package com.veldavel.xwidget_pro.treeview;

import android.database.DataSetObserver;
import android.util.Log;

import com.veldavel.xwidget_pro.editor.EditorManager;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * allItems is the flat list of elements, nodeCache holds each element's expanded and visible
 * state, and visibleItems is the filtered list the view shows.
 */
public class ObjectTreeAdapter implements TreeAdapter {

  private List allItems; //内部对象树用一维数组保存
  private final transient Set observers = new HashSet();
  private Map nodeCache = new HashMap(); //内部对象树的节点树用map保存
  private List visibleItems; //可见对象，对应于界面显示

  private EditorManager project = EditorManager.getInstance();


  private synchronized void reloadAllItems() {
    // Until the project is ready, allItems is left as it was.
    if(!project.isReady()) return;
    if (allItems == null) {
      allItems = new ArrayList();
    } else {
      allItems.clear();
    }
    allItems=project.getXWidget().getAllElements();
  }

  /**
   * visibleItems is emptied so getVisibleItems rebuilds it before observers are told.
   */
  private void refreshAndNotify() {
    synchronized (this) {
      if (visibleItems != null) {
        visibleItems.clear();
      }
      getVisibleItems();
      for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
        DataSetObserver observer = (DataSetObserver) iterator.next();
        observer.onChanged();
      }
    }
  }

  @Override
  public int getVisibleCount() {
    if(!project.isReady()) return 0;
    // While the visible list is empty, it is built before counting.
    if(visibleItems==null||visibleItems.size()==0){
      return getVisibleItems().size();
    }
    return getVisibleItems().size();

  }

  /**
   * A root has depth 0, and each parent step adds one.
   */
  public int getDepth(WidgetElement object) {
    int depth = 0;
    WidgetElement parent = object.getParentElement();
    while (parent != null) {
      parent = parent.getParentElement();
      ++depth;
    }
    return depth;
  }

  @Override
  public TreeNode getNode(Object object) {
    return getOrCreateNode((WidgetElement) object);
  }

  @Override
  public void registerObserver(DataSetObserver observer) {
    observers.add(observer);
  }


  /**
   * @param target
   * @param expanded
   */
  public void setExpanded(WidgetElement target, boolean expanded) {
    if (target == null)
      return;
    getOrCreateNode(target).setExpanded(expanded);

    // If the item is collapsing, remove it from the visible items.
    if (visibleItems != null) {
      // Collapsing removes only the target itself, without notifying. Expanding rebuilds the list
      // and notifies.
      if (!expanded) {
        visibleItems.remove(target);
      } else {
        refreshAndNotify();
      }
    }
  }
  
  /**
   * Children can be marked as expanded, but not visible, because their parent is collapsed.
   * @param node
   * @param expanded The expanded state to set on the children.
   * @param isRecursed If true recursively mark children of children too.
   */
  protected void setChildrenExpanded(WidgetElement node, boolean expanded, boolean isRecursed) {
    for(Iterator iter=node.getChildren().iterator();iter.hasNext();) {
      WidgetElement object = (WidgetElement) iter.next();
      getOrCreateNode(object).setExpanded(expanded);
      // Observers are notified once per child, and again by the caller.
      refreshAndNotify();
      if (isRecursed) {
        setChildrenExpanded(object, expanded, isRecursed);
      }
    } 
  }

  public TreeNodeState getOrCreateNode(WidgetElement object) {
    if (object == null) {
      return null;
    }
    TreeNodeState node = (TreeNodeState) nodeCache.get(object);
    if (node == null) {
      // A node is created once per element. Roots start expanded, and every node starts not
      // visible.
      boolean hasChild = object.getChildren().size()>0;
      int depth = getDepth(object);
      if (depth == 0) {
        node = new TreeNodeState(object, getDepth(object), hasChild, true, false);
      } else {
        node = new TreeNodeState(object, getDepth(object), hasChild, false, false);
      }
      nodeCache.put(object, node);
    }

    return node;
  }

  @Override
  public List getVisibleItems() {
    synchronized (this) {
      if (visibleItems == null) {
        visibleItems = new ArrayList();
      }
      if(!project.isReady()) return visibleItems;
      // Reloads whenever the visible list is rebuilt, so additions, removals and moves are picked
      // up.
      if (allItems == null||visibleItems.size()==0) {
        reloadAllItems();
      }
      if (visibleItems.size() == 0) {
        int size = allItems.size();
        for (int i = 0; i < size; ++i) {
          WidgetElement o = (WidgetElement) allItems.get(i);
          TreeNodeState node = getOrCreateNode(o);
          TreeNodeState pnode = getOrCreateNode(o.getParentElement());

          // Shown if the element is a root, or if its parent is expanded and visible and the
          // element is expanded itself or its parent is visible. A root's pnode is null because
          // getOrCreateNode(null) returns null.
          if ((pnode==null || (pnode.isExpanded() && pnode.isVisible()))
              && (node.isExpanded() || (pnode!=null&&pnode.isVisible()))) {
            visibleItems.add(o);
          }
        }
        android.util.Log.d("XObjectTreeManager", "init visible list");
      }
      return visibleItems;
    }
  }

  @Override
  public void unregisterObserver(DataSetObserver observer) {
    observers.remove(observer);

  }

  @Override
  public void expandItem(Object obj) {
    expand((WidgetElement)obj);
  }

  @Override
  public void notifyDataChanged() {
    refreshAndNotify();
  }
  
  /**
   * Drops the element and everything collectElements gathers from both the cache and the flat
   * list, then rebuilds.
   */
  public void removeItem(WidgetElement object){
	  if(object==null)return ;
	  nodeCache.remove(object);
	  List<WidgetElement> array = new ArrayList();
	  object.collectElements(array);
	  for(int i=0;i<array.size();i++){
		  WidgetElement  obj = array.get(i);
		  nodeCache.remove(obj);
		  allItems.remove(obj);
	  }
	  array.clear();
	  refreshAndNotify();
  }

  @Override
  public void collapseItem(Object obj) {
    collapse((WidgetElement)obj);
  }


  public void clearCache(){
	// Clearing the cache returns every node to its initial state on next access.
	nodeCache.clear();
    if(allItems!=null)allItems.clear();
    refreshAndNotify();
  }
  /**
   * Expand the specified element and make any necessary ancestors of the
   * element visible. If element is null or not expandable this method exits
   * immediately.
   * @param element
   */
  public void expand(WidgetElement element) {
    if (element == null)
      return;

    if (!isExpandable(element))
      return;

    TreeNodeState node = getOrCreateNode(element);

    // Hidden ancestors are expanded first, recursively, up the chain.
    if(element.getParentElement() != null && !getOrCreateNode(element.getParentElement()).isVisible()){
      expand(element.getParentElement());
    }

    node.setVisible(true);

    //When we expand children are expanded, but remain invisible until later.
    setChildrenExpanded(element, true, false);
    refreshAndNotify();
  }
  
    
  

  /**
   * Reload allTreeItems的集合.
   */
  public void reload(){
    // refreshAndNotify empties the visible list, so the next read reloads allItems.
    if(allItems!=null)allItems.clear();
    refreshAndNotify();
  }

  /**
   * Collapse the specified node. If element
   * is null or not expandable, this method exits immediately.
   * @param element
   */
  public void collapse(WidgetElement element) {
    if (element == null)
      return;

    if (!isExpandable(element))
      return;

    TreeNodeState node = getOrCreateNode(element);
    node.setVisible(false);

    // Clears expanded on all descendants, so a later expand reveals only one level.
    setChildrenExpanded(element, false, true);
    refreshAndNotify();
  }

  /**
   * Queries whether the specified element can be expanded or collapsed.
   *
   * @param object The element to query.
   * @return True if the element has a parent, otherwise false.
   */
  public boolean isExpandable(WidgetElement object) {
    // Elements without a parent are never expanded or collapsed here.
    return object.getParent() != null;
  }

  public int indexOfItem(WidgetElement node) {
    return getVisibleItems().indexOf(node);
  }


}
