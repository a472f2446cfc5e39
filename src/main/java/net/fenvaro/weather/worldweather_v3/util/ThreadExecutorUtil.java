/*
 * Lazily creates one shared five-thread pool that getInstance returns; shutdown stops it and
 * clears the field, so a later call builds a new pool.
 */
package net.fenvaro.weather.worldweather_v3.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutorUtil {

    private static final int THREAD_COUNT = 5;
    private static ExecutorService executor = null;

    public static void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
    }

    public static synchronized ExecutorService getInstance() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return executor;
    }

    public static void shutdown() {
        if (executor != null) {
            // Tasks already submitted still run; the old pool rejects new submissions.
            executor.shutdown();
            executor = null;
        }
    }

}
