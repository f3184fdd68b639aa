/*
 * Shows a message as a long toast with the app instance as context. Toast needs a thread with a
 * Looper, so this runnable is posted to one.
 */
package com.veldavel.xwidget_pro;

import android.widget.Toast;

final class LongToastRunnable implements Runnable {
    
    final String message;
    
    LongToastRunnable(final String message) {
        this.message = message;
    }
    
    @Override
    public void run() {
        Toast.makeText(XWLib.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
