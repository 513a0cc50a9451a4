/*
 * Starts WeChat Pay requests and turns their answers into purchase results. getInstance chooses
 * APP_ID from StartupConfig on its first call; init must then run with the activity to build the
 * API handle and a Handler. pay builds a PayReq from a JSON order string returned by JniUtils, and
 * payForLua builds one from a JSON string it is given; both send it to WeChat and mark a purchase
 * pending in mProductId. The answer comes in through onPayMsg, is posted to payHandler, and onResp
 * either passes it to the Lua callback or maps its code to a status and reports it to
 * IPayManagerProxy with mOrderid.
 */
package com.misarel.happyfish.sdkweixin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.misarel.happyfish.IPayManager;
import com.misarel.happyfish.IPayManagerProxy;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.utils.InvokeCallback;
import com.misarel.happyfish.utils.JniUtils;
import com.misarel.poseidon.DCProcessor;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKWXPayController implements IPayManager {
    private static final String TAG = SDKWXPayController.class.getSimpleName();
    /**
     * Written only inside getInstance before the first instance is created, so it keeps its first
     * value for the life of the process.
     */
    public static String APP_ID = null;
    private static SDKWXPayController mInstance = null;
    private IWXAPI api;
    private Activity mActivity;
    private Handler payHandler;
    private String mProductId = null;
    private String mOrderid = null;
    private InvokeCallback luaCallback;

    public static SDKWXPayController getInstance() {
        if (mInstance == null) {
            // Example: CN enabled with channel "cnsaadx" gives "WX_APP_ID_CNSAADX", an unmatched
            // channel falls back to the CN id, and CN disabled gives the global id. channel must
            // not be null, since equals is called on it.
            if (StartupConfig.isSDKCNEnabled()) {
                String channel = StartupConfig.getPlatformChannel();
                if (channel.equals("cn")) {
                    APP_ID = "WX_APP_ID_CN";
                } else if (channel.equals("cntaptap")) {
                    APP_ID = "WX_APP_ID_CN";
                } else if (channel.equals("cnsaadx")) {
                    APP_ID = "WX_APP_ID_CNSAADX";
                } else if (channel.equals("cnsaady")) {
                    APP_ID = "WX_APP_ID_CNSAADY";
                } else {
                    APP_ID = "WX_APP_ID_CN"; //default cn
                }
            } else{
                APP_ID = "WX_APP_ID_GLOBAL";
            }
            mInstance = new SDKWXPayController();
        }
        return mInstance;
    }

    public SDKWXPayController() {
    }

    @Override
    public void init(Activity act) {
        mActivity = act;
        Log.d(TAG, TAG + " onCreate " + mActivity );
        // APP_ID must already be set, so getInstance has to run before init.
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID);
        // The no-argument Handler binds to the Looper of the thread running init, so every pay
        // response is handled on that thread.
        payHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                BaseResp resp = (BaseResp)msg.obj;
                onResp(resp);
            }
        };
    }

    @Override
    public void initWhenApp(Context context) {

    }

    @Override
    public void initWithUserId(String userId) {

    }

    @Override
    public void pay(String productId, String params) {

        try {
            // On an unsupported device the method shows a toast, posts an analytics event and
            // returns without calling onPay, so no failure result is reported.
            if (!isPaySupported()) {
                Toast.makeText(mActivity, "设备未检测到微信或微信版本过低", Toast.LENGTH_SHORT).show();
                DCProcessor.postMatrixInfoToDC101("1YuanGifts", "1YuanGifts_noApp", new String[]{ "item_id" }, new String[]{"weixin"});
                return;
            }
            mProductId = productId;
            // mProductId and mOrderid are set before parsing. A missing JSON field then throws, no
            // request is sent, and the purchase is reported failed and no longer pending.
            mOrderid = JniUtils.getString(5);
            Log.d(TAG, TAG + " startPay:" + productId +" orderId:"+mOrderid);
            // Each of the seven fields is required; getString throws JSONException when one is
            // missing.
            JSONObject jo = new JSONObject(JniUtils.getString(0));
            PayReq request = new PayReq();
            request.appId = jo.getString("appid");
            request.partnerId = jo.getString("partnerid");
            request.prepayId = jo.getString("prepayid");
            request.nonceStr = jo.getString("noncestr");
            request.timeStamp = jo.getString("timestamp");
            request.packageValue = jo.getString("package");
            request.sign= jo.getString("sign");

            // Sending only starts the payment; the result arrives later through onPayMsg.
            api.sendReq(request);
        } catch (JSONException e) {
            Log.e(TAG, TAG + " error:" + productId);
            e.printStackTrace();
            mProductId = null;
            // A parse error is reported as status 1 with the JSON error text.
            onPay(productId, 1, e.getMessage());
        }
    }

    @Override
    public void onPay(String productId, int status, String errMsg) {
        Log.d(TAG, TAG + " onPay:" + productId + " errorCode:" + status + " errorMessage:" + errMsg);
        // 0:支付成功, 1:支付失败, 2:用户取消
        IPayManagerProxy.getInstance().onPay(productId, mOrderid, status, errMsg);
    }

    /**
     * msg.obj must hold a BaseResp, because handleMessage casts it without a check.
     */
    public void onPayMsg(Message msg) {
        payHandler.sendMessage(msg);
    }

    private void onResp(BaseResp resp) {
        // No pending purchase, so a late or duplicate response is ignored.
        if (mProductId == null) {
            return;
        }
        Log.d(TAG, TAG + " onPayFinish, onResp ,errCode = " + resp.errCode);
        // Only pay responses are handled, yet any other type still clears the pending marker
        // below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (luaCallback != null) { // for lua
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    //pay succ ,handle in lua
                    luaCallback.onSuccess(resp.toString());
                } else {
                    luaCallback.onError(resp.errCode, "");
                }
            } else {
                // Example: ERR_OK gives 0, ERR_USER_CANCEL gives 2 and any other code gives 1;
                // errMsg is the raw code as text.
                int status = 1;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    status = 0;
                }
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    status = 2;
                }
                onPay(mProductId, status, resp.errCode + "");
            }
        }
        // Clearing the marker makes a second response for the same purchase return early at the
        // guard above.
        mProductId = null;
    }

    public String getAppId() {
        return APP_ID;
    }

    @Override
    public String getName() {
        return "weixin";
    }

    private boolean isPaySupported() {
        // WeChat must report at least the minimum API level for pay.
        return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }


    @Override
    public void onPay(String productId, String iapId, int status, String errMsg) {
    }

    // for lua
    public void payForLua(String params) {
        // mProductId marks the purchase pending, so onResp hands its answer to the Lua callback.
        try {
            if (!isPaySupported()) {
                Toast.makeText(mActivity, "设备未检测到微信或微信版本过低", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG, TAG + " payForLua:" + params);
            JSONObject jo = new JSONObject(params);
            PayReq request = new PayReq();
            request.appId = jo.getString("appid");
            request.partnerId = jo.getString("partnerid");
            request.prepayId = jo.getString("prepayid");
            request.nonceStr = jo.getString("noncestr");
            request.timeStamp = jo.getString("timestamp");
            request.packageValue = jo.getString("package");
            request.sign= jo.getString("sign");

            // prepayId marks the purchase pending; onResp only checks that it is non-null.
            mProductId = request.prepayId;
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
            if (luaCallback != null) {
                // Without a Lua callback a parse failure is only logged, and nothing is marked
                // pending.
                luaCallback.onError(BaseResp.ErrCode.ERR_COMM, e.getMessage());
            }
        }
    }

    /**
     * Once set, every later pay response, including those from pay, goes to this callback instead
     * of IPayManagerProxy.
     */
    public void setLuaCallback(InvokeCallback callback) {
        luaCallback = callback;
    }
}
