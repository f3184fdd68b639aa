package com.veldavel.xwidget_pro.editor;

import android.util.Log;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.Countable;
import com.veldavel.xwidget_pro.app.XmlElement;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.util.StyleUtils;
import com.veldavel.xwidget_pro.util.WidgetXmlLoader;
import com.veldavel.xwidget_pro.view.Hotspot;
import com.veldavel.xwidget_pro.view.ItemElement;
import com.veldavel.xwidget_pro.view.WidgetElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide commands to manipulate objects, such as add, delete, move, resize,
 * update properties, etc.
 */
public class ObjectEditor {
	/**
	 * Shared by every editor and never reset; it only advances when assignUniqueName gets a null
	 * name, so generated suffixes keep growing across documents.
	 */
	private static int nameCounter = 1;
	/** The selected item */
	private WidgetElement selectedItem;

	private BaseCore selectedCore;

	private ItemElement selectedMenuItem;

	private Hotspot selectedHotspot;

	/**
	 * Holds one of the MODE_ constants below; selectObject sets it and addObject chooses what kind
	 * of object to create from it.
	 */
	private int mode = MODE_NONE;

	private static final int MODE_NONE = 0;

	private static final int MODE_ITEM = 1;

	private static final int MODE_CORE = 2;

	private static final int MODE_MENU_ITEM = 3;

	private static final int MODE_HOTSPOT = 4;

	/** Resize result above which the item is re-laid out */
	private static final int PROMOTE_THRESHOLD = 8;

	public int getMode() {
		return mode;
	}

	private List listeners = new ArrayList();

	/** Whether the layout is active */
	private boolean isLayoutActive() {
		// False when no item is selected; otherwise this is the inEditor flag of the selected
		// item's parent.
		return selectedItem == null ? false : selectedItem.getParent().inEditor;
	}

	/** Get the singleton instance of the editor for current widget */
	public static ObjectEditor getInstance() {
		return EditorManager.getInstance().getController();
	}

	/** Set a unique name for the object */
	public static boolean assignUniqueName(XmlElement child, String name) {
		if (child == null)
			return false;
		if (name == null)
			name = child.getTagName() + "_" + (nameCounter++);
		String nnn = name;
		for (int i = 1; EditorManager.getInstance().getXWidget()
				.findElementByName(nnn) != null; i++) {
			nnn = name + "_" + i;
		}
		name = nnn;
		child.setName(name);
		// The name goes to both the element and its attribute map, so later saves and
		// getProperty("name") see the same value.
		child.getAttributes().put("name", name);
		return true;
	}

	/** Generate a name from the given prefix, with a numeric suffix, that is not used in the document */
	public static String generateUniqueName(String format) {
		String nnn;
		int i = 1;
		do {
			nnn = format + "_" + i;
			i++;
		} while (EditorManager.getInstance().getXWidget()
				.findElementByName(nnn) != null);
		return nnn;
	}

	/**
	 * Moves the selected object to x, y; force skips the item's bounds check.
	 * 
	 * @return the value reported by the selected item, 0 otherwise
	 */
	public int moveSelectionTo(int x, int y, boolean force) {
		// Only an item or a hotspot can be moved; the hotspot branch reports 0, so promoteSelected
		// never runs for hotspots.
		int delta = 0;
		if (hasSelectedItem()) {
			delta = selectedItem.moveClamped(x, y, force);
			// A result above PROMOTE_THRESHOLD (8) makes the item re-lay itself out and notifies
			// listeners of a move.
			if (delta > PROMOTE_THRESHOLD)
				promoteSelected();

		} else if (hasSelectedHotspot()) {
			selectedHotspot.setLeft(x);
			selectedHotspot.setTop(y);
		}
		return delta;
	}

	/** Add child object and select it */
	public XmlElement addObject(String name, String desc, WidgetElement parent) {
		getMode();
		XmlElement child = null;
		// Insertion order is kept, so "name" stays the first attribute.
		Map attribs = new LinkedHashMap();
		attribs.put("name", name);
		// The kind of object follows the current mode, not the arguments; in MODE_NONE nothing is
		// created and null is returned.
		switch (getMode()) {
		case MODE_ITEM:
			child = WidgetXmlLoader.createElement(desc, getDocument());
			if (parent == null) {
				getDocument().insertElement(0, (WidgetElement) child);
				attribs.put("width", "100");
				attribs.put("height", "100");
			} else {
				parent.insertChild(0, (WidgetElement) child);
				attribs.put("width", "100");
				attribs.put("height", "100");
			}
			break;
		case MODE_CORE:
			child = WidgetXmlLoader.createCore(desc, getDocument());
			getDocument().addCore((BaseCore) child);
			break;
		case MODE_MENU_ITEM:
			child = new ItemElement(getDocument());
			((ItemElement) child).setCaption(name);
			attribs.put("caption", name);
			getDocument().getMenuItems()
					.add((ItemElement) child);
			break;
		case MODE_HOTSPOT:
			child = new Hotspot(getDocument());
			getDocument().getHotspots().add((Hotspot) child);
			attribs.put("width", "100");
			attribs.put("height", "100");
			break;
		default:
			return null;
		}
		if (child == null)
			return null;
		child.setName(name);
		child.setAttributes(attribs);
		// Layout runs before listeners hear of the addition. Selecting comes last, so
		// onObjectAdded always fires before onSelectionChanged.
		getDocument().layout();
		EditorManager.getInstance().setModified(true);
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onObjectAdded(child, parent);
		selectObject(child);
		return child;
	}

	/**
	 * Null when nothing is selected or the key is absent; listeners hear nothing then. Otherwise
	 * they are told before removal, with value null and previous set to the value being removed.
	 */
	public String removeProperty(String key) {
		XmlElement target = getSelected();
		if (target == null)// root
			return null;
		if (target.getAttributes().containsKey(key)) {
			// This should be the current value
			notifyPropertyChanged(target, key, null,
					(String) target.getAttributes().get(key));
			return (String) target.getAttributes().remove(key);
		} else
			return null;
	}

	/**
	 * Update property of the current selected object, or of the document when
	 * nothing is selected. Renaming a core also updates the references to it.
	 * 
	 * @return previous value
	 */
	public String setProperty(String name, String value) {
		// The previous value is read before any change. With no selection the document attribute
		// is written and listeners get a null target.
		String previous = getProperty(name);
		XmlElement target = null;
		if (getSelected() == null)
			if (getDocument() != null)
				getDocument().getAttributes().put(name, value);
			else;
		else if (value == null) {
			// removeProperty sends its own notification, so this branch returns without a second
			// one.
			return removeProperty(name);
		} else {
			// Setting the same value again notifies nobody.
			if (value.equals(previous))
				return previous;
			if ("name".equals(name)) {
				// The stored name may gain a suffix, so it can differ from value; the references
				// below use the name actually assigned.
				assignUniqueName(getSelected(), value);
				if (hasSelectedCore()) {
					// Every child of the core is repointed, while labels and hotspots are only
					// updated when their core matched the old name.
					for (Iterator iter = selectedCore.getChildren().iterator(); iter
							.hasNext();)
						((WidgetElement) iter.next()).getAttributes()
								.put("core", selectedCore.getName());

					for (Iterator iter = getDocument().getMenuItems().iterator(); iter
							.hasNext();) {
						ItemElement label = (ItemElement) iter.next();
						if (previous.equals(label.getCore())) {
							label.getAttributes().put("core",
									selectedCore.getName());
							label.setCore(selectedCore.getName());
						}
					}
					for (Iterator iter = getDocument().getHotspots().iterator(); iter
							.hasNext();) {
						Hotspot frame = (Hotspot) iter.next();
						if (previous.equals(frame.getCore())) {
							frame.getAttributes().put("core",
									selectedCore.getName());
							frame.setCore(selectedCore.getName());
						}
					}
				}
			} else
				getSelected().getAttributes().put(name, value);
			target = getSelected();
		}
		notifyPropertyChanged(target, name, value, previous);
		return previous;
	}

	/**
	 * Only one kind is shifted, in the order item, menu item, hotspot. A selected core leaves without
	 * notifying, and listeners hear only when the shift reports success.
	 */
	void shiftSelected(int delta) {
		XmlElement target = null;
		boolean ret = false;
		if (hasSelectedItem()) {
			ret = selectedItem.shiftInParent(delta);
		} else if (hasSelectedMenuItem()) {
			ret = selectedMenuItem.moveBy(delta);
		} else if (hasSelectedHotspot()) {
			ret = selectedHotspot.moveZOrder(delta);
		} else
			return;
		if (ret) {
			target = getSelected();
			for (Iterator iter = listeners.iterator(); iter.hasNext();)
				((EditListener) iter.next()).onLayerChanged(target, delta);
		}
	}

	public void selectObject(XmlElement obj) {
		if (getDocument() == null)
			return;
		// Reselecting the current object does nothing and sends no notification.
		if (getSelected() == obj)
			return;
		if (obj == null)
			setMode(MODE_ITEM);
		// All four are cleared before one is set, so at most one is ever non-null; getSelected and
		// the hasSelected checks rely on this.
		selectedItem = null;
		selectedCore = null;
		selectedMenuItem = null;
		selectedHotspot = null;
		if (obj instanceof WidgetElement) {
			selectedItem = (WidgetElement) obj;
			setMode(MODE_ITEM);
		} else if (obj instanceof BaseCore) {
			selectedCore = (BaseCore) obj;
			setMode(MODE_CORE);
		} else if (obj instanceof ItemElement) {
			selectedMenuItem = (ItemElement) obj;
			setMode(MODE_MENU_ITEM);
		} else if (obj instanceof Hotspot) {
			selectedHotspot = (Hotspot) obj;
			setMode(MODE_HOTSPOT);
		}
		// Bounds are shown only while a hotspot is selected
		if (!hasSelectedHotspot()) {
			// The document is only invalidated when the flag actually changes.
			if (getDocument().showBounds) {
				getDocument().showBounds = false;
				getDocument().invalidate();
			}
		} else if (!getDocument().showBounds) {
			getDocument().showBounds = true;
			getDocument().invalidate();
		}
		// Listeners hear about a deselection, or about an object that has a parent.
		if (obj == null || obj.getParent() != null)
			for (Iterator iter = listeners.iterator(); iter.hasNext();)
				((EditListener) iter.next()).onSelectionChanged(obj);
	}

	public void notifyPropertyChanged(XmlElement target, String name,
			String value, String previous) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onPropertyReplaced(target, name, value,
					previous);
	}

	/** Move the selected object to the specified parent, and update UI */
	public void moveSelectedTo(WidgetElement parent) {
		moveSelectedAt(parent, -1);
	}

	/**
	 * Move the selected object to the specified parent, at specified index, and
	 * update UI
	 */
	public void moveSelectedAt(WidgetElement parent, int index) {
		if (!hasSelectedItem())
			return;
		EditorManager.getInstance().setModified(true);
		// Old parent and index are captured before the move for onObjectMoved.
		WidgetElement oldParent = selectedItem.getParentElement();
		int oldIndex = selectedItem.getIndex();
		// An index of -1 appends; a null parent means the document itself.
		if (parent == null)
			if (index == -1)
				selectedItem.getParent().addElement(selectedItem);
			else
				selectedItem.getParent().insertElement(index, selectedItem);
		else
		if (index == -1)
			parent.addChild(selectedItem);
		else
			parent.insertChild(index, selectedItem);

		int width = parent == null ? selectedItem.getParent().getWidth()
				: parent.getWidth();
		int height = parent == null ? selectedItem.getParent().getHeight()
				: parent.getHeight();
		// Keeps the item inside its new parent. With a parent 200 wide and an item 50 wide at left
		// 230, left becomes 150; a left below 0 never results.
		if (selectedItem.getItemX() > width)
			selectedItem.setLeft(Math.max(width - selectedItem.getWidth(), 0));
		if (selectedItem.getItemY() > height)
			selectedItem.setTop(Math.max(height - selectedItem.getHeight(), 0));

		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onObjectMoved(selectedItem, oldParent,
					oldIndex);
	}

	/**
	 * Add the listener
	 */
	public void addListener(EditListener listener) {
		// Duplicates are ignored, so each listener gets every event once.
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	/**
	 * Duplicate selected item to new parent
	 */
	public WidgetElement duplicateSelected(WidgetElement parent) {
		// Returns null unless an item is selected and its parent's inEditor is set.
		if (!isLayoutActive())
			return null;
		WidgetElement copy = (WidgetElement) WidgetXmlLoader
				.createElement(selectedItem.getTagName(), selectedItem.getParent());
		// The source's attributes are copied into a new map, so the copy's later edits do not
		// reach the source's map.
		Map attribs = new LinkedHashMap(selectedItem.getAttributes());
		copy.setAttributes(attribs);
		assignUniqueName(copy, "copyOf" + selectedItem.getName());
		if (parent == null)
			selectedItem.getParent().insertElement(0, copy);
		else
			parent.insertChild(0, copy);
		// These go into the map already handed to the copy and take effect on reinflate. A source
		// at left 30, top 40 gives a copy at 40, 50, sized 100 by 100.
		attribs.put("width", "100");
		attribs.put("height", "100");
		attribs.put("left", "" + (selectedItem.getItemX() + 10));
		attribs.put("top", "" + (selectedItem.getItemY() + 10));

		copy.reinflate();
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onObjectAdded(copy, parent);
		return copy;
	}

	/**
	 * Change selected object's width, at least 1
	 */
	public void setWidth(int width) {
		// A width below 1 becomes 1. With nothing selected, the target is the document.
		if (width < 1)
			width = 1;
		if (hasTarget())
			getTarget().setWidth(width);
	}

	/**
	 * Attach the selected object to the document, or to the given parent, at
	 * the specified index, then layout
	 */
	public void attachSelected(WidgetElement parent, int index) {
		if (getSelected() == null)
			return;
		getSelected().inflate(getDocument());
		// A negative index becomes 0.
		if (index < 0)
			index = 0;
		if (hasSelectedItem()) {
			if (parent == null)
				getDocument().insertElement(index, selectedItem);
			else
				parent.insertChild(index, selectedItem);
		} else {
			if (hasSelectedCore()) {
				if (index > getDocument().getCores().size())
					index = getDocument().getCores().size();
				getDocument().addCore(selectedCore);
			} else if (hasSelectedHotspot()) {
				if (index > getDocument().getHotspots().size())
					index = getDocument().getHotspots().size();
				getDocument().getHotspots().add(index, selectedHotspot);
			} else if (hasSelectedMenuItem()) {
				if (index > getDocument().getMenuItems().size())
					index = getDocument().getMenuItems().size();
				getDocument().getMenuItems().add(index, selectedMenuItem);
			}
		}
		getDocument().layout();
		EditorManager.getInstance().setModified(true);
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onObjectAdded(getSelected(), parent);
	}

	/**
	 * Remove the listener
	 */
	public void removeListener(EditListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Apply a geometry property to the target and notify listeners
	 */
	public void applyGeometry(String name, String value) {
		if ("width".equals(name))
			setWidth(StyleUtils.parseIntOrZero(value));
		else if ("height".equals(name))
			setHeight(StyleUtils.parseIntOrZero(value));
		else if ("left".equals(name))
			setLeft(StyleUtils.parseIntOrZero(value));
		else if ("top".equals(name))
			setTop(StyleUtils.parseIntOrZero(value));
		// Listeners are told about every name, including ones not applied to geometry above.
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onPropertyChanged(getSelected(), name,
					value);
	}

	/**
	 * Shows value for name on the preview at once, as a seek bar moves, without storing it: the
	 * geometry is applied to the target, any other property rebuilds the selected object with the
	 * value and then puts the stored value back, so the edit is recorded only when it is committed.
	 */
	public void applyProperty(String name, String value) {
		XmlElement target = getSelected();
		if (target == null || "width".equals(name) || "height".equals(name)
				|| "left".equals(name) || "top".equals(name)) {
			applyGeometry(name, value);
			return;
		}
		Map attribs = target.getAttributes();
		Object stored = attribs.put(name, value);
		target.reinflate();
		if (stored == null)
			attribs.remove(name);
		else
			attribs.put(name, stored);
		if (hasSelectedItem())
			selectedItem.invalidate();
		getDocument().invalidate();
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onPropertyChanged(target, name, value);
	}

	/**
	 * Let the selected item re-lay itself out and notify listeners of the move
	 */
	public boolean promoteSelected() {
		if (!hasSelectedItem())
			return false;
		// Captured before reparent so listeners can find the old position. The document is marked
		// modified and listeners notified even when reparent returns false.
		WidgetElement oldParent = selectedItem.getParentElement();
		int oldIndex = selectedItem.getIndex();
		boolean ret = selectedItem.promoteToParentLevel();
		EditorManager.getInstance().setModified(true);
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onObjectMoved(selectedItem, oldParent,
					oldIndex);
		return ret;
	}

	/**
	 * Get property value from selected object, if none is selected, from
	 * document
	 */
	public String getProperty(String name) {
		// Null when nothing is selected and there is no document.
		Map attribs = getSelected() != null ? getSelected()
				.getAttributes() : getDocument() == null ? null
				: getDocument().getAttributes();
		if (attribs == null)
			return null;
		return (String) attribs.get(name);
	}

	/**
	 * Commit attributes information into document, and reload view
	 */
	public void commitChanges() {
		if (getSelected() == null) {
			getDocument().reinflate();
			getDocument().invalidate();
			return;
		}
		getSelected().reinflate();
		if (hasSelectedItem()) {
			selectedItem.reinflate();
			// Items with an owner and a format name are refreshed by their owner; others redraw
			// themselves. The parent is redrawn in both cases.
			if (selectedItem.getCore() != null
					&& selectedItem.getFormatName() != null)
				selectedItem.getCore().refreshChild(selectedItem);
			else		
				selectedItem.invalidate();
			selectedItem.getParent().invalidate();
			Log.d("XObjectEdit", "applied");
		} else if (hasSelectedCore())
			selectedCore.refreshNow();
		else if (hasSelectedHotspot())
			getDocument().invalidate();
	}

	public void setTop(int top) {
		if (hasTarget())
			getTarget().setTop(top);
	}

	public void setLeft(int left) {
		if (hasTarget())
			getTarget().setLeft(left);
	}

	/**
	 * Set height of selected object, at least 1
	 */
	public void setHeight(int height) {
		// A height below 1 becomes 1.
		if (height < 1)
			height = 1;
		if (hasTarget())
			getTarget().setHeight(height);
	}

	public boolean hasSelectedItem() {
		return selectedItem != null;
	}

	public boolean hasSelectedCore() {
		return selectedCore != null;
	}

	/** Set the current selection mode */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean hasSelectedMenuItem() {
		return selectedMenuItem != null;
	}

	public boolean hasSelectedHotspot() {
		return selectedHotspot != null;
	}

	/**
	 * Get the selected item or core or menu item or hotspot
	 */
	public XmlElement getSelected() {
		// Checks run in a fixed order, but selectObject keeps at most one of these set.
		if (selectedItem != null)
			return selectedItem;
		if (selectedCore != null)
			return selectedCore;
		if (selectedMenuItem != null)
			return selectedMenuItem;
		if (selectedHotspot != null)
			return selectedHotspot;
		return null;
	}

	public WidgetElement getSelectedPreviousSibling() {
		return isLayoutActive() ? selectedItem.previousSibling() : null;
	}

	/**
	 * @return the selected
	 */
	public WidgetElement getSelectedItem() {
		return selectedItem;
	}

	/**
	 * @return the selectedCore
	 */
	public BaseCore getSelectedCore() {
		return selectedCore;
	}

	/**
	 * @return the selectedMenuItem
	 */
	public ItemElement getSelectedMenuItem() {
		return selectedMenuItem;
	}

	/**
	 * @return the selectedHotspot
	 */
	public Hotspot getSelectedHotspot() {
		return selectedHotspot;
	}

	/** Notify listeners selection changed */
	public void notifySelectionChanged() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
			((EditListener) iter.next()).onSelectionChanged(getSelected());
	}

	/**
	 * The index the object deleted last had in its list, read before it left the list; undoing
	 * the delete puts it back there.
	 */
	int removedIndex = -1;

	/** Delete the selected object from its parent */
	public void deleteSelected() {
		if (getSelected() != null) {
			removedIndex = getSelected() instanceof Countable ? ((Countable) getSelected()).getIndex() : -1;
			// The parent is only found for items; listeners get null for the other kinds.
			WidgetElement parent = null;
			if (hasSelectedItem()) {
				parent = selectedItem.getParentElement();
				selectedItem.dispose();
			} else if (hasSelectedCore()) {
				selectedCore.stop();
				getDocument().getCores().remove(selectedCore);
			} else if (hasSelectedMenuItem()) {
				getDocument().getMenuItems()
						.remove(selectedMenuItem);
			} else if (hasSelectedHotspot()) {
				getDocument().getHotspots()
						.remove(selectedHotspot);
			}
			// Detaches the object after it leaves its list; listeners then receive it by
			// reference.
			getSelected().inflate((AbstractWidget) null);
			getDocument().invalidate();
			for (Iterator iter = listeners.iterator(); iter.hasNext();)
				((EditListener) iter.next()).onObjectRemoved(getSelected(),
						parent);
		}
	}

	/** Move up one level */
	public void moveForward() {
		shiftSelected(1);
	}

	/** Move down one level */
	public void moveBackward() {
		shiftSelected(-1);
	}

	/** Move to top */
	public void moveToFront() {
		shiftSelected(10000);
	}

	/** Move to bottom */
	public void moveToBack() {
		shiftSelected(-10000);
	}

	/** Get current document */
	public AbstractWidget getDocument() {
		return EditorManager.getInstance().getXWidget();
	}

	/**
	 * Write the target's current position into its left and top properties
	 */
	public void syncPosition() {
		if (hasTarget()) {
			// Each setProperty notifies listeners on its own; commitChanges runs once after both.
			setProperty("left", "" + getTarget().getItemX());
			setProperty("top", "" + getTarget().getItemY());
			commitChanges();
		}
	}

	/**
	 * Write the target's current size and position into its properties
	 */
	public void syncSize() {
		if (hasTarget()) {
			setProperty("width", "" + getTarget().getWidth());
			setProperty("height", "" + getTarget().getHeight());
			setProperty("left", "" + getTarget().getItemX());
			setProperty("top", "" + getTarget().getItemY());
			commitChanges();
		}
	}

	public boolean hasTarget() {
		return getTarget() != null;
	}
	
	/** Get the object whose size and position are edited */
	public ListController getTarget() {
		// Cores and menu items are never a target: they fall through to the document, which is used
		// whenever no item or hotspot is selected.
		if (hasSelectedItem())
			return selectedItem;
		if (hasSelectedHotspot())
			return selectedHotspot;
		if (getDocument() != null)
			return getDocument();
		return null;
	}

	/**
	 * Redraw the selected item, if any, and the document
	 */
	public void redrawDocument() {
		
		if (getDocument() == null) return;
		
		if (hasSelectedItem()) {
			selectedItem.invalidate();
		}
			getDocument().invalidate();
	}
}
