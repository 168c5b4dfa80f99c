/*
 * Hosts the two steps of binding a mobile number in one FrameLayout. Step one shows
 * GetMobileVerificationCodeFragment. switchFragment with any other step shows
 * SettingMobileFragment and hands it the phone number under the key "data". Both fragments are
 * created once and reused.
 */
package com.ixrivel.travel.account.setting;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.account.GetMobileVerificationCodeFragment;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;

public class SettingMobileActivity extends BaseActivity {

    public static final int FRAGMENT_FIRST_STEP = 1;
    public static final int FRAGMENT_SECOND_STEP = 2;

    private BaseFragment fragFirst;
    private BaseFragment fragSecond;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FrameLayout root = new FrameLayout(this);
        // The id gives replace a target and lets the fragment manager find the container again
        // after recreation.
        root.setId(R.id.container);
        setContentView(root);

        // On recreation the fragment manager restores whichever fragment was showing, so step one
        // is added only on a fresh start.
        if (savedInstanceState == null) {

            switchFragment(FRAGMENT_FIRST_STEP);
        }
    }

    public void switchFragment(final int step, final Object... objects) {
        final FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();

        if (step == FRAGMENT_FIRST_STEP) {
            if (fragFirst == null) {

                fragFirst = new GetMobileVerificationCodeFragment();
            }

            fragTransaction.replace(R.id.container, fragFirst).commitAllowingStateLoss();
        } else {
            if (fragSecond == null) {

                fragSecond = new SettingMobileFragment();
            }

            // Only the first extra is used, and it must be a String or the cast throws. With no
            // extras, setArguments is not called.
            if (objects != null && objects.length > 0) {
                final String phoneNumber = (String) objects[0];

                final Bundle bundler = new Bundle();
                bundler.putString("data", phoneNumber);

                fragSecond.setArguments(bundler);
            }

            fragTransaction.replace(R.id.container, fragSecond).commitAllowingStateLoss();
        }
    }
}
