package com.misarel.android;

/**
 * A result handed back to the caller: a code and an optional message.
 */
public interface CommonCallback {
    void onComplete(int code, String msg);
}
