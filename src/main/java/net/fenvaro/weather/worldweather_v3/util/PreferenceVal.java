/*
 * Reads and writes the app's settings in the private "weather_settings" SharedPreferences file
 * through one shared instance. get(Context) has to run first, because every instance method uses
 * the static sp that it creates. The unit getters parse codes stored as strings, fall back to a
 * default on bad input and copy the parsed code into the matching static field. The boolean
 * getters use those static fields as their defaults. Every save uses commit(), which writes
 * synchronously.
 */
package net.fenvaro.weather.worldweather_v3.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;

public class PreferenceVal {

    public static PreferenceVal val = null;
    /**
     * Both are created together by the first get call, from that call's Context.
     */
    public static SharedPreferences sp = null;

    public static final String TEMP_UNIT_KEY = "tempUnit";
    public static final String WIND_UNIT_KEY = "windSpeedUnit";
    public static final String PRESSURE_UNIT_KEY = "pressureUnit";
    public static final String USE_24HOUR_KEY = "use_24hour";
    public static final String UPDATE_INTERVAL_KEY = "update_interval";
    public static final String UPDATE_ON_STARTUP_KEY = "update_startup";
    public static final String AUTO_WIFI_ONLY_KEY = "auto_only_wifi";
    public static final String MANUAL_WIFI_ONLY_KEY = "manual_only_wifi";
    public static final String SHOW_NOTIFY_KEY = "is_show_notify";
    public static final String AUTO_UPDATE_TIME_KEY = "auto_update_time";
    public static final String IS_NIGHT_KEY = "IS_NIGHT_KEY";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
     */
    public static long updateInterval = 30 * 60 * 1000;
    public static boolean AUTO_WIFI_ONLY = false;
    /**
     * Used as the default by getUpdateIntervalTimes when no interval is stored.
     */
    public static int UPDATE_INTERVAL = -1;
    public static boolean MANUAL_WIFI_ONLY = false;
    public static boolean UPDATE_ON_STARTUP = true;
    public static int TEMP_UNIT = 1;
    public static int WIND_UNIT = 1;
    /**
     * The defaults 1, 1 and 3 match the fallbacks in isTempC, isKmph and getPressureInfo.
     */
    public static int PRESSURE_UNIT = 3;
    public static boolean USE_24HOUR = true;
    public static boolean SHOW_NOTIFY = true;

    public static boolean IS_NIGHT = false;

    public static synchronized PreferenceVal get(Context context) {
        // Creating sp also makes a new val; the later check rebuilds val only if it was cleared
        // while sp stayed set.
        if (sp == null) {
            synchronized (PreferenceVal.class) {
                sp = context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
                val = new PreferenceVal();
            }
        }
        if (val == null) {
            synchronized (PreferenceVal.class) {
                val = new PreferenceVal();
            }
        }
        return val;
    }

    public boolean isTempC() {
        // A missing key reads as "1"; a non-numeric value is caught and also resets TEMP_UNIT to
        // 1.
        String strTempUnit = sp.getString(TEMP_UNIT_KEY, "1");
        try {
            TEMP_UNIT = Integer.parseInt(strTempUnit);
        } catch (NumberFormatException ex) {
            TEMP_UNIT = 1;
        }
        return TEMP_UNIT == 1;
    }

    public boolean isKmph() {
        String strWindUnit = sp.getString(WIND_UNIT_KEY, "1");
        try {
            // Same parsing and fallback as isTempC, with code 1 meaning km/h.
            WIND_UNIT = Integer.parseInt(strWindUnit);
        } catch (NumberFormatException ex) {
            WIND_UNIT = 1;
        }
        return WIND_UNIT == 1;
    }

    /**
     * The input is taken as hPa. Code 3 prints it unchanged, so 1013 gives "1013 hPa". Code 1
     * gives 1013 * 0.0009869 ≈ 0.9997, shown as "1 atm". Code 5 gives "101300 Pa".
     */
    public String getPressureInfo(int pressure) {
        String strPressureUnit = sp.getString(PRESSURE_UNIT_KEY,"3");
        String result = null;
        try {
            PRESSURE_UNIT = Integer.parseInt(strPressureUnit);
        } catch (NumberFormatException ex) {
            PRESSURE_UNIT = 3;
        }
        // Keeps at most two decimals and drops trailing zeros, so 1.013 bar prints as "1.01".
        DecimalFormat df = new DecimalFormat("#.##");
        // A stored code outside 1 to 5 matches no case, so the method returns null.
        switch (PRESSURE_UNIT) {
            case 1:
                double atm = pressure * 0.0009869;
                result = df.format(atm) + " atm";
                break;
            case 2:
                double bar = pressure * 0.001;
                result = df.format(bar) + " bar";
                break;
            case 3:
                result = String.valueOf(pressure) + " hPa";
                break;
            case 4:
                double kPa = pressure * 0.1;
                result = df.format(kPa) + " kPa";
                break;
            case 5:
                double Pa = pressure * 100;
                result = df.format(Pa) + " Pa";
                break;

        }
        return result;
    }

    public boolean isUse24hour() {
        return sp.getBoolean(USE_24HOUR_KEY, USE_24HOUR);
    }

    public boolean isAutoWifiOnly() {
        return sp.getBoolean(AUTO_WIFI_ONLY_KEY, AUTO_WIFI_ONLY);
    }

    public boolean isManualWifiOnly() {
        return sp.getBoolean(MANUAL_WIFI_ONLY_KEY, MANUAL_WIFI_ONLY);
    }

    public boolean isUpdateOnStartup() {
        return sp.getBoolean(UPDATE_ON_STARTUP_KEY, UPDATE_ON_STARTUP);
    }

    public void saveAutoUpdateTime(long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(AUTO_UPDATE_TIME_KEY, time);
        editor.commit();
    }

    /**
     * Returns 0 until saveAutoUpdateTime has stored a time.
     */
    public long getAutoUpdateTime() {
        return sp.getLong(AUTO_UPDATE_TIME_KEY, 0);
    }

    public boolean isShowNotify() {
        SHOW_NOTIFY = sp.getBoolean(SHOW_NOTIFY_KEY, SHOW_NOTIFY);
        return SHOW_NOTIFY;
    }

    public int getUpdateIntervalTimes() {
        // The interval is stored as a string; any value that cannot be parsed yields -1.
        String strInterval = sp.getString(UPDATE_INTERVAL_KEY, String.valueOf(UPDATE_INTERVAL));
        int interval = -1;
        try {
            interval = Integer.parseInt(strInterval);
        } catch (Exception ex) {
            // unparsable value: keep -1
        }
        return interval;
    }

    public void saveFragmentType(int fragmentType) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("fragment_type", fragmentType);
        editor.commit();
    }

    public void saveCurFragmentPos(int pos) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("cur_fragment_pos", pos);
        editor.commit();
    }

    public void saveCurCityID(int cityID) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("cur_city_id", cityID);
        editor.commit();
    }

    public int getCurCityID(Context context) {
        int defVal = -1;
        // Returns -1 when no city ID has been saved.
        return sp.getInt("cur_city_id", defVal);
    }

    public int getCurFragmentPos() {
        // Returns position 0 when none has been saved.
        return sp.getInt("cur_fragment_pos", 0);
    }
}
