/*
 * Builds each event from parallel key and value arrays; the install, load-step and matrix helpers
 * differ only in the keys they pass. A JSON error leaves that event unlogged and is not passed to
 * the caller.
 */
package com.misarel.poseidon;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data-collection events. Each is composed as one JSON object (name, parameters, time) and written
 * to the log under the DC tag; no data-collection server is part of this project.
 */
public class DCProcessor {
    private static final String TAG = "DC";

    public static void postInstallToDC(String eventName, String referrer) {
        post(eventName, new String[]{"referrer"}, new String[]{referrer});
    }

    public static void postAppLoadStepToDC(int step) {
        post("app_load_step", new String[]{"step"}, new String[]{String.valueOf(step)});
    }

    public static void postMatrixInfoToDC101(String eventName, String subEventName, String[] keys, String[] values) {
        // The sub-event goes first: keys {"a"} with values {"1"} become {"sub_event","a"} and
        // {subEventName,"1"}.
        String[] allKeys = new String[keys.length + 1];
        String[] allValues = new String[values.length + 1];
        allKeys[0] = "sub_event";
        allValues[0] = subEventName;
        System.arraycopy(keys, 0, allKeys, 1, keys.length);
        System.arraycopy(values, 0, allValues, 1, values.length);
        post(eventName, allKeys, allValues);
    }

    private static void post(String eventName, String[] keys, String[] values) {
        try {
            JSONObject params = new JSONObject();
            // Pairs are matched by index up to keys.length, so values must be at least as long;
            // extra values are dropped, and a repeated key keeps its last value.
            for (int i = 0; i < keys.length; i++) {
                params.put(keys[i], values[i]);
            }
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("params", params);
            // The time is in epoch milliseconds, taken when the event is logged.
            event.put("time", System.currentTimeMillis());
            Log.i(TAG, event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
