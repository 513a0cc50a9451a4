package com.misarel.happyfish.offerwall;

/**
 * The app keys and placements of a Sigmob reward-video network, set per channel.
 */
public interface IADSigmobSetting {
    void setAppId(String appId);

    void setAppKey(String appKey);

    void setPlacementIdPark(String placementId);

    void setPlacementIdShell(String placementId);
}
