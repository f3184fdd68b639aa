/*
 * Turns the location search JSON left on the activity into search entries. It then redraws the
 * result list, dismisses the progress indicator and swaps the city grid for the results.
 * LocationSearchRunnable posts it after every search, whether or not the fetch worked.
 */
package com.veldavel.xwidget_pro;

import android.view.View;

import org.json.JSONObject;

class LocationResultRunnable implements Runnable {

	final LocationSearchRunnable task;
	
	LocationResultRunnable(final LocationSearchRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if(task.activity.weatherJsonArray != null && task.activity.weatherJsonArray.length() > 0){
  		task.activity.searchResultList.clear();
  		for(int i = 0; i < task.activity.weatherJsonArray.length(); i++){
    		JSONObject json = task.activity.weatherJsonArray.optJSONObject(i);
    		String cityname = json.optString("LocalizedName");
    		String loc = json.optString("Key");
    		String countryname = "";
    		JSONObject country = json.optJSONObject("Country");
    		String label = country != null ? country.optString("LocalizedName") : "";
    		// label collects "Country,Area," as prefix of the city name
    		if(label != null && !"".equals(label)){
      		countryname = label;
      		label = label + ",";
    		}else{
      		label = "";
    		}
    		JSONObject state = json.optJSONObject("AdministrativeArea");
    		String area = state != null ? state.optString("LocalizedName") : "";
    		// The area is added only when it is non-empty and differs from the city. For example,
    		// city Paris, country France and area Ile-de-France give the label
    		// France,Ile-de-France,Paris and the countryname France,Ile-de-France.
    		if(area != null && !"".equals(area) && !area.equals(cityname)){
      		countryname = label + area;
      		label += area + ",";
    		}
    		if(!"".equals(label)){
      		label += cityname;
    		}else{
      		label = cityname;
    		}
    		// An entry needs a city name, a location key and a label; any other entry is skipped,
    		// so the list may end up empty.
    		if(cityname != null && !"".equals(cityname) && loc != null && !"".equals(loc) && label != null && !"".equals(label)){
      		task.activity.searchResultList.add(new SearchEntry(task.activity, cityname, label, countryname, loc));
    		}
  		}
		}else{
     	// A null or empty array becomes a single placeholder entry with a not-found message, the
     	// keyword and an empty key.
     	task.activity.searchResultList.clear();
     	task.activity.searchResultList.add(new SearchEntry(task.activity, task.activity.getApplicationContext().getString(R.string.can_not_found_city), task.activity.searchKeyword, task.activity.searchKeyword, ""));
		}
		task.activity.searchAdapter.notifyDataSetChanged();
		task.activity.dismissProgress();
		
		task.activity.cityGrid.setVisibility(View.GONE);
		task.activity.searchResults.setVisibility(View.VISIBLE);

	}

}
