/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.payment.channel.ChannelHive;

import java.util.Map;

public class PaymentAgent {
    private static final String TAG = "PaymentAgent";
    private static PaymentAgent instance;

    public static PaymentAgent getInstance() {
        if (instance == null) {
            instance = new PaymentAgent();
        }
        return instance;
    }

    public Transaction startTransaction(ChannelHive.ChannelId channel, Map<String, String> extra, Activity activity) {
        Log.d(TAG, "startTransaction " + channel + " " + extra);
        return new Transaction(channel);
    }
}
