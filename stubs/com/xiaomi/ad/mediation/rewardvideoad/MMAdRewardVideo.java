/*
 * Stand-in for the Xiaomi ad-mediation SDK (an ad service, not rebuilt here): init reports
 * success when the device is online and failure when not, a load delivers an ad on the main
 * thread, and showing it plays it through shown, video complete, reward and closed, or reports
 * an error once the ad has expired, an hour after its load.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdRewardVideo {
    private static final String TAG = "MMAdRewardVideo";
    private final String placementId;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Application application, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.d(TAG, "onCreate " + placementId);
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        Log.d(TAG, "load " + placementId + " " + config.viewWidth + "x" + config.viewHeight);
        final MMRewardVideoAd ad = new MMRewardVideoAd(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoaded(ad);
            }
        });
    }
}
