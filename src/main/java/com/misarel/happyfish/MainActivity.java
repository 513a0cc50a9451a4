/*
 * Builds the launcher screen and wires the SDK controllers to it. onCreate starts a HandlerThread
 * named GLThread, which runs whatever queueEventOnGLThread posts, and then initialises the
 * reward-ad, payment, OAID, push and account controllers. Later lifecycle callbacks go to the
 * reward-ad controller and, for resume, pause, destroy and activity results, to every SDK in
 * accountSDKs. Other classes cast the current activity to MainActivity to post native callbacks,
 * so those posts depend on onCreate having built the handler.
 */
package com.misarel.happyfish;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.misarel.happyfish.OAID.OAIDController;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.offerwall.ADRewardADController;
import com.misarel.happyfish.payment.GspPaymentController;
import com.misarel.happyfish.permission.HeExPermissionMgr;
import com.misarel.happyfish.push.channel.mi.PushChannelMi;
import com.misarel.happyfish.sdk.ISDKMethod;
import com.misarel.happyfish.sdk.Mi.SDKMiController;
import com.misarel.happyfish.sdkweibo.SDKWeiboController;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. The engine's GL surface is not part of this project: a HandlerThread
 * stands for its GL thread, where calls into the game run.
 */
public class MainActivity extends ApplicationActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * The account SDKs that receive lifecycle calls: Xiaomi first, and only when sdk.xiaomi is on,
     * then Weibo in every case.
     */
    private final List<ISDKMethod> accountSDKs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the static activity holders point at this activity before the
        // controllers below start.
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate");
        glThread = new HandlerThread("GLThread");
        // The thread has to be started before getLooper, which waits for its looper; the handler
        // built on that looper is the one queueEventOnGLThread posts to.
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        MainApplicationWrapper.setStartIntent(getIntent());
        ADRewardADController.getInstance().onCreateWhenSplashing(this);
        ADRewardADController.getInstance().onCreate(this);
        // The proxy stores this activity here; without it, later pay results could not be posted
        // to the GL thread.
        IPayManagerProxy.getInstance().init(this);
        GspPaymentController.getInstance().initGSP(this);
        OAIDController.getInstance().initSDK(this);
        // The switch comes from StartupConfig, which must already be loaded; if its file failed to
        // load, the switch reads false and Xiaomi account and push are both skipped.
        if (StartupConfig.isSDKxiaomiEnabled()) {
            accountSDKs.add(SDKMiController.getInstance());
            PushChannelMi.instance.init(this);
        }
        accountSDKs.add(SDKWeiboController.getInstance());
        for (ISDKMethod sdk : accountSDKs) {
            sdk.onCreate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ADRewardADController.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ADRewardADController.getInstance().onResume(this);
        for (ISDKMethod sdk : accountSDKs) {
            sdk.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ADRewardADController.getInstance().onPause(this);
        for (ISDKMethod sdk : accountSDKs) {
            sdk.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ADRewardADController.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ADRewardADController.getInstance().onDestroy(this);
        for (ISDKMethod sdk : accountSDKs) {
            sdk.onDestroy(this);
        }
        // quitSafely lets messages that are already due run, then stops GLThread; anything posted
        // after this is not run.
        glThread.quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ADRewardADController.getInstance().onActivityResult(requestCode, resultCode, data);
        for (ISDKMethod sdk : accountSDKs) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
        // The permission manager sees activity results after the ad controller and the account
        // SDKs.
        HeExPermissionMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ADRewardADController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The ad controller gets first claim on Back; the activity closes only when the controller
        // returns false.
        if (!ADRewardADController.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void queueEventOnGLThread(Runnable runnable) {
        // The runnable always runs later on GLThread, even if the caller is on that thread.
        // glHandler is null until onCreate, so a call before then throws.
        glHandler.post(runnable);
    }

    public static PendingIntent getRestartIntent() {
        Intent intent = new Intent(MainApplicationWrapper.context, MainActivity.class);
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK drops the old
        // task so the restart opens a fresh MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier restart intent;
        // FLAG_IMMUTABLE stops the sender from filling in the intent.
        return PendingIntent.getActivity(MainApplicationWrapper.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
