/*
 * Runs as a sticky background service that keeps two home-screen widgets and an ongoing weather
 * notification current. Each start sets an RTC_WAKEUP alarm that starts the service again at the
 * next minute boundary. It also posts a message to the main-thread handler, which asks both
 * widgets to redraw. Broadcast actions and the binder stub lead to the same private methods:
 * createNotify builds the notification from the selected city's stored weather for today, and
 * updateWeather runs a background refresh that downloads forecasts, replaces the stored rows for
 * stale cities and then broadcasts UPDATE_WHEN_OPEN. The city list is shared through the static
 * SystemUtil.citys, which createNotify fills from the database when it is empty.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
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
import net.fenvaro.weather.worldweather_v3.widget.Widget4x1;
import net.fenvaro.weather.worldweather_v3.widget.Widget4x3;

public class WeatherService extends Service {

    /**
     * Action strings for the receiver registered in onCreate; UPDATE_WHEN_OPEN is only sent here,
     * once a refresh finishes, and is not in that receiver's filter.
     */
    public static final String OPEN_NOTIFY_ACTION = "V4_OPEN_NOTIFY_ACTION";
    public static final String CLOSE_NOTIFY_ACTION = "V4_CLOSE_NOTIFY_ACTION";
    public static final String NOTIFY_CHANGE = "V4_NOTIFY_CHANGE";
    public static final String UPDATE_WHEN_OPEN = "V4_UPDATE_WHEN_OPEN";
    /**
     * Binder returned to every client in onBind; the stub holds this service only through a weak
     * reference.
     */
    private final IBinder mBinder = new ServiceStub(this);
    private Widget4x1 widget4x1 = Widget4x1.getInstance();
    private Widget4x3 widget4x3 = Widget4x3.getInstance();

    /**
     * Static application context, assigned in onCreate, so it stays null until the service has
     * been created once.
     */
    public static Context context;

    private static final int NOTIFY_WIDGET = 1;

    /**
     * The handler is created with the service on the main thread, so widget redraws requested from
     * broadcasts or binder calls all run there; NOTIFY_WIDGET is the only message it handles.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == NOTIFY_WIDGET) {
                widget4x1.notifyChange(getApplicationContext());
                widget4x3.notifyChange(getApplicationContext());
            }
        }
    };

    /**
     * Created on the first start and reused, so each later onStartCommand only resets it to the
     * current time.
     */
    private Time mTime = null;
    private AlarmManager alarmManager = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, so the three actions are
        // handled only while the service exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(OPEN_NOTIFY_ACTION);
        filter.addAction(CLOSE_NOTIFY_ACTION);
        filter.addAction(NOTIFY_CHANGE);
        registerReceiver(receiver, filter);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        context = getApplicationContext();
    }
    private PendingIntent pendingIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTime == null) {
            mTime = new Time();
        }
        mTime.setToNow();
        // restart the service at the start of the next minute
        long ms = (60 - mTime.second) * 1000;
        // With a null intent (a sticky restart) the previous pendingIntent is reused; if there
        // never was one, the alarm starts this service plainly.
        if (intent != null)
            pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        else if (pendingIntent == null)
            pendingIntent = PendingIntent.getService(this, 0, new Intent(this, WeatherService.class), 0);

        // Example: at 10:15:42, mTime.second is 42, so ms is 18000 and the alarm is due at
        // 10:16:00. set() schedules a single alarm, so the chain continues only because each alarm
        // start runs onStartCommand again and schedules the next one.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ms, pendingIntent);
        // Widgets are redrawn on every start, so roughly once a minute, whether or not a
        // notification is built.
        mHandler.sendEmptyMessage(NOTIFY_WIDGET);
        // Only a starting intent with isBoot set to true builds the notification here; at other
        // times it is built through OPEN_NOTIFY_ACTION, NOTIFY_CHANGE or the binder.
        if (intent != null && intent.getBooleanExtra("isBoot", false)) {
            createNotify();
        }

        // START_STICKY has the system recreate the service after it is killed, and that restart
        // can pass a null intent, which the branches above handle.
        return START_STICKY;
    }

    /**
     * Builder and notification live in fields, so the builder is created once and reused each time
     * the notification is rebuilt.
     */
    private Notification status;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    /**
     * Works in order: get a non-empty city list, clamp the saved page position, check the
     * show-notify preference, load today's weather for that city, then fill a custom RemoteViews
     * and post it under id 0. Any failed step returns silently and leaves any notification already
     * posted unchanged.
     */
    private void createNotify() {
        List<CityEntity> citys = SystemUtil.citys;
        if (citys == null || citys.size() <= 0) {
            CityDao cityDao = CityDao.getInstance(getApplicationContext());
            citys = cityDao.queryCity();
            if (citys == null || citys.size() <= 0)
                return;
        }
        // The list is written back to the shared static even when it came from the database, so
        // later calls and the refresh task see it.
        SystemUtil.citys = citys;
        int position = PreferenceVal.get(getApplicationContext()).getCurFragmentPos();
        // A saved position past the end, e.g. 3 when only two cities remain, falls back to the
        // first city.
        if (position >= SystemUtil.citys.size())
            position = 0;
        // The preference is checked only after the city list is loaded, so turning the
        // notification off still fills SystemUtil.citys.
        if (!PreferenceVal.get(getApplicationContext()).isShowNotify())
            return;
        DayWeatherDao dayDao = DayWeatherDao.getInstance(getApplicationContext());
        // If no row is stored for today, there is nothing to show and nothing is posted.
        DayWeather dayWeather = dayDao.queryTodayWeather(SystemUtil.citys.get(position).getId());
        if(dayWeather == null)
            return;
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_layout);
        views.setTextViewText(R.id.notifyCity, SystemUtil.citys.get(position).getCityName());
        views.setTextViewText(R.id.notifyDesc, dayWeather.getWeatherDesc());
        // The temperature unit follows the user preference, and the degree sign is added to the
        // number in both cases.
        views.setTextViewText(R.id.notifyTemp, (PreferenceVal.get(getApplicationContext()).isTempC() ?
                dayWeather.getTempC() : dayWeather.getTempF()) + "°");
        views.setImageViewResource(R.id.notifyIcon, SystemUtil.getWeatherIcon(dayWeather.getWeatherCode(),dayWeather.getSunrise(),dayWeather.getSunset()));
        if (builder == null) {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        // The content view, icon, flags and click intent are set directly on the built
        // notification's fields, not through the builder.
        status = builder.build();
        status.contentView = views;
        // The ongoing and no-clear flags stop the user from swiping the notification away; it goes
        // only when CLOSE_NOTIFY_ACTION cancels id 0.
        status.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        status.icon = R.mipmap.smallicon_weather;
        status.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        // Id 0 is also used by the cancel in the receiver, and each new post replaces the previous
        // notification.
        mNotificationManager.notify(0, status);
    }

    /**
     * Runs on the main thread; getAction is used without a null check because the filter matches
     * only the three named actions.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(OPEN_NOTIFY_ACTION)) {
                createNotify();
            } else if (action.equals(CLOSE_NOTIFY_ACTION)) {
                // A notification from before this instance was created is cancelled too.
                mNotificationManager.cancel(0);
            } else if (action.equals(NOTIFY_CHANGE)) {
                notifyChange();
            }
        }
    };

    /**
     * Rebuilds the notification first, then queues a widget redraw, which runs later on the
     * handler.
     */
    private void notifyChange() {
        createNotify();
        mHandler.sendEmptyMessage(NOTIFY_WIDGET);
    }

    /**
     * Runs on an executor thread because it makes network calls and database writes. It reads the
     * shared SystemUtil.citys directly, so it does nothing until a list has been loaded. It sends
     * UPDATE_WHEN_OPEN whenever the list is non-empty, even if no city was stale.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (SystemUtil.citys == null) {
                return;
            }
            if(SystemUtil.citys.size() >0) {
                IHttpApi http = HttpApiFactory.createHttp(getApplicationContext());
                Calendar cal = Calendar.getInstance();
                List<CityEntity> citys = SystemUtil.citys;
                long lastUpdateTime;
                CityDao cityDao = CityDao.getInstance(getApplicationContext());
                Log.e("updateThread", "start update weather    time:" +
                        new SimpleDateFormat("HH:mm:ss").format(new Date()));
                for (int j = 0; j < citys.size(); j++) {
                    CityEntity city = citys.get(j);
                    Log.e("update when open", city.getCityName() + "==" + city.getCityLatitude() + "==" + city.getCityLongitude());
                    String cityDate = city.getLastUpdateInfo();
                    // Uses the same pattern and locale as the stamp written after a successful
                    // refresh, so that stamp parses back; an unparsable stamp leaves
                    // lastUpdateTime at 0, which always counts as stale.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    lastUpdateTime = 0;
                    try {
                        Date date = fmt.parse(cityDate);
                        lastUpdateTime = date.getTime();
                    } catch (ParseException e) {

                    }
                    long curTime = new Date().getTime();
                    // only reload cities not updated within the last 5 minutes
                    if (curTime - lastUpdateTime >= 5 * 60 * 1000) {
                        List<DayWeather> weathers = http.loadAllForData(city.getCityLatitude(), city.getCityLongitude());
                        // An empty or failed download keeps the stored rows, because nothing is
                        // deleted until after this check.
                        if (weathers == null || weathers.size() <= 0)
                            continue;
                        int cityID = city.getId();
                        DayWeather _dayWeather = city.getDayWeather();
                        // A city with no current day weather is skipped entirely, because its day
                        // id is needed to delete the hourly rows.
                        if (_dayWeather == null)
                            continue;
                        int dayID = _dayWeather.getId();
                        DayWeatherDao dayDao = DayWeatherDao.getInstance(
                                getApplicationContext());
                        // Old rows are removed before saving: every day row for the city, and the
                        // hour rows keyed by the city and its current day id.
                        dayDao.deleteDayWeaByCity(cityID);
                        HourWeatherDao hourDao = new HourWeatherDao(
                                getApplicationContext());
                        hourDao.deleteHourWeather(cityID, dayID);
                        SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
                        for (int i = 0; i < weathers.size(); i++) {
                            DayWeather day = weathers.get(i);
                            day.setCityID(cityID);
                            try {
                                Date date = fmtDate.parse(day.getDate());
                                cal.setTime(date);
                                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
                                // week is 0 to 6; a date that fails to parse leaves week unset.
                                int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
                                day.setWeek(week);
                            } catch (ParseException e) {

                            }
                            // Saving a day returns its new database id, and that id keys the day's
                            // hour rows.
                            dayID = dayDao.saveDayWeather(day);
                            List<HourWeather> hours = day.getHoursWeather();
                            hourDao.saveHourWeather(cityID, dayID, hours);
                            // The first forecast day becomes the city's current day weather in
                            // memory, carrying its new id for the next refresh.
                            if (i == 0) {
                                day.setId(dayID);
                                city.setDayWeather(day);
                            }
                        }
                        weathers.clear();
                        // The stamp is written only after all days are saved, both in memory and
                        // in the database, and it starts the five-minute window again.
                        String updateInfo = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date());
                        city.setLastUpdateInfo(updateInfo);
                        cityDao.updateInfo(cityID, updateInfo);
                    }
                }
                Log.e("update when open", "== End and sendBroadcast" + "  time:" +
                        new SimpleDateFormat("HH:mm:ss").format(new Date()));
                sendBroadcast(new Intent(UPDATE_WHEN_OPEN));
            }
        }
    };

    /**
     * Only queues the refresh on the shared executor and returns at once; the UPDATE_WHEN_OPEN
     * broadcast signals that it has finished.
     */
    private void updateWeather() {
        ThreadExecutorUtil.getInstance().execute(
                updateThread);

    }

    /**
     * Redraws the widgets only and leaves the notification as it is.
     */
    private void notifyThemeUpdate() {
        mHandler.sendEmptyMessage(NOTIFY_WIDGET);
    }

    /**
     * Each binder call is passed on to the service method with the same name. The weak reference
     * lets the service be collected while a client still holds the binder, after which get()
     * returns null.
     */
    static class ServiceStub extends IWeatherService.Stub {
        WeakReference<WeatherService> mService = null;

        ServiceStub(WeatherService service) {
            mService = new WeakReference<WeatherService>(service);
        }

        @Override
        public void createNotify() throws RemoteException {
            mService.get().createNotify();
        }

        @Override
        public void notifyChange() throws RemoteException {
            mService.get().notifyChange();
        }

        @Override
        public void updateWeather() throws RemoteException {
            mService.get().updateWeather();
        }

        @Override
        public void notifyThemeUpdate() throws RemoteException {
            mService.get().notifyThemeUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate; an alarm that is already set is not cancelled
        // and can still start the service.
        unregisterReceiver(receiver);
    }
}
