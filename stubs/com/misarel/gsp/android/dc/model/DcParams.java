/*
 * Stand-in for the GSP SDK, the maker's billing service (not rebuilt here): init reports every
 * module complete, and a purchase answers unpaid.
 */
package com.misarel.gsp.android.dc.model;

public class DcParams {
    public enum DcServerNode { CN }

    private String uniqueKey;
    private String platform;
    private DcServerNode dcServerNode;

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDcServerNode(DcServerNode dcServerNode) {
        this.dcServerNode = dcServerNode;
    }
}
