/*
 * Static helpers for the weather screens. They check network and Wi-Fi state, turn a numeric
 * weather code into a drawable resource for each place weather is drawn (city list item, condition
 * icon, full background, 4x1 widget, side menu), and decide day or night. They also read a stream
 * into a string and append text to a cache file. Each lookup is an if/else chain over the same
 * codes, with a default for anything unmatched. For codes 113, 116 and 119, every lookup except
 * the city-item one calls isDay, which turns the current clock time, sunrise and sunset into
 * seconds through getTime and compares them. The public static citys list is shared state that
 * destory empties and releases.
 */
package net.fenvaro.weather.worldweather_v3.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fenvaro.weather.worldweather_v3.BaseApplication;
import net.fenvaro.weather.worldweather_v3.R;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;

public class SystemUtil {
    /**
     * Shared city list kept as public static state. It stays null until assigned from outside this
     * class, and destory both empties the list object and drops the reference.
     */
    public static List<CityEntity> citys;

    /**
     * Returns true when a context is given and ConnectivityManager reports an active network. A
     * null context gives false without touching system services.
     */
    public static boolean NetWorkIsConnect(Context context) {
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the presence of a NetworkInfo is tested; its isConnected() value is never
            // consulted, so any active network object at all counts as connected.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * 判断wifi是否开启
     */
    public static boolean isWifiConnect(Context context) {
        // Reads the Wi-Fi radio state only: true means WIFI_STATE_ENABLED, not that a network has
        // been joined. The context is dereferenced without a check, so a null context throws
        // NullPointerException instead of returning false.
        WifiManager manager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Picks the city-list item image for a weather code from the blue_icon set. Unlike the other
     * lookups it takes no sunrise or sunset, so codes 113, 116 and 119 always get their daytime
     * image. Every code appears once in the chain, so branch order does not change the result. The
     * sibling lookups list the same codes, so a new code needs a branch in each of them.
     */
    public static int getCityItemBg(int weatherCode) {
        // Fallback for any code not listed below, including zero or negative values. It comes from
        // the bg4 widget set, not from the blue_icon set that every branch below uses.
        int bg = R.mipmap.bg4_small_sunny;
        //晴
        if (395 == weatherCode) {
            // Many branches repeat a result, so several codes share each image: 395 and 392 share
            // this one, and 314, 311, 320, 317, 377, 374, 365, 362, 350 and 182 all give
            // blue_icon25_sleet.
            bg = R.mipmap.blue_icon23_thunder_snow_shower;
        } else if (392 == weatherCode) {
            bg = R.mipmap.blue_icon23_thunder_snow_shower;
        } else if (389 == weatherCode) {//雷阵雨
            bg = R.mipmap.blue_icon18_1_thundershower;
        } else if (386 == weatherCode) {
            bg = R.mipmap.blue_icon18_1_thundershower;
        } else if (314 == weatherCode) {//雨夹雪
            bg = R.mipmap.blue_icon25_sleet;
        } else if (311 == weatherCode) {
            bg = R.mipmap.blue_icon25_sleet;
        } else if (320 == weatherCode) {//小雪 雨夹|雨加雪
            bg = R.mipmap.blue_icon25_sleet;
        } else if (317 == weatherCode) {//雨夹
            bg = R.mipmap.blue_icon25_sleet;
        }else if (377 == weatherCode) {//小冰雹
            bg = R.mipmap.blue_icon25_sleet;
        }else if (374 == weatherCode) {
            bg = R.mipmap.blue_icon25_sleet;
        }else if (365 == weatherCode) {//雨夹雪
            bg = R.mipmap.blue_icon25_sleet;
        } else if (362 == weatherCode) {
            bg = R.mipmap.blue_icon25_sleet;
        }else if (350 == weatherCode) {
            bg = R.mipmap.blue_icon25_sleet;
        }else if (182 == weatherCode) {
            bg = R.mipmap.blue_icon25_sleet;
        } else if (371 == weatherCode) {//中雪
            bg = R.mipmap.blue_icon20_moderate_snow;
        } else if (332 == weatherCode) {
            bg = R.mipmap.blue_icon20_moderate_snow;
        } else if (329 == weatherCode) {
            bg = R.mipmap.blue_icon20_moderate_snow;
        } else if (368 == weatherCode) {
            bg = R.mipmap.blue_icon19_scouther;
        }else if (326 == weatherCode) {
            bg = R.mipmap.blue_icon19_scouther;
        }else if (323 == weatherCode) {
            bg = R.mipmap.blue_icon19_scouther;
        }else if (179 == weatherCode) {
            bg = R.mipmap.blue_icon19_scouther;
        } else if (359 == weatherCode) {//暴雨
            bg = R.mipmap.blue_icon17_heavy_rain;
        } else if (356 == weatherCode) {//大雨
            bg = R.mipmap.blue_icon16_moderate_rain;
        } else if (353 == weatherCode) {//阵雨
            bg = R.mipmap.blue_icon15_sprinkle;
        }else if (338 == weatherCode) {//大雪
            bg = R.mipmap.blue_icon21_heavy_snow;
        }else if (335 == weatherCode) {//大雪
            bg = R.mipmap.blue_icon21_heavy_snow;
        }else if (308 == weatherCode) {
            bg = R.mipmap.blue_icon17_heavy_rain;
        } else if (305 == weatherCode) {//中雨
            bg = R.mipmap.blue_icon17_heavy_rain;
        } else if (302 == weatherCode) {
            bg = R.mipmap.blue_icon16_moderate_rain;
        } else if (299 == weatherCode) {
            bg = R.mipmap.blue_icon16_moderate_rain;
        } else if (296 == weatherCode) {
            bg = R.mipmap.blue_icon15_sprinkle;
        } else if (293 == weatherCode) {
            bg = R.mipmap.blue_icon15_sprinkle;
        }else if (284 == weatherCode) {
            bg = R.mipmap.blue_icon15_sprinkle;
        } else if (281 == weatherCode) {
            bg = R.mipmap.blue_icon15_sprinkle;
        }else if (266 == weatherCode) {//毛毛雨
            bg = R.mipmap.blue_icon15_sprinkle;
        } else if (263 == weatherCode) {//毛毛雨
            bg = R.mipmap.blue_icon15_sprinkle;
        }else if (185 == weatherCode) {
            bg = R.mipmap.blue_icon15_sprinkle;
        } else if (176 == weatherCode) {//阵雨
            bg = R.mipmap.blue_icon15_sprinkle;
        } else if (260 == weatherCode) {//雾
            bg = R.mipmap.blue_icon3_fog;
        } else if (248 == weatherCode) {
            bg = R.mipmap.blue_icon3_fog;
        } else if (143 == weatherCode) {//雾
            // 143 maps to the haze image, while 260 and 248 just above map to the fog image.
            bg = R.mipmap.blue_icon14_haze;
        } else if (230 == weatherCode) {//暴雪
            bg = R.mipmap.blue_icon22_heavy_snowfall;
        } else if (227 == weatherCode) {//暴雪
            bg = R.mipmap.blue_icon22_heavy_snowfall;
        } else if (200 == weatherCode) {
            bg = R.mipmap.blue_icon24_ray_array;
        } else if (122 == weatherCode) {//阴
            bg = R.mipmap.blue_icon10_cloudy_sky;
        } else if (119 == weatherCode) {//多云-阴
            // 116 and 119 share the sunny-cloudy image here with no day/night split, unlike
            // getRealWeatherIcon.
            bg = R.mipmap.blue_icon2_sunny_cloudy;
        } else if (116 == weatherCode) {//多云
            bg = R.mipmap.blue_icon2_sunny_cloudy;
        } else if (113 == weatherCode) {//晴(0#)
            bg = R.mipmap.blue_icon1_sunny;
        }
        return bg;
    }


    /**
     * 获取天气状况图标
     *
     * @param weatherCode
     * @return
     */
    public static int getWeatherIcon(int weatherCode, String sunriseTime, String sunsetTime) {
        // The day flag is forced true, so sunrise and sunset alone decide: the night icons for
        // 113, 116 and 119 appear only when isDay(sunriseTime, sunsetTime) reports night. Null or
        // empty times count as day.
        return getRealWeatherIcon(weatherCode, sunriseTime, sunsetTime,true);
    }

    /**
     * 获取天气状况图标
     *
     * @param weatherCode
     * @return
     */
    public static int getWeatherIcon(int weatherCode, boolean isDay) {
        // Passing null times makes isDay(String, String) return true, so here the caller's flag
        // alone chooses between the day and night variants.
        return getRealWeatherIcon(weatherCode, null, null,isDay);
    }


    /**
     * Maps a weather code to a condition icon. The isDay flag and the time test are joined with
     * &&, so the day variant needs both to be true. When the flag is false the time strings are
     * never parsed. Any unlisted code keeps icon1_sunny.
     */
    public static int getRealWeatherIcon(int weatherCode, String sunriseTime, String sunsetTime, boolean isDay) {
        int bg = R.mipmap.icon1_sunny;
        //晴
        if (395 == weatherCode) {
            bg = R.mipmap.icon23_thunder_snow_shower;
        } else if (392 == weatherCode) {
            bg = R.mipmap.icon23_thunder_snow_shower;
        } else if (389 == weatherCode) {//雷阵雨
            bg = R.mipmap.icon18_1_thundershower;
        } else if (386 == weatherCode) {
            bg = R.mipmap.icon18_1_thundershower;
        } else if (314 == weatherCode) {//雨夹雪
            bg = R.mipmap.icon25_sleet;
        } else if (311 == weatherCode) {
            bg = R.mipmap.icon25_sleet;
        } else if (320 == weatherCode) {//小雪 雨夹|雨加雪
            bg = R.mipmap.icon25_sleet;
        } else if (317 == weatherCode) {//雨夹
            bg = R.mipmap.icon25_sleet;
        }else if (377 == weatherCode) {//小冰雹
            bg = R.mipmap.icon25_sleet;
        }else if (374 == weatherCode) {
            bg = R.mipmap.icon25_sleet;
        }else if (365 == weatherCode) {//雨夹雪
            bg = R.mipmap.icon25_sleet;
        } else if (362 == weatherCode) {
            bg = R.mipmap.icon25_sleet;
        }else if (350 == weatherCode) {
            bg = R.mipmap.icon25_sleet;
        }else if (182 == weatherCode) {
            bg = R.mipmap.icon25_sleet;
        } else if (371 == weatherCode) {//中雪
            bg = R.mipmap.icon20_moderate_snow;
        } else if (332 == weatherCode) {
            bg = R.mipmap.icon20_moderate_snow;
        } else if (329 == weatherCode) {
            bg = R.mipmap.icon20_moderate_snow;
        } else if (368 == weatherCode) {
            bg = R.mipmap.icon19_scouther;
        }else if (326 == weatherCode) {
            bg = R.mipmap.icon19_scouther;
        }else if (323 == weatherCode) {
            bg = R.mipmap.icon19_scouther;
        }else if (179 == weatherCode) {
            bg = R.mipmap.icon19_scouther;
        } else if (359 == weatherCode) {//暴雨
            bg = R.mipmap.icon17_heavy_rain;
        } else if (356 == weatherCode) {//大雨
            bg = R.mipmap.icon16_moderate_rain;
        } else if (353 == weatherCode) {//阵雨
            bg = R.mipmap.icon15_sprinkle;
        }else if (338 == weatherCode) {//大雪
            bg = R.mipmap.icon21_heavy_snow;
        }else if (335 == weatherCode) {//大雪
            bg = R.mipmap.icon21_heavy_snow;
        }else if (308 == weatherCode) {
            bg = R.mipmap.icon17_heavy_rain;
        } else if (305 == weatherCode) {//中雨
            bg = R.mipmap.icon17_heavy_rain;
        } else if (302 == weatherCode) {
            bg = R.mipmap.icon16_moderate_rain;
        } else if (299 == weatherCode) {
            bg = R.mipmap.icon16_moderate_rain;
        } else if (296 == weatherCode) {
            bg = R.mipmap.icon15_sprinkle;
        } else if (293 == weatherCode) {
            bg = R.mipmap.icon15_sprinkle;
        }else if (284 == weatherCode) {
            bg = R.mipmap.icon15_sprinkle;
        } else if (281 == weatherCode) {
            bg = R.mipmap.icon15_sprinkle;
        }else if (266 == weatherCode) {//毛毛雨
            bg = R.mipmap.icon15_sprinkle;
        } else if (263 == weatherCode) {//毛毛雨
            bg = R.mipmap.icon15_sprinkle;
        }else if (185 == weatherCode) {
            bg = R.mipmap.icon15_sprinkle;
        } else if (176 == weatherCode) {//阵雨
            bg = R.mipmap.icon15_sprinkle;
        } else if (260 == weatherCode) {//雾
            bg = R.mipmap.icon3_fog;
        } else if (248 == weatherCode) {
            bg = R.mipmap.icon3_fog;
        } else if (143 == weatherCode) {//雾
            bg = R.mipmap.icon14_haze;
        } else if (230 == weatherCode) {//暴雪
            bg = R.mipmap.icon22_heavy_snowfall;
        } else if (227 == weatherCode) {//暴雪
            bg = R.mipmap.icon22_heavy_snowfall;
        } else if (200 == weatherCode) {
            bg = R.mipmap.icon24_ray_array;
        } else if (122 == weatherCode) {//阴
            bg = R.mipmap.icon10_cloudy_sky;
        } else if (119 == weatherCode) {//多云-阴
            // Example: flag true, sunrise "06:12 AM" (22320 s), sunset "07:45 PM" (71100 s), clock
            // "09:30 PM" (77400 s). Since 77400 > 71100, isDay returns false and
            // icon7_cloudy_night is used.
            if (isDay && isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.icon2_sunny_cloudy;
            } else {
                bg = R.mipmap.icon7_cloudy_night;
            }
        } else if (116 == weatherCode) {//多云
            if (isDay && isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.icon2_sunny_cloudy;
            } else {
                bg = R.mipmap.icon7_cloudy_night;
            }
        } else if (113 == weatherCode) {//晴(0#)
            // For 113 the night variant is icon6_night_fine. This branch and the two above are the
            // only ones whose result depends on the time of day.
            if (isDay && isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.icon1_sunny;
            } else {
                bg = R.mipmap.icon6_night_fine;
            }
        }
        return bg;
    }

    /**
     * 天气状况背景
     *
     * @param weatherCode
     * @return
     */
    public static int getWeatherBg(int weatherCode, String sunriseTime, String sunsetTime) {
        // Full-screen background for a weather code. For 113, 116 and 119, sunrise and sunset
        // alone decide: bg_sunny by day, bg_night by night. Unlisted codes keep bg_sunny.
        int bg = R.mipmap.bg_sunny;
        //晴
        if (395 == weatherCode) {
            bg = R.mipmap.bg_snow;
        } else if (392 == weatherCode) {
            bg = R.mipmap.bg_snow;
        } else if (389 == weatherCode) {//雷阵雨
            bg = R.mipmap.bg_rain;
        } else if (386 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (314 == weatherCode) {//雨夹雪
            bg = R.mipmap.bg_rain;
        } else if (311 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (320 == weatherCode) {//小雪 雨夹|雨加雪
            bg = R.mipmap.bg_rain;
        } else if (317 == weatherCode) {//雨夹
            bg = R.mipmap.bg_rain;
        }else if (377 == weatherCode) {//小冰雹
            bg = R.mipmap.bg_rain;
        }else if (374 == weatherCode) {
            bg = R.mipmap.bg_rain;
        }else if (365 == weatherCode) {//雨夹雪
            bg = R.mipmap.bg_rain;
        } else if (362 == weatherCode) {
            bg = R.mipmap.bg_rain;
        }else if (350 == weatherCode) {
            bg = R.mipmap.bg_rain;
        }else if (182 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (371 == weatherCode) {//中雪
            bg = R.mipmap.bg_snow;
        } else if (332 == weatherCode) {
            bg = R.mipmap.bg_snow;
        } else if (329 == weatherCode) {
            bg = R.mipmap.bg_snow;
        } else if (368 == weatherCode) {
            bg = R.mipmap.bg_snow;
        }else if (326 == weatherCode) {
            bg = R.mipmap.bg_snow;
        }else if (323 == weatherCode) {
            bg = R.mipmap.bg_snow;
        }else if (179 == weatherCode) {
            bg = R.mipmap.bg_snow;
        } else if (359 == weatherCode) {//暴雨
            bg = R.mipmap.bg_rain;
        } else if (356 == weatherCode) {//大雨
            bg = R.mipmap.bg_rain;
        } else if (353 == weatherCode) {//阵雨
            bg = R.mipmap.bg_rain;
        }else if (338 == weatherCode) {//大雪
            bg = R.mipmap.bg_snow;
        }else if (335 == weatherCode) {//大雪
            bg = R.mipmap.bg_snow;
        }else if (308 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (305 == weatherCode) {//中雨
            bg = R.mipmap.bg_rain;
        } else if (302 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (299 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (296 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (293 == weatherCode) {
            bg = R.mipmap.bg_rain;
        }else if (284 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (281 == weatherCode) {
            bg = R.mipmap.bg_rain;
        }else if (266 == weatherCode) {//毛毛雨
            bg = R.mipmap.bg_rain;
        } else if (263 == weatherCode) {//毛毛雨
            bg = R.mipmap.bg_rain;
        }else if (185 == weatherCode) {
            bg = R.mipmap.bg_rain;
        } else if (176 == weatherCode) {//阵雨
            bg = R.mipmap.bg_rain;
        } else if (260 == weatherCode) {//雾
            // For 260, 248 and 143 the value is a packed ARGB color from Color.parseColor, not an
            // R.mipmap id. So the int this method returns is a color for these three codes and a
            // drawable id for every other code.
            bg = Color.parseColor("#91989b");
        } else if (248 == weatherCode) {
            bg = Color.parseColor("#91989b");
        } else if (143 == weatherCode) {//雾
            bg = Color.parseColor("#989687");
        } else if (230 == weatherCode) {//暴雪
            bg = R.mipmap.bg_snow;
        } else if (227 == weatherCode) {//暴雪
            bg = R.mipmap.bg_snow;
        } else if (200 == weatherCode) {
            // 200 shares bg_rain with the rain codes instead of having a background of its own.
            bg = R.mipmap.bg_rain;
        } else if (122 == weatherCode) {//阴
            bg = R.mipmap.bg_cloudy_sky;
        } else if (119 == weatherCode) {//多云-阴
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg_sunny;
            } else {
                bg = R.mipmap.bg_night;
            }
        } else if (116 == weatherCode) {//多云
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg_sunny;
            } else {
                bg = R.mipmap.bg_night;
            }
        } else if (113 == weatherCode) {//晴(0#)
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg_sunny;
            } else {
                bg = R.mipmap.bg_night;
            }
        }
        return bg;
    }


    /**
     * 4x1 widget
     *
     * @param weatherCode
     * @param sunriseTime
     * @param sunsetTime
     * @return
     */
    public static int getWidget4x1Bg(int weatherCode, String sunriseTime, String sunsetTime) {
        // Background image for the 4x1 widget, from the small bg set. For 113, 116 and 119 it
        // switches to bg8_small_night when isDay reports night. Unlisted codes keep
        // bg4_small_sunny.
        int bg = R.mipmap.bg4_small_sunny;
        //晴
        if (395 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        } else if (392 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        } else if (389 == weatherCode) {//雷阵雨
            bg = R.mipmap.bg_small_rain;
        } else if (386 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (314 == weatherCode) {//雨夹雪
            bg = R.mipmap.bg_small_rain;
        } else if (311 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (320 == weatherCode) {//小雪 雨夹|雨加雪
            bg = R.mipmap.bg_small_rain;
        } else if (317 == weatherCode) {//雨夹
            bg = R.mipmap.bg_small_rain;
        }else if (377 == weatherCode) {//小冰雹
            bg = R.mipmap.bg_small_rain;
        }else if (374 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        }else if (365 == weatherCode) {//雨夹雪
            bg = R.mipmap.bg_small_rain;
        } else if (362 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        }else if (350 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        }else if (182 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (371 == weatherCode) {//中雪
            bg = R.mipmap.bg9_small_snow;
        } else if (332 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        } else if (329 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        } else if (368 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        }else if (326 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        }else if (323 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        }else if (179 == weatherCode) {
            bg = R.mipmap.bg9_small_snow;
        } else if (359 == weatherCode) {//暴雨
            bg = R.mipmap.bg_small_rain;
        } else if (356 == weatherCode) {//大雨
            bg = R.mipmap.bg_small_rain;
        } else if (353 == weatherCode) {//阵雨
            bg = R.mipmap.bg_small_rain;
        }else if (338 == weatherCode) {//大雪
            bg = R.mipmap.bg9_small_snow;
        }else if (335 == weatherCode) {//大雪
            bg = R.mipmap.bg9_small_snow;
        }else if (308 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (305 == weatherCode) {//中雨
            bg = R.mipmap.bg_small_rain;
        } else if (302 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (299 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (296 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (293 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        }else if (284 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (281 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        }else if (266 == weatherCode) {//毛毛雨
            bg = R.mipmap.bg_small_rain;
        } else if (263 == weatherCode) {//毛毛雨
            bg = R.mipmap.bg_small_rain;
        }else if (185 == weatherCode) {
            bg = R.mipmap.bg_small_rain;
        } else if (176 == weatherCode) {//阵雨
            bg = R.mipmap.bg_small_rain;
        } else if (260 == weatherCode) {//雾
            bg = R.mipmap.bg6_small_fog;
        } else if (248 == weatherCode) {
            bg = R.mipmap.bg6_small_fog;
        } else if (143 == weatherCode) {//雾
            bg = R.mipmap.bg7_small_haze;
        } else if (230 == weatherCode) {//暴雪
            bg = R.mipmap.bg9_small_snow;
        } else if (227 == weatherCode) {//暴雪
            bg = R.mipmap.bg9_small_snow;
        } else if (200 == weatherCode) {
            // In this lookup only 200 gets the thundershower background; 389 and 386 use
            // bg_small_rain.
            bg = R.mipmap.bg2_small_thundershower;
        } else if (122 == weatherCode) {//阴
            bg = R.mipmap.bg3_small_cloudy_sky;
        } else if (119 == weatherCode) {//多云-阴
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg5_small_cloudy;
            } else {
                bg = R.mipmap.bg8_small_night;
            }
        } else if (116 == weatherCode) {//多云
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg5_small_cloudy;
            } else {
                bg = R.mipmap.bg8_small_night;
            }
        } else if (113 == weatherCode) {//晴(0#)
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.bg4_small_sunny;
            } else {
                bg = R.mipmap.bg8_small_night;
            }
        }
        return bg;
    }


    /**
     * 默认菜单icon背景
     *
     * @param weatherCode
     * @return
     */
    public static int getMenuBg(int weatherCode, String sunriseTime, String sunsetTime) {
        // Side menu background. It uses the same code list as the other lookups, switches to the
        // night image for 113, 116 and 119, and falls back to sidebar_bg1_sunny.
        int bg = R.mipmap.sidebar_bg1_sunny;
        //晴
        if (395 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (392 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (389 == weatherCode) {//雷阵雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (386 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (314 == weatherCode) {//雨夹雪
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (311 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (320 == weatherCode) {//小雪 雨夹|雨加雪
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (317 == weatherCode) {//雨夹
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (377 == weatherCode) {//小冰雹
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (374 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (365 == weatherCode) {//雨夹雪
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (362 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (350 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (182 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (371 == weatherCode) {//中雪
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (332 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (329 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (368 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        }else if (326 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        }else if (323 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        }else if (179 == weatherCode) {
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (359 == weatherCode) {//暴雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (356 == weatherCode) {//大雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (353 == weatherCode) {//阵雨
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (338 == weatherCode) {//大雪
            bg = R.mipmap.sidebar_bg8_snow;
        }else if (335 == weatherCode) {//大雪
            bg = R.mipmap.sidebar_bg8_snow;
        }else if (308 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (305 == weatherCode) {//中雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (302 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (299 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (296 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (293 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (284 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (281 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (266 == weatherCode) {//毛毛雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (263 == weatherCode) {//毛毛雨
            bg = R.mipmap.sidebar_bg7_rain;
        }else if (185 == weatherCode) {
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (176 == weatherCode) {//阵雨
            bg = R.mipmap.sidebar_bg7_rain;
        } else if (260 == weatherCode) {//雾
            bg = R.mipmap.sidebar_bg3_fog;
        } else if (248 == weatherCode) {
            bg = R.mipmap.sidebar_bg3_fog;
        } else if (143 == weatherCode) {//雾
            bg = R.mipmap.sidebar_bg2_haze;
        } else if (230 == weatherCode) {//暴雪
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (227 == weatherCode) {//暴雪
            bg = R.mipmap.sidebar_bg8_snow;
        } else if (200 == weatherCode) {
            // 200 and 122 share the cloudy-sky sidebar image.
            bg = R.mipmap.sidebar_bg6_cloudy_sky;
        } else if (122 == weatherCode) {//阴
            bg = R.mipmap.sidebar_bg6_cloudy_sky;
        } else if (119 == weatherCode) {//多云-阴
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.sidebar_bg5_cloudy_sunday;
            } else {
                bg = R.mipmap.sidebar_bg4_night;
            }
        } else if (116 == weatherCode) {//多云
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.sidebar_bg5_cloudy_sunday;
            } else {
                bg = R.mipmap.sidebar_bg4_night;
            }
        } else if (113 == weatherCode) {//晴(0#)
            if (isDay(sunriseTime, sunsetTime)) {
                bg = R.mipmap.sidebar_bg1_sunny;
            } else {
                bg = R.mipmap.sidebar_bg4_night;
            }
        }
        return bg;
    }

    /**
     * 判断今天是 白天 or 晚上
     *
     * @param sunriseTime
     * @param sunsetTime
     * @return
     */
    public static boolean isDay(String sunriseTime, String sunsetTime) {
        // Returns false only when both times are non-null and non-empty and the current time is
        // strictly before sunrise or strictly after sunset. A time equal to sunrise or sunset
        // counts as day, and missing data defaults to day.
        boolean isDay = true;
        if (sunriseTime != null && sunsetTime != null) {
            if (!sunriseTime.isEmpty() && !sunsetTime.isEmpty()) {
                // Locale.US makes the marker come out as "AM" or "PM", the exact text getTime
                // searches for. The current time is taken in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                String date = sdf.format(new Date());
                // All three values are seconds since midnight from getTime, so sunrise and sunset
                // must use the same "hh:mm AM" shape. A string with neither marker parses as 0; a
                // sunset without a marker therefore puts every moment after 00:00 on the night
                // side.
                int time = getTime(date);
                int sunrise = getTime(sunriseTime);
                int sunset = getTime(sunsetTime);
                // Example: sunrise "06:12 AM" is 22320 and sunset "07:45 PM" is 71100. At "05:59
                // AM" (21540) the first test is true, so the result is night.
                if (time < sunrise || time > sunset) {
                    isDay = false;
                }
            }
        }
        return isDay;
    }

    /**
     * 将时间转成秒数加入计数
     *
     * @param time
     * @return
     */
    public static int getTime(String time) {
        // Converts "hh:mm AM" or "hh:mm PM" into seconds since midnight using 12-hour rules: 12 AM
        // becomes hour 0 and 12 PM stays hour 12. Examples: "12:30 AM" gives 1800, "12:30 PM"
        // gives 45000, "01:15 PM" gives 47700. The marker must follow a space, because the split
        // is on " AM" or " PM"; "12:30AM" leaves "30AM" as the minutes, and parseInt throws
        // NumberFormatException. A string with neither marker returns 0.
        int t = 0;
        // AM is tested first and the match is case-sensitive, so lowercase markers fall through to
        // the 0 result.
        if (time.contains("AM")) {
            String[] date = time.split(" AM");
            String[] value = date[0].split(":");
            int h = Integer.parseInt(value[0]);
            int m = Integer.parseInt(value[1]);
            // 12 AM is midnight, so only the minutes count.
            if (h == 12) {
                t = m * 60;
            } else {
                t = m * 60 + h * 60 * 60;
            }
        } else if (time.contains("PM")) {
            String[] date = time.split(" PM");
            String[] value = date[0].split(":");
            int h = Integer.parseInt(value[0]);
            int m = Integer.parseInt(value[1]);
            // 12 PM keeps hour 12; every other PM hour adds 12, e.g. 7 PM becomes 19 * 3600.
            if (h == 12) {
                t = m * 60 + h * 60 * 60;
            } else {
                t = m * 60 + (h + 12) * 60 * 60;
            }
        }
        return t;
    }

    /**
     * 读取输入流中的数据,返回String类型的对象
     *
     * @param in 输入流
     * @return the text, or null when reading failed
     */
    public static String readStream(InputStream in) {
        // Reads the stream to its end and joins the lines with their line terminators removed, so
        // the lines "a" and "b" come back as "ab". Bytes are decoded with the platform default
        // charset, and an empty stream yields "". Neither the reader nor the stream is closed
        // here, so closing the stream stays with the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // Any read error discards the partial text and returns null, so callers need a null
            // check before using the result.
            e.printStackTrace();
            // part of the text is no answer
            return null;
        }

        return sb.toString();
    }

    /**
     * 缓存数据，追加写入到 fileName.txt 文件中
     *
     * @param fileName
     * @param data
     */
    public static synchronized void cacheData(String fileName, String data) {
        // Appends data to DATA_CACHE + fileName + ".txt", creating the directory and the file when
        // absent. The path is plain string concatenation, so DATA_CACHE must end with a separator
        // for the file to land inside that directory. The method is synchronized on the class, so
        // appends made through it from several threads do not interleave. Null data does nothing,
        // and I/O errors are swallowed without any signal to the caller.
        if (data != null) {
            String DATA_CACHE = BaseApplication.DATA_CACHE;
            BufferedWriter writer = null;

            try {
                File file = new File(DATA_CACHE);
                if (!file.exists()) {
                    // mkdirs also creates missing parent directories. Its result is not checked,
                    // so a failure only surfaces as the IOException caught below.
                    file.mkdirs();
                }
                file = new File(DATA_CACHE + fileName + ".txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                // 追加写入
                writer = new BufferedWriter(new FileWriter(file, true));
                // Because the writer appends, nothing separates successive calls: writing "x" and
                // then "y" leaves "xy" in the file.
                writer.write(data);
                writer.flush();
            } catch (IOException e) {
            } finally {
                // Closing in finally releases the file handle on both success and failure; any
                // error from close is ignored.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Empties the shared list object before dropping the reference, so any other holder of that
     * same list instance also sees it empty. Calling this when citys is already null does nothing.
     */
    public static void destory() {
        if (citys != null) {
            citys.clear();
            citys = null;
        }
    }
}
