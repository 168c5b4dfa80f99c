/*
 * Builds a linear layout from the shine_regard_login layout and gives its register and login
 * buttons one shared click listener. Whichever button is pressed, the listener starts
 * LoginActivity from this view's context.
 */
package com.ixrivel.travel.shine.regard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;

import elmevan.util.SyncOnClickListener;

/**
 * 关注页Tab的登录/注册引导视图
 */
class RegardLoginView extends LinearLayout {

    public RegardLoginView(Context context) {
        super(context);
        init(context);
    }

    public RegardLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegardLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View btnRegister, btnLogin;

    /**
     * One listener serves both buttons by comparing the clicked view with the stored fields, so
     * init must assign them before any click arrives.
     */
    private final View.OnClickListener onClickListener=new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            final Context context=getContext();
            if(v==btnRegister) LoginActivity.start(context);
            else LoginActivity.start(context);
        }
    };

    private void init(Context context) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the layout a child of this view, so
        // findViewById below can search it directly.
        inflater.inflate(R.layout.shine_regard_login, this, true);

        btnRegister=findViewById(R.id.register);
        btnRegister.setOnClickListener(onClickListener);
        btnLogin=findViewById(R.id.login);
        btnLogin.setOnClickListener(onClickListener);
    }
}
