/*
 * Registers with Xiaomi push once every permission in PERMISSIONS is granted, then reports the
 * current registration id through the base class. If a permission is missing, init opens
 * PushChannelMiPermissionActivity with the whole list and returns without registering. reInitPush
 * repeats the full check and registration.
 */
package com.misarel.happyfish.push.channel.mi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.misarel.happyfish.push.PushChannelBase;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push. Registration needs READ_PHONE_STATE; when it is missing,
 * PushChannelMiPermissionActivity asks for it and calls reInitPush once it is granted.
 */
public class PushChannelMi extends PushChannelBase {
    public static PushChannelMi instance = new PushChannelMi();

    private static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public PushChannelMi() {
        TAG = PushChannelMi.class.getSimpleName();
    }

    @Override
    public void init(Activity activity) {
        Log.d(TAG, "init");
        for (String permission : PERMISSIONS) {
            // The loop stops at the first missing permission, so one permission screen asks for
            // the whole list.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(activity, PushChannelMiPermissionActivity.class);
                intent.putExtra("permissions", PERMISSIONS);
                activity.startActivity(intent);
                // Registration is skipped on this pass; it happens only when init runs again.
                return;
            }
        }

        MiPushClient.registerPush(activity, APP_ID, APP_KEY);
        // getRegId gives the id known at this moment; when there is none yet, the attempt counts
        // as a failure, which is only logged.
        String regId = MiPushClient.getRegId(activity);
        if (regId == null || regId.isEmpty()) {
            onInitFail("no regId");
        } else {
            onInitSuccess(regId);
        }
    }

    public void reInitPush(Activity activity) {
        init(activity);
    }

    @Override
    public boolean isSupport(Activity activity) {
        // Every device counts as supported here.
        return true;
    }

    @Override
    public String getName() {
        return "mi";
    }
}
