/*
 * Callback contract with two methods: one sets a loading flag, the other reports a sort flag with
 * lower and upper bounds.
 */
package com.veldavel.xwidget_pro.adapter;

public interface FileListListener{
    public void setLoading(boolean loading);
    public void onProgress(boolean sort,int lower,int upper);
}
