package net.fenvaro.weather.worldweather_v3;

import android.app.Application;

import net.fenvaro.weather.worldweather_v3.util.CrashHandler;

/**
 * Sets the cache folder that SystemUtil.cacheData writes to and makes CrashHandler the handler of
 * uncaught exceptions.
 */
public class BaseApplication extends Application {

    /**
     * Folder of the app's own, ending with "/"; file names are appended to it.
     */
    public static String DATA_CACHE;

    /**
     * The cache path is set before the crash handler is installed and before anything else in the
     * app runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DATA_CACHE = getFilesDir().getAbsolutePath() + "/cache/";
        // This handler covers every thread of the process, worker threads included.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
}
