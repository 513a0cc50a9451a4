/*
 * Sends each setup call to every registered channel manager; the constructor registers one, the
 * WeChat controller. pay routes to the first manager whose getName equals params. onPay and
 * registFastPayOrderid post a native call onto the activity's GL queue. init must run first, with
 * a MainActivity, because both of these cast the Activity stored there.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.misarel.happyfish.sdkweixin.SDKWXPayController;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's single pay manager: hands each call to the channel managers, and each result to the
 * game on the GL thread.
 */
public class IPayManagerProxy implements IPayManager {
    private static final String TAG = IPayManagerProxy.class.getSimpleName();
    private static IPayManagerProxy instance;

    /**
     * Managers are asked in insertion order, and that order decides which one wins when two share
     * a name.
     */
    private final List<IPayManager> payManagers = new ArrayList<>();
    /**
     * Set only by init; onPay and registFastPayOrderid need it to reach the GL queue.
     */
    private Activity mActivity = null;

    private IPayManagerProxy() {
        payManagers.add(SDKWXPayController.getInstance());
    }

    public static IPayManagerProxy getInstance() {
        if (instance == null) {
            instance = new IPayManagerProxy();
        }
        return instance;
    }

    @Override
    public void init(Activity act) {
        mActivity = act;
        for (IPayManager manager : payManagers) {
            manager.init(act);
        }
    }

    @Override
    public void initWhenApp(Context context) {
        for (IPayManager manager : payManagers) {
            manager.initWhenApp(context);
        }
    }

    @Override
    public void initWithUserId(String userId) {
        for (IPayManager manager : payManagers) {
            manager.initWithUserId(userId);
        }
    }

    /**
     * params names the channel, e.g. "weixin".
     */
    @Override
    public void pay(String productId, String params) {
        for (IPayManager manager : payManagers) {
            // A null or unknown params matches no manager, so nothing is paid and only an error is
            // logged.
            if (manager.getName().equals(params)) {
                manager.pay(productId, params);
                return;
            }
        }
        Log.e(TAG, "pay can't find IPayManager for " + params);
    }

    @Override
    public void onPay(String productId, int status, String errMsg) {
        // The short form passes an empty iapId, so the game always receives four arguments.
        onPay(productId, "", status, errMsg);
    }

    /**
     * The native call runs later on GLThread, not on the thread that reported the result; the
     * parameters are final so the runnable can capture them.
     */
    @Override
    public void onPay(final String productId, final String iapId, final int status, final String errMsg) {
        ((MainActivity) mActivity).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPay(productId, iapId, status, errMsg);
            }
        });
    }

    public void registFastPayOrderid(final String orderId) {
        ((MainActivity) mActivity).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRegistFastPayOrderid(orderId);
            }
        });
    }

    private static native void nativeOnPay(String productId, String iapId, int status, String errMsg);

    private static native void nativeRegistFastPayOrderid(String orderId);

    @Override
    public String getName() {
        return TAG;
    }
}
