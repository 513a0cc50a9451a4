/*
 * Stand-in for the Xiaomi game-center SDK (sign-in and billing, not rebuilt here): login answers 0
 * with an account made on this device, pay answers unpaid, and app exit answers 10001 (the player
 * confirms).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final long uid;
    private final String nikename;
    private final String sessionId;

    public MiAccountInfo(long uid, String nikename, String sessionId) {
        this.uid = uid;
        this.nikename = nikename;
        this.sessionId = sessionId;
    }

    public long getUid() {
        return uid;
    }

    public String getNikename() {
        return nikename;
    }

    public String getSessionId() {
        return sessionId;
    }
}
