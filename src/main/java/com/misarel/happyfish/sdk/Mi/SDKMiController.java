/*
 * Connects the Xiaomi game center SDK (MiCommplatform) to native game code for login, payment,
 * logout and exit. A lazily created singleton keeps the Activity passed to onCreate, and login,
 * startPay, logout and quitGame all use it, so onCreate must run first. Login results go through
 * loadedSDKHandler, which stores uid, nickname and session in fields and then queues native
 * callbacks on the GL thread through MainActivity. Payment orders are built either from a fixed
 * product or from values read out of JniUtils slots.
 */
package com.misarel.happyfish.sdk.Mi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.sdk.ISDKMethod;
import com.misarel.happyfish.sdk.SDKJniController;
import com.misarel.happyfish.utils.JniUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Objects;
import java.util.UUID;

public class SDKMiController implements ISDKMethod{

    private static final String TAG = SDKMiController.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards; the static methods reach the
     * stored activity through it.
     */
    private static SDKMiController instance;
    /**
     * Starts true and is set false by onCreate, by the auto-login finish and by onDestroy();
     * isLoginIng returns it.
     */
    public static Boolean isLoading = true;
    /**
     * CURRENTUID, SESSION and NICKNAME stay empty until a successful login fills them. logout
     * resets only isLoadedFromSDK, so they keep the last account's values afterwards.
     */
    private  String CURRENTUID = "";
    private String SESSION = "";
    private String NICKNAME = "";
    private String USERID = "";
    private Activity activity;
    /**
     * Set true by a successful login and false by logout; isLogin returns it.
     */
    public Boolean isLoadedFromSDK = false;
    public static SDKMiController getInstance(){
        if (instance == null) {
            instance = new SDKMiController();
        }
        return instance;
    }


    @Override
    public void guestLogin() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Stored for every later SDK call. loadedSDKHandler casts it to MainActivity, so it must
        // be one.
        this.activity = activity;
        Log.d(TAG, TAG + " onCreate");
        MiCommplatform.getInstance().onUserAgreed(activity);
        isLoading = false;
    }

    public  void initMiSdk(Application application){
        Log.i(TAG, "initMiSdk called");
    }

    /**
     * Passes isNeedLoadFrom false, so only onMILogin gets the result and nativeOnLogin is skipped.
     * isLoading is cleared after the result has been handled.
     */
    private void doSdkCheckAutoLogin()
    {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            public void finishLoginProcess(int resultCode, MiAccountInfo accountInfo)
            {
                loadedSDKHandler(false, resultCode, accountInfo);
                isLoading = false;
            }
        });
    }
    /**
     * isNeedLoadFrom decides whether SDKJniController.nativeOnLogin is also told the result;
     * login() passes true. Native calls are queued onto the GL thread, not run on the SDK callback
     * thread.
     */
    private void loadedSDKHandler(final Boolean isNeedLoadFrom, final int resultCode, final MiAccountInfo accountInfo){
        // 登录失败
        if (resultCode != 0) {
            Log.e(TAG, "mi登录失败，错误代码：" + resultCode);
            ((MainActivity)activity).queueEventOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the native side receives empty strings for nickname, user ID and
                    // session.
                    onMILogin(false,  "" ,  "",  "");
                    if (isNeedLoadFrom) {
                        SDKJniController.nativeOnLogin(false);
                    }
                }
            });
            return;
        }
        // 登录成功
        final String uid =  "" + accountInfo.getUid();
        // Prefixing "" turns each value into a String, and a null value becomes the text "null".
        final String nickName =  "" + accountInfo.getNikename();
        final String sessionId =  "" + accountInfo.getSessionId();
        // The fields are written before the GL event is queued, so the getters already reflect the
        // new login when native code runs.
        this.CURRENTUID = uid;
        this.NICKNAME = nickName;
        this.isLoadedFromSDK = true;
        this.SESSION = sessionId;

        Log.d(TAG, TAG + " uid:"+uid + " name:" + nickName);
        ((MainActivity)activity).queueEventOnGLThread(new Runnable() {
            @Override
            public void run() {
                onMILogin(true,  nickName ,  uid,  sessionId);
                if (isNeedLoadFrom) {
                    SDKJniController.nativeOnLogin(true);
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    protected void onDestroy()  {
        isLoading = false;
    }

    @Override
    public void login() {
        MiCommplatform.getInstance().miLogin(getInstance().activity, new OnLoginProcessListener() {
            public void finishLoginProcess(int resultCode, MiAccountInfo accountInfo)
            {
                loadedSDKHandler(true, resultCode, accountInfo);
            }
        });
    }


    /**
     * Used when startPay gets an empty productID. It builds an order with a fixed product code and
     * a fixed suffix after the "#" in the order ID.
     */
    private static MiBuyInfo checkBuyInfo()
    {
        // A random UUID keeps each order ID different between calls.
        String serial =  "" + UUID.randomUUID();
       
        MiBuyInfo buyInfo = new MiBuyInfo();
        buyInfo.setCpOrderId(serial + "#"  + "130000004");
        buyInfo.setProductCode(  "xiaomibucks01");
        buyInfo.setCount(1);

        return buyInfo;
    }


    public static MiBuyInfo getBuyInfo(){
        String serial =  "" +  UUID.randomUUID();
        String devProductCode = "";
        // Order data is read from JniUtils slots by index: 0 product ID, 1 name, 2 price, 3
        // amount, 4 user ID. Name, price and amount are only logged; the count is always 1.
        String productId = JniUtils.getString(0);
        String productName = JniUtils.getString(1);
        // the product code is the last dot-separated part of the product id
        if (productId != "") {
            // The part after the last dot becomes the product code, e.g. "a.b.gem10" gives
            // "gem10", and an ID with no dot is used whole. An ID made only of dots splits into an
            // empty array and leaves the code empty.
            String[] parts = productId.split("\\.");
            if (parts.length >= 1) {
                devProductCode = parts[parts.length - 1];
            }
        }
        final int price = JniUtils.getInt(2);
        final int amount = JniUtils.getInt(3);
        String userID = JniUtils.getString(4);

        Log.i(TAG, String.format("getBuyInfo, serial:%s, productId:%s, productName:%s, devProductCode:%s, price:%d, amount:%d, userID:%s,", serial, productId, productName, devProductCode, price, amount, userID));

        // The order ID is the random serial, then "#", then the user ID from slot 4.
        String orderStr = serial  + "#" + userID;
        MiBuyInfo buyInfo = new MiBuyInfo();
        buyInfo.setCpOrderId(orderStr);
        buyInfo.setProductCode(devProductCode);
        buyInfo.setCount(1);

        return buyInfo;
    }


    /**
     * productID only chooses which order builder runs; apart from that it is only logged. Building
     * the order and calling miUniPay both happen on the UI thread.
     */
    public static void startPay(final String productID) {
        Log.e(TAG, "startPay productID:" + productID);
        getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiBuyInfo order = null;
                    try {
                        if (Objects.equals(productID, "")) {
                            order = checkBuyInfo();
                        } else {
                            order = getBuyInfo();
                        }
                    } catch (Exception e) {
                        // a failed order stays null and is reported below
                    }
                    if (order != null) {
                        Log.e(TAG, "startPay miUniPay, productID:" + productID);
                        MiCommplatform.getInstance().miUniPay(getInstance().activity, order, new OnPayProcessListener() {
                            @Override
                            public void finishPayProcess(int code) {
                                Log.e(TAG, "startPay finishPayProcess, productID:" + productID + ",code:" + code);
                            }
                        });
                    }else{
                        Log.e(TAG, "startPay order is null, productID:" + productID);
                    }

            }});


    }



    @Override
    public void logout() {
        // The SDK is not called here. The flag is cleared on the UI thread and native code is told
        // through nativeOnLogout(true).
        SDKMiController.getInstance().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKMiController.this.isLoadedFromSDK = false;
                SDKMiController.this.onLogoutSuccess(true);
            }
        });
    }

    public void onLogoutSuccess(boolean success){
        SDKJniController.nativeOnLogout(success);
    }

    @Override
    public boolean isLogin() {
        Log.i(TAG, "isLoadedFromSDK" + (isLoadedFromSDK ? 1 :0));
        return isLoadedFromSDK;
    }

    public static boolean isLoginIng(){
        return isLoading;
    }

    @Override
    public String getAccessToken() {
        return SESSION;
    }

    public static void quitGame(){
        MiCommplatform.getInstance().miAppExit(getInstance().activity, new OnExitListner()
        {
            public void onExit(int exitCode)
            {
                // Only exit code 10001 kills the process; any other code leaves the app running.
                if (exitCode == 10001) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void share(String content) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public String getSnsId() {
        return CURRENTUID;
    }

    @Override
    public void setSnsId(String snsId) {
    }

    public String getNickName() {
        return NICKNAME;
    }

    public String getAccount(){
        return CURRENTUID;
    }

    public  String getSession(){
        return SESSION;
    }

    @Override
    public void showInvite(String content) {
        Log.i(TAG, "ShowInite");
    }

    @Override
    public void getSnsFriends() {
        Log.i(TAG, "getSnsFriends");
    }
    @Override
    public void showPayUI(String payInfo) {

    }

    /**
     * Implemented in native code and called only from Runnables queued on the GL thread in
     * loadedSDKHandler.
     */
    private static native void onMILogin(final boolean success,String nickName, String userID, String  sessionId);

    private static native void onMIPay(final boolean success);
}
