/*
 * Starts Alipay purchases through the GSP payment SDK for two callers. Native code goes through
 * openAlipay and startAlipay, which read order fields by position from JniUtils and report to
 * IPayManagerProxy.onPay with code 0 for success, 1 for failure and 2 for abort. Lua code calls
 * payForLua with arguments and gets results through the InvokeCallback set by setLuaCallback. Both
 * paths open an ALIPAY_NEW transaction on ApplicationActivity.mActivity, round the price to two
 * decimals half-up, set the GSP game user id and buy in CNY. initGSP sets up the GspEnvironment
 * that both paths use, and the static mProductId is shared by both paths.
 */
package com.misarel.happyfish.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.Transaction;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.happyfish.ApplicationActivity;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.jira.BuglyManager;
import com.misarel.happyfish.utils.InvokeCallback;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.happyfish.utils.LogUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GspPaymentController {

    /**
     * Created lazily on the first getInstance call.
     */
    private static GspPaymentController instance;
    private static final String TAG = "GspPaymentController";

    public static GspPaymentController getInstance() {
        if (instance == null){
            instance = new GspPaymentController();
        }
        return instance;
    }

    /**
     * Overwritten by every purchase; the callbacks read it when they fire rather than capturing it
     * when buy is called.
     */
    private static String mProductId = "";

    private static native void onFailed(String orderId);
    private static native void onAbort(String orderId);
    private static native void onSuccess(String orderId);

    public void startAlipay() {
        PaymentAgent paymentAgent = PaymentAgent.getInstance();
        // Arguments by position: 0 platform data, 1 user id, 2 product id, 3 price, 5 product
        // name, 6 reward code.
        final String data = JniUtils.getString(0);
        final String userId = JniUtils.getString(1);
        final String productId = JniUtils.getString(2);
        final double price = JniUtils.getDouble(3);
        JniUtils.getString(4);
        final String productName = JniUtils.getString(5);
        final String rewardCode = JniUtils.getString(6);

        HashMap<String, String> gspPaymentExtra = new HashMap<>();
        gspPaymentExtra.put("productName", productName);
        gspPaymentExtra.put("store", "androidfish_store");

        mProductId = productId;
        // A non-empty reward code marks a fast-pay order
        final boolean isFastPay = !"".equals(rewardCode);

        try {
            final Transaction transaction = paymentAgent.startTransaction(ChannelHive.ChannelId.ALIPAY_NEW, gspPaymentExtra, ApplicationActivity.mActivity);

            // new BigDecimal(double) keeps the exact binary value, so 9.999 becomes 10.0, while
            // 6.005, stored slightly below 6.005, becomes 6.0.
            final double priceDouble = new BigDecimal(price)
                    .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            LogUtils.log("alipay data: " + data + " productId:" + productId + " userId:" + userId + " money:" + priceDouble);

            // With data "p1" and an empty reward code this gives "platForm:p1,rewardCode:".
            String cpOrderId = "platForm:" + data + ",rewardCode:" + rewardCode;

            GspEnvironment.getInstance().setGameUserId(userId);
            transaction.buy(productId, priceDouble, "CNY", cpOrderId, new TransactionCallback() {

                @Override
                public void onSuccess(String orderId) {
                    if (isFastPay) {
                        IPayManagerProxy.getInstance().registFastPayOrderid(orderId);
                    }
                    // Success reports the SDK order id with code 0.
                    IPayManagerProxy.getInstance().onPay(mProductId, orderId, 0, "success");
                }

                @Override
                public void onFailed(GspErrorCode errorCode, String message) {
                    if (isFastPay) {
                        // The failure callback gives no order id, so a fast-pay failure registers
                        // product id plus current milliseconds, for example "gold10" and 12345
                        // give "gold1012345".
                        String failedOrderId = mProductId + System.currentTimeMillis();
                        IPayManagerProxy.getInstance().registFastPayOrderid(failedOrderId);
                    }
                    // This onPay overload takes no order id, and the SDK message is appended
                    // straight after "failed" with no separator.
                    IPayManagerProxy.getInstance().onPay(mProductId, 1, "failed" + message);
                }

                @Override
                public void onAbort(String orderId) {
                    if (isFastPay) {
                        IPayManagerProxy.getInstance().registFastPayOrderid(orderId);
                    }
                    // Abort reports the SDK order id with code 2.
                    IPayManagerProxy.getInstance().onPay(mProductId, orderId, 2, "abort");
                }

                @Override
                public void onPending(String message) {
                    // Pending is only logged, and nothing reaches IPayManagerProxy for it.
                    LogUtils.log("Buy pending: " + message);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same test as isFastPay, so a fast-pay order that throws still registers a synthetic
            // order id, as in onFailed.
            if (!"".equals(rewardCode)) {
                String failedOrderId = mProductId + System.currentTimeMillis();
                IPayManagerProxy.getInstance().registFastPayOrderid(failedOrderId);
            }
            // Code 1 matches the failure callback, with the full stack trace as the message.
            IPayManagerProxy.getInstance().onPay(mProductId, 1, "exception:" + Log.getStackTraceString(e));
            BuglyManager.reportJavaException(e);
        }

    }

    public static void openAlipay() {
        // Posts the purchase to the UI thread, so openAlipay returns before startTransaction runs.
        ApplicationActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GspPaymentController.getInstance().startAlipay();
            }
        });
    }
    private static String GSP_APP_ID = "";
    private static String GSP_SECRET_KEY = "";


    /**
     * Errors during init are caught and printed, and the intent check below still runs afterwards.
     */
    public void initGSP(Activity activity) {
        try {
            Log.d(TAG, "GspPaymentController:initGSP.");

            GSP_APP_ID = "YOUR_GSP_APP_ID";
            GSP_SECRET_KEY = "YOUR_GSP_SECRET_KEY";

            DcParams dcParams = new DcParams();
            // Data-collection parameters, which go to GspEnvironment.init along with the CN server
            // node.
            dcParams.setUniqueKey("androifish_gsp");
            dcParams.setPlatform("androifish_gsp_platform");
            dcParams.setDcServerNode(DcParams.DcServerNode.CN);

            // Module results are only logged, so an init failure shows up only in the log.
            GspEnvironment.getInstance().init(activity, GSP_APP_ID, GSP_SECRET_KEY, GspEnvironment.ServerNode.CN, dcParams, new CallbackModuleInit() {
                @Override
                public void onAllMoudleComplete(GspErrorCode code, String error) {
                    if (GspErrorCode.SUCCESS == code) {
                        Log.d(TAG, "GspPaymentController:) All module init successful .");
                    } else {
                        Log.d(TAG, "GspPaymentController:< someone module init failure.");
                    }
                }

                @Override
                public void onMoudleComplete(GspEnvironment.GspModuleId moudleId, GspErrorCode code, String error) {
                    // Module ids not listed here fall to the default case and log nothing.
                    switch (moudleId) {
                        case AD:
                            if (GspErrorCode.SUCCESS == code) {
                                Log.d(TAG, "GspPaymentController:) AD module init successful .");
                            } else {
                                Log.d(TAG, "GspPaymentController:< AD module init failure ." + error);
                            }
                            break;
                        case DC:
                            if (GspErrorCode.SUCCESS == code) {
                                Log.d(TAG, "GspPaymentController:) Dc module init successful .");
                            } else {
                                Log.d(TAG, "GspPaymentController:< Dc module init failure ." + error);
                            }
                            break;
                        case NOTIFICATION:
                            if (GspErrorCode.SUCCESS == code) {
                                Log.d(TAG, "GspPaymentController:) Notification module init successful .");
                            } else {
                                Log.d(TAG, "GspPaymentController:< Notification module init failure ." + error);
                            }
                            break;
                        case PAYMENT:
                            if (GspErrorCode.SUCCESS == code) {
                                Log.d(TAG, "GspPaymentController:) Payment module init successful .");
                            } else {
                                Log.d(TAG, "GspPaymentController:< Payment module init failure ." + error);
                            }
                            break;
                        case CUSTOMERSUPPORT:
                            if (GspErrorCode.SUCCESS == code) {
                                Log.d(TAG, "GspPaymentController:) CUSTOMERSUPPORT module init successful .");
                            } else {
                                Log.d(TAG, "GspPaymentController:< CUSTOMERSUPPORT module init failure ." + error);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (GspException e) {
            e.printStackTrace();
        }
        // Logs the "id" extra only when the launching intent carries a "msg" extra.
        Intent intent = activity.getIntent();
        if (intent.getStringExtra("msg") != null) {
            Log.i(TAG, "GspPaymentControllertaskId" + "-----"
                    + intent.getStringExtra("id"));
        }
    }

    /**
     * Has to be set through setLuaCallback before payForLua runs, because both the callbacks and
     * the exception path call it without a null check.
     */
    private InvokeCallback luaCallback;

    /**
     * payLoad is passed through as the order id. This path never registers fast-pay orders or
     * calls onPay. On an exception luaCallback gets code 1 and the stack trace, and the log shows
     * the unrounded price.
     */
    public void payForLua(String payLoad, String userId, final String productId, double price) {
        PaymentAgent paymentAgent = PaymentAgent.getInstance();
        try {
            HashMap<String, String> gspPaymentExtra = new HashMap<>();
            gspPaymentExtra.put("productName", "开心宝");
            gspPaymentExtra.put("store", "androidfish_store");

            final Transaction transaction = paymentAgent.startTransaction(ChannelHive.ChannelId.ALIPAY_NEW, gspPaymentExtra, ApplicationActivity.mActivity);
            // Set only after startTransaction returns, unlike startAlipay, where it is set before
            // the try.
            mProductId = productId;

            final double priceDouble = new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            LogUtils.log("alipay data: " + payLoad + " productId:" + productId + " userId:" + userId + " money:" + price);
            // Set current GSP user account ID
            GspEnvironment.getInstance().setGameUserId(userId);
            // Start buy process.
            transaction.buy(productId, priceDouble, "CNY", payLoad, new TransactionCallback() {

                @Override
                public void onSuccess(String orderId) {
                    luaCallback.onSuccess(orderId);
                }

                @Override
                public void onFailed(GspErrorCode errorCode, String message) {
                    // Forwards the SDK's numeric error value together with its message.
                    luaCallback.onError(errorCode.getValue(), message);
                }

                @Override
                public void onAbort(String orderId) {
                    // The order id is dropped, because onCancel takes no arguments.
                    luaCallback.onCancel();
                }

                @Override
                public void onPending(String message) {
                    LogUtils.log("Buy pending: " + message);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            luaCallback.onError(1, "exception:" + Log.getStackTraceString(e));
        }
    }


    public void setLuaCallback(InvokeCallback callback) {
        luaCallback = callback;
    }
}
