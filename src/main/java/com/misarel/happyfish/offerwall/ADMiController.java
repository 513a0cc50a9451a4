/*
 * Wraps the MiMo mediation SDK as an IRewardAD backend with two rewarded-video slots: park (type
 * 1) and shell (type 2). Each slot has its own worker, LiveData holder and load listener. onCreate
 * must store the Activity first. The first loadAD then starts SDK init, and when init succeeds,
 * initOther builds both workers and loads both slots through loadAD with type 0. A slot's holder
 * keeps a loaded ad until it is shown, fails or is destroyed, and showAD and isADReady act only on
 * a non-null holder. Reward and error callbacks report through onPlayEnd, and reward, skip and
 * error callbacks reload the last shown type.
 */
package com.misarel.happyfish.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.misarel.happyfish.IRewardAD;
import com.misarel.happyfish.sdk.SDKJniController;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class ADMiController implements IRewardAD {
    private static final String TAG = ADMiController.class.getSimpleName();
    private static ADMiController m_instance = null;
    /**
     * Created on the first call. ADRewardADController looks this method up by name through
     * reflection, so it has to stay public, static and argument-free.
     */
    public static ADMiController getInstance() {
        if (m_instance == null) {
            m_instance = new ADMiController();
        }
        return m_instance;
    }

    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";
    /**
     * Passed to MiMoNewSdk.init when init runs.
     */
    private String app_id = "YOUR_MI_APP_ID";

    /**
     * Each placement id builds one MMAdRewardVideo worker in initOther; the park placement serves
     * type 1 and the shell placement serves type 2.
     */
    private String placement_id_park   = "YOUR_MI_PLACEMENT_ID_PARK";
    private String placement_id_shell = "YOUR_MI_PLACEMENT_ID_SHELL";

    private Activity mActivity;
    /**
     * Both workers stay null until SDK init succeeds and initOther has run.
     */
    MMAdRewardVideo  mLandscapeVideoAdWorker_park;
    MMAdRewardVideo  mLandscapeVideoAdWorker_shell;

    /**
     * Holds the loaded park ad that has not yet been shown; null makes loadAD request a new one
     * and makes showAD and isADReady treat the slot as empty. LiveData.setValue must be called on
     * the main thread, so every path that writes these holders needs to run there.
     */
    private MutableLiveData<MMRewardVideoAd> mAd_park = new MutableLiveData<>();
    /**
     * Receives the park load error, or an MMAdError built with code -100 when the load callback
     * delivers a null ad.
     */
    private MutableLiveData<MMAdError> mAdError_park = new MutableLiveData<>();

    private MutableLiveData<MMRewardVideoAd> mAd_shell = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError_shell = new MutableLiveData<>();

    /**
     * Type of the last ad that showAD actually started. The interaction listeners reload this
     * type, so a reward after a park ad with value 1 reloads only the park slot.
     */
    private int lastPlayType = 1;
    private boolean isInit = false;

    /**
     * isInit is set before the SDK reports back, and it is cleared again when init fails, so the
     * next loadAD retries it. While the SDK is still initialising, the worker fields can be null
     * even though isInit is true; the null checks in showAD and isADReady cover that gap.
     */
    private void init() {
        if (isInit) {
            return;
        }
        // Set before the asynchronous init starts, so that repeated loadAD calls during startup do
        // not start the SDK a second time.
        isInit = true;
        try {

            MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                    .setDebug(false)
                    .setStaging(false).build();

            // The success callback is the only route to initOther, so the workers exist only after
            // the SDK reports success.
            MiMoNewSdk.init(mActivity,  app_id,  "开心水族箱", config, new IMediationConfigInitListener() {
                @Override
                public void onSuccess() {
                    initOther(mActivity);
                }

                @Override
                public void onFailed(int i) {
                    Log.e(TAG, TAG + " Init failed: " + i);
                    isInit = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOther(Activity activity) {

        // Personalized ads follow the flag held on the native side; onSmartADChange applies it
        // again when the flag changes.
        boolean smartAD = SDKJniController.getIsSmartADOpen();
        MiMoNewSdk.setPersonalizedAdEnabled(smartAD);

        try {


            mLandscapeVideoAdWorker_park = new MMAdRewardVideo(activity.getApplication(), placement_id_park);
            mLandscapeVideoAdWorker_shell = new MMAdRewardVideo(activity.getApplication(), placement_id_shell);
            // Both workers get onCreate before any load is issued on them.
            mLandscapeVideoAdWorker_park.onCreate();
            mLandscapeVideoAdWorker_shell.onCreate();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 0 preloads both slots as soon as the workers exist.
        loadAD("", 0);
    }

    /**
     * Must run before the first loadAD, since init and every ad config use this Activity.
     */
    @Override public void onCreate(Activity activity) {
        mActivity = activity;
    }
    @Override public void onCreateWhenSplashing(Activity activity) {         }
    @Override
    public void showAD(String productId, int type) {

        // When init has not happened, nothing is shown and no onPlayEnd is sent, so the caller
        // gets no result for this request. The same holds when the requested slot is empty or when
        // type is neither 1 nor 2.
        if(!isInit)
        {
            Log.d(TAG, "showAD ,isInit is false");
            return;
        }

        try {
            if (1 == type) {
                if (mLandscapeVideoAdWorker_park != null && mAd_park.getValue() != null) {
                    mAd_park.getValue().showAd(mActivity);
                    // Recorded only after showAd has been called, so the listeners reload the slot
                    // that was just played.
                    lastPlayType = type;
                    Log.d(TAG, TAG + " showAD park");
                }
            } else if (2 == type) {
                if (mLandscapeVideoAdWorker_shell != null && mAd_shell.getValue() != null) {
                    mAd_shell.getValue().showAd(mActivity);
                    lastPlayType = type;
                    Log.d(TAG, TAG + " showAD shell");
                }
            }

            Log.d(TAG, TAG + " showAD type = " + type);
        } catch (Exception e) {
            Log.e(TAG, "showAD e : ", e);
        }

    }
    @Override
    public void loadAD(String productId, int type) {
        // The first call only starts init and loads nothing; initOther later loads both slots
        // itself.
        if(!isInit)
        {
            Log.d(TAG,"loadAD ,isInit is false");
            init();
            return;
        }


        try {
            // Type 0 fills whichever slots are empty. A slot that already holds an ad is left
            // alone, so repeated calls do not replace ready ads.
            if (type == 0) {

                if(mAd_park.getValue() == null)
                {
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    // The view size is the screen size converted from pixels to dp through px2dip;
                    // for example, 1080 px at density 3.0 gives 360.
                    adConfig.viewWidth = px2dip(mActivity, getDevicePx(mActivity)[0]);
                    adConfig.viewHeight = px2dip(mActivity, getDevicePx(mActivity)[1]);
                    // The stored Activity is handed to the config as the host of the reward video.
                    adConfig.setRewardVideoActivity(mActivity);
                    mLandscapeVideoAdWorker_park.load(adConfig, mRewardVideoAdListener_park);
                }

                if(mAd_shell.getValue() == null)
                {
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    adConfig.viewWidth = px2dip(mActivity, getDevicePx(mActivity)[0]);
                    adConfig.viewHeight = px2dip(mActivity, getDevicePx(mActivity)[1]);
                    adConfig.setRewardVideoActivity(mActivity);
                    mLandscapeVideoAdWorker_shell.load(adConfig, mRewardVideoAdListener_shell);
                }

                Log.d(TAG, TAG + " loadAd park and shell");

            }
            else if(1 == type)
            {
                // Types 1 and 2 load only their own slot, and only when it is empty; any other
                // value loads nothing and only logs.
                if(mAd_park.getValue() == null) {
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    adConfig.viewWidth = px2dip(mActivity, getDevicePx(mActivity)[0]);
                    adConfig.viewHeight = px2dip(mActivity, getDevicePx(mActivity)[1]);
                    adConfig.setRewardVideoActivity(mActivity);
                    mLandscapeVideoAdWorker_park.load(adConfig, mRewardVideoAdListener_park);
                }
                Log.d(TAG, TAG + " loadAd park");
            }
            else if(2 == type)
            {
                if(mAd_shell.getValue() == null) {
                    MMAdConfig adConfig = new MMAdConfig();
                    adConfig.supportDeeplink = true;
                    adConfig.viewWidth = px2dip(mActivity, getDevicePx(mActivity)[0]);
                    adConfig.viewHeight = px2dip(mActivity, getDevicePx(mActivity)[1]);
                    adConfig.setRewardVideoActivity(mActivity);
                    mLandscapeVideoAdWorker_shell.load(adConfig, mRewardVideoAdListener_shell);
                }
                Log.d(TAG, TAG + " loadAd shell");
            }

            Log.d(TAG, TAG + " loadAd type = " + type);
        } catch (Exception e) {
            Log.e(TAG, "loadAD e : ", e);
        }
    }

    @Override public void onStart(Activity activity) {}
    @Override public void onResume(Activity activity) {}
    @Override
    public void onPause(Activity activity) {
    }

    @Override public void onStop(Activity activity) {}
    @Override
    public void onDestroy(Activity activity) {
        // This destroys only ads that are loaded but not yet shown, and clears them so that they are
        // neither reported ready nor shown, and the next loadAD loads fresh ones.
        if(!isInit)
            return;

        try {
            Log.e(TAG, "destroy");

            MMRewardVideoAd ad = mAd_park.getValue();
            if(ad != null)
                ad.destroy();
            mAd_park.setValue(null);


            MMRewardVideoAd adshell = mAd_shell.getValue();
            if(adshell != null)
                adshell.destroy();
            mAd_shell.setValue(null);

        } catch (Exception e) {
            Log.e(TAG, "onDestroy");
        }
    }


    @Override public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPlayEnd(String productID,int state,int score) {
        // The listeners call this with getName() as the product id, state 1 for a reward and 0 for
        // an error, and score 0. The router then posts the result to the GL thread.
        ADRewardADController.getInstance().onPlayEnd(productID, state, score);
    }

    @Override
    public boolean isADReady(String productId, int type) {

        if(!isInit)
        {
            Log.e(TAG,"isADReady ,init is false");
            return false;
        }
        boolean ret = false;
        // Ready means the worker exists and its slot holds an ad that has not been shown; any type
        // other than 1 or 2 gives false.
        if(1 == type)
        {
            if(mLandscapeVideoAdWorker_park != null && mAd_park.getValue() != null) {

                 ret = true;
            }

        }
        else if(2 == type)
        {

            if(mLandscapeVideoAdWorker_shell != null && mAd_shell.getValue() != null) {

                ret = true;
            }
        }

        Log.d(TAG, TAG + " isADReady " + type);

        return ret;
    }

    @Override
    public String getName() {
        // ADRewardADController picks this backend when a product id contains this string.
        return "mi";
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void onAgeChange() {

    }

    @Override
    public void onSmartADChange() {
        // Reads the flag again, so a change takes effect without reinitialising the SDK.
        boolean smartAD = SDKJniController.getIsSmartADOpen();
        MiMoNewSdk.setPersonalizedAdEnabled(smartAD);
    }

    @Override
    public void onUserDataLoad() {

    }

    /**
     * Load listener for the park worker. A non-null ad goes into mAd_park and gets an interaction
     * listener that drives the reward and reload cycle.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener_park = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            if (mmRewardVideoAd != null) {
                mAd_park.setValue(mmRewardVideoAd);

                mAd_park.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {

                        // Cleared as soon as the ad is shown, so it cannot be shown twice and the
                        // next type 1 loadAD is not skipped by its null check.
                        mAd_park.setValue(null);
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdClick");
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdClosed");
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdVideoComplete");
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdVideoSkipped");

                        // A skip sends no onPlayEnd; it only reloads the last played type.
                        loadAD("",lastPlayType);
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                        Log.i(TAG,"onAdReward");
                        // Reports a reward with state 1 and then reloads. Because onAdShown
                        // already cleared mAd_park, the reload really requests a new ad.
                        onPlayEnd(getName(), 1, 0);
                        loadAD("",lastPlayType);
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                        Log.e(TAG,"onAdError : " + mmAdError);
                        // The broken ad is dropped so that it is reloaded, and the game hears that
                        // the play ended without a reward.
                        mAd_park.setValue(null);
                        onPlayEnd(getName(), 0, 0);
                        loadAD("",lastPlayType);
                    }
                });
            } else {
                // A success callback with no ad is recorded as error -100 and leaves the slot
                // empty.
                mAdError_park.setValue(new MMAdError(-100));
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            mAdError_park.setValue(mmAdError);
        }
    };

    /**
     * Same flow as the park listener, but it writes mAd_shell and mAdError_shell.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener_shell = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            if (mmRewardVideoAd != null) {
                mAd_shell.setValue(mmRewardVideoAd);

                mAd_shell.getValue().setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {

                        // Clearing the slot on show lets the next type 2 loadAD fetch a fresh ad.
                        mAd_shell.setValue(null);
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdClick");
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdClosed");
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdVideoComplete");
                    }

                    @Override
                    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                        Log.i(TAG,"onAdVideoSkipped");

                        loadAD("",lastPlayType);
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                        Log.i(TAG,"onAdReward");
                        onPlayEnd(getName(), 1, 0);
                        loadAD("",lastPlayType);
                    }

                    @Override
                    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                        Log.e(TAG,"onAdError : " + mmAdError);
                        mAd_shell.setValue(null);
                        onPlayEnd(getName(), 0, 0);
                        loadAD("",lastPlayType);
                    }
                });
            } else {
                mAdError_shell.setValue(new MMAdError(-100));
            }
        }

        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            mAdError_shell.setValue(mmAdError);
        }
    };

    /**
     * Divides by density and adds 0.5 before truncating, which rounds to the nearest int: 1000 px
     * at density 2.75 gives 363.6, which becomes 364.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Fills a new DisplayMetrics from the default display and returns {width, height} in pixels;
     * loadAD calls it twice for each config.
     */
    public static int[] getDevicePx(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

}
