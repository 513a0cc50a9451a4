/*
 * Stand-in for the Xiaomi ad-mediation SDK (an ad service, not rebuilt here): init reports
 * success when the device is online and failure when not, a load delivers an ad on the main
 * thread, and showing it plays it through shown, video complete, reward and closed, or reports
 * an error once the ad has expired, an hour after its load.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    private static final String TAG = "MiMoNewSdk";
    private static final int NETWORK_ERROR = -1;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        Log.d(TAG, "init appId:" + appId + " appName:" + appName);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(NETWORK_ERROR);
                }
            }
        });
    }

    public static void setPersonalizedAdEnabled(boolean enabled) {
        Log.d(TAG, "setPersonalizedAdEnabled:" + enabled);
    }
}
