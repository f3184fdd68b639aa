/*
 * Fetches current conditions and a 15-day daily forecast for a city, joins them into one JSON
 * string and caches it as a file under the app directory on external storage. refreshCacheFile
 * decides whether the cache is still fresh, takes a non-blocking lock on the file and rewrites it
 * from a new fetch. readWeatherData either refreshes first (positive timeout) or only reads the
 * existing cache, and fetches directly when no SD card is mounted. getInstance hands out one
 * shared instance.
 */
package com.veldavel.xwidget_pro.core.weather;

import android.util.Log;

import com.veldavel.xwidget_pro.XWLib;
import com.veldavel.xwidget_pro.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class WeatherCore {
	public static WeatherCore instance;
	private WeatherCore() {
	}
	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static WeatherCore getInstance(){
		if(instance == null){
			instance = new WeatherCore();
		}
		return instance;
	}
	
	/**
	 * Builds <appDir>/Cache/weather/<cityCode>_<lang>.<fileEx> and creates the folder if needed;
	 * returns null when no SD card is mounted. Example: city 123, lang en and extension tmp give
	 * 123_en.tmp.
	 */
	public static File getCacheFile(String cityCode, String lang, String fileEx){
		if(!XWLib.isSdCardMounted()){
			return null;
		}
		String folder = XWLib.getAppDirectory() + "/Cache/weather/";
		File folderFile = new File(folder);
		if(!folderFile.exists()){
			folderFile.mkdirs();
		}
		File cacheFile = new File(folderFile, cityCode+"_"+lang+"."+fileEx);
		return cacheFile;
	}

	/**
	 * Makes two blocking HTTP requests and wraps the results as {"sk":current,"fc":forecast}.
	 * Returns an empty string for an empty city code or when either request throws, so callers get
	 * "" rather than an exception.
	 */
	private String fetchWeatherJson(String cityCode, String lang, int timeout) {
		if("".equals(cityCode)){
			return "";
		}
		XWLib.isSimplifiedChineseLocale();
		String currentUrl = "http://weather.example/weather/weather3.php?id=#citycode#&lang=#lang#&metric=true";
		currentUrl = currentUrl.replace("#citycode#", cityCode);
		currentUrl = currentUrl.replace("#lang#", lang);
		currentUrl = "http://api.accuweather.com/currentconditions/v1/"+cityCode+".json?apikey=YOUR_ACCUWEATHER_API_KEY&details=true&language="+lang;
		String forecastUrl = "http://api.accuweather.com/forecasts/v1/daily/15day/"+cityCode+".json?apikey=YOUR_ACCUWEATHER_API_KEY&details=true&language="+lang+"&metric=true";

		String contentString = "";
		try {
			contentString = HttpUtils.fetchString(currentUrl, timeout);
			String forecastJson = HttpUtils.fetchString(forecastUrl, timeout);
			contentString = "{\"sk\":"+contentString+",\"fc\":"+forecastJson+"}";
		}catch (Exception e) {
			e.printStackTrace();
			contentString = "";
		}
		return contentString;
	}
	/**
	 * Reads the cached file with no network access, because a zero timeout skips the refresh in
	 * readWeatherData.
	 */
	public String loadWeather(String cityCode, String lang) throws IOException {
		return readWeatherData(cityCode, lang, 0, false);
	}
	/**
	 * Returns the cache file path, refreshed from the network when needed, or null when storage is
	 * unavailable or the file cannot be created or written. An empty lang becomes zh-cn or en from
	 * the device locale before the file name is built, so the cache is keyed by city and the
	 * resolved language.
	 */
	public String refreshCacheFile(String cityCode, String lang, int timeout, boolean forceUpdate){
		Log.d("WeatherCore", "updateData  cityCode="+cityCode+"  lang="+lang);
		if(cityCode == null || cityCode.length() == 0){
			throw new NullPointerException("param cityCode is null!");
		}
		if(lang == null || lang.length() == 0){
			if(XWLib.isSimplifiedChineseLocale()){
				lang = "zh-cn";
			} else {
				lang = "en";
			}
		}
		File file = getCacheFile(cityCode, lang, "tmp");
		FileOutputStream output_stream = null;
		FileChannel fchannel = null;
		FileLock flock;
		String contentString = "";
		long file_age_ms;
		
		if(file == null){
			return null;
		}
		if(!file.exists()){
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		} else {
			//检查更新间隔
			file_age_ms = System.currentTimeMillis() - file.lastModified();
			// This is 120000 ms, two minutes. Example: a non-empty cache modified 90 s ago (90000
			// ms) is returned as is unless forceUpdate is set.
			long updateInterval = 2 * 60 * 1000;	//最短更新间隔
			if(file_age_ms < updateInterval && file.length() > 0 && !forceUpdate){
				return file.getAbsolutePath();
			}
		}
		
		try {
			// Opened for appending, so the cache keeps its content until a fetch brings a new one.
			output_stream = new FileOutputStream(file, true);
			fchannel = output_stream.getChannel();
			// tryLock does not wait. If another process holds the lock, the path is returned
			// without fetching, and the caller reads whatever is already cached.
			flock = fchannel.tryLock();
			if(flock == null || flock.isValid() == false){
				return file.getAbsolutePath();
			} else {
				//fetch weather data
				contentString = fetchWeatherJson(cityCode, lang, timeout);
				if(contentString != null){
					// Responses of 10 characters or fewer are not written, so the cache stays as it
					// was.
					if(contentString.length() > 10){
						// Truncating to zero replaces the old JSON, and in append mode the write
						// then lands at offset zero. force(false) pushes the content to storage
						// without the file metadata.
						fchannel.truncate(0);
						fchannel.write(ByteBuffer.wrap(contentString.getBytes()));
						fchannel.force(false);
					}
				}
				flock.release();
				fchannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fchannel != null) {
					fchannel.close();
				}
				if (output_stream != null) {
					output_stream.close();
				}
			} catch (IOException e) {
			}
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * A positive timeout refreshes the cache first; zero or less reads the cached file as it is.
	 * Returns null when the file is missing or empty, and the combined JSON text otherwise.
	 */
	public String readWeatherData(String cityCode, String lang, int timeout,boolean forceUpdate) throws IOException {
		if("".equals(cityCode)){
			return "";
		}
		// With no mounted card there is no cache, so the data is fetched directly.
		if(!XWLib.isSdCardMounted()){
			return fetchWeatherJson(cityCode, lang, timeout);
		}
		String filePath = "";
		if(timeout > 0){
			filePath = refreshCacheFile(cityCode, lang, timeout, forceUpdate);
		} else {
			File file = getCacheFile(cityCode, lang, "tmp");
			filePath = file.getAbsolutePath();
		}
		if(filePath != null && XWLib.fileExists(filePath) && new File(filePath).length() != 0){
			FileReader fr = new FileReader(filePath);
			StringBuilder content = new StringBuilder();
			// Reads one char at a time with the platform default charset, the same charset
			// getBytes() used when the file was written.
			while (true) {
				int c = fr.read();
				if (c == -1) {
					break;
				}
				content.append((char)c);
			}
			fr.close();
			return content.toString();
		} else {
			return null;
		}
	}
}
