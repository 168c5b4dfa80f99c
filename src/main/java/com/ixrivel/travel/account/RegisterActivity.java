/*
 * Registers a new account from an email, nickname and password form, then signs the returned user
 * in across the app and closes with RESULT_OK. doAction validates the input locally and enqueues
 * the request built by HTTP.register. Its callbacks never touch views: they post what 1 for
 * success or what 0 with an error text to the handler. handleMessage then dismisses the loading
 * indicator, shows the toast and, on success, finishes. The back arrow finishes with
 * RESULT_CANCELED.
 */
package com.ixrivel.travel.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineIndexFragment;

import elmevan.push.jpush.JPushMessageReceiver;
import elmevan.push.xg.XGMessageReceiver;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	/* UI */

	protected TitleBar barTitle;

	protected EditText edtAccount, edtNick, edtPassword;

	protected Button btnRegister;

	protected TextView btnAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		initLoading();

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(this);

		edtAccount = (EditText) findViewById(R.id.account);
		edtNick = (EditText) findViewById(R.id.nick);
		edtPassword = (EditText) findViewById(R.id.pwd);

		btnAgreement = (TextView) findViewById(R.id.agreement);
		// Rebuilds the agreement text with one clickable span from index 7 to the end, drawn in
		// the link colour without an underline; clearSpans first drops any styling copied over
		// from the label's own text.
		SpannableStringBuilder ssbRegisterAgreement = new SpannableStringBuilder(btnAgreement.getText());
		ssbRegisterAgreement.clearSpans();
		ssbRegisterAgreement.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				NBSEventTrace.onClickEvent(widget);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(getResources().getColor(R.color.text_link));
			}
		}, 7, ssbRegisterAgreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		btnAgreement.setText(ssbRegisterAgreement);
		btnAgreement.setOnClickListener(this);
		btnAgreement.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);

		// Views are matched by identity; a click on the agreement label falls into an empty branch
		// and does nothing.
		if(v == btnRegister)
			doAction();
		else if(v == btnAgreement)
			;
		else if(v == barTitle.getLeftImageView()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void doAction() {
		// Only the email is trimmed, so the nickname and password are checked with any spaces they
		// contain.
		String email = edtAccount.getText().toString().trim();
		String nick = edtNick.getText().toString();
		String password = edtPassword.getText().toString();

		// Checks run in order and only the first failure is shown. The email must be word
		// characters, optionally joined by -, + or ., then an @ and a domain with at least one
		// dot: a.b@x-y.com passes and a@b fails. Nicknames need 1 to 16 chars and passwords 4 to
		// 14, so abc is rejected. The network check comes last.
		if(TextUtils.isEmpty(email))
			showToast(R.string.err_email_empty, Toast.LENGTH_SHORT);
		else if(!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
			showToast(R.string.err_email_rule, Toast.LENGTH_SHORT);
		else if(nick.length() < 1 || nick.length() > 16)
			showToast(R.string.err_nick_rule, Toast.LENGTH_SHORT);
		else if(TextUtils.isEmpty(password))
			showToast(R.string.err_password_empty, Toast.LENGTH_SHORT);
		else if(password.length() < 4 || password.length() > 14)
			showToast(R.string.err_password_length, Toast.LENGTH_SHORT);
		else if(!App.PHONE.isNetworkAvailable())
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		else {
			showLoading();

			// The request stays in req until one of the callbacks clears it.
			req = HTTP.register(email, password, nick);

			OkHttpClient http = App.http;
			Request request = req.request;
			Call call = http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request);
			call.enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object result) {
					JSONObject json = (JSONObject) result;

					try {
						User user = new User(json);

						// The new user becomes App.SELF at once; the IM login runs only if no IM
						// session exists yet.
						App.SELF = user;
						if(!App.EASEMOB.isLogin())
							EMController.login(user.getEasemobId(), user.getEasemobPwd(), RegisterActivity.this);
						Context context = RegisterActivity.this;
						if(context != null) {
							// Both push services are bound to the user id as a string, using the
							// application context.
							XGMessageReceiver.bindAccount(context.getApplicationContext(), String.valueOf(user.getId()));
							JPushMessageReceiver.bindAccount(context.getApplicationContext(), String.valueOf(user.getId()));
						}
						ShineIndexFragment.isUserStateChanged = true;// 用户状态改变，通知首页刷新用户状态
						// The raw JSON response is cached under the key self, stamped with the
						// current time in milliseconds.
						Cache cache = new Cache("self", result.toString(), System.currentTimeMillis());
						Cache.insert(cache, App.DB);
						// Success is reported only if everything above ran without a
						// JSONException; a parse failure posts what 0 with the generic register
						// error instead.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						ELog.e(e);
						e.printStackTrace();
						if(RegisterActivity.this != null)
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_register)));
					}

					// Cleared whether parsing succeeded or not.
					req = null;
				}
				@Override
				protected void onError(int status, String error, Exception e) {
					ELog.e(new StringBuilder()
					.append("Error:").append(status).append(" Msg:").append(error)
					.append(" Exception:").append(e == null ? null : e.getMessage())
					.toString());

					// Status -99998 is logged but shows no toast; any other status shows the
					// server's error text.
					if(status != -99998)
						handler.sendMessage(handler.obtainMessage(0, error));

					req = null;
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Both outcomes dismiss the loading indicator; only what 1 closes the screen.
		if(msg.what == 1) {
			dismissLoading();

			showToast(R.string.reg_success, Toast.LENGTH_SHORT);

			setResult(RESULT_OK);
			finish();
		} else if(msg.what == 0) {
			dismissLoading();

			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		}
		return false;
	}

}
