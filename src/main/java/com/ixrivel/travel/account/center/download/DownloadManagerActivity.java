/*
 * Shows the offline-download management screen, which has a single destination page supplied by
 * DestinationController. onCreate builds the controller before giving the pager its adapter,
 * because the adapter asks the controller for its page view. A centred tab button and an indicator
 * line are placed by the same margin calculation. Broadcasts with the registered action are passed
 * to the controller between onCreate and onDestroy. The back key first closes whichever overlay is
 * open.
 */
package com.ixrivel.travel.account.center.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;

/**
 * 离线管理
 */
public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {
    public static final int TYPE_DESTINATION = 0;
    public static final int TYPE_JOURNEY = 1;

    /**
     * Both are pixel values read once in onCreate, and both feed the centring margin used for the
     * tab and for the indicator line.
     */
    private int screenWidth;
    private int tabWidth;

    private View btnBack;
    private ViewPager pager;
    private Button tabDestination;
    private View viewIndicator;

    /**
     * Provides the only page view and the menu and no-wifi overlays that the back key checks. It
     * is created in onCreate before the pager adapter is set.
     */
    private DestinationController controllerDestination;

    private final PagerAdapterImpl adapterPager = new PagerAdapterImpl();

    /**
     * Forwards every matching broadcast to the destination controller. The null check keeps a
     * delivery from failing if the controller has not been set.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (controllerDestination != null) {
                controllerDestination.onReceive(context, intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manager);

        initLoading();

        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);

        Resources res = getResources();
        screenWidth = res.getDisplayMetrics().widthPixels;
        tabWidth = res.getDimensionPixelSize(R.dimen.download_manager_tab_width);

        tabDestination = (Button) findViewById(R.id.destination);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabDestination.getLayoutParams();
        params.width = tabWidth;
        // Centres the tab horizontally. For example, a 1080 px screen and a 360 px tab give a left
        // margin of (1080 - 360) / 2 = 360.
        params.leftMargin = (screenWidth - tabWidth) / 2;
        tabDestination.setLayoutParams(params);

        viewIndicator = findViewById(R.id.selected_line);
        // The controller must exist before setAdapter below, since instantiateItem takes its page
        // view from the controller.
        controllerDestination = new DestinationController(this);
        controllerDestination.initialize();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapterPager);
        // Called directly so the tab colour and indicator position are set for the first page when
        // the screen opens.
        adapterPager.onPageSelected(0);

        // Registered only after the controller exists. It is paired with the unregister call in
        // onDestroy.
        App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching the controller of an
        // activity that is being torn down.
        App.broadcast.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Position 0 highlights the tab and moves the indicator under it, using the same centring
     * margin as the tab. Any other position only resets the tab text colour and leaves the
     * indicator where it was.
     */
    private void updatePageIndicator(int position) {
        if (position == 0) {
            tabDestination.setTextColor(getResources().getColor(R.color.background));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewIndicator.getLayoutParams();
            params.width = tabWidth;
            params.leftMargin = (screenWidth - tabWidth) / 2;
            viewIndicator.setLayoutParams(params);
        } else {
            tabDestination.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == btnBack) {
            finish();
        }
    }

    /**
     * Back closes one layer per press, in this order: loading overlay, controller menu, no-wifi
     * notice. Only when none of these is shown does the activity handle back normally.
     */
    public void onBackPressed() {
        if (layerLoading.isShown()) {
            dismissLoading();
        } else if (controllerDestination.isMenuShown()) {
            controllerDestination.hideMenu();
        } else if (controllerDestination.isNoWifiShown()) {
            controllerDestination.hideNoWifi();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pager adapter that reports one page. Its page-change callbacks only drive
     * updatePageIndicator.
     */
    private class PagerAdapterImpl extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public int getCount() {
            return 1;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Once the activity's isDestroyed flag is set, nothing is added to the container and null
         * is returned. Otherwise page 0 is the controller's view.
         */
        public synchronized Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (!isDestroyed) {
                if (position == 0) {
                    view = controllerDestination.getView();
                }
                container.addView(view);
            }
            return view;
        }

        /**
         * The removal is synchronized on the container as well as on the adapter.
         */
        public synchronized void destroyItem(ViewGroup container, int position, Object object) {
            synchronized (container) {
                container.removeView((View) object);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // nothing to do
        }

        public void onPageSelected(int position) {
            updatePageIndicator(position);
        }

        public void onPageScrollStateChanged(int state) {
            // nothing to do
        }
    }
}
