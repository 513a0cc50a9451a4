/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.base.GspErrorCode;

public interface TransactionCallback {
    void onSuccess(String orderId);

    void onFailed(GspErrorCode errorCode, String message);

    void onAbort(String orderId);

    void onPending(String message);
}
