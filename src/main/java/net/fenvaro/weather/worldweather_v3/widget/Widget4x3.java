/*
 * An app widget that shows today's weather for the current city plus a row of up to four forecast
 * days. It fills in the background, icon, city name, description, date and current temperature,
 * then the forecast. Each forecast day gets a day name, an icon and a min-max range. onUpdate
 * stores the widget ids and renders; notifyChange renders again with the last stored ids. Nothing
 * is sent when there is no current city, no record for today, or no forecast array.
 */
package net.fenvaro.weather.worldweather_v3.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.fenvaro.weather.worldweather_v3.MainActivity;
import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

public class Widget4x3 extends AppWidgetProvider {

    /**
     * A lazily created shared object, separate from the objects the platform creates, so
     * mAppWidgetIds is set only if onUpdate ran on it.
     */
    private static Widget4x3 instance = null;

    public static Widget4x3 getInstance() {
        if (instance == null) {
            instance = new Widget4x3();
        }
        return instance;
    }

    private int[] mAppWidgetIds = null;
    private SimpleDateFormat dateFormat = null;
    /**
     * Day names are loaded once from resources on the first forecast render, then reused.
     */
    private String[] weeks = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        mAppWidgetIds = appWidgetIds;
        displayWidget(context, appWidgetIds);
    }

    private void displayWidget(Context context, int[] appWidgetIds) {
        int cityID = PreferenceVal.get(context).getCurCityID(context);
        // A city id of zero or below means no current city, and the widget is left as it was.
        if (cityID > 0) {
            DayWeather weather = DayWeatherDao.getInstance(context).queryTodayWeather(cityID);
            if (weather != null) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x3);
                /**
                 * 背景
                 */
                remoteViews.setImageViewResource(R.id.bg, SystemUtil.getWidget4x1Bg(weather.getWeatherCode(), weather.getSunrise(), weather.getSunset()));
                /**
                 * 设置icon
                 */
                remoteViews.setImageViewResource(R.id.icon, SystemUtil.getWeatherIcon(weather.getWeatherCode(), weather.getSunrise(), weather.getSunset()));
                CityEntity cityEntity = CityDao.getInstance(context).queryCityByID(cityID);
                // If the city record is missing, cityTxt keeps the layout's default text.
                if (cityEntity != null) {
                    remoteViews.setTextViewText(R.id.cityTxt, cityEntity.getCityName());
                }
                /**
                 * 设置天气描述
                 */
                remoteViews.setTextViewText(R.id.descTxt, weather.getWeatherDesc());
                // Created lazily and reused; two-digit month and day in the default locale.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("MM/dd");
                }
                /**
                 * 设置时间
                 */
                remoteViews.setTextViewText(R.id.dateTxt, dateFormat.format(new Date()));
                // The unit is read once and used for the current temperature and all four ranges.
                boolean tempC = PreferenceVal.get(context).isTempC();
                remoteViews.setTextViewText(R.id.tempTxt, (tempC ? weather.getTempC() : weather.getTempF()) + "°");
                // The query takes the city id and the id of today's record.
                DayWeather fourDays[] = DayWeatherDao.getInstance(context).queryWidgetFourDayWeather(cityID, weather.getId());
                // A null array stops the update entirely, so the today fields set above are never
                // sent either.
                if (fourDays != null) {
                    if (weeks == null) {
                        weeks = context.getResources().getStringArray(R.array.week);
                    }
                    /**
                     * 第一天
                     */
                    if (fourDays.length > 0 && fourDays[0] != null) {
                        // getWeek is used directly as an index into the week name array, so it
                        // must lie within that array's bounds.
                        remoteViews.setTextViewText(R.id.firstWeek, weeks[fourDays[0].getWeek()]);
                        remoteViews.setImageViewResource(R.id.firstWeekIcon, SystemUtil.getWeatherIcon(fourDays[0].getWeatherCode(), true));
                        remoteViews.setTextViewText(R.id.firstMinMax, minMax(fourDays[0], tempC));
                    }
                    /**
                     * 第二天
                     */
                    if (fourDays.length > 1 && fourDays[1] != null) {
                        remoteViews.setTextViewText(R.id.secWeek, weeks[fourDays[1].getWeek()]);
                        remoteViews.setImageViewResource(R.id.secWeekIcon, SystemUtil.getWeatherIcon(fourDays[1].getWeatherCode(), true));
                        remoteViews.setTextViewText(R.id.secMinMax, minMax(fourDays[1], tempC));
                    }
                    /**
                     * 第三天
                     */
                    if (fourDays.length > 2 && fourDays[2] != null) {
                        remoteViews.setTextViewText(R.id.thirdWeek, weeks[fourDays[2].getWeek()]);
                        remoteViews.setImageViewResource(R.id.thirdWeekIcon, SystemUtil.getWeatherIcon(fourDays[2].getWeatherCode(), true));
                        remoteViews.setTextViewText(R.id.thirdMinMax, minMax(fourDays[2], tempC));
                    }
                    /**
                     * 第四天
                     */
                    if (fourDays.length > 3 && fourDays[3] != null) {
                        remoteViews.setTextViewText(R.id.fourWeek, weeks[fourDays[3].getWeek()]);
                        remoteViews.setImageViewResource(R.id.fourWeekIcon, SystemUtil.getWeatherIcon(fourDays[3].getWeatherCode(), true));
                        remoteViews.setTextViewText(R.id.fourMinMax, minMax(fourDays[3], tempC));
                    }
                    // The click intent and the update are set only on the path where a forecast
                    // array exists.
                    remoteViews.setOnClickPendingIntent(R.id.mainLayout, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // With no stored ids, all widgets of this provider are updated through the
                    // ComponentName.
                    if (appWidgetIds != null) {
                        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                    } else {
                        appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
                    }
                }
            }
        }
    }

    /** A forecast day's range, in the unit that the settings choose. */
    private static String minMax(DayWeather day, boolean tempC) {
        // For tempC with min 12 and max 20 the result is 12°~20°; otherwise the Fahrenheit fields
        // are used in the same format.
        return (tempC ? day.getMintempC() : day.getMintempF()) + "°~" + (tempC ? day.getMaxtempC() : day.getMaxtempF()) + "°";
    }

    /**
     * Renders again with the ids from this object's last onUpdate, or for all widgets of this
     * provider when there are none.
     */
    public void notifyChange(Context context) {
        displayWidget(context, mAppWidgetIds);
    }
}
