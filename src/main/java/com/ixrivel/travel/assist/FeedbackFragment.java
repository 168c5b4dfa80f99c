/*
 * Collects feedback text and an email address, validates them, and posts them to the server,
 * closing the screen on success. submit checks the network, the login, then the fields in order,
 * and stops at the first problem with a toast. The HTTP callback does not touch the UI itself but
 * posts a message to the handler. handleMessage turns each message code into a toast, a finish or
 * the invalid-token flow. Typed text survives recreation through onSaveInstanceState and
 * onCreateView.
 */
package com.ixrivel.travel.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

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

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 用户内容
     */
    private EditText edtContent;

    /**
     * 用户邮箱地址
     */
    private EditText edtEmail;

    /**
     * 提交按钮
     */
    private View btnSubmit;

    /**
     * 返回按钮
     */
    private View btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses a view already built for this instance, so the fields keep their contents.
        if (root != null) {
            return root;
        }
        root = inflater.inflate(R.layout.feedback, container, false);
        initLoading();
        edtContent = (EditText) root.findViewById(R.id.content);
        edtEmail = (EditText) root.findViewById(R.id.email);

        btnSubmit = root.findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);

        HSZTitleBar titlebar = (HSZTitleBar) root.findViewById(R.id.title_bar);
        btnBack = titlebar.getLeftImageView();
        btnBack.setOnClickListener(this);

        // Restores the text saved under the same keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            edtContent.setText(savedInstanceState.getString("param1"));
            edtEmail.setText(savedInstanceState.getString("param2"));
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("param1", edtContent.getText().toString());
        outState.putString("param2", edtEmail.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * 提交意见反馈
     */
    private void submit() {
        if (!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        // When no user is logged in, a host is taken from the current activity if none is
        // attached, and the login screen opens instead of a submission.
        if (App.SELF == null) {
            if (host == null) {
                host = (BaseActivity) App.ACTIVITIES.getCurrent();
            }
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            startActivity(new Intent(host, LoginActivity.class));
            return;
        }
        final String content = edtContent.getText().toString();
        final String email = edtEmail.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.err_content_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.err_email_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (!email
                .matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            showToast(R.string.err_email_rule, Toast.LENGTH_SHORT);
            return;
        }
        final RequestParams params = HTTP.feedback(App.SELF == null ? null
                : App.SELF.getToken(), content, email);
        // When params is null, nothing is sent and no loading indicator appears.
        if (params != null) {
            final Request req = params.toRequestBuilder().build();
            showLoading(req.tag().toString());
            App.http.newCall(req).enqueue(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    // Success is posted as message 1 rather than handled here, so the toast and
                    // finish run in handleMessage.
                    handler.sendEmptyMessage(1);
                }

                @Override
                protected void onError(int code, String msg, Exception ex) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
                            + (ex == null ? null : ex.getMessage()));
                    // Error code 10 is posted as message -1, which leads to the invalid-token
                    // path. Code -99998 posts nothing. Any other code posts message 0 carrying the
                    // server text for a toast.
                    if (code == 10) {
                        handler.sendEmptyMessage(-1);
                    } else if (code != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment has lost its host are consumed without effect.
        // Otherwise the loading indicator is dismissed before the message code is handled.
        if (host != null) {
            dismissLoading();
            if (msg.what == 0) {
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                }
            } else if (msg.what == 1) {
                showToast(R.string.feedback_submit_success, Toast.LENGTH_SHORT);
                host.finish();
            } else if(msg.what == -1){
                LoginActivity.handleTokenInvalid();
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (host == null) {
            return;
        }
        if (view == btnBack) {
            host.finish();
        }
        else if (view == btnSubmit) {
            submit();
        }
    }

}
