/*
 * Reads and writes rows of the city table through the shared DBOpenHelper, turning CityEntity
 * objects into ContentValues and cursor rows back into CityEntity objects. getInstance hands out a
 * single lazily created instance, and release drops it. Display order lives in the position
 * column: queryCity sorts by it and updateCityIndex rewrites it, while saveCity leaves it at the
 * schema default of 0. The update and delete methods match rows by id and return true whatever
 * number of rows changed.
 */
package net.fenvaro.weather.worldweather_v3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.entity.CityEntity;

/**
 * 城市的数据存储
 */
public class CityDao {

    /**
     * Shared instance; the Context given on the first getInstance call is the one used, and later
     * ones are ignored until release clears it.
     */
    private static CityDao cityDao;
    private DBOpenHelper helper;

    private CityDao() {
    }

    public static synchronized CityDao getInstance(Context context) {
        if (cityDao == null) {
            cityDao = new CityDao(context);
        }
        return cityDao;
    }

    /**
     * Only drops this wrapper; the DBOpenHelper singleton and its open database stay as they are.
     */
    public static synchronized void release() {
        cityDao = null;
    }

    private CityDao(Context context) {
        helper = DBOpenHelper.getInstance(context);
    }

    /**
     * 将City存入数据库
     *
     * @param city 需要存入的城市
     * @return 插入行的ID，city为空时返回0
     */
    public int saveCity(CityEntity city) {
        // SQLiteDatabase.insert yields the new row id, or -1 on failure, narrowed to int here; a
        // null city skips the insert and keeps 0.
        int id = 0;
        if (city != null) {
            ContentValues values = new ContentValues();
            values.put("cityName", city.getCityName());
            values.put("regionName", city.getRegionName());
            values.put("countryName", city.getCountryName());
            values.put("latitude", city.getCityLatitude());
            values.put("longitude", city.getCityLongitude());
            values.put("weatherLastUpdate", city.getLastUpdateInfo());
            // Booleans are stored as 1/0, and queryCity maps only the value 1 back to true.
            values.put("isLocated", city.isLocated() ? 1 : 0);
            id = (int) helper.getWritableDatabase().insert(DBOpenHelper.TABLE_CITY, "", values);
        }
        return id;
    }

    /**
     * 查询数据库内所有的城市
     *
     * @return 城市 List
     */
    public List<CityEntity> queryCity() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Every row has position 0 until updateCityIndex runs, so newly saved cities tie with each
        // other in this sort.
        Cursor c = db.query(DBOpenHelper.TABLE_CITY, null, null, null, null, null, "position asc");
        List<CityEntity> citys = null;
        if (c != null) {
            // An empty table gives an empty list; null is returned only when the cursor itself is
            // null.
            citys = new ArrayList<CityEntity>(c.getCount());
            while (c.moveToNext()) {
                CityEntity city = new CityEntity();
                city.setId(c.getInt(c.getColumnIndex("id")));
                city.setCityLatitude(c.getString(c.getColumnIndex("latitude")));
                city.setCityLongitude(c.getString(c.getColumnIndex("longitude")));
                city.setCityName(c.getString(c.getColumnIndex("cityName")));
                city.setRegionName(c.getString(c.getColumnIndex("regionName")));
                city.setCountryName(c.getString(c.getColumnIndex("countryName")));
                city.setLastUpdateInfo(c.getString(c.getColumnIndex("weatherLastUpdate")));
                city.setIsLocated(c.getInt(c.getColumnIndex("isLocated")) == 1);
                citys.add(city);
            }
            c.close();
        }
        return citys;
    }

    public CityEntity queryCityByID(int cityID) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(DBOpenHelper.TABLE_CITY, null, "id=?", new String[]{String.valueOf(cityID)},
                null, null, null);
        CityEntity city = null;
        if (c != null) {
            if (c.moveToNext()) {
                // Only id, name and coordinates are filled, and the other fields keep CityEntity
                // defaults; null is returned when no row has this id.
                city = new CityEntity();
                city.setId(c.getInt(c.getColumnIndex("id")));
                city.setCityName(c.getString(c.getColumnIndex("cityName")));
                city.setCityLatitude(c.getString(c.getColumnIndex("latitude")));
                city.setCityLongitude(c.getString(c.getColumnIndex("longitude")));
            }
            c.close();
        }
        return city;
    }

    /**
     * 修改城市的索引
     *
     * @param cityID 按新顺序排列的城市ID
     * @return 成功/失败
     */
    public boolean updateCityIndex(int[] cityID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The array index becomes the position: for {7, 3, 9}, city 7 gets 0, city 3 gets 1 and
        // city 9 gets 2. Each put replaces the previous value, so one ContentValues serves every
        // row, and ids with no row are passed over without error.
        for (int i = 0; i < cityID.length; i++) {
            values.put("position", i);
            db.update(DBOpenHelper.TABLE_CITY, values, "id=?", new String[]{String.valueOf(cityID[i])});
        }
        return true;
    }

    /**
     * 修改城市最新的更新信息
     *
     * @param cityID     城市的ID
     * @param latestDate 最新的时间，需要手动格式化
     */
    public boolean updateInfo(int cityID, String latestDate) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("weatherLastUpdate", latestDate);
        db.update(DBOpenHelper.TABLE_CITY, values, "id=?", new String[]{String.valueOf(cityID)});
        return true;
    }

    /**
     * 设置城市定位
     *
     * @param cityID    城市的ID
     * @param isLocated 是否为定位城市
     * @return 成功/失败
     */
    public boolean setCityLocation(int cityID, boolean isLocated) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isLocated", isLocated ? 1 : 0);
        db.update(DBOpenHelper.TABLE_CITY, values, "id=?", new String[]{String.valueOf(cityID)});
        return true;
    }

    /**
     * 删除城市
     *
     * @param cityID 城市id
     * @return 成功/失败
     */
    public boolean deleteCity(int cityID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DBOpenHelper.TABLE_CITY, "id=?", new String[]{String.valueOf(cityID)});
        return true;
    }
}
