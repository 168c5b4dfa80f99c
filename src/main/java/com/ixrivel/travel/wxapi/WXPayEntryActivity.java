/*
 * Receives the outcome of a WeChat payment and forwards it to the JS side. onCreate creates the
 * WeChat API with WeixinPayService.APPID and lets it parse the launching intent, and onNewIntent
 * does the same for a later intent. The SDK then calls onResp, which maps the error code to a
 * PayResultCode, sends that code's name as RNEvent.PAY_DONE, and finishes.
 */
package com.ixrivel.travel.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixrivel.travel.pay.BasePayService;
import com.ixrivel.travel.pay.weixin.WeixinPayService;
import com.ixrivel.travel.rn.RNEvent;

import elmevan.system.BaseActivity;

/**
 * WeChat hands the result of a payment sent by WeixinPayService to this screen; it goes on to JS
 * as the "payDone" event with the PayResultCode name, as PayModule sends the other payments.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API must use the same app id that the payment was sent with.
        api = WXAPIFactory.createWXAPI(this, WeixinPayService.APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the intent now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        BasePayService.PayResultCode code;
        // Only ERR_OK counts as success and only ERR_USER_CANCEL as a cancel; every other error
        // code becomes PAY_FAIL.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = BasePayService.PayResultCode.PAY_SUCC;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            code = BasePayService.PayResultCode.PAY_CANCEL;
        } else {
            code = BasePayService.PayResultCode.PAY_FAIL;
        }
        // The screen finishes right after sending, so each handled response gives one event.
        sendEvent(RNEvent.PAY_DONE, code.name());
        finish();
    }
}
