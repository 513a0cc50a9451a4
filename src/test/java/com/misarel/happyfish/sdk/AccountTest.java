/*
 * Tests the Mi and Weibo account controllers. Shadows replace the native login and logout
 * callbacks and SDKMiController.onMILogin with recorders, so the game list shows the order in
 * which results reach the game. setUp clears that list and the killed-process record and drops
 * both controller singletons. Each test starts the game itself, because some must first save a
 * token or set the Weibo SDK's registration flag. Weibo answers arrive off the test thread, so
 * those tests poll with await.
 */
package com.misarel.happyfish.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.sdk.Mi.SDKMiController;
import com.misarel.happyfish.sdkweibo.SDKWeiboController;
import com.misarel.happyfish.utils.JniUtils;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.weibo.ssosdk.WeiboSsoSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@Config(shadows = {AccountTest.ShadowJni.class, AccountTest.ShadowMi.class})
public class AccountTest extends GameTestBase {
    // Static because the shadow methods are static; thread-safe because entries arrive from the GL
    // thread and others.
    static final List<String> game = new CopyOnWriteArrayList<>();

    /** Plays the native game: records the account callbacks that reach it. */
    @Implements(SDKJniController.class)
    public static class ShadowJni {
        @Implementation
        protected static void nativeOnLogin(boolean success) {
            game.add("login " + success);
        }

        @Implementation
        protected static void nativeOnLogout(boolean success) {
            game.add("logout " + success);
        }
    }

    @Implements(SDKMiController.class)
    public static class ShadowMi {
        @Implementation
        protected static void onMILogin(boolean success, String nickName, String userID, String sessionId) {
            game.add(Thread.currentThread().getName() + ":onMILogin " + success + "," + nickName + "," + userID + "," + sessionId);
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        game.clear();
        ShadowProcess.clearKilledProcesses();
        resetSingleton(SDKMiController.class, "instance");
        resetSingleton(SDKWeiboController.class, "instance");
    }

    /**
     * Weibo's SDK registers an app once a process and answers only that first registration:
     * false lets this test's app register anew, true leaves its registration unanswered.
     */
    private static void weiboSdkRegistered(boolean registered) throws Exception {
        // The SSO singleton is dropped as well, so the next start registers again.
        Field flag = Class.forName("com.sina.weibo.sdk.a").getDeclaredField("a");
        flag.setAccessible(true);
        flag.setBoolean(null, registered);
        resetSingleton(WeiboSsoSdk.class, "sInstance");
    }

    // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a condition that never
    // holds fails the test instead of hanging.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void miLoginReportsAccount() throws Exception {
        activity = startGame();
        SDKMiController mi = SDKMiController.getInstance();
        assertFalse(SDKMiController.isLoginIng());
        mi.login();
        flush(activity);
        assertTrue(mi.isLogin());
        String account = mi.getNickName() + "," + mi.getAccount() + "," + mi.getSession();
        // onMILogin runs on the GL thread with the account details, and the native login callback
        // follows it.
        assertEquals("[GLThread:onMILogin true," + account + ", login true]", game.toString());
        // The Mi account id also serves as the SNS id.
        assertEquals(mi.getAccount(), mi.getSnsId());
        assertTrue(mi.getNickName().length() > 0 && mi.getSession().length() > 0);

        mi.logout();
        // Logout answers on the main looper, which must be idled before the third record is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mi.isLogin());
        assertEquals("logout true", game.get(2));
    }

    @Test
    public void miFailedLoginReportsFailure() throws Exception {
        activity = startGame();
        // With the activity finishing, the Mi login fails and reports empty nickname, account and
        // session.
        activity.finish();
        SDKMiController.getInstance().login();
        flush(activity);
        assertEquals("[GLThread:onMILogin false,,,, login false]", game.toString());
        assertFalse(SDKMiController.getInstance().isLogin());
    }

    @Test
    public void miPayBuildsOrders() {
        activity = startGame();
        // An empty product id still places an order, logged as the second MiCommplatform line. The
        // next call uses the JNI arguments for product com.fish.pack01, with u42 as the order
        // suffix.
        SDKMiController.startPay("");
        JniUtils.setArgs(new String[]{"com.fish.pack01", "Pack", "6", "1", "u42"});
        SDKMiController.startPay("com.fish.pack01");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> orders = logs("MiCommplatform");
        // cpOrderId is 36 hex or dash characters, then '#' and a suffix. The empty-id order uses
        // productCode xiaomibucks01; the pack order uses pack01, the product id without its
        // prefix.
        assertTrue(orders.get(1).matches("miUniPay MiBuyInfo\\{cpOrderId=[-0-9a-f]{36}#130000004, productCode=xiaomibucks01, count=1}"));
        assertTrue(orders.get(2).matches("miUniPay MiBuyInfo\\{cpOrderId=[-0-9a-f]{36}#u42, productCode=pack01, count=1}"));
        // The pack order's payment then ends with code -18003, which the controller logs.
        assertTrue(logs("SDKMiController").contains("startPay finishPayProcess, productID:com.fish.pack01,code:-18003"));
    }

    @Test
    public void miQuitGameEndsProcess() {
        activity = startGame();
        // quitGame kills this process once the main looper runs; ShadowProcess records the kill
        // instead of ending the JVM.
        SDKMiController.quitGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void weiboRestoresSavedTokenAndLogsOut() throws Exception {
        // The token is saved before start, so the controller restores it during launch.
        AccessTokenHelper.writeAccessToken(RuntimeEnvironment.getApplication(), Oauth2AccessToken.parseAccessToken(
                "{\"uid\":\"u9\",\"access_token\":\"tok\",\"refresh_token\":\"ref\",\"expires_in\":\"3600\"}"));
        activity = startGame();
        SDKWeiboController weibo = SDKWeiboController.getInstance();
        assertTrue(weibo.isLogin());
        assertEquals("tok", weibo.getAccessToken());
        assertEquals("u9", weibo.getSnsId());

        weibo.logout();
        assertFalse(weibo.isLogin());
        // Logout clears the saved token, leaving an empty access token, and reports one logout to
        // the game.
        assertEquals("", AccessTokenHelper.readAccessToken(activity).getAccessToken());
        assertEquals("[logout true]", game.toString());
    }

    @Test
    public void weiboLoginBeforeRegistrationFails() throws Exception {
        // true leaves this app's registration unanswered, so the login later fails asynchronously.
        weiboSdkRegistered(true);
        activity = startGame();
        SDKWeiboController.getInstance().login();
        await(() -> game.contains("login false"));
    }

    @Test
    public void weiboLoginOpensWebSignInAndResultReachesSdk() throws Exception {
        weiboSdkRegistered(false);
        activity = startGame();
        // Waits for the private inited flag, so login runs only after the registration has been
        // answered.
        Field inited = SDKWeiboController.class.getDeclaredField("inited");
        inited.setAccessible(true);
        await(() -> {
            try {
                return inited.getBoolean(SDKWeiboController.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        SDKWeiboController.getInstance().login();
        // Once registration is done, login opens the Weibo web sign-in activity.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo.sdk.web.WebActivity", signIn.getComponent().getClassName());

        // Passing request code 32973 back as cancelled must reach the SDK and end in a failed
        // login.
        shadowOf(activity).callOnActivityResult(32973, Activity.RESULT_CANCELED, null);
        await(() -> game.contains("login false"));
    }
}
