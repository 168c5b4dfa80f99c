/*
 * Fragment counterpart of the React activity base. onCreateView returns a RelativeLayout holding a
 * full-size ReactRootView and registers for app events, and onDestroy unregisters. A login event
 * is forwarded to the JavaScript side as LOGIN_DONE through the host. ReactMainFragment starts its
 * React application in onViewCreated.
 */
package com.ixrivel.travel.rn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.ixrivel.travel.account.LoginLogoutEvent;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;

public class BaseReactFragment extends BaseFragment implements
        DefaultHardwareBackBtnHandler, HSZEventManager.HSZEventHandler {

    /**
     * Bundle key under which subclasses pass the component name to the React application.
     */
    public static final String KEY_COMPONENT = "component";

    public RelativeLayout root;

    protected ReactRootView reactRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new RelativeLayout(host);

        reactRootView = new ReactRootView(host);
        root.addView(reactRootView, -1, -1);

        BaseApplication.addEventHandler(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        BaseApplication.removeEventHandler(this);
        super.onDestroy();
    }

    /**
     * Skipped when host is null.
     */
    protected void sendEvent(String event, @Nullable Object params) {
        if (host != null) {
            host.sendEvent(event, params);
        }
    }


    @Override
    public boolean handle(HSZEventManager.HSZEvent event) {
        if (event instanceof LoginLogoutEvent) {
            LoginLogoutEvent eventLoginLogout = (LoginLogoutEvent) event;
            if (eventLoginLogout.isLogin) {
                this.sendEvent(RNEvent.LOGIN_DONE, "succ");
            }
        }
        // Returns false for every event, unlike the activity base, which returns true.
        return false;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JavaScript does not handle a back press; it delegates to
        // BaseFragment's onBackPressed.
        super.onBackPressed();
    }

}
