/*
 * Base for payment services: subclasses implement pay and report the outcome through
 * callResultCallback, which forwards a PayResultCode to the registered callback.
 */
package com.ixrivel.travel.pay;

import android.app.Activity;

public abstract class BasePayService {

	public static final String RESPONSE_ACTION = "com.ixrivel.travel.paydone";

	public enum PayResultCode {
		PAY_SUCC, PAY_FAIL, PAY_CANCEL, PAY_UNCONFIRM, OTHER_EXCEPTION;
	}

	public interface PayCallback {
		void payDone(PayResultCode code);
	}

	protected final Activity ctx;
	/**
	 * Stays null until setCallback runs, and results reported before then are dropped.
	 */
	protected PayCallback callback;

	public BasePayService(final Activity ctx) {
		this.ctx = ctx;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public abstract void pay(String info);

	protected void callResultCallback(PayResultCode code) {
		if (callback != null)
			callback.payDone(code);
	}

}
