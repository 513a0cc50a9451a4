/*
 * Drives the reward-video controller against the ad SDK inside Robolectric. The shadow replaces
 * nativeOnPlayEnd with a recorder that also notes the thread name, so tests can check that results
 * reach the game on the GL thread. setUp clears the record and drops both the reward controller
 * and ADMiController singletons, so SDK init state does not carry between tests. Loads finish on
 * the main looper, which loadBoth idles; shows also need flush so the result reaches the GL
 * thread.
 */
package com.misarel.happyfish.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.sdk.SDKJniController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Config(shadows = RewardVideoTest.ShadowRewardAD.class)
public class RewardVideoTest extends GameTestBase {

    /** Plays the native game: records what reaches it, and on which thread. */
    @Implements(ADRewardADController.class)
    public static class ShadowRewardAD {
        /**
         * Thread-safe list, since entries are added on the GL thread while the test thread reads
         * them.
         */
        static final List<String> played = new CopyOnWriteArrayList<>();

        @Implementation
        protected void nativeOnPlayEnd(String productId, int state, int score) {
            // Entries read like "GLThread:mi,1,0": thread name, then product id, state and score.
            played.add(Thread.currentThread().getName() + ":" + productId + "," + state + "," + score);
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowRewardAD.played.clear();
        resetSingleton(ADRewardADController.class, "mInstance");
        resetSingleton(ADMiController.class, "m_instance");
        activity = startGame();
    }

    /**
     * One load of "mi_park" with index 0 fills both placements, as the first test checks for
     * mi_park index 1 and mi_shell index 2.
     */
    private void loadBoth() {
        ADRewardADController.loadVideo("mi_park", 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadInitialisesSdkAndPreloadsBothPlacements() {
        assertFalse(ADRewardADController.isHaveVideo("mi_park", 1));
        loadBoth();
        assertTrue(ADRewardADController.isHaveVideo("mi_park", 1));
        assertTrue(ADRewardADController.isHaveVideo("mi_shell", 2));
        // Index 0 of mi_park still reports no video after the load.
        assertFalse(ADRewardADController.isHaveVideo("mi_park", 0));
    }

    @Test
    public void rewardReachesGameOnGLThreadAndPlacementReloads() throws Exception {
        loadBoth();
        ADRewardADController.showVideo("mi_shell", 2);
        flush(activity);
        // Showing the shell placement reports product "mi", state 1 and score 0 on the GL thread.
        assertEquals("[GLThread:mi,1,0]", ShadowRewardAD.played.toString());
        assertTrue(ADRewardADController.isHaveVideo("mi_shell", 2));
        // Two load log lines for the shell placement: the preload, and the reload after the
        // reward, which is why a video is available again.
        assertEquals(2, logs("MMAdRewardVideo").stream().filter(m -> m.startsWith("load YOUR_MI_PLACEMENT_ID_SHELL")).count());
    }

    @Test
    public void failedInitIsRetriedByTheNextLoad() {
        // Removing the active network makes the first load's SDK init fail. Restoring it and
        // loading again must init and load, so the earlier failure does not block later loads.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        loadBoth();
        shadowOf(network).setActiveNetworkInfo(online);
        loadBoth();
        assertTrue(ADRewardADController.isHaveVideo("mi_park", 1));
    }

    @Test
    public void recreatedScreenDropsDestroyedAds() {
        loadBoth();
        // Recreating the activity drops the ads loaded for the old instance, so none is available
        // until the next load.
        controller.recreate();
        assertFalse(ADRewardADController.isHaveVideo("mi_park", 1));
        loadBoth();
        assertTrue(ADRewardADController.isHaveVideo("mi_park", 1));
    }

    @Test
    public void expiredAdEndsPlayWithoutRewardAndReloads() throws Exception {
        loadBoth();
        // Advancing the main looper clock by 61 minutes makes the loaded ad expire before it is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        ADRewardADController.showVideo("mi_park", 1);
        flush(activity);
        // State 0 gives the game no reward, and the park placement is loaded a second time.
        assertEquals("[GLThread:mi,0,0]", ShadowRewardAD.played.toString());
        assertEquals(2, logs("MMAdRewardVideo").stream().filter(m -> m.startsWith("load YOUR_MI_PLACEMENT_ID_PARK")).count());
    }

    @Test
    public void unknownProductFailsAtOnce() throws Exception {
        // "max_video" is not a product the controller handles: the show fails at once with state
        // 0, and nothing is loaded.
        ADRewardADController.loadVideo("max_video", 0);
        ADRewardADController.showVideo("max_video", 1);
        flush(activity);
        assertEquals("[GLThread:max_video,0,0]", ShadowRewardAD.played.toString());
        assertFalse(ADRewardADController.isHaveVideo("max_video", 1));
    }

    @Test
    public void personalisedAdsSwitchReachesSdk() {
        loadBoth();
        SDKJniController.setIsSmartADOpen(false);
        // Checks the last line logged under MiMoNewSdk. The switch is then turned back on, so
        // personalised ads are left enabled.
        assertEquals("setPersonalizedAdEnabled:false", logs("MiMoNewSdk").get(logs("MiMoNewSdk").size() - 1));
        SDKJniController.setIsSmartADOpen(true);
    }
}
