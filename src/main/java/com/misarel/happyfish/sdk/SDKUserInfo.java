/*
 * Stores one account's tokens, SNS id and login flag through plain setters and getters; nothing
 * here checks that the flag agrees with the tokens.
 */
package com.misarel.happyfish.sdk;

/**
 * One account's login state; a new instance is logged out with empty values.
 */
public class SDKUserInfo {
    /**
     * These are empty strings, not null, until a setter runs; a setter given null stores null.
     */
    private String accessToken = "";
    private String refreshToken = "";
    private String snsId = "";
    private boolean isLogin = false;

    public void setToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setRefreshToken(String token) {
        refreshToken = token;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getSnsId() {
        return snsId;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
