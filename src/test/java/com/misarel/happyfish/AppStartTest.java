/*
 * Checks start-up under Robolectric, using helpers from GameTestBase: logs(tag) returns the
 * captured log lines and startGame returns a running MainActivity. The tests cover the start-time
 * DC events and the launch counter, the activity holders and the start intent, the GL queue's
 * thread, reboot scheduling with exit trapped, referrer storage and user-data deletion. The
 * expected channel, Xiaomi switch and referrer depend on the assets and setup the tests run with.
 */
package com.misarel.happyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppStartTest extends GameTestBase {

    /** Turns System.exit into an exception, so the test JVM lives on. */
    @DoNotInstrument
    static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The message holds the exit status so the test can check that it was 0.
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other check is allowed, so installing and removing the trap does not throw.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    public void appStartsAndOpensGameScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(StartupConfig.isSDKxiaomiEnabled());
        assertEquals("cn", StartupConfig.getPlatformChannel());
        List<String> dc = logs("DC");
        // On a fresh install, application start logs first_open, then load step 1, then step 10,
        // in that order.
        assertTrue(dc.get(0).contains("\"first_open\""));
        assertTrue(dc.get(1).contains("\"step\":\"1\""));
        assertTrue(dc.get(2).contains("\"step\":\"10\""));
        // There has been one application start so far, so the counter holds 1.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("AppLifeTime", 0).getInt("launchCount", 0));

        MainActivity activity = startGame();
        assertSame(activity, ApplicationActivity.mActivity);
        assertSame(activity, MainActivityHolder.ACTIVITY);
        assertSame(activity.getIntent(), MainApplicationWrapper.getStartIntent());
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void firstOpenIsPostedOnlyOnFirstLaunch() {
        int before = logs("DC").size();
        // Running the wrapper's onCreate again repeats start-up on an installed app: two step
        // events, no first_open, and the counter at 2.
        new MainApplicationWrapper(RuntimeEnvironment.getApplication()).onCreate();
        List<String> dc = logs("DC").subList(before, logs("DC").size());
        assertEquals(2, dc.size());
        assertFalse(dc.get(0).contains("first_open"));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("AppLifeTime", 0).getInt("launchCount", 0));
    }

    @Test
    public void glQueueRunsOnGLThread() throws Exception {
        MainActivity activity = startGame();
        final String[] thread = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        // The runnable records its thread's name and releases the latch; the latch is needed
        // because the runnable runs on another thread.
        activity.queueEventOnGLThread(() -> {
            thread[0] = Thread.currentThread().getName();
            done.countDown();
        });
        // Waits up to five seconds, so a runnable that never runs fails the test instead of
        // hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("GLThread", thread[0]);
    }

    @Test
    public void rebootSchedulesRelaunchAndQuits() {
        startGame();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            // rebootApp must schedule the relaunch before it exits with status 0, which the trap
            // turns into a SecurityException.
            MainApplicationWrapper.rebootApp();
            fail("quit must end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the test fails, so later tests can exit
            // normally.
            System.setSecurityManager(previous);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm must carry an intent that opens MainActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void referrerIsSavedAndRead() {
        // With nothing saved, the referrer reads googleplay; a save replaces it.
        assertEquals("googleplay", MainApplicationWrapper.getReferrerValue());
        MainApplicationWrapper.saveReferrerValue("utm_source=store");
        assertEquals("utm_source=store", MainApplicationWrapper.getReferrerValue());
    }

    @Test
    public void clearUserDataDeletesDataFolder() throws Exception {
        // The path goes one level up from the files directory and then into data/sub, so data is a
        // sibling of files.
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/../data/sub");
        assertTrue(data.mkdirs());
        assertTrue(new File(data, "save.json").createNewFile());
        MainApplicationWrapper.clearUserData();
        // The whole data folder must be gone, not just its contents.
        assertFalse(data.getParentFile().exists());
    }
}
