/*
 * Reports whether the app holds a runtime permission, checked against the context stored in
 * MainApplicationWrapper.
 */
package com.misarel.happyfish.permission;

import android.content.pm.PackageManager;

import com.misarel.happyfish.jira.MainApplicationWrapper;

public class HePermissionManager {
    public static boolean isPermissionGranted(String permission) {
        return MainApplicationWrapper.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
