/*
 * Serves as the entry screen for WeChat SDK callbacks. It hands its launching intent to the SDK
 * handler, relays the raw extras as a local broadcast, and turns each response into a broadcast
 * with a simplified result code before closing. Both broadcasts use the same action, so a receiver
 * of that action can get both the raw extras and the coded result.
 */
package com.ixrivel.travel.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixrivel.travel.App;

import elmevan.system.BaseActivity;
import elmevan.system.CommonParams;
import elmevan.system.ELog;

/**
 * Receives WeChat callbacks and forwards them as local broadcasts with the
 * "elmevan.platform.weixin.Response" action.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, CommonParams
{
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having already run.
     */
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ELog.w("");
        
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The SDK parses the intent and calls back onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
        
        Intent intent = getIntent();
        Intent data = new Intent("elmevan.platform.weixin.Response");
        // The extras may be absent. The broadcast is still sent, just without them.
        Bundle bundle = intent.getExtras();
        if( bundle != null )
            data.putExtras(bundle);
        App.broadcast.sendBroadcast(data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Replaces the stored intent so that later getIntent calls see the new delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        ELog.w("");
    }

    @Override
    public void onResp(BaseResp resp) {        
        Intent intent = new Intent("elmevan.platform.weixin.Response");
        // 1: success, 2: canceled, 3: failed
        int respCode = 3;
        // Example: ERR_USER_CANCEL gives 2. Any code not matched, auth denial included, ends at 3.
        if( resp.errCode == BaseResp.ErrCode.ERR_OK )
            respCode = 1;
        else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
            respCode = 2;
        else if( resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED )
            respCode = 3;
        intent.putExtra("code", respCode);
        // errStr is passed on unchanged and may be null.
        intent.putExtra("data", resp.errStr);
        App.broadcast.sendBroadcast(intent);
        
        // Closes the relay screen once the response has been broadcast.
        finish();
    }
}
