/*
 * Handles the one extended permission it supports, REQUEST_INSTALL_PACKAGES, by opening the system
 * "unknown app sources" settings screen. checkPermissionAndRequest replies at once with 1 if the
 * permission is already granted and with 2 if it is unsupported. Otherwise it stores the
 * permission and callback and launches settings with request code 10002. onActivityResult with
 * that code checks again, reports 1 or 2 and clears the stored pair.
 */
package com.misarel.happyfish.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.misarel.android.CommonCallback;
import com.misarel.happyfish.ApplicationActivity;

public class HeExPermissionMgr {
    private static final String TAG = "HeExPermissionMgr";
    private static HeExPermissionMgr instance;
    /**
     * Request code that onActivityResult matches to recognise the return from the settings screen.
     */
    private final int INSTALL_APP_PERMISSION_REQUEST_CODE = 10002;

    /**
     * Non-null only while a settings request is waiting for its result, and cleared with the
     * callback in onActivityResult.
     */
    private String requestPermission = null;
    private CommonCallback requestPermissionCb = null;

    public HeExPermissionMgr() {
    }

    public static HeExPermissionMgr getInstance() {
        if (instance == null) {
            instance = new HeExPermissionMgr();
        }
        return instance;
    }


    private Activity getContentActivity() {
        return ApplicationActivity.mActivity;
    }

    public boolean isPermissionGranted(String permission) {
        boolean granted = false;
        // Any other permission falls through and reports false.
        if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            // granted status is always true below API 26
            granted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                granted = getContentActivity().getPackageManager().canRequestPackageInstalls();
            }
        }
        Log.d(TAG, "isPermissionGranted permission:" + permission + " ,result:" + granted);
        return granted;
    }

    public void checkPermissionAndRequest(String permission, CommonCallback requestPermissionCb) {
        Log.d(TAG, "checkPermissionAndRequest permission:" + permission);
        // A second request is only logged; it goes on and overwrites the pending permission and
        // callback.
        if (this.requestPermission != null) {
            Log.e(TAG, "checkPermissionAndRequest only support one task only ," +
                    "current permission:" + permission +
                    " ,previous permission:" + this.requestPermission);
        }

        if (isPermissionGranted(permission)) {
            requestPermissionCb.onComplete(1, null);
            return;
        } else if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            Log.d(TAG, "checkPermissionAndRequest startu request permission:" + permission);
            this.requestPermission = permission;
            this.requestPermissionCb = requestPermissionCb;
            Uri dataUri = Uri.parse("package:" + getContentActivity().getPackageName());
            // start activity for result.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, dataUri);
            // The result comes back asynchronously through onActivityResult; this method does not
            // call the callback on this branch.
            getContentActivity().startActivityForResult(intent, INSTALL_APP_PERMISSION_REQUEST_CODE);
        } else {
            requestPermissionCb.onComplete(2,
                    "unsupport ex premission:" + permission);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != INSTALL_APP_PERMISSION_REQUEST_CODE) {
            return;
        }

        // Ignores a result that arrives when no request is pending.
        if (requestPermission == null) {
            return;
        }
        Log.d(TAG, "onActivityResult permission:" + this.requestPermission);

        // The settings screen's resultCode is not used; the permission state is read again
        // instead.
        boolean granted = isPermissionGranted(this.requestPermission);
        requestPermissionCb.onComplete(granted ? 1 : 2,
                null);
        // Cleared after the callback so that the next request starts fresh.
        this.requestPermission = null;
        this.requestPermissionCb = null;
    }
}
