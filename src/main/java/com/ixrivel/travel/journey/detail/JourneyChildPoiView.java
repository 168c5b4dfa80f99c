/*
 * Renders one place or hotel of a journey as a timeline row. The row has a vertical indicator
 * colored per entry, a cover image, a Chinese name with an optional English line, a ranking, hotel
 * stars, and a route line toward the next stop. update() stores the entry, the next entry and the
 * offline settings in fields. It then picks one of three layouts (hotel with id -100, other hotel,
 * non-hotel), and the two full-size layouts call updateBaseData. One SpannableStringBuilder is
 * shared by all text building and is emptied after each use. A single click listener serves both
 * the whole row and the route text, and it reads the fields saved by update.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.event.JourneyEvent;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;
import com.ixrivel.travel.widget.VerticalIndicatorView;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

public class JourneyChildPoiView extends RelativeLayout {

    /**
     * Upper bound for the normal star row; a rating above it switches to a longer row (see
     * update).
     */
    private final static int HOTEL_MAX_STAR_LEVEL = 5;

    /**
     * Entry last bound. update skips a call that passes this same instance, and the click listener
     * reads it.
     */
    private JourneyPoi poi;
    private JourneyPoi nextPoi;
    private boolean isOfflineMode;
    private String offlinePath;

    /**
     * Top offsets in pixels, computed once in init. update and updateBaseData swap between them
     * depending on the layout chosen.
     */
    private int indicatorPaddingTop;
    private int indicatorHotelPaddingTop;
    private int indicatorHotelNoneArrangePaddingTop;

    private String tmplateHotel;
    private Bitmap starDark;
    private Bitmap starLight;

    private int colorGrey;
    private int colorWhite;
    private int paddingLarge;
    private int textSmall;

    /**
     * Reused for every styled text in this view. Each user must leave it empty, text and spans,
     * before returning so the next user starts clean.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private View containerBase;
    private View containerIndicator;
    private View indicatorRoute;
    private TextView txtContent;
    private TextView txtRank;
    private TextView txtRoute;
    private TextView txtHotel;
    private TextView txtNoneArrangeHotel;
    private VerticalIndicatorView indicator;
    private ImageView imgCover;
    private ImageView imgIndicatorHotel;

    public JourneyChildPoiView(Context context) {
        super(context);
        init(context);
    }

    public JourneyChildPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyChildPoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the row layout into this view and caches resources and child views. Field
     * initializers such as builder and clickListener have already run when a constructor calls
     * this, so the listener registered at the end is not null.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_child_poi, this, true);
        final Resources res = getResources();

        tmplateHotel = res.getString(R.string.product_detail_hotel_stars);

        // Decoded once per view and shared by every ImageSpan the star row creates.
        starLight = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_light_small);
        starDark = NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.icon_star_dark_small);

        colorWhite = ContextCompat.getColor(context, R.color.white);
        colorGrey = ContextCompat.getColor(context, R.color.grey_lv7);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        final int imageSize = res.getDimensionPixelSize(R.dimen.avatar_large);
        final int indicatorRadius = res.getDimensionPixelSize(R.dimen.travel_journey_detail_poi_item_indicator_radius);
        // Centers the indicator dot on the cover image's midline, shifted down by the large
        // padding. With a 60 px image, a 6 px radius and a 10 px padding, the offset is 30 - 6 +
        // 10 = 34 px.
        indicatorPaddingTop = imageSize / 2 - indicatorRadius + paddingLarge;
        final int imgHotelSize = res.getDimensionPixelSize(R.dimen.travel_journey_detail_spot_item_size);
        // Same centering for the hotel icon: with a 60 px image, a 24 px icon and a 10 px padding,
        // the offset is 30 - 12 + 10 = 28 px.
        indicatorHotelPaddingTop = imageSize / 2 - imgHotelSize / 2 + paddingLarge;
        // For the compact hotel row, the icon is centered on a title-height line instead, with no
        // image or padding term.
        indicatorHotelNoneArrangePaddingTop = res.getDimensionPixelSize(R.dimen.title_height) / 2 - imgHotelSize / 2;

        textSmall = res.getDimensionPixelSize(R.dimen.account_text_small);

        containerIndicator = findViewById(R.id.container_indicator);
        indicator = (VerticalIndicatorView) findViewById(R.id.indicator);
        indicator.setIndicatorPaddingTop(indicatorPaddingTop);
        containerBase = findViewById(R.id.container_base);
        imgCover = (ImageView) findViewById(R.id.image);
        txtContent = (TextView) findViewById(R.id.content);
        txtRank = (TextView) findViewById(R.id.rank);
        txtRoute = (TextView) findViewById(R.id.tip);
        indicatorRoute = findViewById(R.id.traffic_indicator);
        txtHotel = (TextView) findViewById(R.id.hotel);
        imgIndicatorHotel = (ImageView) findViewById(R.id.image_hotel);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgIndicatorHotel.getLayoutParams();
        params.topMargin = indicatorHotelPaddingTop;
        imgIndicatorHotel.setLayoutParams(params);
        txtNoneArrangeHotel = (TextView) findViewById(R.id.tag);


        ViewTools.setViewVisibility(txtRank, GONE);
        ViewTools.setViewVisibility(imgIndicatorHotel,GONE);
        ViewTools.setViewVisibility(txtNoneArrangeHotel, GONE);

        txtRoute.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    /**
     * Binds one entry. This view is reused, so each branch must restore every visibility, anchor
     * and margin that the other branches change. isLast is combined with poi.isLast to choose the
     * indicator line type.
     */
    public void update(final JourneyPoi poi, final JourneyPoi nextPoi, final boolean isLast,
                              final String offlinePath, final boolean isOfflineMode) {
        if (poi == null || this.poi == poi) {
            return;
        }
        this.poi = poi;
        this.nextPoi = nextPoi;
        this.offlinePath = offlinePath;
        this.isOfflineMode = isOfflineMode;
        indicator.setIndicatorColor(poi.color);
        // Line type 2 only when both poi.isLast and isLast are true, otherwise 1.
        if (poi.isLast && isLast) {
            indicator.setLineType(2);
        } else {
            indicator.setLineType(1);
        }

        if (poi.isHotel) {
            containerBase.setBackgroundColor(colorGrey);

            ViewTools.setViewVisibility(imgIndicatorHotel,VISIBLE);

            // A hotel with id -100 shows only the tag text. The indicator is anchored to the tag's
            // bottom, the icon is moved to the title-centered offset, and the dot padding drops to
            // 0.
            if(poi.id == -100){
                ViewTools.setViewVisibility(txtNoneArrangeHotel,VISIBLE);

                ViewTools.setViewVisibility(imgCover,GONE);
                ViewTools.setViewVisibility(txtContent,GONE);
                ViewTools.setViewVisibility(txtRank,GONE);
                ViewTools.setViewVisibility(txtHotel,GONE);
                ViewTools.setViewVisibility(txtRoute,GONE);
                ViewTools.setViewVisibility(indicatorRoute,GONE);

                LayoutParams params = (LayoutParams) containerIndicator.getLayoutParams();
                params.addRule(ALIGN_BOTTOM,R.id.tag);
                containerIndicator.setLayoutParams(params);

                FrameLayout.LayoutParams paramsImg = (FrameLayout.LayoutParams) imgIndicatorHotel.getLayoutParams();
                paramsImg.topMargin = indicatorHotelNoneArrangePaddingTop;
                imgIndicatorHotel.setLayoutParams(paramsImg);

                // Reset to the normal offset by updateBaseData when a later entry needs a
                // full-size row.
                indicator.setIndicatorPaddingTop(0);
            }else{
                ViewTools.setViewVisibility(txtNoneArrangeHotel,GONE);

                ViewTools.setViewVisibility(imgCover,VISIBLE);
                ViewTools.setViewVisibility(txtContent,VISIBLE);
                ViewTools.setViewVisibility(txtRoute,VISIBLE);
                ViewTools.setViewVisibility(indicatorRoute,VISIBLE);

                // Restores the anchor and offsets that the -100 branch changes, then fills the
                // name, rank and route.
                updateBaseData(poi);
                if (poi.hotelStar > 0) {
                    builder.append(tmplateHotel);

                    // A rating of 1 to 5 gives a row of 5 stars, and a rating above 5 gives 5*2-3
                    // = 7. The first hotelStar stars are light and the rest dark. A rating of 3
                    // shows 3 light and 2 dark; a rating of 6 shows 6 light and 1 dark.
                    final int level = poi.hotelStar > HOTEL_MAX_STAR_LEVEL ? HOTEL_MAX_STAR_LEVEL * 2 - 3 : HOTEL_MAX_STAR_LEVEL;
                    final int rate = poi.hotelStar;
                    for (int i = 0; i < level; i++) {
                        // Each star is a space plus one placeholder character. The span set below
                        // covers only that last character, so the space stays as a gap.
                        builder.append(" ").append('s');
                        ImageSpan span;
                        if (i < rate) {
                            span = new ImageSpan(getContext(), starLight, DynamicDrawableSpan.ALIGN_BASELINE);
                        } else {
                            span = new ImageSpan(getContext(), starDark, DynamicDrawableSpan.ALIGN_BASELINE);
                        }
                        builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    ViewTools.setViewVisibility(txtHotel, VISIBLE);
                    txtHotel.setText(builder);
                    // Emptied here so that later text building starts from an empty builder.
                    builder.clearSpans();
                    builder.clear();
                } else {
                    ViewTools.setViewVisibility(txtHotel, GONE);
                }
            }
        } else {
            containerBase.setBackgroundColor(colorWhite);

            ViewTools.setViewVisibility(imgIndicatorHotel, GONE);
            ViewTools.setViewVisibility(txtNoneArrangeHotel, GONE);
            ViewTools.setViewVisibility(imgCover,VISIBLE);
            ViewTools.setViewVisibility(txtContent,VISIBLE);
            ViewTools.setViewVisibility(txtHotel,GONE);
            ViewTools.setViewVisibility(txtRank,VISIBLE);
            ViewTools.setViewVisibility(txtRoute,VISIBLE);
            ViewTools.setViewVisibility(indicatorRoute,VISIBLE);

            updateBaseData(poi);
        }
    }

    /**
     * Fills the cover, names, rank and route for a full-size row. It also undoes the layout
     * changes made for the compact hotel row. Both full-size branches of update call it.
     */
    private void updateBaseData(JourneyPoi poi){
        LayoutParams params = (LayoutParams) containerIndicator.getLayoutParams();
        // addRule replaces any earlier ALIGN_BOTTOM anchor, which undoes the tag anchor set for id
        // -100.
        params.addRule(ALIGN_BOTTOM,R.id.divider1);
        containerIndicator.setLayoutParams(params);

        FrameLayout.LayoutParams paramsImg = (FrameLayout.LayoutParams) imgIndicatorHotel.getLayoutParams();
        paramsImg.topMargin = indicatorHotelPaddingTop;
        imgIndicatorHotel.setLayoutParams(paramsImg);

        indicator.setIndicatorPaddingTop(indicatorPaddingTop);

        // Values that Tools.isHttp rejects are treated as local paths and given the file scheme
        // before loading.
        ImageLoader.getInstance().displayImage(Tools.isHttp(poi.coverUrl) ? poi.coverUrl : "file://" + poi.coverUrl,
                imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        builder.append(poi.chineseName);
        if (!TextUtils.isEmpty(poi.englishName)) {
            // The English name goes on a second line in the small text size. The span starts at
            // the newline, so the break is included in it.
            final int tmpLength = builder.length();
            builder.append("\n").append(poi.englishName);
            AbsoluteSizeSpan spanTextSmall = new AbsoluteSizeSpan(textSmall);
            builder.setSpan(spanTextSmall, tmpLength, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        txtContent.setText(builder);
        builder.clear();
        builder.clearSpans();

        if (TextUtils.isEmpty(poi.ranking)) {
            ViewTools.setViewVisibility(txtRank, GONE);
        } else {
            txtRank.setText(poi.ranking);
            ViewTools.setViewVisibility(txtRank, VISIBLE);
        }

        // The route line needs a traffic type. Without one, both the text and its indicator are
        // hidden.
        if (poi.traffic == null || TextUtils.isEmpty(poi.traffic.type)) {
            ViewTools.setViewVisibility(txtRoute, GONE);
            ViewTools.setViewVisibility(indicatorRoute,GONE);
        } else {
            ViewTools.setViewVisibility(txtRoute, VISIBLE);
            ViewTools.setViewVisibility(indicatorRoute,VISIBLE);
            final JourneyTraffic traffic = poi.traffic;
            // The mode icon appears only when a duration is present; otherwise any icon left from
            // an earlier entry is cleared.
            if (TextUtils.isEmpty(traffic.duration)) {
                txtRoute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                txtRoute.setCompoundDrawablesWithIntrinsicBounds(traffic.getIconResId(), 0, 0, 0);
            }
            // The present parts are joined in the order distance, type, duration, each followed by
            // two spaces. For distance 2km, type walk and no duration, the text is "2km  walk  ".
            if (!TextUtils.isEmpty(traffic.distance)) {
                builder.append(traffic.distance).append("  ");
            }
            if (!TextUtils.isEmpty(traffic.type)) {
                builder.append(traffic.type).append("  ");
            }
            if (!TextUtils.isEmpty(traffic.duration)) {
                builder.append(traffic.duration).append("  ");
            }
            txtRoute.setText(builder);
            builder.clear();
            builder.clearSpans();
        }
    }

    /**
     * Shared by the row and the route text, and the view passed in decides the action. Tapping the
     * row opens the place detail and records a statistic, but only for positive ids. Tapping the
     * route text posts a JourneyEvent with this entry and the next one, and does nothing in
     * offline mode or when there is no next entry.
     */
    private final View.OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            final Context context = getContext();
            if (context == null || poi == null) {
                return;
            }
            // Checked first. The row itself is a RelativeLayout, never a TextView, so the two
            // branches cannot overlap.
            if (v instanceof JourneyChildPoiView) {
                if (poi.id > 0) {
                    PoiDetailActivity.start(context, poi.id, 1, offlinePath);
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .journeyDetailOpenPoi(context.getApplicationContext(), poi.lineId, poi.id);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            } else if (v instanceof TextView) {
                if (poi == null || nextPoi == null || isOfflineMode) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Keys data and param1 carry the current and next entry to whoever handles the
                // event dispatched below.
                bundle.putParcelable("data", poi);
                bundle.putParcelable("param1", nextPoi);
                JourneyEvent event = new JourneyEvent(5, 2,
                        bundle);
                BaseApplication.dispatchEvent(event);
                StatisticsUtil.statistics(StatisticsBuilder.JourneyDetail.poi_map,
                        "id", String.valueOf(poi.lineId));
            }
        }
    };
}
