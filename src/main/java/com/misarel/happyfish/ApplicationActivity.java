package com.misarel.happyfish;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.android.MainActivityHolder;

/**
 * Base of the game's activity; keeps the running one where the static helpers find it.
 */
public class ApplicationActivity extends Activity {
    public static Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        MainActivityHolder.ACTIVITY = this;
    }
}
