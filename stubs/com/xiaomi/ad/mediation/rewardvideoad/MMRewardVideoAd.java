/*
 * Stand-in for the Xiaomi ad-mediation SDK (an ad service, not rebuilt here): init reports
 * success when the device is online and failure when not, a load delivers an ad on the main
 * thread, and showing it plays it through shown, video complete, reward and closed, or reports
 * an error once the ad has expired, an hour after its load.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    private static final String TAG = "MMRewardVideoAd";
    private static final long EXPIRY_MS = 60 * 60 * 1000;
    private static final int EXPIRED = -2;
    private final String placementId;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private RewardVideoAdInteractionListener listener;

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdError(MMRewardVideoAd ad, MMAdError error);
    }

    MMRewardVideoAd(String placementId) {
        this.placementId = placementId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Log.d(TAG, "showAd " + placementId);
        final MMRewardVideoAd ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MS) {
                    listener.onAdError(ad, new MMAdError(EXPIRED));
                    return;
                }
                listener.onAdShown(ad);
                listener.onAdVideoComplete(ad);
                listener.onAdReward(ad, new MMAdReward());
                listener.onAdClosed(ad);
            }
        });
    }

    public void destroy() {
        Log.d(TAG, "destroy " + placementId);
    }
}
