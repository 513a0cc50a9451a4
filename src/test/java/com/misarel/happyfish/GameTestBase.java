package com.misarel.happyfish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric has already created the manifest's Application; startGame opens the launcher
 * activity the way Android's launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;

    protected MainActivity startGame() {
        // Bugly's handler would end the test JVM on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    /** Runs what is queued on the main looper and the GL thread. */
    protected void flush(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            activity.queueEventOnGLThread(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /** Drops a singleton, so the next getInstance() starts from scratch. */
    protected static void resetSingleton(Class<?> cls, String field) throws Exception {
        Field instance = cls.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
