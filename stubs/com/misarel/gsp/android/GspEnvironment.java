/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;

public class GspEnvironment {
    private static final String TAG = "GspEnvironment";
    private static GspEnvironment instance;
    private String gameUserId;

    public enum ServerNode { CN }

    public enum GspModuleId { AD, DC, NOTIFICATION, PAYMENT, CUSTOMERSUPPORT }

    public static GspEnvironment getInstance() {
        if (instance == null) {
            instance = new GspEnvironment();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String secretKey, ServerNode node, DcParams dcParams,
                     final CallbackModuleInit callback) throws GspException {
        Log.d(TAG, "init appId:" + appId + " node:" + node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GspModuleId module : GspModuleId.values()) {
                    callback.onMoudleComplete(module, GspErrorCode.SUCCESS, "");
                }
                callback.onAllMoudleComplete(GspErrorCode.SUCCESS, "");
            }
        });
    }

    public void setGameUserId(String userId) {
        gameUserId = userId;
    }
}
