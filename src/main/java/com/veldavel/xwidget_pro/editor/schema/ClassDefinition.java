/*
 * Keeps one schema class's attribute groups by name in insertion order, together with the name of
 * the class it extends, and builds the merged, sorted group list the editor shows. The parent is
 * looked up by name through SchemaRegistry on each request. The built list is cached until clear.
 */
package com.veldavel.xwidget_pro.editor.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

class ClassDefinition {
	public ClassDefinition() {
		this(null, null);
	}

	/**
	 * A given default name replaces "basic" and gets an empty group whose name and label are both
	 * that name; with none, no group is made.
	 */
	public ClassDefinition(String parent, String defaultGroup) {
		this.parentName = parent;
		if (defaultGroup != null) {
			this.defaultGroup = defaultGroup;
			groups.put(defaultGroup,
					new AttributeGroup(defaultGroup, defaultGroup));
		}
	}

	String defaultGroup = "basic";
	private String parentName;
	private LinkedHashMap groups = new LinkedHashMap();

	public AttributeGroup getGroup(String name) {
		if (groups.containsKey(name))
			return (AttributeGroup) groups.get(name);
		else
			return null;
	}

	/**
	 * Releases each group and drops the cache, so the next getAllGroups call rebuilds the list.
	 */
	public void clear() {
		AttributeGroup group;
		for (Iterator itr = groups.values().iterator(); itr.hasNext();) {
			group = (AttributeGroup) itr.next();
			group.release();
		}
		groups.clear();
		cachedGroups = null;
	}

	public void putGroup(String name, AttributeGroup group) {
		groups.put(name, group);
	}

	public ClassDefinition getParent() {
		// Null when no parent is named or the named class is not registered.
		return SchemaRegistry.getDefinition(parentName);
	}

	public List getAllGroups() {
		// An empty cached list is rebuilt on every call. A parent group with the same name is
		// merged into this class's group unless that group overwrites. Other parent groups are
		// appended, and then the whole list is sorted.
		if (cachedGroups == null || cachedGroups.size() == 0) {
			cachedGroups = new ArrayList(groups.values());
			if (getParent() != null) {
				List groups = getParent().getAllGroups();
				for (Iterator itr = groups.iterator(); itr.hasNext();) {
					AttributeGroup group = (AttributeGroup) itr.next();
					if (this.groups.containsKey(group.getName())) {
						if (!((AttributeGroup) this.groups.get(group.getName()))
								.isOverwrite())
							((AttributeGroup) this.groups.get(group.getName()))
									.merge(group);
					} else
						cachedGroups.add(group);
				}
			}

			if (cachedGroups.size() > 0)
				Collections.sort(cachedGroups);
		}
		return cachedGroups;
	}

	private List cachedGroups;
}
