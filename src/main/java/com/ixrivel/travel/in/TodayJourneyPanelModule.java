/*
 * Renders the current day's itinerary panel for InTravelFragment: a title with the day number,
 * previous and next buttons, an optional memo, and one TodayPoiItemView per stop. onCreateView
 * inflates the panel and caches its views, update rebuilds the contents from
 * host.getCurrentDayData(), and show and hide change its height. onDestroyView drops the view
 * references, so update relies on onCreateView having run.
 */
package com.ixrivel.travel.in;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.util.ViewTools;

/** 出行上方行程面板 */
public class TodayJourneyPanelModule extends Module<InTravelFragment> {

    TextView txtTitle;
    View btnPrevious;
    View btnNext;
    TextView txtMemo;
    View btnMap;
    View btnDetail;
    ViewGroup panel;

    /**
     * Memo prefix, resolved once in onCreate and prepended to every memo.
     */
    private String memoLabel;

    @Override
    public void onCreate(InTravelFragment host) {
        super.onCreate(host);
        memoLabel = host.getString(R.string.in_travel_summary_memo);
    }

    ViewGroup onCreateView(LayoutInflater inflater) {
        panel = (ViewGroup) inflater.inflate(R.layout.in_travel_today_journey_panel, null, false);
        txtTitle = (TextView) panel.findViewById(R.id.title);
        btnPrevious = panel.findViewById(R.id.previous);
        btnNext = panel.findViewById(R.id.next);
        txtMemo = (TextView) panel.findViewById(R.id.memo);
        btnMap = panel.findViewById(R.id.map);
        btnDetail = panel.findViewById(R.id.detail);

        // Collapses the new panel at once. Its layout params are still null after inflating with a
        // null root, so setPanelSize creates them.
        hide();

        return panel;
    }

    @Override
    public void onDestroyView() {
        txtTitle = null;
        btnPrevious = null;
        btnNext = null;
        txtMemo = null;
        btnMap = null;
        btnDetail = null;
        panel = null;
    }

    void update() {
        if (host == null || host.isDetached())
            return;

        InTravel day = host.getCurrentDayData();
        // Without day data or an itinerary, the panel keeps whatever it last showed.
        if (day == null || day.todayJourney == null)
            return;

        String templateTitle = host.getString(R.string.in_travel_summary_title_template);
        // The template's "$1" placeholder takes the day number; for day 3 it becomes "3".
        txtTitle.setText(templateTitle.replace("$1", String.valueOf(day.day)));
        // A positive neighbour day id shows the matching arrow, and zero or a negative id hides
        // it.
        ViewTools.setViewVisibility(btnPrevious, day.previousDayId > 0 ? View.VISIBLE : View.GONE);
        ViewTools.setViewVisibility(btnNext, day.nextDayId > 0 ? View.VISIBLE : View.GONE);

        TodayJourney todayJourney = day.todayJourney;
        //显示memo
        if (TextUtils.isEmpty(todayJourney.memo)) {
            txtMemo.setText(null);
            ViewTools.setViewVisibility(txtMemo, View.GONE);
        } else {
            txtMemo.setText(memoLabel + todayJourney.memo);
            ViewTools.setViewVisibility(txtMemo, View.VISIBLE);
        }
        //清空动态生成的节点
        if (panel.getChildCount() > 3) {
            panel.removeViews(2, panel.getChildCount() - 3);
        }
        //创建行程：
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int size = todayJourney.pois.size();
        for (int i = 0; i < size; i++) {
            TodayPoi poi = todayJourney.pois.get(i);
            TodayPoiItemView view = new TodayPoiItemView(panel.getContext());
            view.update(poi, i, size);
            // Inserting at childCount - 1 keeps the last fixed child below the stops. Index and
            // size let each item decide which timeline ends to draw.
            panel.addView(view, panel.getChildCount() - 1, childParams);
        }
    }

    void show() {
        setPanelSize(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Collapses the panel to one pixel tall instead of removing it.
     */
    void hide() {
        setPanelSize(1);
    }

    private void setPanelSize(int height) {
        // The cast requires the panel to sit in an AbsListView or to have no params yet.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) panel.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(host.getResources().getDisplayMetrics().widthPixels, height);
        } else {
            // Width is reset to the current screen width on every call.
            params.width = host.getResources().getDisplayMetrics().widthPixels;
            params.height = height;
        }

        panel.setLayoutParams(params);
    }
}
