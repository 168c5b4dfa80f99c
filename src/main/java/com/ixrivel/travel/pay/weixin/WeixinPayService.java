/*
 * Turns a URL-style query string into a WeChat PayReq and sends it through the WeChat SDK;
 * parseParams splits the decoded string into key/value pairs that fill the request fields.
 */
package com.ixrivel.travel.pay.weixin;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixrivel.travel.pay.BasePayService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WeixinPayService extends BasePayService {

	public static final String APPID = "YOUR_WEIXIN_APP_ID";

	public WeixinPayService(Activity ctx) {
		super(ctx);
	}

	@Override
	public void pay(final String params) {

		// Runs on the caller's thread. Only failures before or while the request is sent are reported here,
		// as OTHER_EXCEPTION.
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, null);
		api.registerApp(APPID);
		String order = params;
		// Keeps only what follows the first '?', as the Alipay service does.
		if(order.contains("?"))
		{
			order = order.substring(order.indexOf("?")+1);
		}
		try {
			
			order = URLDecoder.decode(order, "utf-8");
			Map<String, String> m = parseParams(order);

			PayReq req = new PayReq();
			req.appId = APPID;
			req.partnerId = m.get("partnerid");
			req.prepayId = m.get("prepayid");
			req.nonceStr = m.get("noncestr");
			req.timeStamp = m.get("timestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = m.get("sign");
			if (!api.sendReq(req)) {
				callResultCallback(PayResultCode.OTHER_EXCEPTION);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callResultCallback(PayResultCode.OTHER_EXCEPTION);
		}

	}

	/**
	 * Splits "a=1&b=2" into {a=1, b=2}; a repeated key keeps its last value, text after a second
	 * '=' is dropped, and a pair with no value such as "a=" throws, which pay catches and reports
	 * as OTHER_EXCEPTION.
	 */
	private Map<String, String> parseParams(String str) {
		Map<String, String> result = new HashMap<>();
		String[] kvs = str.split("&");
		for (String s : kvs) {
			String[] s1 = s.split("=");
			result.put(s1[0], s1[1]);
		}

		return result;
	}

}
