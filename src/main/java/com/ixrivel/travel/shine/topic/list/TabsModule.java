/*
 * Builds the two-tab header bar for the host list screen and keeps the selected tab, the label
 * colours and the sliding indicator in step. onCreate reads the screen width and colours.
 * onCreateView builds a FrameLayout with two half-width tabs, a centred divider and a bottom
 * indicator. Clicks and restores switch tabs through switchTab, which redraws only when the tab
 * changes but always asks the host to switch. The tab labels depend on whether the host's data is
 * private, and the current tab is saved under a key built from the class name.
 */
package com.ixrivel.travel.shine.topic.list;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.drawable.BorderDrawable;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

class TabsModule extends elmevan.system.Module<QingyoujiListActivity> {

    /**
     * Indexes into tabs.
     */
    public static final int TAB_BY_LOGIC = 0;
    public static final int TAB_BY_TIME = 1;

    FrameLayout panel;
    TextView[] tabs = new TextView[2];
    View viewIndicator;

    /**
     * Starts at 0, matching the initial highlight of tabs[0], so selecting tab 0 first does not
     * redraw.
     */
    int currentTab;

    private int widthTab;
    private int colorNormal, colorHighlight;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // Finds the clicked tab by identity, records the statistic, then switches without
            // forcing a refresh.
            for (int i = 0; i < tabs.length; i++) {
                if (v == tabs[i]) {

                    StatisticsUtil.statistics(StatisticsBuilder.shineWorldCity.hotOrNew);

                    switchTab(i, false);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(QingyoujiListActivity host) {
        super.onCreate(host);

        Resources r = host.getResources();
        // Each tab is half the screen width, e.g. 540 px on a 1080 px screen. This width sets both
        // the tab size and the translation offsets.
        widthTab = r.getDisplayMetrics().widthPixels / 2;
        colorNormal = r.getColor(R.color.text_black);
        colorHighlight = r.getColor(R.color.text_highlight2);
    }

    /**
     * The API-16 setBackground call is guarded by the SDK check below. Older versions use
     * setBackgroundDrawable.
     */
    @TargetApi(16)
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        Resources res = host.getResources();
        int paddingXBig = res.getDimensionPixelSize(R.dimen.text_pretty);
        int heightTabs = res.getDimensionPixelSize(R.dimen.tabs_bar_height);
        int sizeDiv = res.getDimensionPixelSize(R.dimen.divider);
        int sizeMarginV = res.getDimensionPixelSize(R.dimen.padding_large);

        BorderDrawable bd = new BorderDrawable();
        bd.setWidth(sizeDiv);
        bd.setColor(res.getColor(R.color.divider));
        bd.setBackgroundColor(res.getColor(R.color.grey_lv5));
        // The border is drawn only on one side, over a solid background colour.
        bd.setDraw(false, false, false, true);

        panel = new FrameLayout(host);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            panel.setBackground(bd);
        } else {
            panel.setBackgroundDrawable(bd);
        }
        panel.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightTabs));
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new HSZTextView(host);
            tab.setOnClickListener(onClickListener);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingXBig);
            tab.setBackgroundColor(Color.TRANSPARENT);
            // Tabs are placed by translation rather than gravity: tab i starts at widthTab*i, e.g.
            // 0 and 540.
            tab.setTranslationX(widthTab * i);
            panel.addView(tab, new FrameLayout.LayoutParams(widthTab, heightTabs));
            tabs[i] = tab;
        }
        tabs[0].setTextColor(colorHighlight);

        View div = new View(host);
        div.setBackgroundColor(res.getColor(R.color.divider));
        // The divider is bar height minus the vertical margin on both sides, centred between the
        // two tabs.
        panel.addView(div, new FrameLayout.LayoutParams(sizeDiv, heightTabs - sizeMarginV * 2, Gravity.CENTER));

        viewIndicator = new View(host);
        viewIndicator.setBackgroundColor(colorHighlight);
        // The indicator is one tab wide and pinned to the bottom. switchTab slides it by
        // translationX.
        panel.addView(viewIndicator, new FrameLayout.LayoutParams(widthTab, res.getDimensionPixelSize(R.dimen.tab_indicator_height), Gravity.BOTTOM));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key becomes "TabsModule_tab".
        outState.putInt(getClass().getSimpleName() + "_tab", currentTab);
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key yields 0, the first tab. The labels are refreshed before switching so
            // they match the host's current data.
            int tab = savedInstanceState.getInt(getClass().getSimpleName() + "_tab");
            updateTabsText();
            switchTab(tab, false);
        }
    }

    void updateTabsText() {
        if (host != null && !host.isFinishing()) {
            // Private data gets the logic and time labels, otherwise the hot and new labels.
            if (host.data != null && host.data.isPrivate) {
                tabs[0].setText(R.string.qingyouji_detail_tab_by_logic);
                tabs[1].setText(R.string.qingyouji_detail_tab_by_time);
            } else {
                tabs[0].setText(R.string.hotest);
                tabs[1].setText(R.string.newest);
            }
        }
    }

    void switchTab(int tab, boolean forceRefresh) {
        if (host != null && !host.isFinishing()) {
            // Colours and indicator update only on an actual change, but host.switchTab always
            // runs, so reselecting the current tab still reaches the host.
            if (tab != currentTab) {
                currentTab = tab;
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTextColor(tab == i ? colorHighlight : colorNormal);
                }
                viewIndicator.setTranslationX(widthTab * tab);
            }
            host.switchTab(tab, forceRefresh);
        }
    }
}
