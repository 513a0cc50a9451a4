/*
 * Starts vivo push in three chained steps and reports the result to PushChannelBase. init checks
 * the package name, initializes PushClient with a config that agrees to the privacy statement, and
 * then turns push on. A switch state of 0 leads to getToken, which fetches the registration ID and
 * passes it to onInitSuccess. Every step that can fail calls onInitFail with its own message and
 * stops the chain.
 */
package com.misarel.happyfish.push.channel.vivo;

import android.app.Activity;
import android.util.Log;

import com.misarel.happyfish.push.PushChannelBase;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushChannelVivo extends PushChannelBase {

    public PushChannelVivo() {
        TAG = PushChannelVivo.class.getSimpleName();
    }

    @Override
    public void init(final Activity activity) {
        Log.d(TAG,"init");

        // A package mismatch ends init with "not support" before any PushClient call is made.
        if(!isSupport(activity)) {
            onInitFail("not support");
            return;
        }

        Log.d(TAG, "init push");

        try {
            PushConfig vivoPushConfig = new PushConfig.Builder()
                .agreePrivacyStatement(true)
                .build();

            PushClient.getInstance(activity).initialize(vivoPushConfig);
        } catch (VivoPushException e) {
            Log.d(TAG, "init push fail");
            e.printStackTrace();
            // A config failure returns here, so turnOnPush is never called after a failed
            // initialize.
            onInitFail("check config");
            return;
        }

        Log.d(TAG, "init turn on push");

        // The switch result arrives asynchronously. Token retrieval starts only from this
        // listener, so getToken never runs before push is on.
        PushClient.getInstance(activity).turnOnPush(new IPushActionListener() {

            @Override
            public void onStateChanged(int state) {
                Log.d(TAG, "init turnonpush state " + state);
                // 开关状态处理，0代表成功
                if (state == 0) {
                    getToken(activity);
                } else {
                    onInitFail("turnOn fail code:" + state);
                }
            }
        });

    }

    @Override
    public boolean isSupport(Activity activity) {
        // The same single package check as the Oppo channel; there is no device-level check.
        if(!activity.getPackageName().equals("com.misarel.happyfishandroidcns")){
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        return "vivo";
    }

    private void getToken(final Activity activity) {
        Log.d(TAG, "getToken");
        // Failure codes are appended to the message, e.g. errorCode 5 gives "get token error
        // code:5".
        PushClient.getInstance(activity).getRegId(new IPushQueryActionListener() {

            @Override
            public void onSuccess(String regId) {
                Log.d(TAG, "get token succ " + regId);
                onInitSuccess(regId);
            }

            @Override
            public void onFail(Integer errorCode) {
                Log.d(TAG, "get token fail " + errorCode);
                onInitFail("get token error code:" + errorCode);
            }
        });
    }
}
