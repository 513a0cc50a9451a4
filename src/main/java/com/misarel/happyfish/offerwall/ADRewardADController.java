/*
 * Routes rewarded-video requests to one of several IRewardAD backends and passes lifecycle
 * callbacks on to all of them. onCreateWhenSplashing builds the backend list once: it loads each
 * enabled controller class by name, calls its static getInstance, and applies IADSigmobSetting ids
 * where a backend supports them. showAD, loadAD and isADReady pick the first backend whose
 * getName() occurs in the product id. Results come back through onPlayEnd, which needs the
 * MainActivity stored by onCreate and hands each result to native code on the GL thread. The
 * static showVideo and loadVideo post requests to the UI thread, while isHaveVideo answers
 * directly.
 */
package com.misarel.happyfish.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.misarel.happyfish.IRewardAD;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.config.StartupConfig;

import java.util.ArrayList;
import java.util.List;

public class ADRewardADController implements IRewardAD {
    private static final String TAG = ADRewardADController.class.getSimpleName();

    private static ADRewardADController mInstance = null;
    public static ADRewardADController getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ADRewardADController();
        }
        return mInstance;
    }
    /**
     * Filled once by initRewardADs, in the order the classes are listed; that order also decides
     * which backend wins when several names match a product id.
     */
    private final ArrayList<IRewardAD> rewardADs = new ArrayList<>();

    private Activity mActivity = null;

    /**
     * Guards onCreateWhenSplashing, so the list is built and notified only once.
     */
    private boolean isInit = false;
    private void initRewardADs()
    {
        List<String> classNames = new ArrayList<>();
        // Only backends whose flag is enabled are listed, and ADMaxController also needs KITKAT or
        // later.
        if (StartupConfig.isFacebookEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                classNames.add("com.misarel.happyfish.offerwall.ADMaxController");
            } else {
                Log.w(TAG, "can't init ADMaxController cause android version too low");
            }
        }

        if(StartupConfig.isSDKBBKEnabled()) {
            classNames.add("com.misarel.happyfish.offerwall.ADVivoController");
        }

        if(StartupConfig.isSDKHuaweiEnabled()) {
            classNames.add("com.misarel.happyfish.offerwall.ADHuaweiController");
        }

        if(StartupConfig.isSDKxiaomiEnabled()) {
            classNames.add("com.misarel.happyfish.offerwall.ADMiController");
        }

        if(StartupConfig.isSDKOppoEnabled()) {
            classNames.add("com.misarel.happyfish.offerwall.ADOppoController");
        }

        if(StartupConfig.isSDKTikTokEnabled()) {
            classNames.add("com.misarel.happyfish.offerwall.ADTikTokController");
        }

        // Added unconditionally, after all the flagged backends.
        classNames.add("com.misarel.happyfish.offerwall.ADSigmobController");

        Log.d(TAG, "classNames list: " + classNames);

        for (String key : classNames) {
            try {
                // Classes are loaded by name, so a backend absent from the build is skipped with a
                // log line. Any other failure is printed, and that backend is left out of the
                // list.
                Class cls = Class.forName(key);
                IRewardAD ad = (IRewardAD)cls.getMethod("getInstance").invoke(null);
                // Only backends implementing IADSigmobSetting get ids. The first enabled flag in
                // the order Tencent, 360, CN decides which set is applied, and with none of them
                // enabled no setter is called.
                if (ad instanceof IADSigmobSetting) {
                    IADSigmobSetting set = (IADSigmobSetting) ad;
                    if(StartupConfig.isSDKTencentJingpinEnabled()){
                        set.setAppId("YOUR_SIGMOB_APP_ID_TENCENT");
                        set.setAppKey("YOUR_SIGMOB_APP_KEY_TENCENT");

                        set.setPlacementIdPark("YOUR_SIGMOB_PLACEMENT_ID_TENCENT");

                        set.setPlacementIdShell("YOUR_SIGMOB_PLACEMENT_ID_TENCENT");
                    } else if(StartupConfig.isSDK360Enabled()){
                        set.setAppId("YOUR_SIGMOB_APP_ID_360");
                        set.setAppKey("YOUR_SIGMOB_APP_KEY_360");
                        set.setPlacementIdPark("YOUR_SIGMOB_PLACEMENT_ID_360");
                        set.setPlacementIdShell("YOUR_SIGMOB_PLACEMENT_ID_360");
                    } else if(StartupConfig.isSDKCNEnabled()){
                        set.setAppId("YOUR_SIGMOB_APP_ID_CN");
                        set.setAppKey("YOUR_SIGMOB_APP_KEY_CN");
                        set.setPlacementIdPark("YOUR_SIGMOB_PLACEMENT_ID_CN");
                        set.setPlacementIdShell("YOUR_SIGMOB_PLACEMENT_ID_CN");
                    }
                }

                rewardADs.add(ad);
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "ClassNotFound for: " + key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAgeChange() {
        for(IRewardAD ad : rewardADs) {
            ad.onAgeChange();
        }
    }

    @Override
    public void onSmartADChange() {
        for(IRewardAD ad : rewardADs) {
            ad.onSmartADChange();
        }
    }

    @Override
    public void onUserDataLoad() {
        for(IRewardAD ad : rewardADs) {
            ad.onUserDataLoad();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Backends receive this call only if onCreateWhenSplashing has already built the list;
        // otherwise the loop runs zero times and only the Activity is stored.
        mActivity = activity;
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onCreate(activity);
        }
        Log.d(TAG, "rewardADs size: " + rewardADs.size());
    }

    @Override
    public void onCreateWhenSplashing(Activity activity){
        if(isInit)
        {
            return;
        }
        isInit = true;

        // The list is built here rather than in the constructor, so the StartupConfig flags are
        // read at splash time.
        initRewardADs();
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onCreateWhenSplashing(activity);
        }
    }

    @Override
    public void showAD(String productId, int type) {

        int i = 0;
        for(; i< rewardADs.size(); ++i)
        {
            IRewardAD ad = rewardADs.get(i);
            // Matches by substring in list order and stops at the first hit; productId must be
            // non-null.
            if(productId.contains(ad.getName()))
            {
                ad.showAD(productId,type);
                break;
            }

        }

        // No backend matched, so the game is told right away that the play ended with state 0,
        // instead of waiting for a callback that never comes.
        if(i >= rewardADs.size())
        {
            Log.e(TAG,"showAD can't find IRewardAD for " + productId);
            onPlayEnd(productId,0,0);
        }

    }

    @Override
    public void loadAD(String productId, int type) {
        int i = 0;
        for(; i< rewardADs.size(); ++i)
        {
            IRewardAD ad = rewardADs.get(i);
            if(productId.contains(ad.getName()))
            {
                ad.loadAD(productId,type);
                break;
            }

        }

        // Unlike showAD, an unmatched load only logs and reports nothing.
        if(i >= rewardADs.size())
        {
            Log.e(TAG,"loadAD can't find IRewardAD for " + productId);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            rewardADs.get(i).onDestroy(activity);
        }
    }

    @Override
    public boolean onBackPressed() {
        for(int i = 0 ; i< rewardADs.size(); ++i) {
            // The first backend that handles Back stops the loop, and later backends never see it.
            if(rewardADs.get(i).onBackPressed())
                return true;
        }
        return false;
    }

    @Override
    public void onPlayEnd(final String productId, final int state, final int score) {
        // mActivity must be a MainActivity set by onCreate; otherwise this cast or the call below
        // throws.
        // The result is posted to the GL thread before it reaches native code.
        ((MainActivity) mActivity).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPlayEnd(productId,state,score);
            }
        });
    }

    @Override
    public boolean isADReady(String productId, int type) {
        int i = 0;
        for(; i< rewardADs.size(); ++i)
        {
            IRewardAD ad = rewardADs.get(i);
            if(productId.contains(ad.getName()))
            {
                // Returns the first matching backend's answer; when no backend matches, the result
                // is false.
                return ad.isADReady(productId,type);
            }

        }

        if(i >= rewardADs.size())
        {
            Log.e(TAG,"isADReady can't find IRewardAD for " + productId);
            return false;
        }

        return false;
    }

    /**
     * Implemented in native code and called only from the runnable that onPlayEnd posts to the GL
     * thread.
     */
    private native void nativeOnPlayEnd(String productId, int state, int score);
    public static void showVideo(final String productId, final int type) {
        // Requests are dropped silently until onCreate has stored an Activity, so calls made
        // earlier are lost.
        if (getInstance().mActivity == null) return;

        // Posts to the UI thread, where the backends load and show their ads.
        getInstance().mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADRewardADController.getInstance().showAD(productId,type);
            }
        });
    }
    public static void loadVideo(final String productId, final int type) {
        if (getInstance().mActivity == null) return;

        getInstance().mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADRewardADController.getInstance().loadAD(productId,type);
            }
        });
    }
    public static boolean isHaveVideo(String productId, int type)
    {
        // Unlike the other two helpers, this runs on the caller's thread and returns the answer
        // directly.
        return getInstance().isADReady(productId,type);
    }
}
