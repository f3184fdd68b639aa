/*
 * Single-method callback that receives a Uri value.
 */
package com.veldavel.xwidget_pro.editor;

import android.net.Uri;

public interface UriCallback {
    public void accept(Uri value);
}
