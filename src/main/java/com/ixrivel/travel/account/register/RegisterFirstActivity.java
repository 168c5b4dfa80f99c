package com.ixrivel.travel.account.register;

import android.content.Context;
import android.content.Intent;

import com.ixrivel.travel.account.MobileRegisterActivity;

/**
 * Registration entry of the user tab, the RN navigator and the "register first" server codes. It
 * is the two-step mobile registration: the phone code step, then code, nick and password.
 */
public class RegisterFirstActivity extends MobileRegisterActivity {

	/**
	 * Every caller passes true; the registration steps do not depend on it.
	 */
	public static void start(Context context, boolean flag) {
		if (context != null) {
			context.startActivity(new Intent(context, RegisterFirstActivity.class));
		}
	}
}
