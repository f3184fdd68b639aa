/*
 * Callback that finishes the activity hosting the fragment reached through its CloseClickListener.
 */
package com.veldavel.xwidget_pro.editor;

class CloseRunnable implements Runnable {
    final CloseClickListener parent;

    CloseRunnable(CloseClickListener clickListener) {
        parent = clickListener;
    }

    @Override
    public void run() {
        parent.owner.getActivity().finish();
    }
}
