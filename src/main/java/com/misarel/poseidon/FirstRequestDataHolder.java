/*
 * Keeps two values from the dynamic update response. The review flag is held only in memory and
 * stays true until a response says otherwise. The device flag is also persisted in the "SP"
 * preferences: -1 means not yet loaded, 0 never stored, 1 true and 2 false.
 */
package com.misarel.poseidon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.config.StartupConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstRequestDataHolder {

    private static String TAG = FirstRequestDataHolder.class.getSimpleName();

    private static boolean _isInReview = true;
    private static int newDeviceFlagVivo1105 = -1;

    /**
     * Both keys are read in one try, so a JSONException on the first, such as a non-boolean value,
     * also skips the review update. For example, {"isNewDeviceVivo1105": false} stores 2 when
     * StartupConfig enables it.
     */
    public static void onGetDynamicUpdateResponse(JSONObject jsonObject) {
        try {
            if (StartupConfig.isSDKBBKEnabled() && jsonObject.has("isNewDeviceVivo1105")) {
                setNewDeviceFlagVivo1105(jsonObject.getBoolean("isNewDeviceVivo1105") ? 1 : 2);
            }

            if (jsonObject.has("packageAuditing")) {
                boolean isInReview = jsonObject.getBoolean("packageAuditing");
                Log.d(TAG, "_isInReview change to " + isInReview);
                _isInReview = isInReview;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when the value changes. Before the first load the cache holds -1, so the first
     * set always writes; commit returns once the value is stored.
     */
    private static void setNewDeviceFlagVivo1105(int flag) {
        if (flag == newDeviceFlagVivo1105) { // 没变化
            return;
        }

        SharedPreferences sharedPreferences = MainActivityHolder.ACTIVITY.getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("newDeviceFlagVivo1105", flag);
        editor.commit();

        newDeviceFlagVivo1105 = flag;
        Log.d(TAG, "set newDeviceFlagVivo1105 to: " + flag);
    }

    /**
     * App是否处于审核状态中
     *
     * @return
     */
    public static boolean isInReview() {
        return _isInReview;
    }


    public static int getNewDeviceFlagVivo1105() {
        // Loads lazily from preferences on first use; a device that never stored the key gets 0,
        // and that value is cached from then on.
        if (newDeviceFlagVivo1105 == -1) {
            SharedPreferences sharedPreferences = MainActivityHolder.ACTIVITY.getSharedPreferences("SP", Context.MODE_PRIVATE);
            newDeviceFlagVivo1105 = sharedPreferences.getInt("newDeviceFlagVivo1105", 0);
            Log.d(TAG, "init newDeviceFlagVivo1105 : " + newDeviceFlagVivo1105);
        }

        return newDeviceFlagVivo1105;
    }
}
