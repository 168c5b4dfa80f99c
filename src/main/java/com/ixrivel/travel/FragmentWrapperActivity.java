/*
 * Hosts a single fragment whose class is chosen at run time by the launching intent. On a fresh
 * start the named class is built through its public no-argument constructor, given the intent's
 * bundle as arguments, and added to a full-screen container. Back presses go to the fragment
 * first, and activity results go to whichever fragment currently fills the container.
 */
package com.ixrivel.travel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.CommonParams;
import elmevan.system.ELog;

import java.lang.reflect.Constructor;

public class FragmentWrapperActivity extends BaseActivity implements CommonParams {

	protected FrameLayout container;
	protected BaseFragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.container = new FrameLayout(this);
		this.container.setId(R.id.container);
		setContentView(this.container);

		// After a restore the fragment manager re-adds the fragment itself, so frag is
		// looked up by container id.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Must be the full name of a BaseFragment subclass with a public no-argument
			// constructor.
			String fragment = intent.getStringExtra("fragment");
			Bundle args = intent.getBundleExtra("bundle");

			try {
				Constructor<BaseFragment> constructor = (Constructor<BaseFragment>) Class
						.forName(fragment).getConstructor();
				this.frag = constructor.newInstance();
				this.frag.setArguments(args);

				getFragmentManager().beginTransaction()
						.add(R.id.container, this.frag)
						.commitAllowingStateLoss();

			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
			}
		} else {
			Fragment restored = getFragmentManager().findFragmentById(R.id.container);
			if (restored instanceof BaseFragment) {
				this.frag = (BaseFragment) restored;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true to consume the back press; a null frag falls through to the
		// default behaviour.
		if (this.frag == null || !this.frag.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The container fragment is looked up fresh on every call, so results are delivered even
		// when frag was never set.
		Fragment currentFrag = getFragmentManager().findFragmentById(R.id.container);
		if (currentFrag != null) {
			currentFrag.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
