/*
 * Click listener tied to one Activity_photo_preview. A click on its view calls finish on that
 * activity, which closes the photo preview screen.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

/**
 * 关闭预览监听器
 *
 */
class PhotoPreviewCloseListener implements View.OnClickListener {
    final Activity_photo_preview activity;

    PhotoPreviewCloseListener(Activity_photo_preview _evt) {
        this.activity = _evt;
    }

    /**
     * 关闭图片预览活动窗口。
     *
     * @param v
     *            View对象.
     */
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
