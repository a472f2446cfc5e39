/*
 * Stores and reads per-day forecast rows in day_weather, keyed by city. saveDayWeather inserts one
 * row and returns its id. Callers pass that id back as dayWeatherID, and queryWidgetFourDayWeather
 * and queryTenWeather then select the rows of the same city with a higher id, which are the days
 * inserted after it. Each read method copies a different set of columns into DayWeather, so the
 * fields it skips keep the entity's defaults. beginTransaction, setTransactionSuccessful and
 * endTransaction share the db field and are called in that order around a batch of deletes and
 * saves.
 */
package net.fenvaro.weather.worldweather_v3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.fenvaro.weather.worldweather_v3.entity.DayWeather;

/**
 * 每天的天气
 */
public class DayWeatherDao {
    /**
     * Created lazily by getInstance; the first caller's Context is the one kept.
     */
    private static DayWeatherDao dayDao = null;
    private DBOpenHelper helper;
    /**
     * Set only by beginTransaction; while it is null, setTransactionSuccessful and endTransaction
     * do nothing.
     */
    private SQLiteDatabase db;

    private DayWeatherDao() {
    }

    private DayWeatherDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    public static DayWeatherDao getInstance(Context context) {
        if (dayDao == null) {
            dayDao = new DayWeatherDao(context);
        }
        return dayDao;
    }

    /**
     * 保存今天的天气
     *
     * @param today 保存的今天天气
     * @return 天气数据的ID，以后可以用来获取24小时天气
     */
    public int saveDayWeather(DayWeather today) {
        // Every column except id is written, so the stored row mirrors the DayWeather; the
        // autoincrement id comes back from insert, or -1 on failure, cast to int.
        ContentValues values = new ContentValues();
        values.put("cityID", today.getCityID());
        values.put("date", today.getDate());
        values.put("week", today.getWeek());
        values.put("humidity", today.getHumidity());
        values.put("pressure", today.getPressure());
        values.put("tempC", today.getTempC());
        values.put("tempF", today.getTempF());
        values.put("feelsLikeC", today.getFeelsLikeC());
        values.put("feelsLikeF", today.getFeelsLikeF());
        values.put("winddir16point", today.getWinddir16point());
        values.put("windspeedkmph", today.getWindspeedkmph());
        values.put("windspeedmiles", today.getWindspeedmiles());
        values.put("weatherDesc", today.getWeatherDesc());
        values.put("sunrise", today.getSunrise());
        values.put("sunset", today.getSunset());
        values.put("weatherCode", today.getWeatherCode());
        values.put("maxtempC", today.getMaxtempC());
        values.put("mintempC", today.getMintempC());
        values.put("maxtempF", today.getMaxtempF());
        values.put("mintempF", today.getMintempF());
        values.put("uvIndex", today.getUvIndex());
        values.put("chanceofrain", today.getChanceofrain());
        values.put("visibility", today.getVisibility());
        return (int) helper.getWritableDatabase().insert(DBOpenHelper.TABLE_DAY_WEATHER, "", values);
    }

    /**
     * 查询某个城市今天的天气
     *
     * @return 今天的天气
     */
    public DayWeather getCurDayWeatherForCity(int cityID) {
        // Stays null when the city has no day rows.
        DayWeather today = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        // limit 0,1 means offset 0 and one row, so this takes the first matching row for the city,
        // with no ordering given.
        Cursor c = db.rawQuery("select * from day_weather where cityID=? limit 0,1",
                new String[]{String.valueOf(cityID)});
        if (c != null) {
            if (c.moveToNext()) {
                // Unlike queryTodayWeather, this copy sets cityID and the feels-like temperatures
                // but not week or date.
                today = new DayWeather();
                today.setId(c.getInt(c.getColumnIndex("id")));
                today.setCityID(cityID);
                today.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                today.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                today.setHumidity(c.getInt(c.getColumnIndex("humidity")));
                today.setTempC(c.getInt(c.getColumnIndex("tempC")));
                today.setTempF(c.getInt(c.getColumnIndex("tempF")));
                today.setFeelsLikeC(c.getInt(c.getColumnIndex("feelsLikeC")));
                today.setFeelsLikeF(c.getInt(c.getColumnIndex("feelsLikeF")));
                today.setMaxtempC(c.getInt(c.getColumnIndex("maxtempC")));
                today.setMaxtempF(c.getInt(c.getColumnIndex("maxtempF")));
                today.setMintempC(c.getInt(c.getColumnIndex("mintempC")));
                today.setMintempF(c.getInt(c.getColumnIndex("mintempF")));
                today.setSunrise(c.getString(c.getColumnIndex("sunrise")));
                today.setSunset(c.getString(c.getColumnIndex("sunset")));
                today.setPressure(c.getInt(c.getColumnIndex("pressure")));
                today.setWinddir16point(c.getString(c.getColumnIndex("winddir16point")));
                today.setWindspeedkmph(c.getInt(c.getColumnIndex("windspeedkmph")));
                today.setWindspeedmiles(c.getInt(c.getColumnIndex("windspeedmiles")));
                today.setUvIndex(c.getInt(c.getColumnIndex("uvIndex")));
                today.setChanceofrain(c.getInt(c.getColumnIndex("chanceofrain")));
                today.setVisibility(c.getInt(c.getColumnIndex("visibility")));
            }
            c.close();
        }
        return today;
    }

    /**
     * 根据城市ID查询今天的天气
     *
     * @param cityID 城市的ID
     * @return 今天天气数据
     */
    public DayWeather queryTodayWeather(int cityID) {
        DayWeather today = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from day_weather where cityID=? limit 0,1",
                new String[]{String.valueOf(cityID)});
        if (c != null) {
            if (c.moveToNext()) {
                // Chooses the row the same way as getCurDayWeatherForCity but through the readable
                // database, and fills week and date instead of cityID and the feels-like values.
                today = new DayWeather();
                today.setId(c.getInt(c.getColumnIndex("id")));
                today.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                today.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                today.setTempC(c.getInt(c.getColumnIndex("tempC")));
                today.setTempF(c.getInt(c.getColumnIndex("tempF")));
                today.setSunrise(c.getString(c.getColumnIndex("sunrise")));
                today.setSunset(c.getString(c.getColumnIndex("sunset")));
                today.setWeek(c.getInt(c.getColumnIndex("week")));
                today.setMintempC(c.getInt(c.getColumnIndex("mintempC")));
                today.setMintempF(c.getInt(c.getColumnIndex("mintempF")));
                today.setMaxtempC(c.getInt(c.getColumnIndex("maxtempC")));
                today.setMaxtempF(c.getInt(c.getColumnIndex("maxtempF")));
                today.setWinddir16point(c.getString(c.getColumnIndex("winddir16point")));
                today.setWindspeedkmph(c.getInt(c.getColumnIndex("windspeedkmph")));
                today.setWindspeedmiles(c.getInt(c.getColumnIndex("windspeedmiles")));
                today.setUvIndex(c.getInt(c.getColumnIndex("uvIndex")));
                today.setPressure(c.getInt(c.getColumnIndex("pressure")));
                today.setDate(c.getString(c.getColumnIndex("date")));
                today.setHumidity(c.getInt(c.getColumnIndex("humidity")));
                today.setChanceofrain(c.getInt(c.getColumnIndex("chanceofrain")));
                today.setVisibility(c.getInt(c.getColumnIndex("visibility")));
            }
            c.close();
        }
        return today;
    }

    public DayWeather[] queryWidgetFourDayWeather(int cityID, int dayWeatherID) {
        DayWeather[] dayWeathers = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        // Picks up to four rows of this city whose id is above the given day's id. Ids
        // autoincrement, so these are rows saved after that day: if today's row is 10 and four
        // more were saved, rows 11 to 14 are returned.
        Cursor c = db.rawQuery("select * from day_weather where cityID=? and id > ? limit 0,4",
                new String[]{String.valueOf(cityID), String.valueOf(dayWeatherID)});
        if (c != null) {
            // The array is sized by the cursor count, so it has no empty slots; a city with
            // nothing after dayWeatherID gives a zero-length array.
            dayWeathers = new DayWeather[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                // Only the fields shown on the widget are filled: week, code, description,
                // temperatures and sun times.
                DayWeather weather = new DayWeather();
                weather.setWeek(c.getInt(c.getColumnIndex("week")));
                weather.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                weather.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                weather.setTempC(c.getInt(c.getColumnIndex("tempC")));
                weather.setTempF(c.getInt(c.getColumnIndex("tempF")));
                weather.setSunrise(c.getString(c.getColumnIndex("sunrise")));
                weather.setSunset(c.getString(c.getColumnIndex("sunset")));
                weather.setMintempC(c.getInt(c.getColumnIndex("mintempC")));
                weather.setMaxtempC(c.getInt(c.getColumnIndex("maxtempC")));
                weather.setMintempF(c.getInt(c.getColumnIndex("mintempF")));
                weather.setMaxtempF(c.getInt(c.getColumnIndex("maxtempF")));
                dayWeathers[index] = weather;
                index++;
            }
            c.close();
        }
        return dayWeathers;
    }

    /**
     * 查询今天之后最多十天的天气
     *
     * @param cityID      城市ID
     * @param dayWeatherID 今天天气ID
     */
    public DayWeather[] queryTenWeather(int cityID, int dayWeatherID) {
        DayWeather[] weatherArray = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Same selection as queryWidgetFourDayWeather but with a limit of ten, so it returns
        // between 0 and 10 days.
        Cursor c = db.rawQuery("select * from day_weather where cityID = ? and id > ? limit 0,10",
                new String[]{String.valueOf(cityID), String.valueOf(dayWeatherID)});
        if (c != null) {
            weatherArray = new DayWeather[c.getCount()];
            int index = 0;
            while (c.moveToNext()) {
                // Also copies humidity, wind and date, but not sun times or current temperatures.
                DayWeather weather = new DayWeather();
                weather.setWeek(c.getInt(c.getColumnIndex("week")));
                weather.setHumidity(c.getInt(c.getColumnIndex("humidity")));
                weather.setWeatherCode(c.getInt(c.getColumnIndex("weatherCode")));
                weather.setMaxtempC(c.getInt(c.getColumnIndex("maxtempC")));
                weather.setMaxtempF(c.getInt(c.getColumnIndex("maxtempF")));
                weather.setMintempC(c.getInt(c.getColumnIndex("mintempC")));
                weather.setMintempF(c.getInt(c.getColumnIndex("mintempF")));
                weather.setWeatherDesc(c.getString(c.getColumnIndex("weatherDesc")));
                weather.setWinddir16point(c.getString(c.getColumnIndex("winddir16point")));
                weather.setWindspeedkmph(c.getInt(c.getColumnIndex("windspeedkmph")));
                weather.setWindspeedmiles(c.getInt(c.getColumnIndex("windspeedmiles")));
                weather.setDate(c.getString(c.getColumnIndex("date")));
                weatherArray[index] = weather;
                index++;
            }
            c.close();
        }
        return weatherArray;
    }

    public void beginTransaction() {
        // SQLiteOpenHelper hands back its cached open database, so deletes and inserts made
        // through helper between begin and end join this transaction.
        db = helper.getWritableDatabase();
        db.beginTransaction();
    }

    public boolean deleteDayWeaByCity(int cityID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every day row of the city at once; the returned true does not depend on how many
        // rows were deleted.
        db.delete(DBOpenHelper.TABLE_DAY_WEATHER, "cityID = ?", new String[]{String.valueOf(cityID)});
        return true;
    }

    public void setTransactionSuccessful() {
        if (db != null) {
            // Marks the batch for commit; endTransaction must still be called, and without this
            // call endTransaction rolls the work back.
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (db != null) {
            // Commits or rolls back the transaction opened in beginTransaction; each
            // beginTransaction needs exactly one matching call here.
            db.endTransaction();
        }
    }

}
