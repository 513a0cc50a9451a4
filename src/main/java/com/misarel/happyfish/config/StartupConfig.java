/*
 * Holds startup switches, read once from the assets file into a static Properties table, together
 * with the OAID, VAID and AAID values set by other code. init must run before any getter. Until it
 * does, or if the file is missing or unreadable, every switch reads false and the channel reads
 * null.
 */
package com.misarel.happyfish.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Startup switches, loaded from assets/startup_config.properties, and the device ids found at
 * start.
 */
public class StartupConfig {
    private static final String TAG = StartupConfig.class.getSimpleName();
    private static final String CONFIG_FILE = "startup_config.properties";

    /**
     * Shared by every getter; it stays empty until init loads it, and a second init loads on top,
     * replacing only the keys it repeats.
     */
    private static final Properties config = new Properties();
    /**
     * The device ids start empty and change only through their setters.
     */
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            config.load(in);
            Log.d(TAG, "loaded " + CONFIG_FILE + ": " + config);
        } catch (IOException e) {
            // A failed load is only logged, so start-up goes on with all switches off.
            Log.e(TAG, "can't load " + CONFIG_FILE, e);
        }
    }

    private static boolean isEnabled(String key) {
        // parseBoolean accepts only "true", in any case; a missing key gives null, which parses as
        // false, so "yes" or "1" also mean off.
        return Boolean.parseBoolean(config.getProperty(key));
    }

    public static String getPlatformChannel() {
        // Returns null when the key is absent.
        return config.getProperty("platform.channel");
    }

    public static boolean isSDKCNEnabled() {
        return isEnabled("sdk.cn");
    }

    public static boolean isSDKxiaomiEnabled() {
        return isEnabled("sdk.xiaomi");
    }

    public static boolean isSDKTikTokEnabled() {
        return isEnabled("sdk.tiktok");
    }

    public static boolean isSDK360Enabled() {
        return isEnabled("sdk.360");
    }

    public static boolean isSDKTencentEnabled() {
        return isEnabled("sdk.tencent");
    }

    public static boolean isSDKTencentJingpinEnabled() {
        return isEnabled("sdk.tencent.jingpin");
    }

    public static boolean isSDKBBKEnabled() {
        return isEnabled("sdk.bbk");
    }

    public static boolean isSDKHuaweiEnabled() {
        return isEnabled("sdk.huawei");
    }

    public static boolean isSDKOppoEnabled() {
        return isEnabled("sdk.oppo");
    }

    public static boolean isFacebookEnabled() {
        return isEnabled("sdk.facebook");
    }

    public static void setOAID(String id) {
        oaid = id;
    }

    public static void setVAID(String id) {
        vaid = id;
    }

    public static void setAAID(String id) {
        aaid = id;
    }
}
