/*
 * Lets the signed-in user bind an email address. onCreate adds a bind button to the title bar,
 * fills in the stored email when it passes the format check, and shows a tip. Clicking bind checks
 * the trimmed input against the same pattern and then calls save. save sends an update request
 * that carries only the email. Its callback reports back through handler: 1 means the user was
 * merged and cached, 0 carries a failure text, and -1 means the token was rejected. handleMessage
 * resolves all three.
 */
package com.ixrivel.travel.account.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import org.json.JSONObject;

public class SettingEmailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar barTitle;
    private TextView btnRight;
    private EditText edtInput;
    private TextView txtTip;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_setting_email);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        // Places the bind button in the title bar, centred vertically, against the right edge and
        // inset by the medium padding dimension.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnRight = new HSZTextView(this);
        btnRight.setGravity(Gravity.CENTER);
        btnRight.setText(R.string.bind);
        btnRight.setTextColor(getResources().getColor(R.color.text_black));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_pretty));
        btnRight.setOnClickListener(this);
        barTitle.addView(btnRight, params);

        edtInput = (EditText) findViewById(R.id.input);

        txtTip = (TextView) findViewById(R.id.tip);

        final User self = App.SELF;
        // Without a signed-in user there is nothing to bind, so the screen closes at once and the
        // rest of setup is skipped.
        if (self == null) {

            finish();
        } else {

            final String email = self.getEmail();
            // Only a stored email that matches the pattern is shown and gets a tip. For example,
            // "a.b@c-d.com" matches as a, .b, @, c, -d, .com. "a@b" fails because the part after @
            // needs at least one dot segment.
            if (!TextUtils.isEmpty(email) && email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {

                edtInput.setText(email);

                setTips();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        NBSEventTrace.onClickEvent(v);
        // The title bar's back image and the bind button share this listener, so the clicked view
        // is told apart by identity.
        if (v == barTitle.getLeftImageView()) {

            finish();
        } else if (v == btnRight) {

            // An empty trimmed input reports err_input_empty before the format check runs, so a
            // blank field never shows the format error.
            final String email = edtInput.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {

                showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
            } else if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {

                showToast(R.string.err_email_rule, Toast.LENGTH_SHORT);
            } else {

                save(email);
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The codes come from the callbacks in save: -1 for status 10, 0 for a failure with its
        // text in obj, and 1 after the user has been merged and cached.
        switch (msg.what) {
            case -1:
                LoginActivity.handleTokenInvalid();
                break;
            case 0:
                dismissLoading();
                // A failure with no text, such as a null content from onError, only ends the
                // loading state and shows no toast.
                if (msg.obj != null) {

                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                dismissLoading();
                showToast(R.string.save_success, Toast.LENGTH_SHORT);

                // Refreshes the tip from App.SELF, which onComplete has just updated from the
                // response.
                setTips();

                break;
        }
        return true;
    }

    /**
     * Chooses between two tip texts by isCheckEmail. With no signed-in user the tip is left as it
     * was.
     */
    private void setTips() {
        if (App.SELF != null) {
            if (App.SELF.isCheckEmail()) {
                txtTip.setVisibility(View.VISIBLE);
                txtTip.setText(getResources().getString(R.string.user_center_unbound_email_tip));
            } else {
                txtTip.setVisibility(View.VISIBLE);
                txtTip.setText(getResources().getString(R.string.user_center_bound_email_tip));
            }

        }
    }

    private void save(final String email) {
        // The checks run in order: no network gives a toast, no signed-in user opens the login
        // screen, and only after both pass is loading shown and the request sent.
        if (!App.PHONE.isNetworkAvailable()) {

            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            final User self = App.SELF;
            if (self == null) {

                showToast(R.string.please_login, Toast.LENGTH_SHORT);

                startActivity(new Intent(this, LoginActivity.class));
            } else {

                showLoading();

                // The token is read once and captured by the callback, so the merged user is
                // stored with the token this request was sent with, whatever copyFrom set.
                final String token = App.SELF == null ? null : App.SELF.getToken();
                // Every argument except the email, which is last, is passed as null.
                req = HTTP.updateUserInfo(token, null, null, null, null, null, null, null, email);
                final OkHttpClient http = App.http;
                final Request request = req.request;
                // If the client is an OkHttpClient, the call is created through the
                // instrumentation wrapper. Otherwise it is created directly with newCall.
                final Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                        : NBSOkHttp2Instrumentation.newCall(http, request);
                call.enqueue(
                        new JsonHttpResponse() {

                            @Override
                            protected void onComplete(final Object response) {
                                final JSONObject json = (JSONObject) response;
                                ELog.i(response.toString());

                                try {
                                    // Parses the response into a new User, then copies it onto the
                                    // shared App.SELF. If App.SELF has been cleared meanwhile, the
                                    // dereference throws and the catch posts err_obtain_data.
                                    final User self = new User(json);

                                    final User user = App.SELF;
                                    user.copyFrom(self);
                                    user.setToken(token);

                                    // Writes the merged user into App.DB under the key "self",
                                    // stamped with the current time.
                                    final Cache cache = new Cache("self",
                                            User.getUserJson(user),
                                            System.currentTimeMillis());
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

                                // Status 10 goes to token handling, -99998 is dropped without any
                                // message, and any other status posts content to be shown as a
                                // toast.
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
