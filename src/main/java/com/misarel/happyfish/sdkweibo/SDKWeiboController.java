/*
 * Connects the game's native layer to the Weibo SDK for login and logout. onCreate must run first:
 * it stores the activity, creates the API handle, starts the asynchronous app registration and
 * copies any saved, still-valid token into userInfo. login opens Weibo authorization only after
 * registration has succeeded; each outcome is written to userInfo and reported to native code
 * through onLogin. onActivityResult passes activity results to the SDK so the authorization
 * listener fires, and logout deletes the stored token and resets userInfo.
 */
package com.misarel.happyfish.sdkweibo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.sdk.ISDKMethod;
import com.misarel.happyfish.sdk.SDKJniController;
import com.misarel.happyfish.sdk.SDKUserInfo;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class SDKWeiboController implements ISDKMethod {
    private final String TAG = SDKWeiboController.class.getSimpleName();
    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static SDKWeiboController instance;
    /**
     * Set to true only by onInitSuccess, so it stays false while registration is pending or after
     * it failed.
     */
    private boolean inited = false;
    /**
     * Stops a second registerApp while one is in flight; it is cleared on success and on failure,
     * so a failed registration can be retried by login.
     */
    private boolean isIniting = false;
    private Activity mActivity = null;
    private SDKUserInfo userInfo = null;
    private IWBAPI mWBAPI;
    private Oauth2AccessToken mAccessToken = null;

    public static SDKWeiboController getInstance() {
        if (instance == null) {
            instance = new SDKWeiboController();
        }
        return instance;
    }

    @Override
    public void onCreate(Activity act) {
        Log.d(TAG, TAG + " init WeiBo");
        mActivity = act;
        userInfo = new SDKUserInfo();
        // Must exist before init, which registers the app on this handle.
        mWBAPI = WBAPIFactory.createWBAPI(mActivity);
        init();
        checkAutoLogin();
    }

    private void init() {
        if (inited) {
            return;
        }

        if (isIniting) {
            return;
        }
        isIniting = true;

        // The key is chosen by the CN flag in StartupConfig.
        String appId = (StartupConfig.isSDKCNEnabled())?"WEIBO_APP_KEY_CN":"WEIBO_APP_KEY_GLOBAL";
        AuthInfo authInfo = new AuthInfo(mActivity,appId,"http://oauth.example/sinaweboOauth.jsp","email,direct_messages_read," +
                "direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Registration finishes later on the SDK's callback, so a login right after onCreate can
        // still find inited false.
        mWBAPI.registerApp(mActivity, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, TAG + " WeiBo init succ");
                inited = true;
                isIniting = false;
            }

            @Override
            public void onInitFailure(Exception e) {
                Log.e(TAG, TAG + " WeiBo init error");
                e.printStackTrace();
                // inited stays false, and with isIniting cleared the next login call starts
                // registration again.
                isIniting = false;
            }
        });
    }

    private void checkAutoLogin() {
        // Reads the token that a previous login saved with writeAccessToken; an absent or expired
        // token leaves userInfo logged out, and no native callback is made here.
        mAccessToken = AccessTokenHelper.readAccessToken(mActivity);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            userInfo.setToken(mAccessToken.getAccessToken());
            userInfo.setRefreshToken(mAccessToken.getRefreshToken());
            userInfo.setSnsId(mAccessToken.getUid());
            userInfo.setIsLogin(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mWBAPI is null until onCreate, so results that arrive earlier are dropped.
        if (mWBAPI != null) {
            mWBAPI.authorizeCallback(mActivity, requestCode, resultCode, data);
        }
    }

    private void onLogin(final boolean succ) {
        // Each report starts its own non-daemon thread, so the native callback never runs on the
        // caller's thread, which is often the SDK callback thread.
        Thread loginThread = new Thread(new Runnable() {
            public void run() {
                SDKJniController.nativeOnLogin(succ);
            }
        });
        loginThread.setDaemon(false);
        loginThread.start();
    }

    @Override
    public void login() {
        // Without finished registration, login reports failure at once and restarts registration;
        // the user must call login again once it succeeds.
        if (!inited) {
            Log.e(TAG, TAG + " weibo 无法登录，inited is false");
            userInfo.setIsLogin(false);
            onLogin(false);
            init();
            return;
        }
        mWBAPI.authorize(mActivity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                Log.d(TAG, TAG + " weibo login succ");
                mAccessToken = token;
                // A token can arrive and still be invalid, for example already expired; only a
                // valid one is saved and marks the user logged in.
                if (mAccessToken.isSessionValid()) {
                    AccessTokenHelper.writeAccessToken(mActivity, mAccessToken);
                    userInfo.setToken(mAccessToken.getAccessToken());
                    userInfo.setRefreshToken(mAccessToken.getRefreshToken());
                    userInfo.setSnsId(mAccessToken.getUid());
                    userInfo.setIsLogin(true);
                    onLogin(true);
                }else {
                    Log.e(TAG, TAG + " weibo session not valid, expiresTime:" + token.getExpiresTime());
                    userInfo.setIsLogin(false);
                    onLogin(false);
                }
            }

            @Override
            public void onError(UiError error) {
                Log.e(TAG, TAG + " weibo login ,error:" + error);
                userInfo.setIsLogin(false);
                onLogin(false);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, TAG + " weibo login cancel");
                userInfo.setIsLogin(false);
                onLogin(false);
            }
        });
    }

    @Override
    public void showPayUI(String productID) {
    }

    @Override
    public void logout() {
        AccessTokenHelper.clearAccessToken(mActivity);
        mAccessToken = null;
        // A new SDKUserInfo replaces the old one, so token, refresh token, snsId and login flag
        // all go back to that class's defaults.
        userInfo = new SDKUserInfo();
        onLogoutSuccess(true);
    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void onDestroy(Activity act) {
    }

    @Override
    public void share(String data) {
    }

    @Override
    public void showInvite(String data) {
    }

    @Override
    public void getSnsFriends() {
    }

    @Override
    public void guestLogin() {
    }

    @Override
    public boolean isLogin() {
        // userInfo is null until onCreate, so these getters and setSnsId require onCreate to have
        // run.
        return userInfo.isLogin();
    }

    @Override
    public String getAccessToken() {
        return userInfo.getAccessToken();
    }

    @Override
    public String getSnsId() {
        return userInfo.getSnsId();
    }

    @Override
    public void setSnsId(String snsId) {
        userInfo.setSnsId(snsId);
    }

    /**
     * logout always passes true, so the false branch is reached only by other callers.
     */
    private void onLogoutSuccess(boolean success) {
        if (success) {
            SDKJniController.nativeOnLogout(true);
        } else {
            SDKJniController.nativeOnLogout(false);
        }
    }
}
