package com.misarel.happyfish.sdk;

import com.misarel.happyfish.offerwall.ADRewardADController;

/**
 * The game's JNI bridge for SDK state.
 */
public class SDKJniController {
    private static boolean isSmartADOpen = true;

    public static boolean getIsSmartADOpen() {
        return isSmartADOpen;
    }

    /**
     * Called by the game when the player turns personalised ads on or off.
     */
    public static void setIsSmartADOpen(boolean open) {
        isSmartADOpen = open;
        ADRewardADController.getInstance().onSmartADChange();
    }

    public static native void nativeOnLogin(boolean success);

    public static native void nativeOnLogout(boolean success);
}
