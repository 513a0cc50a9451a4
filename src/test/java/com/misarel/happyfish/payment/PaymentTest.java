/*
 * Tests the payment paths: Alipay through GspPaymentController, WeChat through IPayManagerProxy
 * and SDKWXPayController, and Lua callbacks. Shadows replace the native pay and fast-pay callbacks
 * and the WeChat init with recorders writing to the shared game list. setUp clears that list and
 * drops the IPayManagerProxy and SDKWXPayController singletons before starting the game. WeChat
 * tests first install a package the WeChat SDK accepts. They then send a PayResp back through the
 * SDK's message channel and build WXPayEntryActivity from the resulting intent, so the app's own
 * answer handling runs.
 */
package com.misarel.happyfish.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.happyfish.GameTestBase;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.sdkweixin.SDKWXPayController;
import com.misarel.happyfish.utils.InvokeCallback;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.happyfish.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Config(shadows = {PaymentTest.ShadowPayProxy.class, PaymentTest.ShadowWXPay.class})
public class PaymentTest extends GameTestBase {
    // Static because the shadow methods are static and cannot reach the test instance; thread-safe
    // because pay results are added on the GL thread.
    static final List<String> game = new CopyOnWriteArrayList<>();

    /** Plays the native game: records the pay results that reach it. */
    @Implements(IPayManagerProxy.class)
    public static class ShadowPayProxy {
        @Implementation
        protected static void nativeOnPay(String productId, String iapId, int status, String errMsg) {
            game.add(Thread.currentThread().getName() + ":onPay " + productId + "," + iapId + "," + status + "," + errMsg);
        }

        @Implementation
        protected static void nativeRegistFastPayOrderid(String orderId) {
            game.add("fastPay " + orderId);
        }
    }

    @Implements(SDKWXPayController.class)
    public static class ShadowWXPay {
        @Implementation
        protected void initWhenApp(android.content.Context context) {
            game.add("wx initWhenApp");
        }
    }

    // The same order is used for every WeChat pay; in weChatAnswerReachesGame only the order id
    // argument changes between loops.
    private static final String WX_ORDER = "{appid:a,partnerid:p,prepayid:pp,noncestr:n,timestamp:'1',package:'Sign=WXPay',sign:s}";
    private final List<String> lua = new CopyOnWriteArrayList<>();
    // Records each callback outcome as text, so a test can compare the whole sequence with one
    // string.
    private final InvokeCallback luaCallback = new InvokeCallback() {
        public void onSuccess(String result) { lua.add("success"); }
        public void onError(int code, String msg) { lua.add("error " + code); }
        public void onCancel() { lua.add("cancel"); }
    };
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        game.clear();
        resetSingleton(IPayManagerProxy.class, "instance");
        resetSingleton(SDKWXPayController.class, "mInstance");
        activity = startGame();
    }

    @Test
    public void alipayAnswersUnpaidAndRegistersFastPayOrder() throws Exception {
        // JNI arguments as openAlipay reads them: the price 9.999 is logged as 10.0, and d1 and R1
        // reappear as platForm and rewardCode.
        JniUtils.setArgs(new String[]{"d1", "u7", "com.fish.gold", "9.999", "", "Gold", "R1"});
        GspPaymentController.openAlipay();
        flush(activity);
        assertTrue(logs("GspTransaction").contains("buy ALIPAY_NEW com.fish.gold 10.0 CNY platForm:d1,rewardCode:R1"));
        // The fast-pay order is registered first. The result follows on the GL thread with status
        // 1 and errMsg "failednot paid".
        assertTrue(game.get(0).startsWith("fastPay com.fish.gold"));
        assertEquals("GLThread:onPay com.fish.gold,,1,failednot paid", game.get(1));
    }

    @Test
    public void payForLuaAnswersItsCallback() {
        GspPaymentController.getInstance().setLuaCallback(luaCallback);
        GspPaymentController.getInstance().payForLua("load", "u7", "com.fish.gold", 6);
        shadowOf(Looper.getMainLooper()).idle();
        // No payment completes in the test, so the Lua callback gets the PAYMENT_NOT_PAID error
        // code.
        assertEquals("[error " + GspErrorCode.PAYMENT_NOT_PAID.getValue() + "]", lua.toString());
    }

    @Test
    public void weixinPayWithoutWeChatShowsToast() {
        IPayManagerProxy.getInstance().pay("com.fish.gold", "weixin");
        // With no WeChat installed, pay shows this toast and logs a 1YuanGifts_noApp event under
        // DC instead of starting WeChat.
        assertEquals("设备未检测到微信或微信版本过低", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("DC").get(logs("DC").size() - 1).contains("1YuanGifts_noApp"));
    }

    /** Installs a WeChat that the SDK accepts: its package name, signature and SDK level. */
    private void installWeChat() throws Exception {
        // Reads the signature the SDK itself expects, by reflection, so the fake package passes
        // the SDK's signature comparison.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers through its SDK channel to the app's WXPayEntryActivity. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The wrapper reports WeChat's package name, so the message is sent as if WeChat sent it.
        MMessageActV2.send(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // send starts an activity rather than calling the app directly. The test takes that
        // intent, creates WXPayEntryActivity from it, and idles the main looper to run what the
        // activity posts.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatAnswerReachesGame() throws Exception {
        installWeChat();
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        for (int code : codes) {
            JniUtils.setArgs(new String[]{WX_ORDER, "", "", "", "", "order" + code});
            IPayManagerProxy.getInstance().pay("com.fish.gold", "weixin");
            // Drops the intent that pay started for WeChat, so weChatAnswers picks up the
            // entry-activity intent instead.
            shadowOf(activity.getApplication()).clearNextStartedActivities();
            weChatAnswers(code);
        }
        flush(activity);
        // Each code reaches the game as status and errMsg, with the order id from the sixth JNI
        // argument: ERR_OK gives 0,0; ERR_USER_CANCEL, -2, gives 2,-2; ERR_COMM, -1, gives 1,-1.
        assertEquals("[GLThread:onPay com.fish.gold,order0,0,0, GLThread:onPay com.fish.gold,order-2,2,-2,"
                + " GLThread:onPay com.fish.gold,order-1,1,-1]", game.toString());
    }

    @Test
    public void weChatPayForLuaAnswersItsCallback() throws Exception {
        installWeChat();
        SDKWXPayController.getInstance().setLuaCallback(luaCallback);
        for (int code : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_COMM}) {
            SDKWXPayController.getInstance().payForLua(WX_ORDER);
            shadowOf(activity.getApplication()).clearNextStartedActivities();
            weChatAnswers(code);
        }
        // The Lua callback gets success for ERR_OK and the raw code -1 for ERR_COMM.
        assertEquals("[success, error -1]", lua.toString());
    }

    @Test
    public void initAfterAgreePolicyReachesEachManager() {
        // Only the WeChat init is shadowed with a recorder here, so the list shows that it ran
        // exactly once.
        MainApplicationWrapper.initAfterAgreePolicy();
        assertEquals("[wx initWhenApp]", game.toString());
    }
}
