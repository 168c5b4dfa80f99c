/*
 * Hosts two-step phone registration in one full-screen container. It shows the verification-code
 * fragment first and the second-step fragment for any other type passed to switchFragment. A phone
 * number given as the first extra argument reaches the second fragment as its "data" argument.
 */
package com.ixrivel.travel.account;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;

public class MobileRegisterActivity extends BaseActivity {

	public static final int FRAGMENT_FIRST_STEP = 1;

	public static final int FRAGMENT_SECOND_STEP = 2;

	private BaseFragment fragFirst;

	private BaseFragment fragSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		layout.setId(R.id.container);
		setContentView(layout);

		// On recreation the fragment manager restores the fragment that was showing, so the first
		// step is added only on a fresh start.
		if (savedInstanceState == null) {
			switchFragment(FRAGMENT_FIRST_STEP);
		}
	}

	/**
	 * Each fragment is created once and reused; e.g. switchFragment(2, number) and
	 * switchFragment(3, number) both show the second step.
	 */
	public void switchFragment(int type, Object... params) {
		FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
		if (type == FRAGMENT_FIRST_STEP) {
			if (fragFirst == null) {
				fragFirst = new GetMobileVerificationCodeFragment();
			}
			fragTransaction.replace(R.id.container, fragFirst).commitAllowingStateLoss();
		} else {
			if (fragSecond == null) {
				fragSecond = new MobileRegisterSecondStepFragment();
			}
			if (params != null && params.length > 0) {
				String phoneNumber = (String) params[0];
				Bundle bundler = new Bundle();
				bundler.putString("data", phoneNumber);
				fragSecond.setArguments(bundler);
			}
			fragTransaction.replace(R.id.container, fragSecond).commitAllowingStateLoss();
		}
	}

}
