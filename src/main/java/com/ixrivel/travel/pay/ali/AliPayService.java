/*
 * Sends an order string to the Alipay SDK on a new background thread and maps the returned status
 * to a PayResultCode delivered through the base callback.
 */
package com.ixrivel.travel.pay.ali;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ixrivel.travel.pay.BasePayService;

import elmevan.system.ELog;

public class AliPayService extends BasePayService {

	public AliPayService(Activity ctx) {
		super(ctx);
	}

	@Override
	public void pay(final String info) {
		Runnable payRunnable = new Runnable() { 

			@Override
			public void run() {
				try {
					
					String order = info;
					// Only the text after the first '?' is sent, so "pay?a=1&b=2" becomes
					// "a=1&b=2"; a string without '?' passes through unchanged.
					if(order.contains("?"))
					{
						order = order.substring(order.indexOf("?")+1);
					}
					ELog.d("alipay : " + order);
					
					PayTask zfbPay = new PayTask(ctx);
					String result = zfbPay.pay(order,true);// 调用支付接口
					PayResult payRst = new PayResult(result);
					payRst.getResult();
					String resultStatus = payRst.getResultStatus();
					// The callback runs on this worker thread, not the UI thread; a status other
					// than the three checked below is reported as PAY_FAIL.
					System.out.println("resultStatus : " + resultStatus);
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						callResultCallback(PayResultCode.PAY_SUCC);
					} else if(TextUtils.equals(resultStatus, "6001")) {
						callResultCallback(PayResultCode.PAY_CANCEL);
					} else if(TextUtils.equals(resultStatus, "8000")) {
						callResultCallback(PayResultCode.PAY_UNCONFIRM);
					} else {
						callResultCallback(PayResultCode.PAY_FAIL);
					}
				} catch (Exception e) {
					// Any exception, a null info included, is reported as OTHER_EXCEPTION.
					e.printStackTrace();
					callResultCallback(PayResultCode.OTHER_EXCEPTION);
				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
