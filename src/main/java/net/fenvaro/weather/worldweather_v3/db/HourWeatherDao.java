/*
 * Stores and reads hourly forecast rows in hour_weather, each tied to a city and to the
 * day_weather row whose id is passed as dayID. saveHourWeather writes a list of hours for one day,
 * and query24HoursWeather reads back a single day. query24HoursFromNow reads a window of up to 24
 * rows starting at the current hour, and that window can run into later days. The delete methods
 * clear a city's hours either entirely or for one day. The transaction methods work through the db
 * field set by beginTransaction.
 */
package net.fenvaro.weather.worldweather_v3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.fenvaro.weather.worldweather_v3.entity.HourWeather;

public class HourWeatherDao {

    private static HourWeatherDao dao;
    /**
     * Set only by beginTransaction and read by setTransactionSuccessful and endTransaction.
     */
    private SQLiteDatabase db;
    private DBOpenHelper helper;

    private HourWeatherDao() {
    }

    public static HourWeatherDao getInstance(Context context) {
        if (dao == null) {
            dao = new HourWeatherDao(context);
        }
        return dao;
    }

    public HourWeatherDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * 存储城市每个小时的天气
     *
     * @param cityID      城市ID
     * @param dayWeatherID 每天天气类的ID
     * @param hourWeathers 每个小时天气类的列表
     * @return 成功/失败
     */
    public boolean saveHourWeather(int cityID, int dayWeatherID, List<HourWeather> hourWeathers) {
        boolean success = false;
        // A null or empty list writes nothing and returns false; any non-empty list returns true
        // regardless of the individual insert results.
        if (hourWeathers != null && hourWeathers.size() > 0) {
            // One ContentValues is reused, and every key is put again on each pass, so no value
            // from a previous hour lingers.
            ContentValues values = new ContentValues();
            SQLiteDatabase db = helper.getWritableDatabase();
            for (HourWeather hourWeather : hourWeathers) {
                values.put("dayID", dayWeatherID);
                values.put("cityID", cityID);
                values.put("tempC", hourWeather.getTempC());
                values.put("tempF", hourWeather.getTempF());
                values.put("time", hourWeather.getTime());
                values.put("humidity", hourWeather.getHumidity());
                values.put("weatherCode", hourWeather.getWeatherCode());
                values.put("winddir16point", hourWeather.getWinddir16point());
                values.put("windspeedkmph", hourWeather.getWindspeedkmph());
                values.put("windspeedmiles", hourWeather.getWindspeedmiles());
                values.put("weatherDesc", hourWeather.getWeatherDesc());
                db.insert(DBOpenHelper.TABLE_HOUR_WEATHER, "", values);
            }
            success = true;
        }
        return success;
    }

    /**
     * 查询未来24小时的天气数据
     *
     * @param dayID    今天天气的ID（主要查询今天24小时，）
     * @param cityID   城市的ID
     * @param curHours 城市的当前时间
     * @return 每小时的天气
     */
    public HourWeather[] query24HoursFromNow(int dayID, int cityID, int curHours) {
        HourWeather[] hourWeathers = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // The OFFSET skips the first curHours matching rows, and then up to 24 rows follow. With
        // curHours 15 and two days of 24 hours saved from dayID on, the result is the 16th through
        // the 39th row: the rest of today and the start of tomorrow.
        Cursor c = db.rawQuery("select * from hour_weather where dayID >= ? and cityID = ? limit 24 OFFSET " + curHours,
                new String[]{String.valueOf(dayID), String.valueOf(cityID)});
        if (c != null) {
            // Sized from the cursor count, so fewer than 24 rows give a shorter array without
            // nulls.
            hourWeathers = new HourWeather[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                HourWeather hourWeather = new HourWeather();
                hourWeather.setTime(c.getInt(c.getColumnIndex("time")));
                hourWeather.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                hourWeather.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                hourWeather.setHumidity(c.getInt(c.getColumnIndex("humidity")));
                hourWeather.setTempC(c.getInt(c.getColumnIndex("tempC")));
                hourWeather.setTempF(c.getInt(c.getColumnIndex("tempF")));
                hourWeathers[index] = hourWeather;
                index++;
            }
            c.close();
        }
        return hourWeathers;
    }

    /**
     * 查询今天24小时天气
     *
     * @param dayID  24小时天气当天的天气ID
     * @param cityID 城市的ID
     * @return 24小时的天气
     */
    public HourWeather[] query24HoursWeather(int dayID, int cityID) {
        HourWeather[] hourWeathers = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBOpenHelper.TABLE_HOUR_WEATHER, null, "dayID = ? and cityID = ?",
                new String[]{String.valueOf(dayID), String.valueOf(cityID)}, null, null, null);
        if (c != null) {
            // Always 24 slots: rows beyond 24 are ignored, and if fewer exist the trailing slots
            // stay null, so callers must check each entry.
            hourWeathers = new HourWeather[24];
            int index = 0;
            while (c.moveToNext() && index < 24) {
                HourWeather hourWeather = new HourWeather();
                hourWeather.setTime(c.getInt(c.getColumnIndex("time")));
                hourWeather.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                hourWeather.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                hourWeather.setHumidity(c.getInt(c.getColumnIndex("humidity")));
                hourWeather.setTempC(c.getInt(c.getColumnIndex("tempC")));
                hourWeather.setTempF(c.getInt(c.getColumnIndex("tempF")));
                hourWeathers[index] = hourWeather;
                index++;
            }
            c.close();
        }
        return hourWeathers;
    }

    public void beginTransaction() {
        db = helper.getWritableDatabase();
        // Uses the helper's cached database, so writes made through helper until endTransaction
        // run inside this transaction.
        db.beginTransaction();
    }

    /**
     * 删除某个城市所有的小时天气
     *
     * @param cityID 城市的ID
     * @return 成功/失败
     */
    public boolean deleteHourWeather(int cityID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DBOpenHelper.TABLE_HOUR_WEATHER, "cityID=?", new String[]{String.valueOf(cityID)});
        return true;
    }

    public boolean deleteHourWeather(int cityID, int dayID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Narrows the delete to one day's hours for the city, while the other overload removes all
        // of the city's hours.
        db.delete(DBOpenHelper.TABLE_HOUR_WEATHER, "cityID=? and dayID=?", new String[]{String.valueOf(cityID), String.valueOf(dayID)});
        return true;
    }

    public void setTransactionSuccessful() {
        if (db != null) {
            // Needed before endTransaction for the batch to commit rather than roll back.
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (db != null) {
            db.endTransaction();
        }
    }
}
