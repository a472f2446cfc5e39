/*
 * Searches places by free text and turns the JSON reply into CityEntity objects. The Context
 * constructor appends the API key from the app's manifest meta-data to the request template.
 * getAddress then substitutes the query, reads the whole body through SystemUtil.readStream, and
 * maps each result's area, region and country names plus its coordinates. Network and parse
 * failures are swallowed, so callers get null or a shorter list instead of an exception.
 */
package net.fenvaro.weather.worldweather_v3.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHttp{
	
	/**
	 * Request template: getAddress replaces $q, and the key is appended at the end, so an instance
	 * built with the no-argument constructor has nothing after key=.
	 */
	private String WORLDWEATHER="https://api.worldweatheronline.com/premium/v1/search.ashx?query=$q&format=json&num_of_results=5&key=";

	public LocationHttp(){}
	public LocationHttp(Context context){
	    ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {}
        WORLDWEATHER += applicationInfo.metaData.getString("api.worldweatheronline.API_KEY");
	}
	/**
	 * Returns null when the request fails, the body is empty, or the result array is empty;
	 * otherwise one CityEntity per result, up to the five the template asks for.
	 */
	public List<CityEntity> getAddress(String queryAddress) {
		HttpURLConnection urlConnection = null;
		String data = null;
		try {
			// The query comes URL encoded from the caller.
			URL url = new URL(WORLDWEATHER.replace("$q",
					queryAddress));
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			data = SystemUtil.readStream(in);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			// Null when new URL or openConnection threw.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		List<CityEntity> citys = null;
		if (data != null && !data.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				
				JSONObject search_api = jsonObject.getJSONObject("search_api");
				
				if(search_api == null)
				    return null;
				
				JSONArray resultArray = search_api.getJSONArray("result");
				int count = resultArray.length();
				if (count > 0) {

					citys = new ArrayList<CityEntity>(count);
					for (int i = 0; i < count; ++i) {
						CityEntity city = new CityEntity();
						JSONObject object = resultArray.getJSONObject(i);
						// Each name field is an array of objects; only the first element's value
						// is read.
						city.setCityName(object.getJSONArray("areaName")
								.getJSONObject(0).getString("value"));
						city.setRegionName(object.getJSONArray("region")
								.getJSONObject(0).getString("value"));
						city.setCountryName(object.getJSONArray("country")
								.getJSONObject(0).getString("value"));
						city.setCityLatitude(object.getString("latitude"));
						city.setCityLongitude(object.getString("longitude"));
						citys.add(city);
					}
					return citys;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// On a parse failure inside the loop, the cities read so far are returned
		return citys;
	}
}
