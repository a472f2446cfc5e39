/*
 * Keeps stored forecasts fresh on a repeating schedule. Each start reads the interval in hours
 * from the "weather_settings" preferences. A negative or unreadable interval cancels the alarm and
 * stops the service. Otherwise it checks how long it has been since the last automatic update,
 * starts a background refresh when that gap and the network conditions allow, and re-arms an alarm
 * that starts this same service again after one interval. The refresh runnable walks the city list
 * shared through SystemUtil.citys, replaces each stale city's day and hour rows in the database,
 * updates those same city objects in place and then broadcasts "V4_UPDATE_WHEN_OPEN".
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.http.HttpApiFactory;
import net.fenvaro.weather.worldweather_v3.http.IHttpApi;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;
import net.fenvaro.weather.worldweather_v3.util.ThreadExecutorUtil;

public class UpdateWeatherService extends Service {


    public UpdateWeatherService() {
    }

    /**
     * Returning null means no client can bind, so the service runs only as a started service,
     * started by an intent or by its own alarm.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SharedPreferences sp = getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        String val = sp.getString("update_interval", String.valueOf(PreferenceVal.UPDATE_INTERVAL));
        // A stored value that is not an integer falls to -1, which the branch below treats like a
        // negative setting: the alarm is cancelled and the service stops.
        int time = -1;
        try{
            time = Integer.parseInt(val);
        }catch (Exception e){
            time = -1;
        }

        // 得到系统的AlarmManager，它是一个全局的定时器管理系统
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        /***创建一个PendingIntent，它是要进行的动作，
         * 参数：Context context, int requestCode, Intent intent, int flags
         * 1.Context先不用介意
         * 2.RequestCode就是个requestCode，通常来说用不到，用0就好了：）
         * 3.就是Flag，常用的值有FLAG_UPDATE_CURRENT，意思是“当前状态更新”
         */

        Intent mIntent = new Intent(getApplicationContext(), UpdateWeatherService.class);
        // Request code 0 with the same component intent yields the same PendingIntent on every
        // start. So cancel() below matches the armed alarm, and each new alarm replaces the
        // previous one rather than adding another.
        PendingIntent mPendingIntent = PendingIntent.getService(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (time < 0) {
            alarm.cancel(mPendingIntent);
            stopSelf();
        } else {
            long now = System.currentTimeMillis();
            long lastTime = sp.getLong("auto_update_time", 0L);
            // The interval is in hours: a setting of 3 needs 3 * 3600 * 1000 = 10,800,000 ms since
            // the stored auto_update_time. With 0 the check always passes, and while lastTime is
            // still 0 the gap is the whole current epoch time.
            if ((now - lastTime) >= (time * 3600 * 1000)) {
                if (PreferenceVal.get(getApplicationContext()).isAutoWifiOnly()) {
                    if (SystemUtil.isWifiConnect(getApplicationContext()) && SystemUtil.NetWorkIsConnect(getApplicationContext())) {
                        // The time is saved before the background work begins, so it counts even
                        // if the download later fails. With no suitable connection nothing is
                        // saved, and the next start tries again.
                        PreferenceVal.get(getApplicationContext()).saveAutoUpdateTime(now);
                        updateWeatherNow();
                    }
                } else {
                    if (SystemUtil.NetWorkIsConnect(getApplicationContext())) {
                        PreferenceVal.get(getApplicationContext()).saveAutoUpdateTime(now);
                        updateWeatherNow();
                    }
                }
            }

            // From API 19 the system may delay alarms set with set(), so setExact is used there.
            // The alarm is re-armed on every start, counted from now, whether or not an update
            // ran.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 3600 * 1000, mPendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 3600 * 1000, mPendingIntent);
            }

        }
        // START_STICKY lets the system restart the service if its process is killed, which runs
        // this scheduling logic again; nothing above reads the intent.
        return START_STICKY;
    }

    private void updateWeatherNow() {
        ThreadExecutorUtil.getInstance().execute(updateWeatherThread);
    }

    /**
     * Runs on the ThreadExecutorUtil pool, off the main thread. It works on the same CityEntity
     * objects held in SystemUtil.citys, so setDayWeather and setLastUpdateInfo below change what
     * the screens read from that list. Only when that list is null or empty does it load cities
     * from the database, and it returns without broadcasting if there are still none.
     */
    Runnable updateWeatherThread = new Runnable() {
        @Override
        public void run() {
            List<CityEntity> citys = SystemUtil.citys;
            CityDao cityDao = CityDao.getInstance(getApplicationContext());
            if (citys == null || citys.size() <= 0) {
                citys = cityDao.queryCity();
                if (citys == null || citys.size() <= 0) {
                    return;
                }
            }

            IHttpApi http = HttpApiFactory.createHttp(getApplicationContext());
            Calendar cal = Calendar.getInstance();
            for (int j = 0; j < citys.size(); j++) {
                CityEntity city = citys.get(j);
                Log.e("auto update weather", city.getCityName() + "==" + city.getCityLatitude() + "==" + city.getCityLongitude());
                String cityDate = city.getLastUpdateInfo();
                // The per-city stamp uses a 12-hour clock with an AM/PM marker in US locale, the
                // same pattern written back after a successful update. If parsing fails,
                // lastUpdateTime stays 0 and the city counts as last updated at the epoch.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                long lastUpdateTime = 0;
                try {
                    final Date date = dateFormat.parse(cityDate);
                    lastUpdateTime = date.getTime();
                } catch (ParseException e) {
                }

                long curTime = new Date().getTime();
                long disTime = curTime - lastUpdateTime;
                if (disTime >= PreferenceVal.updateInterval) {
                    List<DayWeather> weathers = http.loadAllForData(city.getCityLatitude(), city.getCityLongitude());
                    // A null or empty result leaves the city's stored rows and its update stamp
                    // untouched.
                    if (weathers != null && weathers.size() > 0) {
                        int cityID = city.getId();
                        DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
                        // The city's old day and hour rows are deleted before the new ones are
                        // saved, so the tables hold only the latest download for it.
                        dayDao.deleteDayWeaByCity(cityID);
                        HourWeatherDao hourDao = new HourWeatherDao(getApplicationContext());
                        hourDao.deleteHourWeather(cityID);
                        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i = 0; i < weathers.size(); i++) {
                            DayWeather day = weathers.get(i);
                            day.setCityID(cityID);
                            try {
                                Date date = dateFormat1.parse(day.getDate());
                                cal.setTime(date);
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week
                                // becomes 0 to 6. A date that fails to parse leaves week unset.
                                int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
                                day.setWeek(week);
                            } catch (ParseException e) {
                            }
                            // The id returned for the saved day links its hour rows to it.
                            int dayID = dayDao.saveDayWeather(day);
                            List<HourWeather> hours = day.getHoursWeather();
                            hourDao.saveHourWeather(cityID, dayID, hours);
                            // Only the first returned day gets its database id and becomes the
                            // city's current day. WeatherFragment uses that id to look up the
                            // hours and the following days.
                            if (i == 0) {
                                day.setId(dayID);
                                city.setDayWeather(day);
                            }
                        }
                        weathers.clear();
                        String updateInfo = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date());
                        Log.e("auto update weather", "==updateInfo:" + updateInfo);
                        city.setLastUpdateInfo(updateInfo);
                        cityDao.updateInfo(cityID, updateInfo);
                    }
                }
            }
            // Sent once after all cities are processed, even when none needed an update.
            sendBroadcast(new Intent("V4_UPDATE_WHEN_OPEN"));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
