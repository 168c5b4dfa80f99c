/*
 * Shows three count buttons (regards, fans, favoured) in a horizontal row and opens a regards list
 * when either of the first two is tapped. update must run first: it stores the user id that
 * onClick needs and writes each label as a string resource, a line break and the number. onClick
 * checks the host activity and the login before starting OrderActivity, and pairs each click-trace
 * enter with an exit on every return path.
 */
package com.ixrivel.travel.user.profile;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.system.BaseActivity;

public class UserProfileCountView extends LinearLayout implements View.OnClickListener {

	private Button btnRegards;
	private Button btnFans;
	private Button btnFavours;

	/**
	 * Stays 0 until update runs; onClick ignores clicks while it is 0 or below.
	 */
	private int userId;

	public UserProfileCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UserProfileCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserProfileCountView(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_profile_count, this, true);
		setOrientation(HORIZONTAL);

		btnRegards = (Button) findViewById(R.id.count1);
		btnRegards.setOnClickListener(this);
		btnFans = (Button) findViewById(R.id.count2);
		btnFans.setOnClickListener(this);
		// No click listener is set on this button, so taps on the favoured count do nothing.
		btnFavours = (Button) findViewById(R.id.count3);
	}

	public void update(int userId, int regards, int fans, int favoureds) {
		this.userId = userId;
		Resources res = getResources();

		// For a count of 12 this gives the label text, a line break, then 12, so each button shows
		// two lines.
		String count = res.getString(R.string.regard) + "\n" + regards;
		btnRegards.setText(count);

		count = res.getString(R.string.fans) + "\n" + fans;
		btnFans.setText(count);

		count = res.getString(R.string.favoured) + "\n" + favoureds;
		btnFavours.setText(count);
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		Context context = getContext();
		// Only a BaseActivity can host the toast and the next screen; any other context ends the
		// click here.
		BaseActivity host = (context instanceof BaseActivity) ? (BaseActivity) context : null;

		if (userId <= 0 || host == null || host.isFinishing()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}

		// A null App.SELF counts as logged out: the code shows a prompt, opens the login screen
		// and skips the list.
		if (App.SELF == null) {
			BaseActivity.showToast(host, R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(host);
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		if (view == btnRegards) {
			// The list type is 0 for the regards button and 1 for the fans button, and the user id
			// is passed as a string.
			OrderActivity.startRegardsList(getContext(), 0, String.valueOf(userId));
		} else if (view == btnFans) {
			OrderActivity.startRegardsList(getContext(), 1, String.valueOf(userId));
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
