/*
 * Declares what each account SDK offers: the activity lifecycle hooks MainActivity forwards, login
 * and logout, access to the token and SNS id, and social calls for sharing, invites, friend lists
 * and a pay UI.
 */
package com.misarel.happyfish.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * An account SDK: login state, social calls and the activity lifecycle it needs.
 */
public interface ISDKMethod {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    void guestLogin();

    void logout();

    boolean isLogin();

    String getAccessToken();

    String getSnsId();

    void setSnsId(String snsId);

    void share(String content);

    void showInvite(String content);

    void getSnsFriends();

    void showPayUI(String payInfo);
}
