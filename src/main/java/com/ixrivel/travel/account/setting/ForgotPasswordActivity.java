/*
 * Lets a user ask for a password reset by submitting one text value. The submit button runs
 * doAction, which checks for empty input and for a network connection. It then builds the request
 * with HTTP.forgotPassword and queues it on the shared App.http client. The callbacks post handler
 * messages, and handleMessage turns them into toasts after hiding the loading indicator.
 */
package com.ixrivel.travel.account.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	protected TitleBar barTitle;            //标题栏
    protected EditText edtInput;
    protected Button btnSubmit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.forgot_password);
        initLoading();
        
        barTitle = (TitleBar)findViewById(R.id.title_bar);
        // The title bar's left image acts as the back control; onClick compares against it to
        // finish the screen.
        barTitle.getLeftImageView().setOnClickListener(this);
        
        btnSubmit=(Button)findViewById(R.id.submit);
        btnSubmit.setOnClickListener(this);
        
        edtInput=(EditText)findViewById(R.id.input);
        
    }
    
    @Override
    public void onClick(View v) {
        // Reports the click to the NetworkBench agent before dispatching on which view was tapped.
        NBSEventTrace.onClickEvent(v);
        if(v==btnSubmit){
            doAction();
        }else if(v==barTitle.getLeftImageView()){
            finish();
        }
    }
    
    private void doAction (){
    	// Trimming means input made only of spaces counts as empty and is rejected with a toast.
    	String input=edtInput.getText().toString().trim();
    	if(TextUtils.isEmpty(input)){
    		showToast(R.string.err_input_empty, Toast.LENGTH_SHORT);
    		return;
    	}else if(!App.PHONE.isNetworkAvailable()){
    		showToast(R.string.err_network, Toast.LENGTH_SHORT);
    		return;
    	}
    	// Loading is shown only after both checks pass, so an early return leaves no indicator to
    	// dismiss.
    	showLoading();
    	req=HTTP.forgotPassword(input);
    	NBSOkHttp2Instrumentation.newCall(App.http,req.request).enqueue(new JsonHttpResponse(){
    		@Override
    		protected void onComplete(Object data){
    			ELog.i(data.toString());
    			// Success is posted as a what 0 message carrying the text, so handleMessage shows
    			// it through its text branch; the stored request is then cleared.
    			handler.sendMessage(handler.obtainMessage(0,getString(R.string.forgot_pwd_success)));
    			finish();
    			req=null;
    		}
    		
    		@Override
    		protected void onError (int errCode, String errMsg, Exception e){
    			ELog.e("Error:"+errCode+" Msg:"+errMsg+" Exception:"+(e==null?null:e.getMessage()));
    			// -99998: request was cancelled, no message shown
        		if(errCode!=-99998){
    				// Any other error code shows the server's errMsg as a toast and dismisses the
    				// loading indicator.
    				handler.sendMessage(handler.obtainMessage(0,errMsg));
    			}
    			req=null;
    		}
    	});
    }
    
    @Override
    public boolean handleMessage (final Message msg) {
    	// Both branches hide the loading indicator before the toast; what 1 uses the fixed success
    	// string, what 0 shows whatever text the message carries.
    	if(msg.what==1) {
    		dismissLoading();
    		showToast(R.string.forgot_pwd_success, Toast.LENGTH_SHORT);
        } else if (msg.what == 0) {
        	dismissLoading();
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        }
    	return false;
    }

}
