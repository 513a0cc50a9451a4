package com.misarel.happyfish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's single pay manager: hands each call to the channel managers.
 */
public class IPayManagerProxy implements IPayManager {
    private static final String TAG = IPayManagerProxy.class.getSimpleName();
    private static IPayManagerProxy instance;

    private final List<IPayManager> payManagers = new ArrayList<>();

    public static IPayManagerProxy getInstance() {
        if (instance == null) {
            instance = new IPayManagerProxy();
        }
        return instance;
    }

    @Override
    public void init(Activity act) {
        for (IPayManager manager : payManagers) {
            manager.init(act);
        }
    }

    @Override
    public void initWhenApp(Context context) {
        Log.d(TAG, "initWhenApp");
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

    @Override
    public void pay(String productId, String params) {
    }

    @Override
    public void onPay(String productId, int status, String errMsg) {
    }

    @Override
    public void onPay(String productId, String iapId, int status, String errMsg) {
    }

    public void registFastPayOrderid(String orderId) {
    }

    @Override
    public String getName() {
        return TAG;
    }
}
