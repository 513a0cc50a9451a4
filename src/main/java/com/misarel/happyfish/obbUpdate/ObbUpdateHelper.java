/*
 * Builds the path of the main expansion file from the package name and the installed versionCode,
 * through a lazily created singleton. It needs MainApplicationWrapper.context to be set.
 */
package com.misarel.happyfish.obbUpdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.misarel.happyfish.jira.MainApplicationWrapper;

/**
 * Where this install's APK expansion (OBB) file lies.
 */
public class ObbUpdateHelper {
    private static ObbUpdateHelper instance;

    public static ObbUpdateHelper getInstance() {
        if (instance == null) {
            instance = new ObbUpdateHelper();
        }
        return instance;
    }

    /**
     * The main expansion file: <obb dir>/main.<versionCode>.<package>.obb, the obb dir being
     * <external storage>/Android/obb/<package>.
     */
    public String getObbFilesPath() {
        Context context = MainApplicationWrapper.context;
        String packageName = context.getPackageName();
        // If the package lookup fails, the version stays 0 and the file name becomes main.0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For package com.misarel.happyfish at versionCode 12 this gives
        // <storage>/Android/obb/com.misarel.happyfish/main.12.com.misarel.happyfish.obb; whether
        // the file exists is not checked.
        String obbDir = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName;
        return obbDir + "/main." + versionCode + "." + packageName + ".obb";
    }
}
