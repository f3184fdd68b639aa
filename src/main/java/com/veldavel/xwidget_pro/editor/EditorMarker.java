package com.veldavel.xwidget_pro.editor;

/**
 * Implementing types take on no obligations; it serves only as a type tag.
 */
public interface EditorMarker {
  /*
   * Marker interface without members
   */
}
