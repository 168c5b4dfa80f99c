/*
 * Info window for a map POI: it shows the name, an optional ranking line and an optional five-star
 * rating row, and opens the POI detail screen when tapped. setData stores the POI id that onClick
 * uses, so before setData a tap opens id 0. The star row is assembled in one reusable
 * SpannableStringBuilder, which is emptied of text and spans after each use so the next setData
 * starts from an empty buffer.
 */
package com.ixrivel.travel.journey.detail.dmap;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyPoi;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.ViewTools;

public class PoiPopInfoWindow extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared buffer for the star row, reused across setData calls and cleared after each build.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private TextView textName;

    private TextView textIntro;

    private TextView textRating;

    private Context context;

    /**
     * Written by setData and read by onClick; 0 until setData runs.
     */
    private int poiId;

    public PoiPopInfoWindow(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
        inflate(context, R.layout.journey_detail_map_poi_info_window, this);
        textName = (TextView) findViewById(R.id.text_poi_name);
        textIntro = (TextView) findViewById(R.id.text_poi_intro);
        textRating = (TextView) findViewById(R.id.text_rating);
        // The rating row starts hidden and becomes visible only when setData sees a positive star
        // count.
        ViewTools.setViewVisibility(textRating, View.GONE);
    }

    public void setData(PoiBean poi) {
        poiId = poi.getId();

        JourneyPoi journeyPoi = poi.getJourneyPoi();

        textName.setText(poi.getCnName());
        // The null ranking is replaced with "" in the JourneyPoi object itself, so any other
        // holder of that object also sees "" from now on.
        if (journeyPoi.ranking == null) {
            journeyPoi.ranking = "";
        }
        ViewTools.setViewVisibility(textIntro, TextUtils.isEmpty(journeyPoi.ranking) ? View.GONE : View.VISIBLE);
        textIntro.setText(journeyPoi.ranking);
        // Zero or negative counts hide the row; the block further down then sets its text to "".
        if (journeyPoi.positiveStar <= 0) {
            ViewTools.setViewVisibility(textRating, View.GONE);
        } else {
            ViewTools.setViewVisibility(textRating, View.VISIBLE);
            int offset = 0;
            // Builds five slots, each a "$" placeholder covered by an ImageSpan and followed by a
            // space. With positiveStar 3 the text is "$ $ $ $ $ " (10 chars): the slots at 0, 2
            // and 4 get solid stars and those at 6 and 8 hollow ones. A count of 5 or more fills
            // all five.
            for (int i = 0; i < 5; i++) {
                ImageSpan image;
                builder.append("$");
                if (i < journeyPoi.positiveStar) {
                    image = new ImageSpan(context, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                            R.drawable.icon_star_solid));
                } else {
                    image = new ImageSpan(context,
                            NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_star_hollow));
                }
                // The span runs from offset to the current length, covering just the newly
                // appended "$"; offset then moves past the following space.
                builder.setSpan(image, offset, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(" ");
                offset = builder.length();
            }
            textRating.setText(builder);
            builder.clear();
            builder.clearSpans();
        }

        // Builds the same five-slot row again whenever stars are positive. Its result is the text
        // the row finally shows, and the clear calls after the branch run in both cases.
        if (journeyPoi.positiveStar > 0) {
            int offset = 0;
            for (int i = 0; i < 5; i++) {
                ImageSpan image;
                builder.append("$");
                if (i < journeyPoi.positiveStar) {
                    image = new ImageSpan(context, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                            R.drawable.icon_star_solid));
                } else {
                    image = new ImageSpan(context, NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                            R.drawable.icon_star_hollow));
                }
                builder.setSpan(image, offset, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(" ");
                offset = builder.length();
            }
            textRating.setText(builder);
        } else {
            textRating.setText("");
        }
        builder.clear();
        builder.clearSpans();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler for event tracing. Between them a
        // statistics event is recorded, then the detail screen opens for the stored id with the
        // fixed second argument 1.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        StatisticsUtil.statistics(StatisticsBuilder.JourneyDetailMapStatisticsType.mapPoi);
        PoiDetailActivity.start(getContext(), poiId, 1);
        NBSEventTraceEngine.onClickEventExit();
    }
}
