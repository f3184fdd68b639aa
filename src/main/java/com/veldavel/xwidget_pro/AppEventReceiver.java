/*
 * Turns system and app broadcasts into widget updates by matching the action string and calling a
 * handler. onReceive first stores the application context, the intent and the action in fields,
 * and the private handlers read their input from those fields. Battery and power handlers keep the
 * level and charging state in BatteryCore. They refresh the battery cores only while
 * XWLib.screenOff is false, and the screen handlers set and clear that flag. Time and network
 * broadcasts are handled only while the screen is on.
 */
package com.veldavel.xwidget_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veldavel.xwidget_pro.app.LocalWidgetCache;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.core.BaseCore;
import com.veldavel.xwidget_pro.core.BatteryCore;
import com.veldavel.xwidget_pro.editor.EditorManager;

public class AppEventReceiver extends BroadcastReceiver {
    /**
     * Holds the current broadcast's action; onPowerChanged compares it to tell a connect from a
     * disconnect.
     */
    String action = "";
    private Context context;
    private Intent intent;

    /**
     * Besides clearing the flag, ticks the widgets at once through the manager bound to the
     * application context.
     */
    private void onScreenOn() {
        // screenOff is false while the screen is on; the battery and power handlers refresh only
        // then.
        XWLib.screenOff = false;
        Log.i("xwidget", "XWidgetReceiver SCREEN_ON");
        WidgetManager.bindInstance(this.context.getApplicationContext()).tickWidgets(this.context);
    }

    private void onScreenOff() {
        XWLib.screenOff = true;
        // Records when the screen went off, in milliseconds since the epoch.
        XWLib.screenOffTime = System.currentTimeMillis();
        Log.i("xwidget", "XWidgetReceiver SCREEN_OFF");
        if (XWLib.screenOff && XWLib.downloadServiceIntent == null) {
            boolean updateNeeded = XWLib.updateNeeded;
        }

    }

    private void onBatteryChanged() {
        // The default is the stored level, so a broadcast without a "level" extra compares equal
        // and returns without a refresh.
        int level = this.intent.getIntExtra("level", BatteryCore.level);
        boolean charging;
        // While awaitingFirstBroadcast is set it is cleared and the charging status is read too;
        // later events compare only the level.
        if (BatteryCore.awaitingFirstBroadcast) {
            BatteryCore.awaitingFirstBroadcast = false;
            // Status 2 and 5 are BatteryManager's CHARGING and FULL, so both count as charging.
            // The default of 1 (UNKNOWN) counts as not charging.
            int status = this.intent.getIntExtra("status", 1);
            if (status == 2 || status == 5) {
                charging = true;
            } else {
                charging = false;
            }

            // Returns early when nothing changed, so an unchanged broadcast causes no refresh.
            if (BatteryCore.level == level && BatteryCore.charging == charging) {
                return;
            }

            BatteryCore.level = level;
            BatteryCore.charging = charging;
            // The new state is stored even with the screen off; only the refresh is skipped.
            if (XWLib.screenOff) {
                return;
            }
        } else {
            // After the first broadcast only the level is compared here; onPowerChanged tracks
            // charging changes.
            if (BatteryCore.level == level) {
                return;
            }

            BatteryCore.level = level;
            if (XWLib.screenOff) {
                return;
            }
        }

        BatteryCore.refreshBatteryCores();
    }

    /**
     * connected is true only for ACTION_POWER_CONNECTED, so a disconnect gives false. A refresh
     * happens only when the charging state actually flips and the screen is on.
     */
    private void onPowerChanged() {
        boolean connected = "android.intent.action.ACTION_POWER_CONNECTED".equals(this.action);
        if (BatteryCore.charging != connected) {
            BatteryCore.charging = connected;
            if (!XWLib.screenOff) {
                BatteryCore.refreshBatteryCores();
            }
        }

    }

    /**
     * Shows a toast naming the folder: reloadByName returning more than 0 adds the "hadupdated"
     * suffix, and 0 or less adds "hadreceived". A null or empty folderName shows nothing.
     */
    private void onReloadWidget() {
        String folderName = this.intent.getStringExtra("folderName");
        if (folderName != null && !"".equals(folderName)) {
            Context toastContext;
            StringBuilder message;
            int suffixRes;
            if (WidgetManager.bindInstance(this.context.getApplicationContext()).reloadByName(folderName) > 0) {
                toastContext = this.context;
                message = new StringBuilder();
                message.append(this.context.getString(R.string.Widget));
                message.append(" \"");
                message.append(folderName);
                message.append("\" ");
                suffixRes = R.string.hadupdated;
            } else {
                toastContext = this.context;
                message = new StringBuilder();
                message.append(this.context.getString(R.string.Widget));
                message.append(" \"");
                message.append(folderName);
                message.append("\" ");
                suffixRes = R.string.hadreceived;
            }

            Toast.makeText(toastContext, message.append(toastContext.getString(suffixRes)).toString(), Toast.LENGTH_SHORT).show();
        }

    }

    public void onReceive(Context context, Intent intent) {
        // The fields hold the application context, while the package and connectivity branches
        // below use the context parameter directly.
        this.context = context.getApplicationContext();
        this.intent = intent;
        if (intent != null) {
            // A null action ends handling here, and no handler runs.
            this.action = intent.getAction();
            if (this.action != null) {
                Log.i("xwidget", "XWidgetReceiver = " + this.action + "----------------------------------------");
                if ("android.intent.action.SCREEN_ON".equals(this.action)) {
                    this.onScreenOn();
                } else if ("android.intent.action.SCREEN_OFF".equals(this.action)) {
                    this.onScreenOff();
                } else if ("android.intent.action.BATTERY_CHANGED".equals(this.action)) {
                    this.onBatteryChanged();
                } else if ("android.intent.action.ACTION_POWER_CONNECTED".equals(this.action)) {
                    this.onPowerChanged();
                } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(this.action)) {
                    this.onPowerChanged();
                } else if ("com.veldavel.xwidget_pro.restartapp".equals(this.action)) {
                    // The process exits only while the editor is not active; otherwise the
                    // broadcast is ignored.
                    if (!EditorManager.isActive()) {
                        System.exit(0);
                    }
                } else if ("com.veldavel.xwidget_pro.delay_check_restartapp".equals(this.action)) {
                    ;
                } else if ("com.veldavel.xwidget_pro.reloadWidget".equalsIgnoreCase(this.action)) {
                    this.onReloadWidget();
                    // The local widget cache is cleared in the background after the reload, with
                    // no completion callback.
                    LocalWidgetCache.clearCacheAsync((Runnable)null);
                } else if ("com.veldavel.xwidget_pro.refreshwidgetlist".equalsIgnoreCase(this.action)) {
                    // Starts a background update and then clears the widget cache asynchronously,
                    // as the reload branch does.
                    XWLib.startBackgroundUpdate();
                    LocalWidgetCache.clearCacheAsync((Runnable)null);
                } else {
                    // TIME_TICK skips the package checks but still reaches the screen-gated block
                    // below.
                    if (!"android.intent.action.TIME_TICK".equalsIgnoreCase(this.action)) {
                        // Package changes reload only packages that declare the
                        // "com.veldavel.xwidget_pro.widget" meta-data key.
                        if (this.action.equals("android.intent.action.PACKAGE_ADDED") || this.action.equals("android.intent.action.PACKAGE_CHANGED") || this.action.equals("android.intent.action.PACKAGE_REMOVED") || this.action.equals("android.intent.action.PACKAGE_REPLACED")) {
                            // The package name is the URI's part after "package:".
                            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                            Log.d("XWidgetReceiver", "package =" + packageName);
                            XWLib.postToast("update package widget:" + packageName);
                            if (packageName != null) {
                                try {
                                    // For a package that is no longer installed, as after
                                    // PACKAGE_REMOVED, getApplicationInfo throws
                                    // NameNotFoundException. The catch swallows it, so nothing is
                                    // reloaded.
                                    Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
                                    if (metaData != null && metaData.containsKey("com.veldavel.xwidget_pro.widget")) {
                                        WidgetManager.getInstance().reloadByPackage(packageName);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                            }
                        }
                    }

                    // Everything below is skipped while screenOff is set, i.e. between SCREEN_OFF
                    // and SCREEN_ON.
                    if (!XWLib.screenOff) {
                        // The four time and date actions refresh every core through
                        // BaseCore.refreshAll; any other action goes through the checks below.
                        if (!"android.intent.action.TIME_TICK".equals(this.action) && !"android.intent.action.TIME_SET".equals(this.action) && !"android.intent.action.TIMEZONE_CHANGED".equals(this.action) && !"android.intent.action.DATE_CHANGED".equals(this.action)) {
                            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(this.action)) {
                                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                                // Live widgets tick only with an available network and
                                // connectivitySeen already set; it is set after the check, so the event
                                // that first sets it here never ticks.
                                if (networkInfo != null && networkInfo.isAvailable() && XWLib.connectivitySeen) {
                                    WidgetManager.bindInstance(context.getApplicationContext()).refreshEventCores(context);
                                }

                                XWLib.connectivitySeen = true;
                            } else if ("android.intent.action.USER_PRESENT".equals(this.action)) {
                                // Unlocking the device starts XWidgetService.
                                context.startService(new Intent(context, XWidgetService.class));
                            } else if ("android.provider.Telephony.SMS_RECEIVED".equals(this.action)) {
                                ;
                            }
                        } else {
                            BaseCore.refreshAll();
                        }

                        // The fields are cleared only on this path. Every other path leaves them
                        // holding the last broadcast until the next onReceive overwrites them.
                        this.context = null;
                        this.intent = null;
                        this.action = null;
                    }
                }
            }
        }
    }
}
