/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android.payment.channel;

public class ChannelHive {
    public enum ChannelId { ALIPAY_NEW }
}
