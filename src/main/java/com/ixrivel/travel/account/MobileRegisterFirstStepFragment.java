/*
 * Collects a phone number for the first step of mobile registration and asks the server to send a
 * code to it. A "next step" button is built in code and added at the right of the inflated title
 * bar. Tapping it hides the keyboard and trims the input; if the text is non-empty and the network
 * is up, it enqueues HTTP.obtainPhoneCode. The response callbacks only post messages to the
 * handler, and handleMessage acts on them: success passes the number to the host's step 2, and
 * failure shows the server's message.
 */
package com.ixrivel.travel.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

public class MobileRegisterFirstStepFragment extends BaseFragment implements View.OnClickListener {

	private final int HANDLER_GET_PHONE_CODE_SUCCESS = 11;
	private final int HANDLER_GET_PHONE_CODE_FAIL = 12;

	private InputMethodManager inputManager;

	private TitleBar titleBar;
	private TextView btnRight;

	private EditText inputPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for onClick, which hides the soft keyboard before it handles any tap.
		inputManager = ((InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no attached host, no view is built and the fragment has no UI.
		if (host == null)
			return null;

		View view = inflater.inflate(R.layout.vertify_mobile, container, false);

		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.getLeftImageView().setOnClickListener(this);

		int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The button is a plain text view, centred vertically at the right edge of the title bar;
		// onClick tells it apart by comparing the clicked view with btnRight.
		btnRight = new HSZTextView(host);
		btnRight.setGravity(Gravity.CENTER);
		btnRight.setPadding(0, padding, padding, 0);
		btnRight.setBackgroundResource(R.color.title_bar_background);
		btnRight.setText(getResources().getString(R.string.next_step));
		btnRight.setTextColor(getResources().getColor(R.color.text_black));
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_pretty));
		btnRight.setOnClickListener(this);
		titleBar.addView(btnRight, params);

		inputPhone = (EditText) view.findViewById(R.id.input);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (inputManager.isActive())
			inputManager.hideSoftInputFromWindow(inputPhone.getWindowToken(), 0);

		if (v == titleBar.getLeftImageView()) {
			if (host != null)
				host.finish();
		} else if (v == btnRight) {
			if (host == null)
				return;

			// Because of the trim, input of only spaces counts as empty: "  " becomes "" and shows
			// err_mobile_empty instead of requesting a code.
			String phone = inputPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone))
				showToast(R.string.err_mobile_empty, Toast.LENGTH_SHORT);
			else
				getPhoneCode(phone);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_GET_PHONE_CODE_SUCCESS:
			// Assumes the host is a MobileRegisterActivity; step 2 receives a two-element array
			// holding the phone number and null.
			MobileRegisterActivity parent = (MobileRegisterActivity) host;
			if (parent != null)
				parent.switchFragment(2, new Object[] { (String) msg.obj, null });
			break;
		case HANDLER_GET_PHONE_CODE_FAIL:
			// A null message shows no toast, so such a failure passes without feedback.
			if (msg.obj != null)
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		}
		return true;
	}

	private void getPhoneCode(String phoneNumber) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}

		req = HTTP.obtainPhoneCode(phoneNumber);
		App.http.newCall(req.request).enqueue(new JsonHttpResponse(host.getApplicationContext()) {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());

				// The number that was sent, not whatever the input holds now, is the one passed on
				// to step 2.
				handler.sendMessage(handler.obtainMessage(HANDLER_GET_PHONE_CODE_SUCCESS, phoneNumber));
			}

			@Override
			protected void onError(int errorCode, String errorMessage, Exception cause) {
				ELog.e("Error:" + errorCode + " Msg:" + errorMessage + " Exception:"
						+ (cause == null ? (String) null : cause.getMessage()));

				// -99998: request was cancelled
				if (errorCode != -99998){
					handler.sendMessage(handler.obtainMessage(HANDLER_GET_PHONE_CODE_FAIL, errorMessage));
				}
				
				req = null;
			}

		});
	}

}
