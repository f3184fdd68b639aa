/*
 * Handles the auto-location switch on the change-location screen. It copies the switch state into
 * WeatherCore.autolocateEachUpdate, hides the manual search area while the switch is on, and saves
 * the choice to preferences. Only when the switch goes from off to on does it start an immediate
 * weather refresh and close the screen.
 */
package com.veldavel.xwidget_pro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.veldavel.xwidget_pro.core.WeatherCore;
import com.veldavel.xwidget_pro.util.PrefsHelper;

class AutoLocationToggleListener implements CompoundButton.OnCheckedChangeListener {
    final XWeatherChangeLocationActivity activity;

    AutoLocationToggleListener(XWeatherChangeLocationActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        WeatherCore core = (WeatherCore)this.activity.getCore();
        // Does nothing unless the core, the search background and the switch all exist. The
        // switch's own isChecked() is read instead of the isChecked parameter.
        if (core != null && this.activity.searchBackground != null && this.activity.autoLocationSwitch != null) {
            boolean justEnabled;
            // justEnabled is computed before autolocateEachUpdate is overwritten, so it captures
            // only the off-to-on transition; switching off never triggers a refresh.
            if (!core.autolocateEachUpdate && this.activity.autoLocationSwitch.isChecked()) {
                justEnabled = true;
            } else {
                justEnabled = false;
            }

            core.autolocateEachUpdate = this.activity.autoLocationSwitch.isChecked();
            if (core.autolocateEachUpdate) {
                this.activity.searchBackground.setVisibility(View.GONE);
            } else {
                this.activity.searchBackground.setVisibility(View.VISIBLE);
            }

            PrefsHelper.putBoolean(this.activity.getApplicationContext(), "accuweather.isEnabledAutolocationEachUpdate", core.autolocateEachUpdate);
            if (justEnabled) {
                // The updating flag and the toast apply only when the location belongs to a
                // widget; the refresh and finish happen in both cases.
                if (this.activity.isWidgetLocation) {
                    core.updating = true;
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getResources().getString(R.string.updateing_weather), Toast.LENGTH_SHORT).show();
                }

                core.refreshNow();
                this.activity.finish();
            }
        }

    }
}
