/*
 * Picks a payment service for a numeric pay type, each one built around the given Activity.
 */
package com.ixrivel.travel.pay;

import android.app.Activity;

import com.ixrivel.travel.pay.ali.AliPayService;
import com.ixrivel.travel.pay.shoufuyyou.ShoufuyouPayService;
import com.ixrivel.travel.pay.weixin.WeixinPayService;

public class PayFactory {

	public static final int ALIPAY = 1;
	public static final int SHOUFUYOU = 7;
	public static final int WEIXIN = 8;

	public static BasePayService getPayService(final Activity ctx, int payType) {

		BasePayService payService = null;

		switch (payType) {
			case WEIXIN:
				payService = new WeixinPayService(ctx);
				break;
			case SHOUFUYOU:
				payService = new ShoufuyouPayService(ctx);
				break;
			// Every other value, ALIPAY included, falls through to the Alipay service, so an
			// unknown type such as 3 never yields null.
			default:
				payService = new AliPayService(ctx);
				break;
		}
		return payService;

	}

}
