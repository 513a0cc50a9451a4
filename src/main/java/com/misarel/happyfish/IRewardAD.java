package com.misarel.happyfish;

import android.app.Activity;
import android.content.Intent;

/**
 * A reward-video network. Products are routed to the network whose name their id contains; a play
 * ends with onPlayEnd (state 1 rewarded, 0 failed).
 */
public interface IRewardAD {
    String getName();

    void onCreateWhenSplashing(Activity activity);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onAgeChange();

    void onSmartADChange();

    void onUserDataLoad();

    void loadAD(String productId, int type);

    void showAD(String productId, int type);

    boolean isADReady(String productId, int type);

    void onPlayEnd(String productId, int state, int score);
}
