/*
 * Stand-in for the Xiaomi game-center SDK (sign-in and billing, not rebuilt here): login answers 0
 * with an account made on this device, pay answers unpaid, and app exit answers 10001 (the player
 * confirms).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final int LOGIN_FAILED = -102;
    private static final int PAY_FAILED = -18003;
    private static final int EXIT_CONFIRMED = 10001;
    private static MiCommplatform instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.d(TAG, "onUserAgreed");
    }

    /**
     * The login screen shows over the activity: a finishing activity fails the login. The account
     * is made once on this device and kept; each login opens a new session.
     */
    public void miLogin(final Activity activity, final OnLoginProcessListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    listener.finishLoginProcess(LOGIN_FAILED, null);
                    return;
                }
                SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                long uid = prefs.getLong("uid", 0);
                if (uid == 0) {
                    uid = 1 + new Random().nextInt(Integer.MAX_VALUE);
                    prefs.edit().putLong("uid", uid).commit();
                }
                listener.finishLoginProcess(0, new MiAccountInfo(uid, "mi_" + uid, UUID.randomUUID().toString()));
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.d(TAG, "miUniPay " + buyInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(PAY_FAILED);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }
}
