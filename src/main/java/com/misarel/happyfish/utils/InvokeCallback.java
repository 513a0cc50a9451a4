package com.misarel.happyfish.utils;

/**
 * A result for the Lua side, which hands this in.
 */
public interface InvokeCallback {
    void onSuccess(String result);

    void onError(int code, String msg);

    void onCancel();
}
