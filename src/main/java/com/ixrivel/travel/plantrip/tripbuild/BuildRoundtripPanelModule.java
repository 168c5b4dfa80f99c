/*
 * Fills the departure or return panel of a trip with a city name and a date beside a timeline.
 * onCreate loads templates, hints and colours, and onCreateView inflates the panel and finds its
 * views. onViewCreated then fixes the panel type before the first update. The type decides which
 * timeline line is drawn and how a missing date looks.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.widget.TimelineView;

import java.util.Date;

public class BuildRoundtripPanelModule extends Module<BuildPhaseFragment> {

    /**
     * Panel kinds; type stays TYPE_DEPART until onViewCreated sets it.
     */
    static final byte TYPE_DEPART = 0;
    static final byte TYPE_BACK = 1;

    byte type = TYPE_DEPART;

    private String tmplateDepart;
    private String tmplateBack;
    private String hintDepart;
    private String hintBack;

    private int colorMain;
    private int colorGrey;

    TextView btnChangeCity;
    TextView btnCity;
    TextView btnTime;
    TimelineView viewTimeline;

    RelativeLayout panel;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    @Override
    public void onCreate(BuildPhaseFragment host) {
        super.onCreate(host);

        Resources res = host.getResources();
        tmplateDepart = host.getString(R.string.plan_build_start_tmplate);
        tmplateBack = host.getString(R.string.plan_build_back_tmplate);

        hintDepart = res.getString(R.string.plan_select_depart_date);
        hintBack = res.getString(R.string.plan_none_back_date);

        colorMain = res.getColor(R.color.main);
        colorGrey = res.getColor(R.color.text_grey_dark);
    }

    RelativeLayout onCreateView(LayoutInflater inflater) {
        panel = (RelativeLayout) inflater.inflate(R.layout.plan_trip_phase_build_roundtrip_panel, null, false);
        viewTimeline = (TimelineView) panel.findViewById(R.id.timeline);
        btnChangeCity = (TextView) panel.findViewById(R.id.label1);
        btnCity = (TextView) panel.findViewById(R.id.value1);
        btnTime = (TextView) panel.findViewById(R.id.value2);
        return panel;
    }

    /**
     * The departure panel draws only the lower timeline line and the return panel only the upper
     * one; invalidate redraws the timeline because its flags are set directly.
     */
    void onViewCreated(byte panelType, Date date, int cityId, String cityName) {
        type = panelType;
        if (panelType == TYPE_DEPART) {
            viewTimeline.isShowTopLine = false;
            viewTimeline.isShowBottomLine = true;
            btnTime.setTextColor(host.getResources().getColor(R.color.main));
        } else {
            viewTimeline.isShowTopLine = true;
            viewTimeline.isShowBottomLine = false;
        }
        viewTimeline.invalidate();
        update(date, cityId, cityName);
    }

    /**
     * Needs onCreate and onCreateView to have run, and reads type as set by onViewCreated.
     */
    void update(Date date, int cityId, String cityName) {
        // 城市按钮
        btnCity.setText(cityName);
        // 日期按钮
        if (type == TYPE_DEPART) {
            // The departure date always uses the main colour, whether it shows the hint or a date.
            btnTime.setTextColor(colorMain);
            if (date == null) {
                btnTime.setText(hintDepart);
            } else {
                // The date replaces "$1" in the template and a grey span covers characters 0 to 2,
                // so the text needs at least two characters; clearing afterwards keeps the next
                // call from appending to old text.
                builder.append(tmplateDepart.replace("$1", App.YYYY_MM_DD_FORMAT.format(date)));
                ForegroundColorSpan span = new ForegroundColorSpan(colorGrey);
                builder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                btnTime.setText(builder);
                builder.clear();
                builder.clearSpans();
            }
        } else {
            // A missing return date shows a grey hint, while a set one uses the main colour with
            // the same template and span steps as departure.
            if (date == null) {
                btnTime.setTextColor(colorGrey);
                btnTime.setText(hintBack);
            } else {
                btnTime.setTextColor(colorMain);

                builder.append(tmplateBack.replace("$1", App.YYYY_MM_DD_FORMAT.format(date)));
                ForegroundColorSpan span = new ForegroundColorSpan(colorGrey);
                builder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                btnTime.setText(builder);

                builder.clear();
                builder.clearSpans();
            }
        }
    }
}
