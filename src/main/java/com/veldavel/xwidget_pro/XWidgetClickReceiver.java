/*
 * Broadcast receiver that handles two kinds of widget click intents. A background click (bgClick
 * true) may record the clicked bounds as the widget's size, reset its hotspots and resize it, and
 * then runs the widget's click action. A menu click with a positive index and a non-empty onClick
 * command is passed to XWLib.dispatchCommand along with the core extra. Intents without a positive
 * appWidgetId are ignored.
 */
package com.veldavel.xwidget_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;

/**
 * 广播接收器，处理widget背景和菜单项的点击事件。
 *
 */
public class XWidgetClickReceiver extends BroadcastReceiver {

    /**
     * 处理点击，并将菜单命令转入命令分发器。
     *
     * @param context
     *            应用上下文对象.
     * @param intent
     *            点击时发出的意图，包含widget的id及点击信息；
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null)
            return;
        if (intent == null)
            return;

        // 点击了一个widget的可点击背景
        boolean isBackgroundAction = intent.getBooleanExtra("bgClick", false);
        if (isBackgroundAction)
        {
            // 0 is the default, so a missing id is treated like any id of 0 or below and the
            // intent is ignored.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId <= 0)
                return;
            // Background clicks look the widget up through the manager bound to the application
            // context. Menu clicks use XWLib.widgetManager instead.
            AbstractWidget widget = WidgetManager.bindInstance(
                    context.getApplicationContext()).getWidget(appWidgetId);
            if (widget == null)
                return;
            // Only widgets with at least one hotspot record the bound size. Widgets without
            // hotspots go straight to the click action.
            if (widget.getHotspots().size() > 0) {
                // The size of the clicked view's on-screen bounds is stored as the widget's
                // bound size and persisted. Hotspots are inited and the widget resized only when the size has
                // changed, so repeated clicks do not rewrite it.
                int xSize = Math.abs(intent.getSourceBounds().width());
                int ySize = Math.abs(intent.getSourceBounds().height());
                if (widget.getBoundWidth() != xSize
                        || widget.getBoundHeight() != ySize) {
                    widget.setBoundWidth(xSize);
                    widget.setBoundHeight(ySize);
                    widget.writeInt("boundWidth", xSize);
                    widget.writeInt("boundHeight", ySize);
                    widget.setHotspotsInited(true);
                    widget.writeBoolean("isHotspotsInited", true);
                    widget.onResize(xSize, ySize);
                }
            }
            // When the widget menu is disabled globally, a background click ends here without
            // running anything.
            if (!XWLib.widgetMenuDisabled) {
                widget.runOnClick();
            }
            return;
        }

        // A missing index defaults to 0 and is dropped, as are negative values, so only indexes
        // from 1 upward reach dispatch.
        int menuIndex = intent.getIntExtra("index", 0);
        if (menuIndex <= 0)
            return;
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        if (appWidgetId <= 0)
            return;

        // 根据onClick命令分发下一步处理动作
        String command = intent.getStringExtra("onClick");
        // A null or empty command does nothing. The index itself is not passed on; only the
        // widget, the core extra and the command reach dispatchCommand.
        if (command != null && !"".equals(command)) {
            AbstractWidget widget = XWLib.widgetManager.getWidget(appWidgetId);
            if (widget == null)
                return;
            XWLib.dispatchCommand(widget, intent.getStringExtra("core"),
                    command);
        }
    }
}
