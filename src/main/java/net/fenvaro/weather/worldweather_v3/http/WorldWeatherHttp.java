/*
 * Fetches a multi-day forecast for a latitude/longitude pair and turns it into DayWeather objects,
 * each holding its HourWeather list. loadAllForData gets the raw body from loadAllForJson, then
 * walks data.weather day by day. Daily extremes and astronomy come from the day object, and hourly
 * entries become HourWeather items. The day's headline readings come from current_condition for
 * the first day and from that day's middle hourly entry for later days. The hourly loop has to
 * finish before those readings are set, because it records the middle entry they read. Errors are
 * logged and swallowed rather than thrown.
 */
package net.fenvaro.weather.worldweather_v3.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldWeatherHttp implements IHttpApi {

	/**
	 * Request template: loadAllForJson replaces $q with "latitude,longitude", and the Context
	 * constructor appends the key, so the no-argument constructor leaves nothing after key=.
	 */
	public String allAPI="https://api.worldweatheronline.com/premium/v1/weather.ashx?q=$q&format=json&num_of_days=10&showlocaltime=no&mca=no&fx=yes&tp=1&key=";

	public WorldWeatherHttp() {
	}

	   /**
	    * The key is read from the application's manifest meta-data and appended to this instance's
	    * own copy of the template, so creating more instances does not repeat it.
	    */
	   public WorldWeatherHttp(Context context){
	        ApplicationInfo applicationInfo = null;
	        try {
	            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        } catch (PackageManager.NameNotFoundException e) {}
	        allAPI += applicationInfo.metaData.getString("api.worldweatheronline.API_KEY");
	    }
	
	    /**
	     * Returns null if the body is null or empty, or if parsing fails before the list is
	     * created; on a later JSONException it returns the days parsed before the failure, so a
	     * break in day 3 yields days 1 and 2.
	     */
	    @Override
	    public List loadAllForData(String latitude, String longitude) {
        Log.e("loadAllData", "==start json");
        String data = loadAllForJson(latitude, longitude);
        List days = null;
        if (data != null && !data.isEmpty()) {
            Log.e("loadAllData", "==start parser");
            try {

                JSONObject jsonObject = new JSONObject(data);
                JSONObject data_object = jsonObject.getJSONObject("data");

                // weather
                JSONArray weather_jsonArray = data_object.getJSONArray("weather");
                if (weather_jsonArray == null)
                    return null;
                Log.e("loadAllData", "==start parser weather");
                int weatherCount = weather_jsonArray.length();
                days = new ArrayList(weatherCount);

                // Middle hourly entry of the day, used for days after today
                JSONObject hour_object = null;

                for (int i = 0; i < weatherCount; ++i) {
                    // 每天数据
                    DayWeather dayEntity = new DayWeather();
                    JSONObject weatherObject = weather_jsonArray.getJSONObject(i);
                    dayEntity.setDate(weatherObject.getString("date"));
                    dayEntity.setMaxtempC(weatherObject.getInt("maxtempC"));
                    dayEntity.setMaxtempF(weatherObject.getInt("maxtempF"));
                    dayEntity.setMintempC(weatherObject.getInt("mintempC"));
                    dayEntity.setMintempF(weatherObject.getInt("mintempF"));
                    dayEntity.setUvIndex(weatherObject.getInt("uvIndex"));

                    // astronomy
                    JSONObject astronomyObject = weatherObject.getJSONArray("astronomy")
                            .getJSONObject(0);
                    // Only the first astronomy entry supplies sunrise and sunset.
                    dayEntity.setSunrise(astronomyObject.getString("sunrise"));
                    dayEntity.setSunset(astronomyObject.getString("sunset"));

                    // hours
                    JSONArray hourly_jsonArray = weatherObject.getJSONArray("hourly");
                    int hourCount = hourly_jsonArray.length();
                    List<HourWeather> hours = new ArrayList<HourWeather>(hourCount);
                    for (int j = 0; j < hourCount; ++j) {
                        JSONObject hourJson = hourly_jsonArray.getJSONObject(j);
                        HourWeather hour = new HourWeather();

                        hour.setTempC(hourJson.getInt("tempC"));
                        hour.setTempF(hourJson.getInt("tempF"));
                        // Integer division keeps the hour only: 1300 becomes 13, 930 becomes 9,
                        // and 0 stays 0.
                        hour.setTime(hourJson.getInt("time") / 100);
                        hour.setWeatherCode(hourJson.getInt("weatherCode"));
                        hour.setHumidity(hourJson.getInt("humidity"));
                        hour.setWinddir16point(hourJson.getString("winddir16Point"));
                        hour.setWindspeedkmph(hourJson.getInt("windspeedKmph"));
                        hour.setWindspeedmiles(hourJson.getInt("windspeedMiles"));
                        JSONArray weatherDescArray = hourJson.getJSONArray("weatherDesc");
                        JSONObject weatherDescJson = weatherDescArray.getJSONObject(0);
                        hour.setWeatherDesc(weatherDescJson.getString("value"));
                        // middle of the day
                        if (j == (hourCount / 2)) {
                            // Integer division picks the middle index: with 24 hourly entries
                            // hourCount / 2 is 12, and with 7 entries it is 3. That entry supplies
                            // chance of rain and visibility.
                            dayEntity.setChanceofrain(hourJson.getInt("chanceofrain"));
                            dayEntity.setVisibility(hourJson.getInt("visibility"));

                            // Kept for the else branch below, which reads this day's headline
                            // values from the same entry.
                            hour_object = hourJson;
                        }
                        hours.add(hour);
                    }
                    dayEntity.setHoursWeather(hours);

                    // current 今天
                    if (i == 0) {
                        // This runs after the hourly loop, so its visibility replaces the
                        // middle-hour value set above, while chance of rain stays from the middle
                        // hour.
                        JSONArray current_condition = data_object.getJSONArray("current_condition");
                        JSONObject current_objects = current_condition.getJSONObject(0);
                        dayEntity.setHumidity(current_objects.getInt("humidity"));
                        dayEntity.setVisibility(current_objects.getInt("visibility"));
                        dayEntity.setPressure(current_objects.getInt("pressure"));
                        dayEntity.setTempC(current_objects.getInt("temp_C"));
                        dayEntity.setTempF(current_objects.getInt("temp_F"));
                        dayEntity.setFeelsLikeF(current_objects.getInt("FeelsLikeF"));
                        dayEntity.setFeelsLikeC(current_objects.getInt("FeelsLikeC"));
                        dayEntity.setWeatherCode(current_objects.getInt("weatherCode"));
                        dayEntity.setWinddir16point(current_objects.getString("winddir16Point"));
                        dayEntity.setWindspeedkmph(current_objects.getInt("windspeedKmph"));
                        dayEntity.setWindspeedmiles(current_objects.getInt("windspeedMiles"));

                        JSONArray weatherDescArray = current_objects.getJSONArray("weatherDesc");
                        JSONObject weatherDescJson = weatherDescArray.getJSONObject(0);
                        dayEntity.setWeatherDesc(weatherDescJson.getString("value"));

                    } else {
                        // For later days, hour_object was set by this day's inner loop, which runs
                        // before this branch; visibility and chance of rain were already taken
                        // from it there.
                        dayEntity.setHumidity(hour_object.getInt("humidity"));
                        dayEntity.setPressure(hour_object.getInt("pressure"));
                        dayEntity.setTempC(hour_object.getInt("tempC"));
                        dayEntity.setTempF(hour_object.getInt("tempF"));
                        dayEntity.setFeelsLikeC(hour_object.getInt("FeelsLikeC"));
                        dayEntity.setFeelsLikeF(hour_object.getInt("FeelsLikeF"));
                        dayEntity.setWeatherCode(hour_object.getInt("weatherCode"));
                        dayEntity.setWinddir16point(hour_object.getString("winddir16Point"));
                        dayEntity.setWindspeedkmph(hour_object.getInt("windspeedKmph"));
                        dayEntity.setWindspeedmiles(hour_object.getInt("windspeedMiles"));

                        JSONArray weatherDescArray = hour_object.getJSONArray("weatherDesc");
                        JSONObject weatherDescJson = weatherDescArray.getJSONObject(0);
                        dayEntity.setWeatherDesc(weatherDescJson.getString("value"));
                    }
                    days.add(dayEntity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("loadAllData", "==end:");
        }
        return days;
    }

    @Override
    public String loadAllForJson(String latitude, String longitude) {
        InputStream in = null;
        String data = null;
        // Coordinates are joined with a comma, so 51.5 and -0.12 give q=51.5,-0.12; they are
        // inserted as given, without URL encoding.
        String url = allAPI.replace("$q", latitude + "," + longitude);
        Log.e("loadAllForJson", "==" + url);
        // Any MalformedURLException or IOException leaves data null, which loadAllForData treats
        // as no result.
        try {
            URL connURL = new URL(url);
            URLConnection urlConn = connURL.openConnection();
            urlConn.setDoInput(true);
            // Both settings come before connect(); setDoInput throws IllegalStateException once
            // the connection is open. The timeout value is in milliseconds.
            urlConn.setConnectTimeout(6000);
            urlConn.connect();
            in = new BufferedInputStream(urlConn.getInputStream());
            data = SystemUtil.readStream(in);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("loadAllForJson", "==IOException");
            e.printStackTrace();
        }
        // in is still null when the failure came before the stream was created; a stream opened
        // before a read error is closed here.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
