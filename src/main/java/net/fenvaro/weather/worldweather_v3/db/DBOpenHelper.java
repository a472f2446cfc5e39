/*
 * Creates and hands out the single SQLite helper for the app database, and its onCreate builds
 * three tables: city, day_weather and hour_weather. A day_weather row points at a city through
 * cityID. An hour_weather row points at both a city and a day_weather row through cityID and
 * dayID. The DAO classes use the TABLE_* constants here, so table names are kept in one place.
 */
package net.fenvaro.weather.worldweather_v3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String TABLE_CITY = "city";
    public static final String TABLE_DAY_WEATHER = "day_weather";
    public static final String TABLE_HOUR_WEATHER = "hour_weather";
    private static DBOpenHelper mInstance;
    private static final String DB_NAME = "WorldWeatherDB.db";
    private static final int VERSION = 1;
    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    // 单例模式
    public static synchronized DBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBOpenHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs only when the database file does not exist yet; the if not exists clauses keep each
     * statement harmless on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One builder is reused for all three statements and is cleared with setLength(0) after
        // each execSQL.
        StringBuilder sb = new StringBuilder();
        // 城市（用于储存所有的城市），定位城市用 isLocated 字段标记
        sb.append("create table if not exists ").append(TABLE_CITY).append("(id integer primary key autoincrement,")
                .append("isLocated tinyint(1),").append("cityName varchar(80),").append("regionName varchar(80),")
                .append("countryName varchar(50),").append("weatherLastUpdate varchar(30),").append("latitude varchar(50) not null,")
                .append("longitude varchar(50) not null,").append("position integer default 0").append(")");
        // SQLite ignores declared sizes such as varchar(80) or tinyint(3), which only set text or
        // integer affinity, so longer or larger values are still stored; latitude and longitude
        // are not null, so a city must come with coordinates.
        db.execSQL(sb.toString());
        sb.setLength(0);
        // 存储城市每天的基本数据
        sb.append("create table if not exists ").append(TABLE_DAY_WEATHER).append("(id integer primary key autoincrement,")
                .append("cityID integer not null,").append("date varchar(20),").append("week tinyint(2),").append("humidity tinyint(3),")
                .append("pressure tinyint(5),").append("tempC tinyint(3) ").append("default 0,").append("tempF tinyint(3) ").append("default 0,")
                .append("feelsLikeC tinyint(3) ").append("default 0,").append("feelsLikeF tinyint(3) ").append("default 0,")
                .append("winddir16point varchar(10),").append("windspeedkmph integer,")
                .append("windspeedmiles integer,").append("weatherDesc varchar(100),").append("sunrise varchar(20),")
                .append("sunset varchar(20),").append("weatherCode integer,").append("maxtempC tinyint(3),")
                .append("mintempC tinyint(3),").append("maxtempF tinyint(3),").append("mintempF tinyint(3),").append("uvIndex tinyint(3),")
                .append("chanceofrain tinyint(3) default 0,").append("visibility tinyint(5)").append(")");
        // cityID is not null here, so each day row must name a city; DayWeatherDao selects and
        // deletes by this column.
        db.execSQL(sb.toString());
        sb.setLength(0);
        // 每小时的天气
        sb.append("create table if not exists ").append(TABLE_HOUR_WEATHER)
                .append("(id integer primary key autoincrement,").append("dayID integer,").append("cityID integer,")
                .append("tempC tinyint(3),").append("tempF tinyint(3),").append("time tinyint(2),").append("humidity tinyint(3),")
                .append("weatherCode integer,").append("winddir16point varchar(10),").append("windspeedkmph tinyint(3),")
                .append("windspeedmiles tinyint(3),").append("weatherDesc varchar(100)").append(")");
        // dayID in an hour row holds a day_weather id, and HourWeatherDao uses it to group hours
        // by day.
        db.execSQL(sb.toString());
        sb.setLength(0);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
