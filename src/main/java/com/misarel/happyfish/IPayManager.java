/*
 * Defines one payment channel: setup hooks for an activity, the application and a user id, a pay
 * request, and onPay results that carry the status codes listed above.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.content.Context;

/**
 * A payment channel. Status codes: 0 success, 1 failure, 2 cancelled.
 */
public interface IPayManager {
    void init(Activity act);

    void initWhenApp(Context context);

    void initWithUserId(String userId);

    void pay(String productId, String params);

    void onPay(String productId, int status, String errMsg);

    /**
     * The longer variant also carries an iapId alongside the product id.
     */
    void onPay(String productId, String iapId, int status, String errMsg);

    String getName();
}
