/*
 * Form for changing the logged-in user's password: old, new and confirm fields are checked
 * locally, then sent through HTTP.changePassword with the account and token of App.SELF. The
 * response callbacks report back only through handler codes: 0 shows a text, 1 shows success and
 * finishes the hosting activity, and 10 passes the host to LoginActivity.handleTokenInvalid. The
 * three field texts survive recreation through the saved state.
 */
package com.ixrivel.travel.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    
    private TitleBar barTitle;
    private EditText edtSrc, edtNew, edtConfirm;
    private Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view inflated earlier and skips the rest, so listeners and restored text are
        // set only on the first inflation.
        if (root != null)
            return root;
        
        root = inflater.inflate(R.layout.change_password, container, false);
        initLoading();
        
        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        
        edtSrc = (EditText) root.findViewById(R.id.pwd);
        edtNew = (EditText) root.findViewById(R.id.input);
        edtConfirm = (EditText) root.findViewById(R.id.confirm);
        
        btnSubmit = (Button) root.findViewById(R.id.save);
        btnSubmit.setOnClickListener(this);
        
        // The array order old, new, confirm matches what onSaveInstanceState stores.
        if (savedInstanceState != null) {
            String[] data = savedInstanceState.getStringArray("data");
            edtSrc.setText(data[0]);
            edtNew.setText(data[1]);
            edtConfirm.setText(data[2]);
        }
        
        return root;
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray("data", new String[]{
                edtSrc.getText().toString(),
                edtNew.getText().toString(),
                edtConfirm.getText().toString()
        });
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // The loading dialog is dismissed for every code.
        dismissLoadingDialog();
        if (msg.what == 0) {
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            showToast(R.string.save_success, Toast.LENGTH_SHORT);
            getActivity().finish();
        } else if (msg.what == 10) {
            // The current activity stands in when no host is set; with none available the message
            // is dropped.
            if(host == null)
                host = (BaseActivity)App.ACTIVITIES.getCurrent();
            if(host == null)
                return true;
            LoginActivity.handleTokenInvalid(host);
        }
        return false;
    }
    
    @Override
    public void onClick(View view) {
        if(view == barTitle.getLeftImageView()) {
            getActivity().finish();
        } else if(view == btnSubmit) {
            String src = edtSrc.getText().toString();
            String newPwd = edtNew.getText().toString();
            String confirm = edtConfirm.getText().toString();
            
            // Checks run in order: mismatch, then an empty old password, then lengths. An empty
            // new password with an empty confirm passes the first check and is caught by the
            // length check.
            if(!newPwd.equals(confirm)) {
                showToast(R.string.err_password_confirm, Toast.LENGTH_SHORT);
                return;
            }
            if(TextUtils.isEmpty(src)) {
                showToast(R.string.err_password_empty, Toast.LENGTH_SHORT);
                return;
            }
            // Both passwords must be 4 to 14 characters; old "abcd" with new "abc" fails because
            // the new one has 3.
            if (src.length() < 4 ||
                    src.length() > 14 ||
                    newPwd.length() < 4 ||
                    newPwd.length() > 14) {
                showToast(R.string.err_password_length, Toast.LENGTH_SHORT);
                return;
            }

            save(src, newPwd);
        }
    }
    
    

    private void save(String src, String pwd) {
        // Without a logged-in user no request is sent and the user is taken to LoginActivity
        // instead.
        if(App.SELF == null) {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            
            if(host == null)
                host = (BaseActivity)App.ACTIVITIES.getCurrent();
            LoginActivity.start(host);
            return;
        }
        
        showLoadingDialog();
        // req is cleared again in every callback path below.
        req = HTTP.changePassword(src, pwd, App.SELF.getAccount(), App.SELF.getToken());
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(host.getApplicationContext()) {
            
            @Override
            protected void onComplete(Object json) {
                ELog.i(json.toString());
                try {
                    // Code 1 toasts success and finishes the hosting activity.
                    handler.sendEmptyMessage(1);
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    req = null;
                }
            }

            @Override
            protected void onError(int status, String msg, Exception e) {
                ELog.e("Error:" + status + " Msg:" + msg + " Exception:" + (e==null?null:e.getMessage()));
                // Status 10 goes to the token-invalid path, -99998 posts nothing, and any other
                // status shows the server's message.
                if(status == 10) {
                    handler.sendEmptyMessage(10);
                } else if(status != -99998)
                    handler.sendMessage(handler.obtainMessage(0, msg));
                req = null;
            }
        });
    }

}
