/*
 * Menu item with a numeric id and a title that MenuAdapter reads, where - marks a divider.
 */
package com.veldavel.xwidget_pro;

public class MenuEntry {
    private int id;
    String title;
    
    public MenuEntry(String title, int id) {
        this.title = title;
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
}
