/*
 * Stand-in for the Xiaomi game-center SDK (sign-in and billing, not rebuilt here): login answers 0
 * with an account made on this device, pay answers unpaid, and app exit answers 10001 (the player
 * confirms).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
