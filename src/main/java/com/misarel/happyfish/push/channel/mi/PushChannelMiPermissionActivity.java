/*
 * Asks the user at runtime for the permissions listed in the launching intent's "permissions"
 * string-array extra. If any of them is granted, it re-initializes Mi push through
 * PushChannelMi.instance. onCreate either requests them or closes straight away, and
 * onRequestPermissionsResult closes the screen once the answer arrives.
 */
package com.misarel.happyfish.push.channel.mi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class PushChannelMiPermissionActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission checks exist only from API 23, so nothing is requested below that.
        // When nothing is requested, the screen closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Intent intent = getIntent();

            final String[] permissions = intent.getStringArrayExtra("permissions");

            // On the first entry not yet granted, the whole array is requested, not only that
            // entry. The return skips finish, so the activity stays open until the result callback
            // runs.
            for (int i = 0; i < permissions.length; ++i) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST) {

            boolean granted = false;

            // A single grant is enough: results {DENIED, GRANTED} still set granted to true and
            // trigger reInitPush. An empty results array leaves granted false.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }

            if (granted) {
                Log.w("PermissionActivity", "Permissions granted:");
                PushChannelMi.instance.reInitPush(this);
            }

            // Only the matching request code finishes the activity.
            finish();
        }
    }
}
