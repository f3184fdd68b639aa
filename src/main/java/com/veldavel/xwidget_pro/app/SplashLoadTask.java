/*
 * Splash background task: loads the current widget list off the UI thread and pads the elapsed
 * time up to the activity's splashDelayMs. Back on the UI thread, it asks the activity to start
 * the main screen with a fade transition.
 */
package com.veldavel.xwidget_pro.app;

import android.os.AsyncTask;

import com.veldavel.xwidget_pro.R;

class SplashLoadTask extends AsyncTask {
    final XWSplashActivity activity;
    SplashLoadTask(XWSplashActivity xwsplashactivity) {
        super();
        activity = xwsplashactivity;
    }

    protected Integer loadInBackground(Void... avoid) {
        long delay =System.currentTimeMillis();
        WidgetManager.getInstance().getCurrentWidgetList();
        delay = System.currentTimeMillis()-delay;
        // keep the splash visible for at least splashDelayMs
        if (delay<activity.splashDelayMs){
            try{
                // With a 1500 ms delay and a 400 ms load, this sleeps 1100 ms; an interruption
                // just ends the wait early.
                Thread.sleep(activity.splashDelayMs-delay);
            }catch (InterruptedException interruptedexception) {
            }
        }
        return 1;
    }

    protected void onLoadFinished(Integer integer) {
        this.activity.startMainIfPermitted();
        this.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoadFinished((Integer) result);
    }
}
