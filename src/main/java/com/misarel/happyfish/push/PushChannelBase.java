/*
 * Base for push channels. Subclasses register with their service and then call onInitSuccess with
 * the token, which is posted with the channel's name to the game on the GL thread, or onInitFail,
 * which only logs.
 */
package com.misarel.happyfish.push;

import android.app.Activity;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.MainActivity;

/**
 * A push channel: it registers the device with its vendor's push service and hands the token to
 * the game.
 */
public abstract class PushChannelBase {
    /**
     * Subclasses overwrite this in their constructor so that log lines carry their own name.
     */
    protected String TAG = PushChannelBase.class.getSimpleName();

    public abstract void init(Activity activity);

    public abstract boolean isSupport(Activity activity);

    public abstract String getName();

    protected void onInitSuccess(final String token) {
        Log.d(TAG, "onInitSuccess token:" + token);
        // The name is read here, outside the runnable, so the post carries the value it had when
        // the token arrived.
        final String channel = getName();
        ((MainActivity) MainActivityHolder.ACTIVITY).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPushToken(channel, token);
            }
        });
    }

    protected void onInitFail(String reason) {
        Log.e(TAG, "onInitFail " + reason);
    }

    private static native void nativeOnPushToken(String channel, String token);
}
