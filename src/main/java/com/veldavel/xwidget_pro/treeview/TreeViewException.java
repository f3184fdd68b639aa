/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.veldavel.xwidget_pro.treeview;

public class TreeViewException extends RuntimeException {

    public TreeViewException(String message) {
        super(message);
    }    
    
}
