package com.misarel.android;

import android.app.Activity;

/**
 * The game's current activity, set by ApplicationActivity.onCreate.
 */
public class MainActivityHolder {
    public static Activity ACTIVITY = null;
}
