/*
 * Stand-in for the Xiaomi ad-mediation SDK (an ad service, not rebuilt here): init reports
 * success, a load delivers an ad on the main thread, and showing it plays it through shown,
 * video complete, reward and closed.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int viewWidth;
    public int viewHeight;
    Activity rewardVideoActivity;

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }
}
