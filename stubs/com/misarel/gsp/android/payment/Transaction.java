/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android.payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.channel.ChannelHive;

public class Transaction {
    private static final String TAG = "GspTransaction";
    private final ChannelHive.ChannelId channel;

    Transaction(ChannelHive.ChannelId channel) {
        this.channel = channel;
    }

    public void buy(String productId, double price, String currency, String cpOrderId, final TransactionCallback callback) {
        Log.d(TAG, "buy " + channel + " " + productId + " " + price + " " + currency + " " + cpOrderId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(GspErrorCode.PAYMENT_NOT_PAID, "not paid");
            }
        });
    }
}
