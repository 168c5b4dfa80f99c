package com.ixrivel.travel.pay.shoufuyyou;

import android.app.Activity;

import com.ixrivel.travel.pay.BasePayService;

public class ShoufuyouPayService extends BasePayService {

	public ShoufuyouPayService(Activity ctx) {
		super(ctx);
	}

	@Override
	public void pay(final String params) {
		// Only opens the activity; this class never calls callResultCallback itself.
		ShoufuyouPayActivity.start(ctx, params);
	}

}
