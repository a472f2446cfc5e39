/*
 * Logs each stack frame of an uncaught exception through SystemUtil.cacheData under the
 * "uncatchexception" tag, adds a blank separator line, then kills the process.
 */
package net.fenvaro.weather.worldweather_v3.util;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override

    public void uncaughtException(Thread thread, Throwable ex) {
        StackTraceElement[] se = ex.getStackTrace();

        if (se != null) {
            for (StackTraceElement s : se) {
                // Each frame becomes one line in the form file==line==class==method.
                SystemUtil.cacheData("uncatchexception", s.getFileName() + "==" + s.getLineNumber() + "==" + s.getClassName() + "==" + s.getMethodName() + "\n");
            }
        }
        SystemUtil.cacheData("uncatchexception", "\n");

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);// 结束 Uncaught exception handling

    }
}
