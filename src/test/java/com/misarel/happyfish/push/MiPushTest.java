/*
 * Tests Mi push registration around the READ_PHONE_STATE permission. The shadow replaces
 * nativeOnPushToken, so each token reaching the game is recorded with its thread name. Without the
 * permission, starting the game launches PushChannelMiPermissionActivity with the permissions as
 * an extra. That screen requests them and finishes on the answer, registering only when they are
 * granted. When the permission is already held at start, registration happens during launch.
 */
package com.misarel.happyfish.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.push.channel.mi.PushChannelMiPermissionActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Config(shadows = MiPushTest.ShadowPushChannel.class)
public class MiPushTest extends GameTestBase {
    /**
     * Static for the static shadow method; tokens are written from the GL thread.
     */
    static final List<String> game = new CopyOnWriteArrayList<>();

    /** Plays the native game: records the push tokens that reach it. */
    @Implements(PushChannelBase.class)
    public static class ShadowPushChannel {
        @Implementation
        protected static void nativeOnPushToken(String channel, String token) {
            game.add(Thread.currentThread().getName() + ":" + channel + "," + token);
        }
    }

    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        game.clear();
    }

    /**
     * Checks that the started intent targets the permission screen with PHONE in its "permissions"
     * extra. It then creates the screen and checks that exactly those permissions were requested.
     */
    private PushChannelMiPermissionActivity openPermissionScreen(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushChannelMiPermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(PHONE, intent.getStringArrayExtra("permissions"));
        PushChannelMiPermissionActivity screen = Robolectric.buildActivity(PushChannelMiPermissionActivity.class, intent).create().get();
        assertArrayEquals(PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        return screen;
    }

    @Test
    public void grantingPermissionRegistersAndReportsId() throws Exception {
        MainActivity activity = startGame();
        PushChannelMiPermissionActivity screen = openPermissionScreen(activity);
        // Grants on the application as well, so the permission state matches the result delivered
        // next.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        screen.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen finishes as soon as it has handled the result.
        assertTrue(screen.isFinishing());
        flush(activity);
        // The token reported on the GL thread, tagged with channel "mi", must equal the
        // registration id the client stores.
        assertEquals("[GLThread:mi," + MiPushClient.getRegId(activity) + "]", game.toString());
    }

    @Test
    public void denyingEveryPermissionFinishesWithoutRegistering() throws Exception {
        MainActivity activity = startGame();
        PushChannelMiPermissionActivity screen = openPermissionScreen(activity);
        screen.onRequestPermissionsResult(1, PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        flush(activity);
        assertEquals("[]", game.toString());
        // A denial leaves no token for the game and no registration id in the client.
        assertEquals(null, MiPushClient.getRegId(activity));
    }

    @Test
    public void grantedPermissionRegistersAtStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        MainActivity activity = startGame();
        flush(activity);
        String regId = MiPushClient.getRegId(activity);
        assertTrue(regId.length() > 0);
        assertEquals("[GLThread:mi," + regId + "]", game.toString());
    }

    @Test
    public void screenClosesWhenEveryPermissionIsHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        Intent intent = new Intent().putExtra("permissions", PHONE);
        // With every permission already held, the screen is finishing by the end of create.
        assertTrue(Robolectric.buildActivity(PushChannelMiPermissionActivity.class, intent).create().get().isFinishing());
    }
}
