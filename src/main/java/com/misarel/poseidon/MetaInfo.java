/*
 * Sets two static flags once at start. One is whether this is the first launch since install,
 * judged by a mark in the MetaInfo preferences; the other is whether the manifest meta-data
 * obb_enable is true. Both read false until init runs.
 */
package com.misarel.poseidon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Install state and the app's meta-data switches.
 */
public class MetaInfo {
    private static final String TAG = MetaInfo.class.getSimpleName();
    private static final String PREFS = "MetaInfo";
    private static final String KEY_LAUNCHED = "launched";

    private static boolean newInstalled = false;
    private static boolean obbEnable = false;

    public static void init(Context context) {
        // The first launch after install finds no mark in the app's own preferences.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing mark reads false, so newInstalled is true only on the first run; clearing the
        // app's data starts over.
        newInstalled = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (newInstalled) {
            // The mark is written synchronously at once, so a second init in the same process
            // already reports false.
            prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
        }

        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data bundle, or no obb_enable key, counts as off; a failed lookup leaves the
            // flag as it was.
            obbEnable = info.metaData != null && info.metaData.getBoolean("obb_enable");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "newInstalled:" + newInstalled + " obbEnable:" + obbEnable);
    }

    public static boolean isNewInstalled() {
        return newInstalled;
    }

    public static boolean isObbEnable() {
        return obbEnable;
    }
}
