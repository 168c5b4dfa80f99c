/*
 * Renders one stop of a journey's timeline: the cover image, the Chinese name with an optional
 * smaller English name, a rank badge and a route tip under the item. update() binds the current
 * poi and the following one, and stores the offline path and mode. The shared click listener reads
 * those same fields, so clicks do nothing until update() has bound a poi. A click on the row opens
 * the poi's detail page, while a click on the route tip sends an event carrying both pois for a
 * two-point map.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.VerticalIndicatorView;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

/**
 * 行程详情图标线的每个子条目显示子view
 */
public class JourneyChildView extends RelativeLayout {

    /**
     * Bound by update() and compared by reference there to skip rebinding the same object.
     */
    private JourneyPoi poi;
    private JourneyPoi nextPoi;

    private ImageView imgCover;
    private TextView txtContent, txtRank, txtRoute;
    private VerticalIndicatorView indicator;

    /**
     * Kept only for the click handler, which passes it to the detail page or uses it to choose
     * whether the map event is sent.
     */
    private String offlinePath;
    private boolean isOfflineMode;

    private int paddingLarge, indicatorPaddingTop, textSmall;

    /**
     * Reused by every update() call and emptied after each use, so no text or spans carry over to
     * the next bind.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public JourneyChildView(Context context) {
        super(context);
        init(context);
    }

    public JourneyChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, which the findViewById calls
        // below rely on.
        inflater.inflate(R.layout.travel_journey_detail_child, this, true);

        Resources res = getResources();

        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        int imageSize = res.getDimensionPixelSize(R.dimen.avatar_large);
        int indicatorRadius = res.getDimensionPixelSize(R.dimen.travel_journey_detail_poi_item_indicator_radius);
        // Offsets the indicator dot so its centre lines up with the cover's middle: for an image
        // of 60 px and a radius of 6 px the top padding is 24, giving a centre at 30.
        indicatorPaddingTop = imageSize / 2 - indicatorRadius;

        textSmall = res.getDimensionPixelSize(R.dimen.text_pretty);

        indicator = (VerticalIndicatorView) findViewById(R.id.indicator);
        indicator.setIndicatorPaddingTop(indicatorPaddingTop);

        imgCover = (ImageView) findViewById(R.id.image);
        txtContent = (TextView) findViewById(R.id.content);
        txtRank = (TextView) findViewById(R.id.rank);
        ViewTools.setViewVisibility(txtRank, GONE);
        txtRoute = (TextView) findViewById(R.id.tip);

        // The row and the route tip share one listener, which tells them apart by view type.
        txtRoute.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    public void update(JourneyPoi poi, JourneyPoi nextPoi, String offlinePath, boolean isOfflineMode) {
        // The check compares by reference, so passing the same instance again does not refresh the
        // view even if its fields have changed.
        if(poi == null || this.poi == poi) {
            return;
        }
        this.poi = poi;
        this.nextPoi = nextPoi;

        this.offlinePath = offlinePath;
        this.isOfflineMode = isOfflineMode;

        indicator.setIndicatorColor(poi.color);
        if (poi.isLast) {
            indicator.setLineType(2);
        } else {
            indicator.setLineType(1);
        }

        ImageLoader.getInstance().displayImage(Tools.isHttp(poi.coverUrl)?poi.coverUrl:"file://" + poi.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);

        builder.append(poi.chineseName);
        if(!TextUtils.isEmpty(poi.englishName)) {
            final int tmpLength = builder.length();
            builder.append("\n").append(poi.englishName);
            final AbsoluteSizeSpan spanTextSmall = new AbsoluteSizeSpan(textSmall);
            // The span starts before the newline, so both the line break and the English name are
            // drawn at the smaller text size.
            builder.setSpan(spanTextSmall, tmpLength, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        txtContent.setText(builder);

        // Both the text and the spans are cleared, so the next call starts from an empty builder.
        builder.clear();
        builder.clearSpans();

        if(TextUtils.isEmpty(poi.ranking)) {
            ViewTools.setViewVisibility(txtRank, GONE);
        } else {
            txtRank.setText(poi.ranking);
            ViewTools.setViewVisibility(txtRank, VISIBLE);
        }

        // An empty route still leaves the tip visible but fixed at paddingLarge with no text,
        // keeping the gap between items. Otherwise the tip wraps its content.
        if(TextUtils.isEmpty(poi.route)) {
            ViewTools.setViewVisibility(txtRoute, VISIBLE);
            ViewGroup.LayoutParams params = txtRoute.getLayoutParams();
            params.height = paddingLarge;
            txtRoute.setLayoutParams(params);
            txtRoute.setText(null);
        } else {
            ViewTools.setViewVisibility(txtRoute, VISIBLE);
            ViewGroup.LayoutParams params = txtRoute.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtRoute.setLayoutParams(params);
            txtRoute.setText(poi.route);
        }
    }

    private final View.OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            final Context context = getContext();
            if(context == null || poi == null) {
                return;
            }

            // The row itself is checked first, and any other TextView click comes from the route
            // tip.
            if(v instanceof JourneyChildView) {
                PoiDetailActivity.start(context, poi.id, 1, offlinePath);
                // 专辑详情页面打开poi详情页统计
                StatisticsBuilder statistics = StatisticsBuilder.getIntstance().journeyDetailOpenPoi(context.getApplicationContext(), poi.lineId, poi.id);
                StatisticsBackstageExecutor.submitBackstageTask(statistics);
            } else if(v instanceof TextView) {
                // A map needs both ends, so the tip does nothing without a following poi.
                if(poi == null || nextPoi == null) {
                    return;
                }
                // 两个poi地图
                if(!isOfflineMode) {
                    final Bundle bundle = new Bundle();
                    // The current poi goes under "data" and the next one under "param1".
                    bundle.putParcelable("data", poi);
                    bundle.putParcelable("param1", nextPoi);
                    final JourneyEvent event = new JourneyEvent(5, 2, bundle);
                    BaseApplication.dispatchEvent(event);

                    // 专辑详情页面的两个poi地图统计
                    StatisticsBuilder statistics = StatisticsBuilder.getIntstance().journeyDetailOpenTwoPoisMap(context.getApplicationContext(), String.valueOf(poi.lineId));
                    StatisticsBackstageExecutor.submitBackstageTask(statistics);
                }
            }
        }
    };

}
