/*
 * First step of a phone verification flow: the user types a mobile number, and the next-step
 * button added to the title bar requests a phone code for it over OkHttp. The HTTP callback posts
 * a success or failure message to the fragment's handler; handleMessage then switches the host
 * activity to fragment 2 with the number, or toasts the server message. Only
 * MobileRegisterActivity and SettingMobileActivity hosts are switched; other hosts get nothing.
 */
package com.ixrivel.travel.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.setting.SettingMobileActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

public class GetMobileVerificationCodeFragment extends BaseFragment implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText inputPhone;

    private InputMethodManager inputManager;

    private TextView btnRight;

    /**
     * Message codes shared by the HTTP callback and handleMessage.
     */
    private final int HANDLER_GET_PHONE_CODE_SUCCESS = 11;
    private final int HANDLER_GET_PHONE_CODE_FAIL = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once here and used on every click to hide the keyboard.
        inputManager = (InputMethodManager) this.host.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.host == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.vertify_mobile, container, false);

        this.titleBar = ((TitleBar) view.findViewById(R.id.title_bar));
        this.titleBar.getLeftImageView().setOnClickListener(this);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);

        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, placing the button at the
        // vertical center of the bar's right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.btnRight = new HSZTextView(this.host);
        // 17 is Gravity.CENTER.
        this.btnRight.setGravity(17);
        this.btnRight.setPadding(0, padding, padding, 0);
        this.btnRight.setBackgroundResource(R.color.title_bar_background);
        this.btnRight.setText(getResources().getString(R.string.next_step));
        this.btnRight.setTextColor(getResources().getColor(R.color.text_black));
        // Unit 0 is pixels, matching getDimensionPixelSize.
        this.btnRight.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        this.btnRight.setOnClickListener(this);

        this.titleBar.addView(this.btnRight, params);

        this.inputPhone = ((EditText) view.findViewById(R.id.input));

        return view;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The keyboard is dismissed before either button is handled.
        if (this.inputManager.isActive()) {
            this.inputManager.hideSoftInputFromWindow(this.inputPhone.getWindowToken(), 0);
        }

        if (v == this.titleBar.getLeftImageView()) {
            if (this.host != null) {
                this.host.finish();
            }
        } else if (v == this.btnRight) {
            if (this.host != null) {
                // Trimmed, so a whitespace-only entry counts as empty.
                String phone = this.inputPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.err_mobile_empty, Toast.LENGTH_SHORT);
                } else {
                    getPhoneCode(phone);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_GET_PHONE_CODE_SUCCESS:
                if (this.host != null) {
                    if (this.host instanceof MobileRegisterActivity) {
                        ((MobileRegisterActivity) this.host).switchFragment(2,
                                new Object[]{(String) msg.obj, null});
                    } else {
                        if (this.host instanceof SettingMobileActivity) {
                            ((SettingMobileActivity) this.host).switchFragment(2,
                                    new Object[]{(String) msg.obj, null});
                        }
                    }
                }

                break;
            case HANDLER_GET_PHONE_CODE_FAIL:
                // A failure with no message shows nothing.
                if (msg.obj != null) {
                    showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
                }
                break;
        }
        // Every message is reported as handled.
        return true;
    }

    private void getPhoneCode(final String phoneNumber) {
        // Checks the network before building the request, so nothing is sent while offline.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // Kept in the fragment's req field and cleared again on error.
            this.req = HTTP.obtainPhoneCode(phoneNumber);
            OkHttpClient http = App.http;
            Request request = this.req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onError(int ret, String msg, Exception e) {
                    ELog.e("Error:" + ret + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Errors with code -99998 are only logged, with no toast.
                    if (ret != -99998) {
                        GetMobileVerificationCodeFragment.this.handler.sendMessage(GetMobileVerificationCodeFragment.this.handler.obtainMessage(HANDLER_GET_PHONE_CODE_FAIL, msg));
                    }
                    GetMobileVerificationCodeFragment.this.req = null;
                }

                @Override
                protected void onComplete(Object response) {
                    ELog.i(response.toString());
                    // Success passes the entered phone number, not the response, to the next step.
                    GetMobileVerificationCodeFragment.this.handler.sendMessage(GetMobileVerificationCodeFragment.this.handler.obtainMessage(HANDLER_GET_PHONE_CODE_SUCCESS, phoneNumber));
                }
            });
        }
    }
}
