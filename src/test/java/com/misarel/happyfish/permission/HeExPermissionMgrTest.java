/*
 * Checks HeExPermissionMgr's handling of the install-unknown-apps permission through the shadow
 * PackageManager and activity. Each request records its callback as code:msg, where 1 comes back
 * when the grant is held and 2 when it is not. A held grant is answered at once. Otherwise the
 * manager opens this package's settings screen and, when that screen returns, reads the grant
 * again whatever the result code. Any other permission is refused straight away.
 */
package com.misarel.happyfish.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.Settings;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class HeExPermissionMgrTest extends GameTestBase {
    private final List<String> results = new ArrayList<>();

    private void request(String permission) {
        HeExPermissionMgr.getInstance().checkPermissionAndRequest(permission, (code, msg) -> results.add(code + ":" + msg));
    }

    @Test
    public void grantedAnswersAtOnce() {
        MainActivity activity = startGame();
        // Clears the intents left by startup, so the null check below sees only what the request
        // started.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        request(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        assertEquals("[1:null]", results.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void notGrantedOpensSettingsAndRereadsGrant() {
        MainActivity activity = startGame();
        request(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.misarel.happyfish"), settings.intent.getData());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // RESULT_CANCELED still yields 1, so the answer comes from the grant read again, not from
        // the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[1:null]", results.toString());

        // This request is granted and answered at once. After the grant is withdrawn, the next
        // request opens settings again, and RESULT_OK yields 2 because the grant is still missing.
        request(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        request(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("[1:null, 1:null, 2:null]", results.toString());
    }

    @Test
    public void otherPermissionIsRefused() {
        startGame();
        request(Manifest.permission.CAMERA);
        // Any permission other than the install one gets code 2 and a message that names it.
        assertEquals("[2:unsupport ex premission:android.permission.CAMERA]", results.toString());
    }
}
