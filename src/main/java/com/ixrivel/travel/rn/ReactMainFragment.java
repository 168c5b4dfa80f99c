/*
 * Starts the React module OrderMain showing either the mall or the user center. The choice depends
 * on an int type, taken from the fragment arguments on first creation and from saved state
 * afterwards.
 */
package com.ixrivel.travel.rn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ixrivel.travel.App;
import com.ixrivel.travel.util.CacheUtil;

public class ReactMainFragment extends BaseReactFragment {

    public static final int FROM_MALL = 1;
    public static final int FROM_USER_CENTER = 2;

    private int type;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            // With no arguments on first creation, nothing is mounted.
            if (bundle == null) {
                return;
            }
            type = bundle.getInt("type");
        } else {
            type = savedInstanceState.getInt("type");
        }
        Bundle bundle = null;
        // Any type other than the two FROM_ values leaves bundle null, so no application starts.
        if (type == FROM_MALL) {
            bundle = getTehuiMallBundle();
        } else if (type == FROM_USER_CENTER) {
            bundle = getUserCenterBundle();
        }
        if (bundle != null) {
            // Any application already running is unmounted before the new one starts, so the root
            // view can be reused.
            reactRootView.unmountReactApplication();
            reactRootView.startReactApplication(host.reactInstanceManager, "OrderMain", bundle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }

    private Bundle getTehuiMallBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COMPONENT, Component.mallMaster.name());
        return bundle;
    }

    private Bundle getUserCenterBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COMPONENT, Component.userCenter.name());
        // isLogin is true whenever App.SELF is set. Cached user data is added only when it is
        // non-empty.
        bundle.putBoolean("isLogin", App.SELF != null);
        String cacheSelf = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_SELF);
        if (!TextUtils.isEmpty(cacheSelf)) {
            bundle.putString(RNEvent.EVENT_USER_INFO, cacheSelf);
        }
        return bundle;
    }

    /**
     * Constant names are sent as strings via name(), so renaming one changes what the React side
     * receives.
     */
    enum Component {
        mallMaster,
        userCenter,
    }

}
