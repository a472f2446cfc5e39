/*
 * An app widget that shows today's weather for the current city in a 4x1 layout. It fills in the
 * background, icon, city name, description, date, current temperature and min-max range, in
 * Celsius or Fahrenheit per the settings. Tapping the widget opens MainActivity. onUpdate stores
 * the widget ids and renders. notifyChange renders again with whatever ids this object last
 * stored. When no city is chosen or today's record is missing, nothing is sent and the widget
 * keeps its previous content.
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

public class Widget4x1 extends AppWidgetProvider {

    /**
     * A lazily created shared object. Objects the platform creates for broadcasts are separate, so
     * this one holds ids only if onUpdate ran on it.
     */
    private static Widget4x1 instance = null;

    public static Widget4x1 getInstance() {
        if (instance == null) {
            instance = new Widget4x1();
        }
        return instance;
    }

    /**
     * Stays null until onUpdate runs on this object; null leads to an update of every widget of
     * this provider.
     */
    private int[] mAppWidgetIds = null;
    private SimpleDateFormat dateFormat = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        mAppWidgetIds = appWidgetIds;
        displayWidget(context, appWidgetIds);
    }

    private void displayWidget(Context context, int[] appWidgetIds) {
        int cityID = PreferenceVal.get(context).getCurCityID(context);
        // A city id of zero or below means no current city, so the widget is left untouched.
        if (cityID > 0) {
            DayWeather weather = DayWeatherDao.getInstance(context).queryTodayWeather(cityID);
            if (weather != null) {
                // A new RemoteViews is built each time, and the update replaces the whole widget
                // with it.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
                /**
                 * 设置天气背景
                 */
                remoteViews.setImageViewResource(R.id.bg, SystemUtil.getWidget4x1Bg(weather.getWeatherCode(), weather.getSunrise(), weather.getSunset()));
                /**
                 * 设置天气icon
                 */
                remoteViews.setImageViewResource(R.id.icon, SystemUtil.getWeatherIcon(weather.getWeatherCode(), weather.getSunrise(), weather.getSunset()));
                CityEntity cityEntity = CityDao.getInstance(context).queryCityByID(cityID);
                // If the city record is missing, cityTxt shows the layout's default text, because
                // the update replaces the whole view.
                if (cityEntity != null) {//设置城市名称
                    remoteViews.setTextViewText(R.id.cityTxt, cityEntity.getCityName());
                }
                /**
                 * 设置天气描述
                 */
                remoteViews.setTextViewText(R.id.descTxt, weather.getWeatherDesc());
                // Built once and reused. It gives two-digit month and day in the default locale.
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("MM/dd");
                }
                /**
                 *设置时间
                 */
                remoteViews.setTextViewText(R.id.dateTxt, dateFormat.format(new Date()));
                int curTemp;
                // The settings choose the unit, and each of the three temperatures below checks it
                // separately.
                if (PreferenceVal.get(context).isTempC()) {
                    curTemp = weather.getTempC();
                } else {
                    curTemp = weather.getTempF();
                }
                /**
                 * 设置当前温度
                 */
                remoteViews.setTextViewText(R.id.tempTxt, curTemp + "°");
                // With min 12 and max 20, the range text reads 12°~20°.
                int minTemp, maxTemp;
                if (PreferenceVal.get(context).isTempC()) {
                    minTemp = weather.getMintempC();
                } else {
                    minTemp = weather.getMintempF();
                }

                if (PreferenceVal.get(context).isTempC()) {
                    maxTemp = weather.getMaxtempC();
                } else {
                    maxTemp = weather.getMaxtempF();
                }
                /**
                 * 设置最高最低温度范围
                 */
                remoteViews.setTextViewText(R.id.minMaxTxt, minTemp + "°~" + maxTemp + "°");
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one shared PendingIntent across
                // updates instead of creating new ones.
                remoteViews.setOnClickPendingIntent(R.id.mainLayout, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Without stored ids, every widget of this provider class is updated through its
                // ComponentName.
                if (appWidgetIds != null) {
                    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
                } else {
                    appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), remoteViews);
                }
            }
        }
    }

    /**
     * Renders again using the ids from this object's last onUpdate, which may be null.
     */
    public void notifyChange(Context context) {
        displayWidget(context, mAppWidgetIds);
    }
}
