/*
 * Hosts a two-page swipeable screen: one page lists the user's modified journeys and the other
 * holds consulting content, with each page's view built and owned by a controller. onCreate
 * creates and initializes both controllers, sizes the two tab buttons and the underline to one
 * fixed tab width centred on screen, and then attaches the pager. Selecting a page by swipe, tab
 * tap or incoming intent moves the underline and asks that page's controller to load its data.
 * Back presses go to the current page's controller first. Saved state holds the page index plus
 * each controller's own entries in the same bundle.
 */
package com.ixrivel.travel.account.center.customization;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.customization.consulting.MyConsultingController;
import com.ixrivel.travel.account.center.customization.modify.ModifyJourneyController;

import elmevan.system.BaseActivity;

public class CustomizationJourneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These tab constants double as the pager positions, so page 0 is the modify page and page 1
     * is the consulting page.
     */
    public static final int TAB_MODIFY = 0;
    public static final int TAB_CONSULTING = 1;
    private ViewPager pager;
    private View btnBack;
    private Button tabModify, tabConsulting;
    private View viewIndicator;
    private PagerAdapterImpl adapter = new PagerAdapterImpl();
    private int widthTab, widthScreen, colorHighlight, colorNormal;
    private MyConsultingController controllerConsulting;
    private ModifyJourneyController controllerModify;
    /**
     * Set in onNewIntent and read in onPageSelected; it stays set until the next intent, so later
     * swipes back to the modify page also reload it.
     */
    private boolean isUpdateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customization_journey);
        initLoading();

        // Both controllers must be initialized before setAdapter, because instantiateItem returns
        // their getView(), and that view is only built in initialize().
        controllerConsulting = new MyConsultingController(this);
        controllerConsulting.initialize();
        controllerModify = new ModifyJourneyController(this);
        controllerModify.initialize();

        Resources res = getResources();
        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        widthScreen = res.getDisplayMetrics().widthPixels;
        widthTab = res.getDimensionPixelSize(R.dimen.customization_journey_tab_width);
        colorNormal = res.getColor(R.color.text_black);
        colorHighlight = res.getColor(R.color.background);
        tabModify = (Button) findViewById(R.id.modify);
        tabModify.setOnClickListener(this);
        FrameLayout.LayoutParams params_1 = (FrameLayout.LayoutParams) tabModify.getLayoutParams();
        params_1.width = widthTab;
        // Centres the pair of tabs. For example, with widthScreen 1080 and widthTab 300, (1080 -
        // 600) / 2 gives 240 for the modify tab, and 240 + 300 gives 540 for the consulting tab.
        params_1.leftMargin = (widthScreen - (widthTab << 1)) / 2;
        tabModify.setLayoutParams(params_1);
        tabConsulting = (Button) findViewById(R.id.consulting);
        tabConsulting.setOnClickListener(this);
        FrameLayout.LayoutParams params_2 = (FrameLayout.LayoutParams) tabConsulting.getLayoutParams();
        params_2.width = widthTab;
        params_2.leftMargin = (widthScreen - (widthTab << 1)) / 2 + widthTab;
        tabConsulting.setLayoutParams(params_2);
        viewIndicator = findViewById(R.id.selected_line);
        FrameLayout.LayoutParams params_3 = (FrameLayout.LayoutParams) viewIndicator.getLayoutParams();
        params_3.width = widthTab;
        viewIndicator.setLayoutParams(params_3);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(adapter);
        pager.setAdapter(adapter);

        // A fresh start takes the same path as a new intent. A restore lets the controllers reload
        // their saved lists, and the indicator is set directly because setCurrentItem reports no
        // selection when the index is already current.
        if (null == savedInstanceState) {
            onNewIntent(getIntent());
        } else {
            controllerConsulting.onRestoreInstanceState(savedInstanceState);
            controllerModify.onRestoreInstanceState(savedInstanceState);
            int index = savedInstanceState.getInt("index");
            pager.setCurrentItem(index);
            updatePageIndicator(index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra defaults to the modify page. isUpdateData is true only when opening the
        // modify page after it already has data, so onPageSelected refetches instead of letting
        // initializeData skip.
        int index = intent.getIntExtra("index", TAB_MODIFY);
        if (index == TAB_MODIFY && controllerModify.isDataInitialized()) {
            isUpdateData = true;
        } else {
            isUpdateData = false;
        }
        pager.setCurrentItem(index);
        // ViewPager reports a selection only when the item changes, so this direct call makes the
        // indicator and the data load happen even when index is already the current page.
        adapter.onPageSelected(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The controllers write their own keys into this same bundle, so their keys must not clash
        // with "index".
        outState.putInt("index", pager.getCurrentItem());
        controllerConsulting.onSaveInstanceState(outState);
        controllerModify.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A controller returns true when it consumed the press; the modify controller does so only
        // while the loading overlay is shown. Otherwise the activity handles back as usual.
        boolean handled = false;
        if (pager.getCurrentItem() == TAB_MODIFY) {
            handled = controllerModify.onBackPressed();
        } else {
            handled = controllerConsulting.onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Uses the same margins as the tab buttons so the underline sits under the chosen tab. Any
     * index other than TAB_CONSULTING is drawn as the modify tab.
     */
    private void updatePageIndicator(int index) {
        if (index == TAB_CONSULTING) {
            tabConsulting.setTextColor(colorHighlight);
            tabModify.setTextColor(colorNormal);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewIndicator.getLayoutParams();
            params.leftMargin = (widthScreen - (widthTab << 1)) / 2 + widthTab;
            viewIndicator.setLayoutParams(params);
        } else {
            tabConsulting.setTextColor(colorNormal);
            tabModify.setTextColor(colorHighlight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewIndicator.getLayoutParams();
            params.leftMargin = (widthScreen - (widthTab << 1)) / 2;
            viewIndicator.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Tapping the tab that is already selected does nothing. A real change reaches
        // onPageSelected through the pager listener, which loads the data.
        if (v == btnBack) {
            finish();
        } else if (v == tabModify) {
            if (pager.getCurrentItem() != TAB_MODIFY) {
                pager.setCurrentItem(TAB_MODIFY);
            }
        } else if (v == tabConsulting) {
            if (pager.getCurrentItem() != TAB_CONSULTING) {
                pager.setCurrentItem(TAB_CONSULTING);
            }
        }
    }

    /**
     * Supplies the two fixed page views and also listens for page selection, so one object drives
     * both display and loading.
     */
    private class PagerAdapterImpl extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public synchronized Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (!isDestroyed) {
                if (position == TAB_MODIFY) {
                    view = controllerModify.getView();
                } else {
                    view = controllerConsulting.getView();
                }
                container.addView(view);
            }
            return view;
        }

        @Override
        public synchronized void destroyItem(ViewGroup container, int position, Object object) {
            synchronized (container) {
                container.removeView((View) object);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Ties selection to loading. On the modify page, updateData always refetches page 1, while
         * initializeData fetches only until a load has succeeded; the consulting page always goes
         * through initializeData.
         */
        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
            if (position == TAB_MODIFY) {
                if (isUpdateData) {
                    controllerModify.updateData();
                } else {
                    controllerModify.initializeData();
                }
            } else {
                controllerConsulting.initializeData();
            }
        }

    }

    /**
     * A null context is ignored. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
     * instance; whether that instance receives onNewIntent or is recreated depends on its launch
     * mode.
     */
    public static void start(Context context, int index) {
        if (null != context) {
            Intent intent1 = new Intent(context, CustomizationJourneyActivity.class);
            intent1.putExtra("index", index);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent1);
        }
    }

}
