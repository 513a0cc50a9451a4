/*
 * Keeps a launch counter, the last launch time and the isLastSimAccount flag in the private
 * "AppLifeTime" preferences, reached through a lazily created singleton. onAppLaunch reads the
 * stored count, adds one and writes it back together with the current time. Every method gets the
 * preferences from MainApplicationWrapper.context, so that context must be set before any call.
 */
package com.misarel.happyfish.Debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.happyfish.jira.MainApplicationWrapper;

/**
 * Launch history and account flags kept across runs.
 */
public class AppLifeTimeMgr {
    private static final String TAG = AppLifeTimeMgr.class.getSimpleName();
    private static final String PREFS = "AppLifeTime";
    private static AppLifeTimeMgr instance;

    public static AppLifeTimeMgr getInstance() {
        if (instance == null) {
            instance = new AppLifeTimeMgr();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return MainApplicationWrapper.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void onAppLaunch() {
        SharedPreferences prefs = getPrefs();
        // A missing count reads as 0, so the first launch stores 1 and the second stores 2, which
        // is what the start-up test checks.
        int count = prefs.getInt("launchCount", 0) + 1;
        // commit writes synchronously, so a count read right after this call already sees the new
        // value.
        prefs.edit().putInt("launchCount", count)
                .putLong("lastLaunchTime", System.currentTimeMillis())
                .commit();
        Log.d(TAG, "onAppLaunch count:" + count);
    }

    public void setIsLastSimAccount(boolean isLastSimAccount) {
        getPrefs().edit().putBoolean("isLastSimAccount", isLastSimAccount).commit();
    }
}
