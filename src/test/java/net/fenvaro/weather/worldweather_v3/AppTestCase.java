package net.fenvaro.weather.worldweather_v3;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.fenvaro.weather.worldweather_v3.db.CityDao;
import net.fenvaro.weather.worldweather_v3.db.DBOpenHelper;
import net.fenvaro.weather.worldweather_v3.db.DayWeatherDao;
import net.fenvaro.weather.worldweather_v3.db.HourWeatherDao;
import net.fenvaro.weather.worldweather_v3.entity.CityEntity;
import net.fenvaro.weather.worldweather_v3.entity.DayWeather;
import net.fenvaro.weather.worldweather_v3.entity.HourWeather;
import net.fenvaro.weather.worldweather_v3.util.PreferenceVal;
import net.fenvaro.weather.worldweather_v3.util.SystemUtil;
import net.fenvaro.weather.worldweather_v3.util.ThreadExecutorUtil;
import weatherapi.WeatherApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the weather stand-in, fresh static state, work of the app's threads
 * finished within the test, waiting, and saved cities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // Statics are cleared first, so no DAO from an earlier test keeps that test's database.
        resetStatics();
        startWeatherServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's worker threads must not outlive the test's Android environment. */
    @After
    public void finishAppThreads() throws InterruptedException {
        // The executor is held before the shutdown, so the wait is on the executor that ran this
        // test's work.
        ExecutorService executor = ThreadExecutorUtil.getInstance();
        ThreadExecutorUtil.shutdown();
        // The test fails if the work has not finished within 30 seconds.
        assertTrue(executor.awaitTermination(30, TimeUnit.SECONDS));
        // This runs what the workers posted to the main looper before they ended.
        idle();
    }

    private static ServerSocket proxy;

    /** Starts the weather stand-in once, points the JVM's HTTPS proxy at it and trusts it. */
    static void startWeatherServer() throws Exception {
        // The server is static, so it serves every test in the JVM. Port 0 lets the system choose
        // a free port.
        if (proxy == null) {
            proxy = WeatherApiServer.start(0, Paths.get("stubs/weather-server/cities.csv"));
        }
        // HTTPS connections now go through the local server, whatever host they name.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        // Without this, the TLS handshake with the local server's certificate fails.
        HttpsURLConnection.setDefaultSSLSocketFactory(WeatherApiServer.sslContext.getSocketFactory());
    }

    /** Each test has a new application and database, but app classes keep their statics. */
    static void resetStatics() throws Exception {
        // These names must match private static fields. Renaming one of those fields makes
        // getDeclaredField throw NoSuchFieldException.
        for (Object[] f : new Object[][]{{DBOpenHelper.class, "mInstance"}, {DayWeatherDao.class, "dayDao"},
                {HourWeatherDao.class, "dao"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // Nulling the field makes the next getInstance build a new object for the new
            // application.
            field.set(null, null);
        }
        CityDao.release();
        PreferenceVal.sp = null;
        PreferenceVal.val = null;
        // A null city list means the list is not loaded yet, which startMainWithoutFocus waits
        // for.
        SystemUtil.citys = null;
    }

    /**
     * Starts MainActivity with its data loaded, then gives it window focus, where it binds
     * WeatherService (through the service's own binder, as Android would) and selects its page.
     */
    public static MainActivity startMain() throws InterruptedException {
        MainActivity main = startMainWithoutFocus();
        focus(main);
        return main;
    }

    /** Starts MainActivity and waits for its data thread to build the pages. */
    public static MainActivity startMainWithoutFocus() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The wait ends only when the city list is loaded and a page position is set.
        waitFor(() -> SystemUtil.citys != null && main.getCurrentPos() >= 0);
        return main;
    }

    /**
     * Gives MainActivity window focus, where it binds WeatherService (through the service's own
     * binder, as Android would) and selects its first page.
     */
    public static void focus(MainActivity main) {
        WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
        // Any bindService call for WeatherService now receives this service's binder.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, WeatherService.class), service.onBind(null));
        // This is called directly, since the window focus is where MainActivity binds and selects
        // its page.
        main.onWindowFocusChanged(true);
        idle();
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, so the wait lasts about 10 seconds plus idle
        // time.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Saves a city with today's weather (id kept on the city), three later days, and 24 hours of
     * each day, through the app's DAOs; the hour's temperature is its hour of the day. A stale
     * city was last updated long ago, any other just now.
     */
    public static CityEntity saveCity(Context context, String name, int code, int tempC, boolean stale) {
        CityEntity city = new CityEntity();
        city.setCityName(name);
        city.setCityLatitude("51.517");
        city.setCityLongitude("-0.106");
        // Locale.US keeps AM and PM in English, the same form as the fixed stale value.
        city.setLastUpdateInfo(stale ? "2020-01-01 10:00 AM"
                : new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new Date()));
        city.setId(CityDao.getInstance(context).saveCity(city));
        for (int d = 0; d < 4; d++) {
            DayWeather day = new DayWeather();
            day.setCityID(city.getId());
            // weekday is (6 + d) % 7, so days 0 to 3 get 6, 0, 1 and 2.
            day.setDate("2026-12-" + (12 + d));
            day.setWeek((6 + d) % 7);
            day.setWeatherCode(code);
            day.setWeatherDesc("desc" + d);
            // The Fahrenheit value is just the Celsius value plus 40, which keeps it distinct, not
            // a conversion. With tempC 12, day 0 has a minimum of 7 and a maximum of 17.
            day.setTempC(tempC + d);
            day.setTempF(tempC + d + 40);
            day.setMintempC(tempC - 5 + d);
            day.setMaxtempC(tempC + 5 + d);
            day.setMintempF(tempC + 35 + d);
            day.setMaxtempF(tempC + 45 + d);
            day.setPressure(1013);
            day.setWinddir16point("N");
            day.setWindspeedkmph(20);
            day.setWindspeedmiles(12);
            // Daylight spans the whole day, so any time the test runs falls between sunrise and
            // sunset.
            day.setSunrise("12:00 AM");
            day.setSunset("11:59 PM");
            day.setId(DayWeatherDao.getInstance(context).saveDayWeather(day));
            List<HourWeather> hours = new ArrayList<>();
            for (int h = 0; h < 24; h++) {
                HourWeather hour = new HourWeather();
                hour.setTime(h);
                // Each hour's temperature is its hour, so hour 5 is 5 °C.
                hour.setTempC(h);
                hour.setWeatherCode(code);
                hours.add(hour);
            }
            // The hours are stored under both the city id and the day id.
            HourWeatherDao.getInstance(context).saveHourWeather(city.getId(), day.getId(), hours);
            // Only day 0 becomes the city's current weather.
            if (d == 0) {
                city.setDayWeather(day);
            }
        }
        return city;
    }
}
