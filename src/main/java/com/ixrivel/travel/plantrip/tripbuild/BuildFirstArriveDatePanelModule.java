/*
 * Shows the date of first arrival in a panel, with a grey placeholder and a hidden modify button
 * when no date is set. onCreate loads strings and colours from resources. onCreateView inflates
 * the panel and must run before update, which fills the text from a millisecond timestamp.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.Module;
import elmevan.util.ViewTools;

import java.util.Date;

public class BuildFirstArriveDatePanelModule extends Module<BuildPhaseFragment> {

    private int colorMain;
    private int colorBlack;
    private int colorGrey;

    private String startDateStr;
    private String tmplateArrive;

    private TextView txtDate;

    RelativeLayout panel;
    TextView btnModify;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    @Override
    public void onCreate(BuildPhaseFragment host) {
        super.onCreate(host);
        Resources res = host.getResources();
        startDateStr = res.getString(R.string.err_none_time);
        tmplateArrive = res.getString(R.string.plan_build_arrive_tmplate);

        colorMain = res.getColor(R.color.main);
        colorBlack = res.getColor(R.color.text_black);
        colorGrey = res.getColor(R.color.text_grey_dark);
    }

    /**
     * Inflated without a parent, so the caller attaches the panel; the modify button stays hidden
     * until a date is shown.
     */
    RelativeLayout onCreateView(LayoutInflater inflater) {
        panel = (RelativeLayout) inflater.inflate(R.layout.plan_trip_phase_depart_date_panel, null, false);
        txtDate = (TextView) panel.findViewById(R.id.date);
        btnModify = (TextView) panel.findViewById(R.id.modify);
        ViewTools.setViewVisibility(btnModify, View.GONE);
        return panel;
    }

    /**
     * A date of 0 counts as unset. Otherwise the formatted date replaces "$1" in the template and
     * its first two characters are greyed, which needs text of at least two characters. The shared
     * builder is then emptied so the next call does not append to the old text.
     */
    public void update(long date) {
        if (date == 0L) {
            txtDate.setTextColor(colorGrey);
            txtDate.setText(startDateStr);
            ViewTools.setViewVisibility(btnModify, View.GONE);
        } else {
            txtDate.setTextColor(colorBlack);

            builder.append(tmplateArrive.replace("$1", App.YYYY_MM_DD_FORMAT.format(new Date(date))));
            ForegroundColorSpan span = new ForegroundColorSpan(colorGrey);
            builder.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtDate.setText(builder);

            builder.clear();
            builder.clearSpans();

            ViewTools.setViewVisibility(btnModify, View.VISIBLE);
        }
    }
}
