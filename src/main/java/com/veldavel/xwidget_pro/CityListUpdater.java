/*
 * Runs after CityLookupTask and turns the activity's weatherJson into at most one SearchEntry. It
 * then refreshes the search list, dismisses the progress dialog, and swaps the city grid for the
 * search results.
 */
package com.veldavel.xwidget_pro;

class CityListUpdater implements Runnable {
    final CityLookupTask task;

    CityListUpdater(CityLookupTask task) {
        this.task = task;
    }

    public void run() {
        // The list is cleared first, so a failed lookup (null weatherJson) shows an empty result
        // list.
        this.task.activity.searchResultList.clear();
        if (this.task.activity.weatherJson != null) {
            String name = this.task.activity.weatherJson.optString("LocalizedName");
            String key = this.task.activity.weatherJson.optString("Key");
            String prefix = "";
            String region = this.task.activity.weatherJson.optJSONObject("Country") != null ? this.task.activity.weatherJson.optJSONObject("Country").optString("LocalizedName") : "";
            if (region != null && !"".equals(region)) {
                prefix = region + ",";
            }

            // Full name becomes "country,area,city"; region keeps "country,area"
            String area = this.task.activity.weatherJson.optJSONObject("AdministrativeArea") != null ? this.task.activity.weatherJson.optJSONObject("AdministrativeArea").optString("LocalizedName") : "";
            // An area equal to the city name is skipped. For example, Japan/Tokyo/Tokyo gives
            // fullName "Japan,Tokyo" and region "Japan".
            if (area != null && !"".equals(area) && !area.equals(name)) {
                region = prefix + area;
                prefix = prefix + area + ",";
            }

            String fullName;
            if (!"".equals(prefix)) {
                fullName = prefix + name;
            } else {
                fullName = name;
            }

            // An entry is added only when the name, key and full name are all non-empty.
            if (name != null && !"".equals(name) && key != null && !"".equals(key) && fullName != null && !"".equals(fullName)) {
                this.task.activity.searchResultList.add(new SearchEntry(this.task.activity, name, fullName, region, key));
            }
        }

        this.task.activity.searchAdapter.notifyDataSetChanged();
        this.task.activity.dismissProgress();
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.task.activity.cityGrid.setVisibility(8);
        this.task.activity.searchResults.setVisibility(0);
    }
}
