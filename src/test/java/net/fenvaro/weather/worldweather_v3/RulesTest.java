/*
 * Checks the app's rules one at a time, without driving whole screens. It covers unit formatting
 * in PreferenceVal, clock parsing, day/night and picture choice in SystemUtil, the forecast and
 * city-search parsers, the DAO queries, the hour list adapter, and how UpdateWeatherService treats
 * its interval and Wi-Fi settings. Tests write settings through setPreference, which commits each
 * value before the code under test reads it, and build database rows with saveCity from the base
 * class. The parser tests fetch answers through the HTTP classes themselves and read their
 * expectations from that same JSON, so the numbers are never hard-coded.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import net.fenvaro.weather.worldweather_v3.adapter.HourAdapter;
import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.http.LocationHttp;
import net.fenvaro.weather.worldweather_v3.http.WorldWeatherHttp;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends AppTestCase {

    /**
     * PreferenceVal.get runs before the static sp field is read, so the field is filled by then.
     * commit, unlike apply, writes synchronously, so the next read in the test already sees the
     * new value.
     */
    private void setPreference(String key, String value) {
        PreferenceVal.get(app);
        PreferenceVal.sp.edit().putString(key, value).commit();
    }

    @Test
    public void pressureInEachUnit() {
        // Entries line up with unit values 1 to 6 through expected[unit - 1]. 1013 hPa reads as 1
        // atm, 1.01 bar, 101.3 kPa and 101300 Pa, and unit 6 is expected to give null.
        String[] expected = {"1 atm", "1.01 bar", "1013 hPa", "101.3 kPa", "101300 Pa", null};
        for (int unit = 1; unit <= 6; unit++) {
            setPreference(PreferenceVal.PRESSURE_UNIT_KEY, String.valueOf(unit));
            assertEquals(expected[unit - 1], PreferenceVal.get(app).getPressureInfo(1013));
        }
    }

    @Test
    public void unparsableUnitsFallBackToCelsiusAndKmph() {
        // Neither "x" nor the empty string parses as a unit number, and the test expects both unit
        // checks to fall back to Celsius and km/h.
        setPreference(PreferenceVal.TEMP_UNIT_KEY, "x");
        setPreference(PreferenceVal.WIND_UNIT_KEY, "");
        assertTrue(PreferenceVal.get(app).isTempC());
        assertTrue(PreferenceVal.get(app).isKmph());
    }

    @Test
    public void twelveHourTimesBecomeSecondsOfTheDay() {
        // Results are seconds after midnight. 12:30 AM is 1800, 12:30 PM is 45000, and 03:15 PM is
        // 15 × 3600 + 15 × 60 = 54900.
        assertEquals(30 * 60, SystemUtil.getTime("12:30 AM"));
        assertEquals(12 * 3600 + 30 * 60, SystemUtil.getTime("12:30 PM"));
        assertEquals(15 * 3600 + 15 * 60, SystemUtil.getTime("03:15 PM"));
    }

    @Test
    public void dayIsBetweenSunriseAndSunset() {
        // The arguments are the two ends of the daylight window, as the hour adapter test passes
        // sunrise then sunset. A window of 12:00 AM to 11:59 PM takes in almost any clock time. A
        // window whose ends are equal takes in none. With no times at all the answer is day.
        assertFalse(SystemUtil.isDay("11:59 PM", "11:59 PM"));
        assertTrue(SystemUtil.isDay("12:00 AM", "11:59 PM"));
        assertFalse(SystemUtil.isDay("12:00 AM", "12:00 AM"));
        assertTrue(SystemUtil.isDay(null, null));
    }

    @Test
    public void weatherCodesMapToNightVariantsAndDefaults() {
        // Code 113 at night gives the fine-night icon, and 116 with an empty window gives the
        // cloudy-night one. Code 999 is not mapped and falls back to the sunny icon, background
        // and city-item picture; null times count as day here.
        assertEquals(R.mipmap.icon6_night_fine, SystemUtil.getWeatherIcon(113, false));
        assertEquals(R.mipmap.icon7_cloudy_night, SystemUtil.getWeatherIcon(116, "12:00 AM", "12:00 AM"));
        assertEquals(R.mipmap.bg_night, SystemUtil.getWeatherBg(119, "11:59 PM", "11:59 PM"));
        assertEquals(R.mipmap.sidebar_bg4_night, SystemUtil.getMenuBg(113, "11:59 PM", "11:59 PM"));
        assertEquals(R.mipmap.bg8_small_night, SystemUtil.getWidget4x1Bg(113, "11:59 PM", "11:59 PM"));
        assertEquals(R.mipmap.icon1_sunny, SystemUtil.getWeatherIcon(999, false));
        assertEquals(R.mipmap.bg_sunny, SystemUtil.getWeatherBg(999, null, null));
        assertEquals(R.mipmap.bg4_small_sunny, SystemUtil.getCityItemBg(999));
    }

    /** Today from current_condition, later days from their middle hour, hours divided by 100. */
    @Test
    public void forecastParserTakesTodayFromCurrentAndLaterDaysFromMidday() throws Exception {
        // A real request for a Paris position. The same text is read as raw JSON for the expected
        // values and fed to the parser, so the test follows whatever answer arrives.
        String json = new WorldWeatherHttp(app).loadAllForJson("48.867", "2.333");
        JSONObject data = new JSONObject(json).getJSONObject("data");
        List<DayWeather> days = parsed(json);
        assertEquals(10, days.size());
        JSONObject current = data.getJSONArray("current_condition").getJSONObject(0);
        // Day 0 takes its temperature and pressure from current_condition, not from its hourly
        // list.
        assertEquals(current.getInt("temp_C"), days.get(0).getTempC());
        assertEquals(current.getInt("pressure"), days.get(0).getPressure());
        // Hourly entry 12 of day 1 is the entry whose temperature, code and rain chance the parser
        // copies into that day.
        JSONObject noon = data.getJSONArray("weather").getJSONObject(1).getJSONArray("hourly").getJSONObject(12);
        assertEquals(noon.getInt("tempC"), days.get(1).getTempC());
        assertEquals(noon.getInt("weatherCode"), days.get(1).getWeatherCode());
        assertEquals(noon.getInt("chanceofrain"), days.get(1).getChanceofrain());
        assertEquals(data.getJSONArray("weather").getJSONObject(1).getString("date"), days.get(1).getDate());
        // Each day keeps all 24 hourly entries, and the last one's time reads 23, so the hours run
        // 0 to 23.
        assertEquals(24, days.get(1).getHoursWeather().size());
        assertEquals(23, days.get(1).getHoursWeather().get(23).getTime());
    }

    /**
     * The anonymous subclass overrides loadAllForJson to hand back the given text. loadAllForData
     * then parses it without any request, and the coordinates it passes are ignored.
     */
    @SuppressWarnings("unchecked")
    private static List<DayWeather> parsed(String json) {
        return new WorldWeatherHttp() {
            @Override
            public String loadAllForJson(String latitude, String longitude) {
                return json;
            }
        }.loadAllForData("0", "0");
    }

    @Test
    public void brokenForecastKeepsTheDaysReadAndNoAnswerGivesNull() throws Exception {
        JSONObject answer = new JSONObject(new WorldWeatherHttp(app).loadAllForJson("48.867", "2.333"));
        // Removing astronomy from day index 3 makes that day unreadable. The parser stops there
        // and returns the three days before it (indexes 0 to 2) instead of failing as a whole.
        answer.getJSONObject("data").getJSONArray("weather").getJSONObject(3).remove("astronomy");
        assertEquals(3, parsed(answer.toString()).size());
        // A missing answer and an answer carrying only an error block both give null, not an empty
        // list.
        assertNull(parsed(null));
        assertNull(parsed("{\"data\":{\"error\":[{\"msg\":\"x\"}]}}"));
    }

    @Test
    public void citySearchReadsEachResultAndNoResultIsNull() {
        // The search for "paris" yields two results; the second is Paris in Texas, with its
        // coordinates kept as strings. A name with no match gives null.
        List<CityEntity> found = new LocationHttp(app).getAddress("paris");
        assertEquals(2, found.size());
        assertEquals("Paris", found.get(1).getCityName());
        assertEquals("Texas", found.get(1).getRegionName());
        assertEquals("United States of America", found.get(1).getCountryName());
        assertEquals("33.661", found.get(1).getCityLatitude());
        assertEquals("-95.556", found.get(1).getCityLongitude());
        assertNull(new LocationHttp(app).getAddress("Atlantis"));
    }

    @Test
    public void hoursFromNowStartAtTheGivenHourAndRunIntoTomorrow() {
        CityEntity city = saveCity(app, "Oslo", 113, 7, false);
        // Asking from hour 5 gives 24 entries: hours 5 to 23, then wrapping round so the last
        // reads 4.
        HourWeather[] hours = HourWeatherDao.getInstance(app).query24HoursFromNow(city.getDayWeather().getId(), city.getId(), 5);
        assertEquals(24, hours.length);
        assertEquals(5, hours[0].getTime());
        assertEquals(4, hours[23].getTime());
    }

    @Test
    public void laterDaysSkipTodayAndDeletingACityDropsItsDays() {
        CityEntity city = saveCity(app, "Oslo", 113, 7, false);
        CityEntity other = saveCity(app, "Rome", 113, 7, false);
        // Passing today's day id leaves it out, so only the three later rows saveCity writes come
        // back, the first with week 0.
        DayWeather[] ten = DayWeatherDao.getInstance(app).queryTenWeather(city.getId(), city.getDayWeather().getId());
        assertEquals(3, ten.length);
        assertEquals(0, ten[0].getWeek());
        DayWeather[] four = DayWeatherDao.getInstance(app).queryWidgetFourDayWeather(city.getId(), city.getDayWeather().getId());
        assertEquals(3, four.length);
        // The widget query's first day is one degree warmer than today, which follows from the
        // rows saveCity writes.
        assertEquals(city.getDayWeather().getTempC() + 1, four[0].getTempC());

        // Deleting is limited to one city's days: Rome's current day survives while Oslo's is
        // gone.
        DayWeatherDao.getInstance(app).deleteDayWeaByCity(city.getId());
        assertNull(DayWeatherDao.getInstance(app).getCurDayWeatherForCity(city.getId()));
        assertNotNull(DayWeatherDao.getInstance(app).getCurDayWeatherForCity(other.getId()));
    }

    @Test
    public void cityIndexOrdersTheCityList() {
        int oslo = saveCity(app, "Oslo", 113, 7, false).getId();
        int rome = saveCity(app, "Rome", 113, 7, false).getId();
        int lima = saveCity(app, "Lima", 113, 7, false).getId();
        // updateCityIndex takes ids in the wanted order. Although the cities were saved as Oslo,
        // Rome, Lima, queryCity then returns Lima, Oslo, Rome.
        CityDao.getInstance(app).updateCityIndex(new int[]{lima, oslo, rome});
        assertEquals(List.of("Lima", "Oslo", "Rome"),
                CityDao.getInstance(app).queryCity().stream().map(CityEntity::getCityName).toList());
    }

    /**
     * A service PendingIntent to UpdateWeatherService with request code 0. The test sets it as an
     * alarm before each run, so there is an alarm for the service to cancel.
     */
    private PendingIntent updateAlarm() {
        return PendingIntent.getService(app, 0, new Intent(app, UpdateWeatherService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Test
    public void updateIntervalOffOrUnparsableCancelsTheAlarm() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // "-1" turns updates off and "soon" does not parse. For each value an alarm is armed
        // first, the service is started, and no alarm may remain afterwards.
        for (String interval : new String[]{"-1", "soon"}) {
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, updateAlarm());
            setPreference(PreferenceVal.UPDATE_INTERVAL_KEY, interval);
            Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 1);
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
        }
    }

    @Test
    public void wifiOnlyWithoutWifiDoesNotUpdate() throws Exception {
        // The city is saved with the last flag true, which the other tests use for a city due a
        // refresh.
        CityEntity city = saveCity(app, "Oslo", 113, 7, true);
        setPreference(PreferenceVal.UPDATE_INTERVAL_KEY, "1");
        PreferenceVal.sp.edit().putBoolean(PreferenceVal.AUTO_WIFI_ONLY_KEY, true).commit();
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 1);
        finishAppThreads();
        // With Wi-Fi off and Wi-Fi-only set, nothing is downloaded. The auto-update time stays 0
        // and today's temperature stays 7, yet an alarm is still set for the next try.
        assertEquals(0, PreferenceVal.get(app).getAutoUpdateTime());
        assertEquals(7, DayWeatherDao.getInstance(app).queryTodayWeather(city.getId()).getTempC());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void hourListSaysNowFirstAndShowsNightOutsideSunriseToSunset() {
        // Hours 5, 6, 18 and 19 against a window of 06:00 AM to 06:00 PM. Hours 5 and 19 get the
        // night icon, while 6 and 18 get sunny, so both ends of the window count as day.
        HourWeather[] hours = new HourWeather[4];
        int[] times = {5, 6, 18, 19};
        for (int i = 0; i < 4; i++) {
            hours[i] = new HourWeather();
            hours[i].setTime(times[i]);
            hours[i].setWeatherCode(113);
        }
        RecyclerView.Adapter adapter = new HourAdapter(app, "06:00 AM", "06:00 PM", hours);
        int[] icons = {R.mipmap.icon6_night_fine, R.mipmap.icon1_sunny, R.mipmap.icon1_sunny, R.mipmap.icon6_night_fine};
        for (int i = 0; i < 4; i++) {
            // A fresh FrameLayout parent and view type 0 for each row; bindViewHolder fills the
            // row for position i.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.bindViewHolder(holder, i);
            ImageView icon = (ImageView) holder.itemView.findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            String time = ((TextView) holder.itemView.findViewById(R.id.timeTxt)).getText().toString();
            // Row 0 shows the "now" string. The other rows show the hour number plus AM or PM
            // without a 12-hour conversion, so hour 18 reads "18 PM".
            assertEquals(i == 0 ? app.getString(R.string.now) : times[i] + (times[i] < 12 ? " AM" : " PM"), time);
        }
    }
}
