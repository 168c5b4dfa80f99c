/*
 * Shows one itinerary stop as a timeline row with a title, route text, and navigation and ticket
 * buttons, and routes taps on it. TodayJourneyPanelModule creates one per stop and calls update
 * with the stop, its position and the total count. update stores the stop, which the shared click
 * listener then reads, so taps before the first update do nothing.
 */
package com.ixrivel.travel.in;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.TimelineView;

/** 出行Poi的View */
public class TodayPoiItemView extends RelativeLayout {

    TimelineView viewTimeline;
    TextView txtTitle;
    TextView txtInfo;
    ImageView btnNavgiation;
    ImageView btnTicket;
    TodayPoi data;
    int index;// 第几个item

    public TodayPoiItemView(Context context) {
        super(context);
        init(context);
    }

    public TodayPoiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TodayPoiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflater.inflate(R.layout.in_travel_today_journey_item, this, true);
        //时间轴和圆点
        viewTimeline = (TimelineView) findViewById(R.id.tag);
        // The ring is placed at a fixed top offset rather than centred, and its size comes from
        // resources. The line colour and width match the divider.
        viewTimeline.annularVerticalOffset = res.getDimensionPixelSize(R.dimen.in_travel_today_journey_timeline_annular_top_offset);
        viewTimeline.isCenterVertical = false;
        viewTimeline.annularStrokeWidth = res.getDimensionPixelSize(R.dimen.in_travel_today_journey_timeline_annular_stroke_width);
        viewTimeline.annularRadius = res.getDimensionPixelSize(R.dimen.radius_micro);
        viewTimeline.strokeColor = res.getColor(R.color.divider);
        viewTimeline.strokeWidth = res.getDimensionPixelSize(R.dimen.divider);
        //聚合行程信息与按钮
        txtTitle = (TextView) findViewById(R.id.item_title);
        txtInfo = (TextView) findViewById(R.id.info);
        btnNavgiation = (ImageView) findViewById(R.id.navigation);
        // One listener serves the row and both buttons, and handleEvent tells them apart by view
        // identity.
        btnNavgiation.setOnClickListener(onClickListener);
        btnTicket = (ImageView) findViewById(R.id.ticket);
        btnTicket.setOnClickListener(onClickListener);
        setOnClickListener(onClickListener);
    }

    void update(TodayPoi data, int index, int sum) {
        String title = data.chineseName + "\n" + data.englishName;
        // trim drops the newline when one name is empty; for example, "" and "Tower" give
        // "\nTower", which displays as "Tower".
        txtTitle.setText(title.trim());
        txtInfo.setText(data.traffic);
        // Forces full opacity on the parsed RGB colour, so 0xFF8800 becomes 0xFFFF8800. A
        // typeColor of 0 draws opaque black.
        viewTimeline.annularColor = (0xff << 24) | data.typeColor;
        // The first item hides the line above the ring and the last hides the line below. With sum
        // 1, both lines are hidden.
        viewTimeline.isShowTopLine = index != 0;
        viewTimeline.isShowBottomLine = index != sum - 1;
        //处理按钮
        //按钮逻辑判断是否隐藏：如果没有经度和纬度就无法作为导航，没有productId就无法去订票
        if (data.latitude == 0 && data.longitude == 0) {
            ViewTools.setViewVisibility(btnNavgiation, View.GONE);
        } else {
            ViewTools.setViewVisibility(btnNavgiation, View.VISIBLE);
        }
        if (data.productId == 0) {
            ViewTools.setViewVisibility(btnTicket, View.GONE);
        } else {
            ViewTools.setViewVisibility(btnTicket, View.VISIBLE);
        }

        this.data = data;
        this.index = index;
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (data == null)
                return;
            Context context = v.getContext();
            if (v == TodayPoiItemView.this) {
                // Tapping the row itself opens the POI detail screen for the stop id.
                PoiDetailActivity.start(context, data.id, 2);
            } else if (v == btnNavgiation) {
                Bundle extras = new Bundle();
                // The stop is sent as a Parcelable under the key "TodayPoi" (the simple class
                // name), so receivers must read it with that key.
                extras.putParcelable(TodayPoi.class.getSimpleName(), data);
                BaseApplication.dispatchEvent(new HSZEventManager.HSZEvent(2, extras));
                StatisticsUtil.statistics(StatisticsBuilder.InTravel.journey_item_navigation);
            } else if (v == btnTicket) {
                // The product id is passed as a string.
                OrderActivity.startProductDetail(context, String.valueOf(data.productId), -1);
                StatisticsUtil.statistics(StatisticsBuilder.InTravel.journey_item_ticket);
            }
        }
    };
}
