/*
 * An activity that only runs BaseActivity's onCreate and adds no behaviour of its own.
 */
package com.ixrivel.travel.plantrip.country;

import android.os.Bundle;

import elmevan.system.BaseActivity;

public class PlanCountrySearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
