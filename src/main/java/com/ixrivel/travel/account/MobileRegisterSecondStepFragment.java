/*
 * Runs a sign-up step where the user types the SMS code, a nickname and a password and must accept
 * the agreement. The code is checked with the server first, and only then is the account created.
 * Network callbacks do not touch views. Instead they post message codes to the fragment's handler,
 * and handleMessage moves the flow on. A verified code leads to register(), and a successful
 * register stores the user, binds push accounts, caches the profile and finishes the host with
 * RESULT_OK. A one-second Timer drives a 60-second countdown on the resend button, and that
 * countdown survives recreation through saved wall-clock seconds.
 */
package com.ixrivel.travel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.im.EMController;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.ShineIndexFragment;

import elmevan.push.jpush.JPushMessageReceiver;
import elmevan.push.xg.XGMessageReceiver;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRegisterSecondStepFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes read by handleMessage. The plain codes 0 and 1 are also used, for failures of
     * verify or register and for register success.
     */
    private final int HANDLER_SEND_PHONE_CODE = 10;
    private final int HANDLER_GET_PHONE_CODE_SUCCESS = 11;
    private final int HANDLER_GET_PHONE_CODE_FAIL = 12;
    private final int HANDLER_TIMER = 13;

    private TitleBar barTitle;
    private TextView btnRight;

    private EditText inputPhoneCode;
    private EditText inputNick;
    private EditText inputPassword;

    private Button btnReSendCode;

    private TextView txtNotice;
    private ImageView imgNotice;

    /**
     * Timer whose task only posts HANDLER_TIMER; all button changes happen in handleMessage. The
     * field is null whenever no countdown is running.
     */
    private Timer downTimer;
    /**
     * Seconds left on the resend countdown. It is reset to 60 whenever a countdown ends or is
     * found to have expired.
     */
    private int downTime;
    /**
     * Lets startTimer ignore repeat calls while a countdown runs, so a second success message does
     * not restart it.
     */
    private boolean isTimerStart = false;

    /**
     * Number taken from the arguments or saved state under "data". It is used for resending the
     * code, verifying it and registering.
     */
    private String phoneNumber;

    /**
     * Agreement checkbox state, checked by default. The register button is refused while it is
     * false.
     */
    private boolean isSelectedNotice = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downTime = 60;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already built when the view is created again, so listeners and spans
        // are not set up twice and field state is kept.
        if (this.root != null) return this.root;
        this.root = inflater.inflate(R.layout.mobile_register, container, false);
        initLoading();

        this.barTitle = (TitleBar) this.root.findViewById(R.id.title_bar);
        this.barTitle.getLeftImageView().setOnClickListener(this);
        final int padding_medium = this.host.getResources().getDimensionPixelSize(R.dimen.padding_medium);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The register button is built in code and added to the title bar, centered vertically and
        // aligned to its right edge.
        this.btnRight = new HSZTextView(this.host);
        this.btnRight.setGravity(Gravity.CENTER);
        this.btnRight.setPadding(0, padding_medium, padding_medium, 0);
        this.btnRight.setBackgroundResource(R.color.title_bar_background);
        this.btnRight.setText(this.host.getResources().getString(R.string.register));
        this.btnRight.setTextColor(this.host.getResources().getColor(R.color.text_black));
        this.btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.host.getResources().getDimensionPixelSize(R.dimen.text_pretty));
        this.btnRight.setOnClickListener(this);
        this.barTitle.addView(this.btnRight, params);

        // ----------------------------
        this.inputPhoneCode = (EditText) this.root.findViewById(R.id.input);
        this.inputNick = (EditText) this.root.findViewById(R.id.nick);
        this.inputPassword = (EditText) this.root.findViewById(R.id.password);

        // The enabled state and text of this button are set by the countdown and failure branches
        // of handleMessage.
        this.btnReSendCode = (Button) this.root.findViewById(R.id.resend_code);
        this.btnReSendCode.setClickable(false);
        this.btnReSendCode.setOnClickListener(this);

        // ----------------------------
        int padding_micro = getResources().getDimensionPixelSize(R.dimen.padding_micro);
        this.txtNotice = (TextView) this.root.findViewById(R.id.notice);
        this.txtNotice.setCompoundDrawablePadding(padding_micro);

        this.imgNotice = (ImageView) this.root.findViewById(R.id.img_notice);
        this.imgNotice.setOnClickListener(this);
        // Draws the default checkbox state now; it is drawn again after a restore changes
        // isSelectedNotice.
        updateNoticeState();

        String str1 = getResources().getString(R.string.mobile_setting_notice_tip);
        String str2 = getResources().getString(R.string.notice_title);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str1);
        // The link covers the str2.length() characters that end one before the end of str1. For
        // example, a 20-character tip with a 4-character title gives the range 15 to 19, so the
        // final character stays outside the link.
        builder.setSpan(noticeClickSpan, str1.length() - 1 - str2.length(), str1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.txtNotice.setText(builder);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        this.txtNotice.setMovementMethod(LinkMovementMethod.getInstance());
        builder.clear();
        builder.clearSpans();

        // ----------------------------
        if (savedInstanceState == null) {
            // On first creation the number comes from the arguments. The success message is posted
            // straight away, so the countdown starts without a request being made here.
            Bundle extras = getArguments();
            if (extras != null) {
                this.phoneNumber = extras.getString("data");
                this.handler.sendMessage(this.handler.obtainMessage(HANDLER_GET_PHONE_CODE_SUCCESS));
            }
        } else {
            // The keys must match the ones written in onSaveInstanceState.
            this.phoneNumber = savedInstanceState.getString("data");
            this.downTime = savedInstanceState.getInt("param1");
            this.isTimerStart = savedInstanceState.getBoolean("param2");
            long savedTime = savedInstanceState.getLong("param3");
            this.isSelectedNotice = savedInstanceState.getBoolean("param4");

            updateNoticeState();
            if (this.isTimerStart) {
                // Subtracts the whole seconds that passed since the save. With 42 seconds left
                // saved at second 1000, a restore at second 1010 leaves 32 and the timer resumes.
                // A restore at second 1050 gives -8, so the countdown counts as finished.
                this.downTime -= (int) (System.currentTimeMillis() / 1000 - savedTime);
                if (this.downTime > 0) {
                    // Cancels any timer left over before a new one is scheduled.
                    stopTimer();
                    this.downTimer = new Timer();
                    // isTimerStart stays true here, so a later startTimer call will not add a
                    // second timer.
                    this.downTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            MobileRegisterSecondStepFragment.this.handler.sendEmptyMessage(HANDLER_TIMER);
                        }

                    }, 0L, 1000L);
                } else {
                    // The time ran out while the fragment was gone, so the state is reset and the
                    // next code success starts a fresh 60 seconds.
                    this.isTimerStart = false;
                    this.downTime = 60;
                }
            }
        }

        return this.root;
    }

    /**
     * Sets the checkbox background from isSelectedNotice. Call it after every change to that flag.
     */
    private void updateNoticeState() {
        if (this.isSelectedNotice) {
            this.imgNotice.setBackgroundResource(R.drawable.icon_round_rect_selected);
        } else {
            this.imgNotice.setBackgroundResource(R.drawable.icon_round_rect_default);
        }
    }

    /**
     * Link span on the agreement title in the notice text. It opens the in-app browser activity
     * with a title and the agreement address as extras.
     */
    private ClickableSpan noticeClickSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            NBSEventTrace.onClickEvent(widget);
            Intent i = new Intent(MobileRegisterSecondStepFragment.this.host, WebBrowserActivity.class);
            i.putExtra("title", getResources().getString(R.string.notice_title));
            i.putExtra("url", "http://m.travelapp.example/center/agreement");
            MobileRegisterSecondStepFragment.this.startActivity(i);
        }

        // Draws the link in the notice link color with no underline. It does this only while host
        // is set, because getResources needs an attached fragment.
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (MobileRegisterSecondStepFragment.this.host != null) {
                ds.setColor(getResources().getColor(R.color.text_link_notice));
                ds.setUnderlineText(false);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("data", this.phoneNumber);
        outState.putInt("param1", this.downTime);
        outState.putBoolean("param2", this.isTimerStart);
        // The time is stored in whole seconds so the restore code can subtract the time that has
        // passed.
        outState.putLong("param3", System.currentTimeMillis() / 1000);
        outState.putBoolean("param4", this.isSelectedNotice);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks while no view is shown. The root is kept and reused, so the
        // listeners stay valid.
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (this.host == null) return;
        if (v == this.barTitle.getLeftImageView()) {
            this.host.finish();

        } else if (v == this.btnRight) {
            if (this.host == null) return;
            // The checks run in this order: agreement, code, nickname, password. The first one
            // that fails shows a toast and stops.
            if (!this.isSelectedNotice) {
                showToast(R.string.err_choose_notice, Toast.LENGTH_SHORT);
                return;
            }

            // Each input is trimmed before isEmpty, so a value of only spaces counts as empty.
            String phoneCode = this.inputPhoneCode.getText().toString();
            if (phoneCode != null) {
                phoneCode = phoneCode.trim();
            }
            if (TextUtils.isEmpty(phoneCode)) {
                showToast(R.string.err_mobile_code, Toast.LENGTH_SHORT);
                return;
            }

            String name = this.inputNick.getText().toString();
            if (name != null) {
                name = name.trim();
            }
            if (TextUtils.isEmpty(name)) {
                showToast(R.string.err_nick_empty, Toast.LENGTH_SHORT);
                return;
            }

            String password = this.inputPassword.getText().toString();
            if (password != null) {
                password = password.trim();
            }
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.err_password_empty, Toast.LENGTH_SHORT);
                return;
            }

            // Only the code is sent now. The loading view stays up until a 0 or 1 message arrives
            // or the offline path dismisses it.
            showLoading();
            sendPhoneCode(this.phoneNumber, phoneCode);

        } else if (v == this.btnReSendCode) {
            if (this.host == null) return;
            // There is no countdown check here; the button is disabled while the countdown runs.
            getPhoneCode(this.phoneNumber);

        } else if (v == this.imgNotice) {
            this.isSelectedNotice = !this.isSelectedNotice;
            updateNoticeState();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case HANDLER_SEND_PHONE_CODE:
            if (this.host == null) return true;
            // Nickname and password are read and trimmed again because only the code travelled
            // through the verify request. Whatever the fields hold now is what gets registered.
            String name = this.inputNick.getText().toString();
            if (name != null) {
                name = name.trim();
            }

            String password = this.inputPassword.getText().toString();
            if (password != null) {
                password = password.trim();
            }

            register(this.phoneNumber, name, password);
            break;

        case HANDLER_GET_PHONE_CODE_SUCCESS:
            // 开始倒计时
            startTimer();
            break;

        // The resend request failed. Any server message is shown before the button is enabled
        // again.
        case HANDLER_GET_PHONE_CODE_FAIL:
            dismissLoading();
            if (this.host == null) return true;
            if (msg.obj != null) {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
            // 如果失败则恢复重发验证码按钮
            this.btnReSendCode.setEnabled(true);
            btnReSendCode.setBackgroundResource(R.drawable.round_default_bg);
            this.btnReSendCode.setTextColor(this.host.getResources().getColor(R.color.white));
            this.btnReSendCode.setText(this.host.getResources().getString(R.string.resend_mobile_code));
            break;

        case HANDLER_TIMER:
            // Ticks already queued when stopTimer ran are dropped by this null check.
            if (this.downTimer == null) return true;
            if (this.host == null) return true;

            // Each tick shows the current value and then decrements it. Ticks at 0 to 59 seconds
            // show 60 down to 1, and the tick at 60 seconds finds 0 and resets the button.
            if (this.downTime > 0) {
                this.btnReSendCode.setEnabled(false);
                this.btnReSendCode.setTextColor(this.host.getResources().getColor(R.color.text_black));
                btnReSendCode.setBackgroundResource(R.drawable.round_rect_grey_lv3_bg);
                setReSendButtonTime(this.downTime);
                this.downTime--;
            } else {
                this.btnReSendCode.setEnabled(true);
                btnReSendCode.setBackgroundResource(R.drawable.round_default_bg);
                this.btnReSendCode.setTextColor(this.host.getResources().getColor(R.color.white));
                this.btnReSendCode.setText(this.host.getResources().getString(R.string.resend_mobile_code));
                stopTimer();
                this.isTimerStart = false;
                this.downTime = 60;
            }
            break;

        // Registration succeeded; the host gets RESULT_OK and is finished.
        case 1:
            dismissLoading();
            if (this.host == null) return true;
            showToast(R.string.reg_success, Toast.LENGTH_SHORT);
            this.host.setResult(Activity.RESULT_OK);
            this.host.finish();
            break;

        // Failure of verify or register. The loading view is dismissed, and the server text in
        // msg.obj is shown when present.
        case 0:
            dismissLoading();
            if (msg.obj != null) {
                showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            }
            break;
        }
        return true;
    }

    /**
     * Puts the remaining seconds in place of the "$1" placeholder in the resend text.
     */
    private void setReSendButtonTime(int time) {
        String str = this.host.getResources().getString(R.string.resend_mobile_codeing);
        str = str.replace("$1", String.valueOf(time));
        this.btnReSendCode.setText(str);
    }

    /**
     * Does nothing while a countdown runs. The first tick comes at once (delay 0) and later ticks
     * come every 1000 ms.
     */
    public void startTimer() {
        if (!this.isTimerStart) {
            stopTimer();
            this.isTimerStart = true;
            this.downTimer = new Timer();
            this.downTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    MobileRegisterSecondStepFragment.this.handler.sendEmptyMessage(HANDLER_TIMER);
                }

            }, 0L, 1000L);

        }
    }

    /**
     * Does nothing when no timer exists. Nulling the field makes handleMessage drop any
     * HANDLER_TIMER ticks still queued.
     */
    public void stopTimer() {
        if (this.downTimer != null) {
            this.downTimer.cancel();
            this.downTimer = null;
        }
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getPhoneCode(final String phone) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else {
            // The request is kept in req and enqueued to run asynchronously. Its results come back
            // only as handler messages.
            this.req = HTTP.obtainPhoneCode(phone);
            OkHttpClient http = App.http;
            Request request = this.req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    // On success the response is only logged and the countdown is started.
                    handler.sendMessage(handler.obtainMessage(HANDLER_GET_PHONE_CODE_SUCCESS));
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    // Every error code except -99998 is reported to the handler. For -99998, only
                    // req is cleared.
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_GET_PHONE_CODE_FAIL, msg));
                    }

                    req = null;
                }
            });
        }
    }

    /**
     * 校验验证码
     *
     * @param phoneCode
     */
    private void sendPhoneCode(final String phone, String phoneCode) {
        // When offline, the loading view is dismissed here because no callback will run.
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            dismissLoading();
        } else {
            this.req = HTTP.sendPhoneCode(phone, phoneCode);
            OkHttpClient http = App.http;
            Request request = this.req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    // A verified code moves on to registration through HANDLER_SEND_PHONE_CODE.
                    handler.sendEmptyMessage(HANDLER_SEND_PHONE_CODE);
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }

                    req = null;
                }
            });
        }
    }

    /**
     * 注册
     *
     * @param phone
     * @param name
     * @param password
     */
    private void register(String phone, String name, String password) {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            dismissLoading();
        } else {
            // HTTP.register takes the password before the name, which is the reverse of this
            // method's parameters.
            this.req = HTTP.register(phone, password, name);
            OkHttpClient http = App.http;
            Request request = this.req.request;
            (!(http instanceof OkHttpClient) ? http.newCall(request)
                    : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    // The response data is cast to a JSONObject and the signed-in user is built
                    // from it. A parse failure goes to the catch below.
                    JSONObject root = (JSONObject) data;
                    try {
                        User user = new User(root);
                        App.SELF = user;

                        // Falls back to the current activity when the fragment has lost its host,
                        // so the binding calls still have a Context.
                        Context c = host;
                        if (c == null) {
                            c = App.ACTIVITIES.getCurrent();
                        }

                        // The chat login runs only when that client is not already logged in.
                        if (!App.EASEMOB.isLogin()) {
                            EMController.login(user.getEasemobId(), user.getEasemobPwd(), c);
                        }

                        // Both push receivers are bound to the user id, given as a string.
                        XGMessageReceiver.bindAccount(c.getApplicationContext(), String.valueOf(user.getId()));
                        JPushMessageReceiver.bindAccount(c.getApplicationContext(), String.valueOf(user.getId()));
                        ShineIndexFragment.isUserStateChanged = true;

                        // Stores the raw response JSON under the key "self" with the current time.
                        Cache cache = new Cache("self", data.toString(), System.currentTimeMillis());
                        Cache.insert(cache, App.DB);
                        elmevan.system.BaseApplication.dispatchEvent(new LoginLogoutEvent(true));

                        Intent intent = App.createNotifyIntent("com.ixrivel.travel.account.LoginActivity.Success");
                        App.broadcast.sendBroadcast(intent);

                        // Message 1 shows the success toast and finishes the host with RESULT_OK.
                        handler.sendEmptyMessage(1);

                    } catch (JSONException e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // A JSON failure is reported as message 0 with the generic register error
                        // text.
                        handler.sendMessage(handler.obtainMessage(0, MobileRegisterSecondStepFragment.this.getString(R.string.err_register)));
                    }
                    req = null;
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }

                    req = null;
                }
            });
        }
    }

}
