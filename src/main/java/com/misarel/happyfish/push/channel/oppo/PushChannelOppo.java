/*
 * Registers the app with the Heytap push service and reports the outcome to PushChannelBase
 * through onInitSuccess or onInitFail. init first calls isSupport, which initializes
 * HeytapPushManager as a side effect, so initialization always comes before register. Results
 * arrive later, asynchronously, in the mPushCallback object. Each of its methods logs through
 * showResult, but only onRegister hands a result back to the base class, passing the register ID
 * on success.
 */
package com.misarel.happyfish.push.channel.oppo;

import android.app.Activity;
import android.util.Log;

import com.misarel.happyfish.push.PushChannelBase;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class PushChannelOppo extends PushChannelBase {
    /**
     * In every callback, responseCode 0 counts as success. For the two status queries, status must
     * also be 0 to be logged as normal.
     */
    private ICallBackResultService mPushCallback = new ICallBackResultService() {
        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
            if(responseCode == 0 && status == 0) {
                showResult("通知状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                showResult("通知状态错误", "code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onGetPushStatus(final int responseCode, int status) {
            if(responseCode == 0 && status == 0) {
                showResult("Push状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                showResult("Push状态错误", "code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onRegister(int responseCode, String registerID, String packageName, String miniPackageName) {
            // On success the register ID is passed to onInitSuccess. On failure the same argument
            // is put into the fail message as msg, e.g. code 1 gives "register fail ,code=1,msg="
            // followed by that value.
            if(responseCode == 0) {
                showResult("注册成功", "registerId:" + registerID);
                onInitSuccess(registerID);
            } else {
                showResult("注册失败", "code=" + responseCode + ",msg=" + registerID);
                onInitFail("register fail" + " ,code=" + responseCode + ",msg=" + registerID);
            }
        }

        @Override
        public void onUnRegister(int responseCode, String packageName, String miniPackageName) {
            // Unregistration results are only logged and do not reach the base class.
            showResult("", "onRegister() :"
                    + "responseCode:" + responseCode + " packageName:" + packageName + " miniPackageName:" + miniPackageName);
        }

        @Override
        public void onError(int errorCode, String message, String packageName, String miniPackageName) {
            // Errors reported here are only logged; onInitFail is not called from this method.
            showResult("注册失败", "onRegister() :"
                    + "errorCode:" + errorCode + " message:" + message + " packageName:" + packageName + " miniPackageName:" + miniPackageName);
        }

        @Override
        public void onSetPushTime(int responseCode, String s) {
            showResult("SetPushTime", "code=" + responseCode + ",result:" + s);
        }
    };

    public PushChannelOppo() {
        // TAG is inherited from PushChannelBase and set here so that every log line carries this
        // class's name.
        TAG = PushChannelOppo.class.getSimpleName();
    }

    private void showResult(String title, String content) {
        Log.d(TAG, title + " ," + content);
    }

    @Override
    public void init(final Activity activity) {
        Log.d(TAG,"init");

        // A failed check ends init at once with the message "not support", before register is
        // attempted.
        if (!isSupport(activity)) {
            Log.d(TAG,"not support");
            onInitFail("not support");
            return;
        }

        // Only exceptions thrown synchronously by register are caught here and reported as
        // "register error". Registration outcomes come through mPushCallback.
        try {
            HeytapPushManager.register(activity, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", this.mPushCallback);
        } catch (Exception e) {
            e.printStackTrace();
            onInitFail("register error");
        }
    }

    @Override
    public boolean isSupport(Activity activity) {
        // Only one fixed application package is supported. For any other package name the check
        // returns false before the push manager is touched.
        if(!activity.getPackageName().equals("com.misarel.happyfishandroidcns")){
            return false;
        }

        // The manager is initialized before it is asked whether push is supported on this device.
        // As a result, every call to isSupport initializes it again.
        HeytapPushManager.init(activity, true);

        if(!HeytapPushManager.isSupportPush(activity)) {
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        return "oppo";
    }
}
