/*
 * Shows a password-change screen with fields for the old password, the new one and its
 * confirmation. On submit it checks the input locally and then sends the change request
 * asynchronously. Replies come back as handler messages: 0 shows an error text, 1 shows success
 * and closes the activity, and 10 hands an invalid token to LoginActivity. The three field texts
 * are saved under the "data" key so they survive recreation.
 */
package com.ixrivel.travel.account.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTitleBar;

/**
 * 更新密码
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
	private HSZTitleBar barTitle;
	private EditText edtSrc, edtNew, edtConfirm;
	private Button btnSubmit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the view from an earlier call instead of inflating it again, so field state is
		// kept; in that case the Bundle restore below is skipped.
		if(root != null) return root;
		root = inflater.inflate(R.layout.change_password, container, false);

		initLoading();
		barTitle = (HSZTitleBar)root.findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		edtSrc = (EditText)root.findViewById(R.id.pwd);
		edtNew = (EditText)root.findViewById(R.id.input);
		edtConfirm = (EditText)root.findViewById(R.id.confirm);

		btnSubmit = (Button)root.findViewById(R.id.save);
		btnSubmit.setOnClickListener(this);

		// Array order matches onSaveInstanceState: index 0 is the old password, 1 the new one and
		// 2 the confirmation.
		if(savedInstanceState != null) {
			String[] data = savedInstanceState.getStringArray("data");
			edtSrc.setText(data[0]);
			edtNew.setText(data[1]);
			edtConfirm.setText(data[2]);
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putStringArray("data", new String[]{edtSrc.getText().toString(), edtNew.getText().toString(), edtConfirm.getText().toString()});
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply first hides the loading indicator raised in save before the request was
		// queued.
		dismissLoading();

		if(msg.what == 0) {
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if(msg.what == 1) {
			showToast(R.string.save_success, Toast.LENGTH_SHORT);
			getActivity().finish();
		} else if(msg.what == 10) {
			// If no host is stored, falls back to the current activity; with none, the message is
			// reported handled and the token is left alone.
			if(host == null) host = (BaseActivity)App.ACTIVITIES.getCurrent();
			if(host == null) return true;
			LoginActivity.handleTokenInvalid();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(v == barTitle.getLeftImageView()) {
			getActivity().finish();
		} else if(v == btnSubmit) {
			String src = edtSrc.getText().toString();
			String newPwd = edtNew.getText().toString();
			String confirmPwd = edtConfirm.getText().toString();

			// Checks run in this order, so mismatch wins over other errors; an empty new and
			// confirm pair passes this check but fails the length check (0 < 6), and "abc12" as
			// the old password fails length (5 < 6).
			if(!newPwd.equals(confirmPwd)) {
				showToast(R.string.err_password_confirm, Toast.LENGTH_SHORT);
			} else if(TextUtils.isEmpty(src)) {
				showToast(R.string.err_password_empty, Toast.LENGTH_SHORT);
			} else if(src.length() < 6 || src.length() > 14 || newPwd.length() < 6 || newPwd.length() > 14){
				showToast(R.string.err_password_length, Toast.LENGTH_SHORT);
			} else {
				save(src, newPwd);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void save(final String oldPwd, final String newPwd) {
		// A missing logged-in user sends the user to the login screen instead of making the
		// request.
		if(App.SELF == null) {	//账号未登录
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			if(host == null) host = (BaseActivity)App.ACTIVITIES.getCurrent();
			LoginActivity.start(host);
		} else {
			RequestParams params = HTTP.changePassword(oldPwd, newPwd, App.SELF.account, App.SELF.getToken());
			// With no params, nothing is sent and no loading indicator is shown.
			if(params == null) return;

			Request req = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			// Loading is shown before enqueue, so the indicator is up before any reply can reach
			// handleMessage.
			showLoading(req.tag().toString());
			NBSOkHttp2Instrumentation.newCall(App.http, req).enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());

					try {
						// Any completed response counts as success and posts message 1.
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();

						if(host != null && ! isDetached()) {
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						}
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 maps to message 10; -99998 posts nothing; every other code forwards
					// the server text as message 0.
					if(code == 10) {
						handler.sendEmptyMessage(10);
					} else if(code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
				}
			});
		}
	}
}
