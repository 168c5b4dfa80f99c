/*
 * Second step of binding a mobile number: the user enters the code for the phone number handed
 * over by SettingMobileActivity, and bind sends the number and code through sendPhoneCode. A
 * successful check posts HANDLER_SEND_PHONE_CODE, and handling it calls save to write the number
 * to the profile. save merges the response into App.SELF, caches it and posts 1, which closes the
 * host with RESULT_OK. Failures post 0 with a text to show as a toast, and status 10 from save
 * posts -1 for token handling. phoneNumber comes from the arguments or from saved state, under the
 * key "data" in both.
 */
package com.ixrivel.travel.account.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import org.json.JSONObject;

public class SettingMobileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept apart from the codes 1, 0 and -1 so handleMessage can tell a confirmed code from a
     * finished save.
     */
    private final int HANDLER_SEND_PHONE_CODE = 5;

    private String phoneNumber;

    private TitleBar barTitle;
    private TextView btnRight;
    private EditText edtInput;

    private InputMethodManager inputManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken from host in onCreate so onClick can later hide the keyboard for the input field.
        inputManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no host there is nothing to build, so the fragment gets no view.
        if (host == null) {
            return null;
        }

        root = inflater.inflate(R.layout.user_setting_confirm_mobile, container, false);

        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnRight = new HSZTextView(host);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(R.string.bind);
        btnRight.setTextColor(getResources().getColor(R.color.text_black));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        barTitle.addView(btnRight, params);

        edtInput = (EditText) root.findViewById(R.id.input);

        initLoading();

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // A new fragment reads the number from the arguments set in switchFragment. A recreated
        // one reads the copy that onSaveInstanceState wrote under the same key.
        if (savedInstanceState == null) {

            final Bundle bundle = getArguments();
            if (bundle != null) {
                phoneNumber = bundle.getString("data");
            }
        } else {
            phoneNumber = savedInstanceState.getString("data");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the number under "data" so onViewCreated can read it back after recreation.
        outState.putString("data", phoneNumber);
    }

    @Override
    public void onClick(final View v) {
        NBSEventTrace.onClickEvent(v);
        if (host == null) {
            return;
        }
        // Every click that passes the host check first ends any loading state, including clicks on
        // the back image.
        dismissLoading();

        if (v == barTitle.getLeftImageView()) {

            host.finish();
        } else if (v == btnRight) {

            // The keyboard is hidden whether or not the input then passes the empty check.
            inputManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
            final String curEmailCode = edtInput.getText().toString().trim();

            // Only an empty trimmed input is rejected here. The code's content is left to the
            // sendPhoneCode request to check.
            if (TextUtils.isEmpty(curEmailCode)) {

                showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
            } else {

                sendPhoneCode(phoneNumber, curEmailCode);
            }
        }

    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            // A confirmed code leads straight to save with the number held in phoneNumber, but
            // only while host is set.
            case HANDLER_SEND_PHONE_CODE:
                if (host != null) {
                    save(phoneNumber);
                }
                break;
            case -1:
                LoginActivity.handleTokenInvalid();
                break;
            case 0:
                dismissLoading();
                if (msg.obj != null) {

                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                dismissLoading();

                if (host != null) {

                    showToast(R.string.save_success, Toast.LENGTH_SHORT);

                    // RESULT_OK tells whoever started the host that the number was bound, and is
                    // set just before the host closes.
                    host.setResult(Activity.RESULT_OK);
                    host.finish();
                }
                break;
        }
        return true;
    }

    private void sendPhoneCode(final String phone, final String pwd) {
        if (!App.PHONE.isNetworkAvailable()) {

            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // The number and the entered code go out together. Unlike save, this request shows no
            // loading indicator.
            req = HTTP.sendPhoneCode(phone, pwd);
            final OkHttpClient http = App.http;
            final Request request = req.request;
            final Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request);
            call.enqueue(
                    new JsonHttpResponse() {

                        @Override
                        protected void onComplete(final Object data) {
                            ELog.i(data.toString());

                            handler.sendEmptyMessage(HANDLER_SEND_PHONE_CODE);
                        }

                        @Override
                        protected void onError(final int statusCode, final String content, final Exception exception) {
                            ELog.e("Error:" + statusCode + " Msg:" + content + " Exception:"
                                    + (exception == null ? null : exception.getMessage()));

                            // -99998 is dropped without any message; any other error status posts
                            // content to be shown as a toast. req is cleared after every error.
                            if (statusCode != -99998) {

                                handler.sendMessage(handler.obtainMessage(0, content));
                            }

                            req = null;
                        }
                    });
        }
    }

    /**
     * Repeats the email screen's order of checks: network first, then a signed-in user, then the
     * request.
     */
    private void save(final String phone) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            final User self = App.SELF;
            if (self == null) {
                showToast(R.string.please_login, Toast.LENGTH_SHORT);

                // If the fragment has lost its host, the current activity from App.ACTIVITIES
                // supplies the context for the login intent.
                if (host == null) {
                    host = (BaseActivity) App.ACTIVITIES.getCurrent();
                }
                startActivity(new Intent(host, LoginActivity.class));
            } else {
                showLoading();

                // The token captured here is set again after copyFrom, so the cached user keeps
                // the token this request used.
                final String token = App.SELF == null ? null : App.SELF.getToken();
                // The phone number is the eighth argument. Every other profile field, the email
                // included, is passed as null.
                req = HTTP.updateUserInfo(token, null, null, null, null, null, null, phone, null);
                final OkHttpClient http = App.http;
                final Request request = req.request;
                final Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                        : NBSOkHttp2Instrumentation.newCall(http, request);
                call.enqueue(
                        new JsonHttpResponse() {

                            @Override
                            protected void onComplete(final Object data) {
                                final JSONObject json = (JSONObject) data;
                                ELog.i(data.toString());
                                try {
                                    // If App.SELF was cleared after the request started, the copy
                                    // throws and the catch posts err_obtain_data instead of
                                    // success.
                                    final User self = new User(json);
                                    final User user = App.SELF;
                                    user.copyFrom(self);
                                    user.setToken(token);

                                    // Writes to the same "self" entry in App.DB that the email
                                    // screen writes, stamped with the current time.
                                    final Cache cache = new Cache("self",
                                            User.getUserJson(user), System.currentTimeMillis());
                                    Cache.insert(cache, App.DB);

                                    handler.sendEmptyMessage(1);
                                } catch (Exception e) {
                                    ELog.e(e);
                                    e.printStackTrace();
                                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                                }
                            }

                            @Override
                            protected void onError(final int statusCode, final String content, final Exception exception) {
                                ELog.e("Error:" + statusCode + " Msg:" + content
                                        + " Exception:" + (exception == null ? null : exception.getMessage()));
                                // Status 10 posts -1 for LoginActivity.handleTokenInvalid, -99998
                                // posts nothing, and any other status posts content to be shown as
                                // a toast.
                                if (statusCode == 10) {
                                    handler.sendEmptyMessage(-1);
                                } else if (statusCode != -99998) {

                                    handler.sendMessage(handler.obtainMessage(0, content));
                                }
                            }

                        });
            }
        }
    }
}
