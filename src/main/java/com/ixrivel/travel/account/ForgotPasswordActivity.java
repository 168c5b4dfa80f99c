/*
 * Screen that asks for an account address and requests a password reset for it. Input is trimmed,
 * checked against an e-mail-shaped pattern and a network check, and only then sent through
 * HTTP.forgotPassword while the loading layer shows. Both callbacks report through handler code 0
 * with a text to toast; success also closes the screen, and status -99998 posts no message.
 */
package com.ixrivel.travel.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    
    protected TitleBar barTitle;
    protected Button btnSubmit;
    protected EditText edtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.forgot_password);

        initLoading();
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);
        edtInput = (EditText) findViewById(R.id.input);
    }

    @Override
    public void onClick(View view) {
        if(view == btnSubmit) {
            doAction();
        } else if(view == barTitle.getLeftImageView()) {
            finish();
        }
    }
    
    private void doAction() {
        // Surrounding spaces are trimmed before validation.
        String account = edtInput.getText().toString().trim();
        
        if(TextUtils.isEmpty(account)
                || !account.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            showToast(R.string.account_input_hint, Toast.LENGTH_SHORT);
            return;
        }
        
        
        // Without a network the request is never built and no loading layer is shown.
        if(!App.PHONE.isNetworkAvailable()) {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        
        showLoading();
        req = HTTP.forgotPassword(account);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
            
            @Override
            protected void onComplete(Object json) {
                ELog.i(json.toString());
                // Success uses code 0 to toast the success text, then closes the screen.
                handler.sendMessage(handler.obtainMessage(0, getString(R.string.forgot_pwd_success)));
                finish();
                req = null;
            }

            @Override
            protected void onError(int status, String msg, Exception e) {
                ELog.e("Error:" + status + " Msg:" + msg + " Exception:" + (e==null?null:e.getMessage()));
                // Status -99998 posts no message; any other status shows the server's text.
                if(status != -99998)
                    handler.sendMessage(handler.obtainMessage(0, msg));
                req = null;
                
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 shows the fixed success text; code 0 shows whatever text the message carries.
        if(msg.what == 1) {
            dismissLoading();
            showToast(R.string.forgot_pwd_success, Toast.LENGTH_SHORT);
        } else if(msg.what == 0) {
            dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        }
        return false;
    }

}
