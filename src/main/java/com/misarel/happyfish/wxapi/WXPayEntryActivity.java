/*
 * Receives WeChat's reply to a payment. onCreate and onNewIntent hand the intent to an IWXAPI
 * built with the pay controller's app id. onResp wraps the response in a Message for
 * SDKWXPayController and then closes the activity.
 */
package com.misarel.happyfish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.misarel.happyfish.sdkweixin.SDKWXPayController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat answers a payment to; the answer goes on to SDKWXPayController.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the pay controller, so this API is set up for the same app that
        // started the payment.
        api = WXAPIFactory.createWXAPI(this, SDKWXPayController.getInstance().getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest reply when this activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are passed on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Message msg = Message.obtain();
        msg.obj = resp;
        SDKWXPayController.getInstance().onPayMsg(msg);
        // Closing after each response takes the user back to the game.
        finish();
    }
}
