/*
 * Builds and fills the panel for the trip's departure or return point, showing a city name, a date
 * and a timeline marker. onCreate prepares the date formatter from a string resource pattern, and
 * onCreateView inflates the panel and finds its views. onViewCreated then fixes the type, labels
 * and timeline lines before the first update. update can be called again later with new values;
 * only a return panel accepts a missing date.
 */
package com.ixrivel.travel.plan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.widget.TimelineView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 行程往返面板模块
 */
class BuildRoundtripPanelModule extends elmevan.system.Module<BuildPhaseFragment> {

    /**
     * Panel kinds; type selects the labels, timeline lines and null-date handling.
     */
    static final byte TYPE_DEPART = 0, TYPE_BACK = 1;
    RelativeLayout panel;
    TimelineView viewTimeline;
    TextView txtLabel1;
    TextView txtLabel2;
    TextView btnValue1;
    TextView btnValue2;
    byte type = TYPE_DEPART;

    private SimpleDateFormat formatterDate;

    @Override
    public void onCreate(BuildPhaseFragment host) {
        super.onCreate(host);

        formatterDate = new SimpleDateFormat(host.getString(R.string.plan_build_roundtrip_date_template), BaseApplication.LOCALE);
    }

    RelativeLayout onCreateView(final LayoutInflater inflater) {
        // Inflated without a parent, so the caller must add the returned panel to its layout.
        panel = (RelativeLayout) inflater.inflate(R.layout.plan_phase_build_roundtrip_panel, null, false);
        viewTimeline = panel.findViewById(R.id.timeline);
        txtLabel1 = panel.findViewById(R.id.label1);
        btnValue1 = panel.findViewById(R.id.value1);
        txtLabel2 = panel.findViewById(R.id.label2);
        btnValue2 = panel.findViewById(R.id.value2);
        return panel;
    }

    /**
     * Must follow onCreateView, because it writes to the views found there.
     */
    void onViewCreated(byte type, Date date, int cityId, String cityName, Bundle inState) {
        this.type = type;
        if (type == TYPE_DEPART) {
            // A departure draws the timeline only below its marker and a return only above,
            // marking the two ends of the route.
            viewTimeline.isShowTopLine = false;
            viewTimeline.isShowBottomLine = true;
            txtLabel1.setText(R.string.journey_depart_city);
            txtLabel2.setText(R.string.journey_depart_date);
            // Only the departure date gets the main colour; a later call with TYPE_BACK does not
            // reset it.
            btnValue2.setTextColor(host.getResources().getColor(R.color.main));
        } else {
            viewTimeline.isShowTopLine = true;
            viewTimeline.isShowBottomLine = false;
            txtLabel1.setText(R.string.journey_back_city);
            txtLabel2.setText(R.string.journey_back_date);
        }
        update(date, cityId, cityName);
    }

    /**
     * 更新往返的信息
     */
    void update(final Date date, int cityId, String cityName) {
        btnValue1.setText(cityName);
        if (type == TYPE_DEPART) {
            btnValue2.setText(formatterDate.format(date));
        } else {
            // A return panel with no date clears the text instead of formatting.
            if (date == null) {
                btnValue2.setText(null);
            } else {
                btnValue2.setText(formatterDate.format(date));
            }
        }
    }
}
