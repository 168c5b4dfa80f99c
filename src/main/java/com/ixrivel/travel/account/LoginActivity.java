/*
 * Shows the sign-in screen and signs the user in either with account and password or through QQ,
 * Weibo or Weixin, then records the session app-wide. Password login is two chained async
 * requests: loginStep1 fetches a secret for the account and loginStep2 sends account, password and
 * secret. Third-party login runs platform authorization, a profile step and then the blocking
 * request in register. Failure paths post message 0 to the shared handler, where handleMessage
 * re-enables the buttons, hides loading and shows any text. The static handleTokenInvalid methods
 * undo what a successful login stores and reopen this screen.
 */
package com.ixrivel.travel.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.squareup.okhttp.Response;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.setting.ForgotPasswordActivity;
import com.ixrivel.travel.customization.Customization;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineIndexFragment;

import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.push.jpush.JPushMessageReceiver;
import elmevan.push.xg.XGMessageReceiver;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action of the broadcast sent through App.broadcast after either login path succeeds.
	 */
	public static final String ACTION_TYPE_LOGIN_SUCCESS = "com.ixrivel.travel.account.LoginActivity.Success";

	/**
	 * Request code the one-argument handleTokenInvalid uses when it starts this screen for a
	 * result.
	 */
	public static final int REQUEST_CODE = 9999;

	/**
	 * Request code for the registration screen; onActivityResult uses it to tell that result apart
	 * from the third-party SDK results it forwards to platform.
	 */
	private final int REQUEST_CODE_REGISTER = 1;

	protected TitleBar barTitle;

	protected Button btnRegister;

	protected Button btnLogin;

	protected EditText edtAccount;

	protected EditText edtPassword;

	protected View btnForgetPwd;

	protected View btnQQ;

	protected View btnWeixin;

	protected View btnWeibo;

	/**
	 * Adapter for the third-party login in progress. It is replaced on each QQ, Weibo or Weixin
	 * tap and read by platformListener, receiver and onActivityResult, so only the latest attempt
	 * gets callbacks.
	 */
	private PlatformAdapter platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initLoading();

		int hPadding = getResources().getDimensionPixelSize(R.dimen.padding_super);
		int vPadding = getResources().getDimensionPixelSize(R.dimen.padding_medium);

		// Places the register button at the right end of the title bar, vertically centered, in
		// the slot freed by removing the bar's right image view.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		btnRegister = new HSZButton(this);
		btnRegister.setBackgroundResource(R.drawable.round_rect_border_grey_lv5_bg);
		btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
		btnRegister.setTextColor(getResources().getColor(R.color.text_black));
		btnRegister.setText(R.string.register);
		btnRegister.setPadding(hPadding, vPadding, hPadding, vPadding);
		btnRegister.setOnClickListener(this);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.removeView(barTitle.getRightImageView());
		barTitle.addView(btnRegister, lp);
		barTitle.getLeftImageView().setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(this);
		edtAccount = (EditText) findViewById(R.id.account);
		edtPassword = (EditText) findViewById(R.id.pwd);

		// Prefills the account with the one loginStep2 saved after the last successful password
		// login.
		if (!TextUtils.isEmpty(Config.getUserEmail())) {
			edtAccount.setText(Config.getUserEmail());
		}
		btnForgetPwd = findViewById(R.id.forgot);
		btnForgetPwd.setOnClickListener(this);
		btnQQ = findViewById(R.id.qq);
		btnQQ.setOnClickListener(this);
		btnWeixin = findViewById(R.id.weixin);
		btnWeixin.setOnClickListener(this);
		btnWeibo = findViewById(R.id.weibo);
		btnWeibo.setOnClickListener(this);

		// Weixin authorization answers through this local broadcast rather than onActivityResult.
		// The registration must be paired with the unregister in onDestroy.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.platform.weixin.Response"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables the four login buttons each time the screen becomes visible, for example
		// after returning from the register or forgot-password screens.
		updateButtonEnable(true);
	}

	@Override
	protected void onDestroy() {
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view == btnLogin) {
			// Buttons stay disabled until handleMessage or disconnect re-enables them, so a second
			// tap cannot start a parallel login.
			updateButtonEnable(false);
			InputMethodManager inputmanger = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(edtAccount.getWindowToken(), 0);
			loginStep1();
		} else if (view == btnRegister) {
			Intent intent = new Intent(this, MobileRegisterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
		} else if (view == btnForgetPwd) {
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		} else if (view == btnQQ) {
			// The isDestroyed check stops authorization from starting once the activity is torn
			// down. Without a network only a toast is shown and the buttons stay enabled.
			if (App.PHONE.isNetworkAvailable()) {
				if (!isDestroyed) {
					Resources res = getResources();
					updateButtonEnable(false);
					platform = PlatformAdapter.create(platformListener, PlatformAdapter.Type.QQ);
					platform.setErrConnection(res.getString(R.string.err_connection));
					platform.setErrVerification(res.getString(R.string.err_verification));
					platform.authorize(this);
				}
			} else {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
			}

		} else if (view == btnWeibo) {
			if (App.PHONE.isNetworkAvailable()) {
				if (!isDestroyed) {
					Resources res = getResources();
					updateButtonEnable(false);
					platform = PlatformAdapter.create(platformListener, PlatformAdapter.Type.WEIBO);
					platform.setErrConnection(res.getString(R.string.err_connection));
					platform.setErrVerification(res.getString(R.string.err_verification));
					platform.authorize(this);
				}
			} else {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
			}

		} else if (view == btnWeixin) {
			if (App.PHONE.isNetworkAvailable()) {
				if (!isDestroyed) {
					Resources res = getResources();
					updateButtonEnable(false);
					platform = PlatformAdapter.create(platformListener, PlatformAdapter.Type.WEIXIN);
					platform.setErrConnection(res.getString(R.string.err_connection));
					platform.setErrVerification(res.getString(R.string.err_verification));
					platform.authorize(this);
					// authorize is called even when Weixin is not installed; the toast only
					// follows as a hint.
					if (!platform.isInstall()) {
						showToast(R.string.err_none_installed_weixin, Toast.LENGTH_SHORT);
					}
				}
			} else {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
			}

		} else if (view == barTitle.getLeftImageView()) {
			// The back arrow and onBackPressed both report RESULT_CANCELED, so a caller that used
			// handleTokenInvalid(self, requestCode) can tell that no login happened.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void loginStep1() {
		final String account = edtAccount.getText().toString();
		final String pwd = edtPassword.getText().toString();

		// An empty account or password, or no network, ends here with a toast and re-enabled
		// buttons, because no request is made that would re-enable them later.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
			if (App.PHONE.isNetworkAvailable()) {
				showLoading();
				req = HTTP.getLoginSecret(account);
				App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object data) {
						ELog.i(data.toString());

						// The reply is cast to a JSONArray whose first element is the secret. A
						// wrong type or missing element throws and is reported as a generic login
						// error.
						final JSONArray array = (JSONArray) data;
						try {
							String secret = array.getString(0);
							loginStep2(account, pwd, secret);
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0,
									LoginActivity.this.getString(R.string.err_login)));
							req = null;
						}
					}

					@Override
					protected void onError(int status, String message, Exception error) {
						ELog.e("Error:" + status
								+ " Msg:" + message
								+ " Exception:" + (error == null ? null : error.getMessage()));

						// Any status except -99998 shows the server message. With -99998 nothing
						// is posted, so this callback does not itself re-enable the buttons or
						// hide loading.
						if (status != -99998) {
							handler.sendMessage(handler.obtainMessage(0, message));
						}
						req = null;
					}

				});
			} else {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
				updateButtonEnable(true);
			}
		} else {
			showToast(R.string.err_login_input_empty, Toast.LENGTH_SHORT);
			updateButtonEnable(true);
		}
	}

	/**
	 * Second request of password login, sent with the secret from loginStep1. On success it stores
	 * the session and closes the screen with RESULT_OK; on failure it posts a message for
	 * handleMessage.
	 */
	private void loginStep2(final String account, final String pwd, final String secret) {
		req = HTTP.login(account, pwd, secret);
		App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());

				JSONObject json = (JSONObject) data;
				try {
					User user = new User(json);
					// App.SELF must be set before addCustomizationUserId, which reads
					// App.SELF.getId() to build the new cache key.
					App.SELF = user;
					// Logs into the chat service only when it is not already logged in, using the
					// credentials carried in the user object.
					if (!App.EASEMOB.isLogin()) { // 登陆环信
						EMController.login(user.getEasemobId(), user.getEasemobPwd(), LoginActivity.this);
					}
					// Saved so the next onCreate can prefill the account field.
					Config.setUserEmail(account);

					// Update push message bind account
					Context self = LoginActivity.this;
					if (self != null) {
						// Both push services are bound to the user id as a string, e.g. id 42
						// becomes "42"; handleTokenInvalid unbinds both.
						XGMessageReceiver.bindAccount(self.getApplicationContext(), String.valueOf(user.getId()));
						JPushMessageReceiver.bindAccount(self.getApplicationContext(), String.valueOf(user.getId()));
					}

					ShineIndexFragment.isUserStateChanged = true;

					// The login JSON is cached under the key "self", the same key that
					// handleTokenInvalid deletes.
					Cache cache = new Cache("self", data.toString(), System.currentTimeMillis());
					Cache.insert(cache, App.DB);

					addCustomizationUserId();
					
					Intent notify = App.createNotifyIntent(ACTION_TYPE_LOGIN_SUCCESS);
					App.broadcast.sendBroadcast(notify);

					BaseApplication.dispatchEvent(new LoginLogoutEvent(true));

					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();

					final Context self = LoginActivity.this;
					if (self != null) {
						handler.sendMessage(handler.obtainMessage(0, LoginActivity.this.getString(R.string.err_login)));
					}
				} finally {
					// The finally clears req whether the session was stored or an error was
					// posted.
					req = null;
				}
			}

			@Override
			protected void onError(int status, String message, Exception error) {
				ELog.e("Error:" + status
						+ " Msg:" + message
						+ " Exception:" + (error == null ? null : error.getMessage()));

				if (status != -99998) {
					handler.sendMessage(handler.obtainMessage(0, message));
				}
				req = null;
			}

		});
	}

	/**
	 * Signs in with a third-party identity using a blocking execute, so it has to run off the main
	 * thread. success stays false on a non-2xx reply, a code other than 0 or any exception, and
	 * then a third-party login error is posted.
	 */
	private void register(final String id, final String object, final String type, final String name, final int gender, final String icon) {
		boolean success = false;
		req = HTTP.loginFromThirdpart(id, object, type, name, gender, icon);

		try {
			Response res = App.http.newCall(req.request).execute();
			if (res.isSuccessful()) {
				String text = res.body().string();
				ELog.i(text);

				// The reply reports success as code 0 and wraps the user in a "data" object.
				JSONObject json = NBSJSONObjectInstrumentation.init(text);
				if (Tools.getInt(json, "code") == 0) {
					JSONObject data = json.getJSONObject("data");
					User user = new User(data);
					App.SELF = user;

					if (!App.EASEMOB.isLogin()) { // 登陆环信
						EMController.login(user.getEasemobId(), user.getEasemobPwd(), LoginActivity.this);
					}

					// Update push message bind account
					Context self = this;
					if (self != null) {
						XGMessageReceiver.bindAccount(self.getApplicationContext(), String.valueOf(user.getId()));
						JPushMessageReceiver.bindAccount(self.getApplicationContext(), String.valueOf(user.getId()));
					}

					ShineIndexFragment.isUserStateChanged = true;

					// Only the inner data object is cached under "self".
					Cache cache = new Cache("self", data.toString(), System.currentTimeMillis());
					Cache.insert(cache, App.DB);

					addCustomizationUserId();
					
					Intent notify = App.createNotifyIntent(ACTION_TYPE_LOGIN_SUCCESS);
					App.broadcast.sendBroadcast(notify);

					BaseApplication.dispatchEvent(new LoginLogoutEvent(true));

					setResult(RESULT_OK);
					finish();
					success = true;
				}
			} else {
				// The body of an unsuccessful reply is closed without being read.
				res.body().close();
			}
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
		}
		if (!success) {
			handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_thirdpart_login)));
		}
		req = null;
	}

	/**
	 * Moves the customization saved before login from the anonymous key (built from a null user)
	 * to the key of App.SELF and stamps it with the user id. The old entry is deleted before its
	 * JSON is parsed, so a JSONException leaves neither entry. Nothing happens when no entry
	 * exists or its content is empty.
	 */
	private static void addCustomizationUserId() {
		String id = Cache.getCacheId("customization", null);
		Cache cache = Cache.findById(id, App.DB);
		if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
			try {
				Cache.delete(id, App.DB);
				JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
				Customization customization = new Customization(json);
				customization.setUserId(App.SELF.getId());

				id = Cache.getCacheId("customization", App.SELF);
				ELog.w("Current id:" + id);
				cache = new Cache(id, customization.toJSONObject().toString(), System.currentTimeMillis());
				Cache.insert(cache, App.DB);
			} catch (JSONException e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inverse of addCustomizationUserId: moves the signed-in user's customization back to the
	 * anonymous key with user id 0. It reads App.SELF, so callers must run it before clearing
	 * App.SELF.
	 */
	private static void removeCustomizationUserId() {
		String id = Cache.getCacheId("customization", App.SELF);
		Cache cache = Cache.findById(id, App.DB);
		if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
			try {
				Cache.delete(id, App.DB);

				JSONObject json = NBSJSONObjectInstrumentation.init(cache.getContent());
				Customization customization = new Customization(json);
				customization.setUserId(0);

				id = Cache.getCacheId("customization", null);
				ELog.w("Current id:" + id);
				cache = new Cache(id, customization.toJSONObject().toString(), System.currentTimeMillis());
				Cache.insert(cache, App.DB);
			} catch (JSONException e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared target for the failure paths: it re-enables the buttons, hides loading and shows
	 * msg.obj when present. Once the activity is destroyed it returns true, so the message counts
	 * as handled without touching any views.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (!isDestroyed) {
			updateButtonEnable(true);
			dismissLoading();
			if (msg.what == 0 && msg.obj != null) {
				showToast(msg.obj.toString(), Toast.LENGTH_LONG);
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A completed registration also closes this screen; no result is set here.
		if (requestCode == REQUEST_CODE_REGISTER) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			// Other request codes come from the third-party SDK and are forwarded to the adapter
			// of the current attempt.
			ELog.w("Platform:" + (platform == null ? false : true) + " Result:" + resultCode + " Data:" + data);
			if (platform != null) {
				platform.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void updateButtonEnable(boolean enable) {
		btnQQ.setEnabled(enable);
		btnWeibo.setEnabled(enable);
		btnWeixin.setEnabled(enable);
		btnLogin.setEnabled(enable);
	}

	@Override
	public void disconnect() {
		// After the base behaviour, resets the buttons and loading view unless the activity is
		// destroyed.
		super.disconnect();
		if (!isDestroyed) {
			updateButtonEnable(true);
			dismissLoading();
		}
	}

	private final PlatformListener platformListener = new PlatformListener() {
		@Override
		public void onComplete() {
			ELog.i("Type:" + platform.getType() + " Action:" + platform.getAction() + " Uid:" + platform.getUid());

			// With action 0 the adapter's profile task runs on App.THREAD. With action 1 the
			// profile fields go to register, and each platform type maps to its own type string,
			// e.g. WEIBO to "sina". Any other action or type does nothing.
			switch (platform.getAction()) {
				case 0: {
					if (!isDestroyed) {
						showLoading();
						App.THREAD.execute(platform.getUserProfileTask());
					}
					break;
				}
				case 1: {
					ELog.i("Nickname:" + platform.getNickname());
					switch (platform.getType()) {
					case WEIBO:
						register(platform.getUid(),
								platform.getJsonInfo(),
								"sina",
								platform.getNickname(),
								platform.getGender(),
								platform.getAvatarUrl());
						break;
					case QQ:
						register(platform.getUid(),
								platform.getJsonInfo(),
								"youpuappqq",
								platform.getNickname(),
								platform.getGender(),
								platform.getAvatarUrl());
						break;
					case WEIXIN:
						register(platform.getUid(),
								platform.getJsonInfo(),
								"weixin",
								platform.getNickname(),
								platform.getGender(),
								platform.getAvatarUrl());
						break;
					default:
						break;
					}
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void onCancel() {
			ELog.i("Type:" + platform.getType() + " Action:" + platform.getAction());
			// An empty message 0 carries no text, so a cancel only re-enables the buttons and
			// hides loading, with no toast.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onFailed(Object object) {
			ELog.e("Object:" + object);
			handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_thirdpart_login)));
		}
	};

	/**
	 * Forwards the Weixin response broadcast registered in onCreate to the current adapter. It is
	 * ignored when no third-party login has started.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (platform != null) {
				platform.handlerIntent(intent);
			}
		}

	};

	/**
	 * Clears the stored session and opens login from the current activity with a plain
	 * startActivity, so no result comes back. It shows a toast, deletes the "self" cache, logs out
	 * of chat, unbinds both push services, moves the customization to the anonymous key and only
	 * then clears App.SELF.
	 */
	public static void handleTokenInvalid() {
		Activity activity = App.ACTIVITIES.getCurrent();
		HSZToast.makeText(activity, R.string.err_token_invalid, Toast.LENGTH_SHORT).show();

		Cache.delete("self", App.DB);
		EMController.logout(activity.getApplicationContext());

		XGMessageReceiver.unbindAccount(activity.getApplicationContext());
		JPushMessageReceiver.unbindAccount(activity.getApplicationContext());
		ShineIndexFragment.isUserStateChanged = true;

		removeCustomizationUserId();
		App.SELF = null;
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * Does the same cleanup, but only for a live activity, and starts login for a result so the
	 * caller gets RESULT_OK or RESULT_CANCELED. A null or destroyed self does nothing at all.
	 */
	public static void handleTokenInvalid(BaseActivity self, int requestCode) {
		if (self != null && !self.isDestroy()) {
			showToast(self, R.string.err_token_invalid, Toast.LENGTH_SHORT);

			Cache.delete("self", App.DB);
			EMController.logout(self.getApplicationContext());

			XGMessageReceiver.unbindAccount(self.getApplicationContext());
			JPushMessageReceiver.unbindAccount(self.getApplicationContext());
			ShineIndexFragment.isUserStateChanged = true;

			removeCustomizationUserId();
			App.SELF = null;
			self.startActivityForResult(new Intent(self, LoginActivity.class), requestCode);
		}
	}

	/**
	 * Same cleanup, with the login screen started for REQUEST_CODE.
	 */
	public static void handleTokenInvalid(BaseActivity self) {
		handleTokenInvalid(self, REQUEST_CODE);
	}

	/**
	 * Opens the login screen without asking for a result; a null context is ignored.
	 */
	public static void start(Context self) {
		if (self != null) {
			self.startActivity(new Intent(self, LoginActivity.class));
		}
	}

}
