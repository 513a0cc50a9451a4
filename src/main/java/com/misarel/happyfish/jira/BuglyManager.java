/*
 * Starts Bugly crash reporting with a fixed app id and sends caught exceptions to it; Logger.e
 * both logs an error and reports its throwable.
 */
package com.misarel.happyfish.jira;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Bugly.
 */
public class BuglyManager {
    private static final String TAG = BuglyManager.class.getSimpleName();
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static void initBugly(Context context) {
        // Bugly installs a process-wide handler for uncaught exceptions.
        CrashReport.initCrashReport(context, BUGLY_APP_ID, false);
        Log.d(TAG, "Bugly init");
    }

    public static void reportJavaException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    public static class Logger {
        public static void e(String tag, String msg, Throwable e) {
            Log.e(tag, msg, e);
            // The throwable is reported after it is logged, as a caught exception rather than a
            // crash.
            reportJavaException(e);
        }
    }
}
