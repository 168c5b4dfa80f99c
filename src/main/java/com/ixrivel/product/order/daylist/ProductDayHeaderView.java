/*
 * Builds the header above the day list. It adds one ProductChildView per shared notice entry of
 * the order, then, when flight data exists, a child view for the flight summary. After the summary
 * come rows for the outbound and return flights and a short divider strip. Views are created on
 * the first update that has data and only refreshed afterwards, so later calls never add or remove
 * rows. Tapping either flight row dispatches the same ProductEvent through BaseApplication.
 */
package com.ixrivel.product.order.daylist;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrivel.product.event.ProductEvent;
import com.ixrivel.product.flight.Flight;
import com.ixrivel.product.flight.FlightSimpleItemView;
import com.ixrivel.product.order.ProductChildView;
import com.ixrivel.product.order.ProductOrder;
import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.DashedView;

/**
 * <p>产品订单的亲友公告/机票信息</p>
 */
public class ProductDayHeaderView extends LinearLayout {
    /**
     * Read from dimension resources once in the constructor and reused for margins when the flight
     * rows are built.
     */
    private int paddingSuper;
    private int paddingLarge;
    private int colorBackground;
    private ProductChildView[] childViews;
    private ProductChildView flightView;

    /**
     * Shared by the outbound and return rows, so both taps raise the identical event.
     */
    private final OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            ProductEvent event = new ProductEvent(5, 2, null);
            BaseApplication.dispatchEvent(event);
        }
    };

    public ProductDayHeaderView(Context context) {
        this(context, null, 0);
    }

    public ProductDayHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDayHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        Resources res = getResources();
        colorBackground = res.getColor(R.color.grey_lv5);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        setBackgroundColor(colorBackground);
    }

    public void update(ProductOrder data) {
        Context context = getContext();
        if (context != null && data != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Notice views are created only while none exist. A first update with no entries
            // leaves the array null, so a later update that has entries can still create them.
            if (childViews == null || childViews.length == 0) {
                if (data.dayCommonData != null && data.dayCommonData.length > 0) {
                    int lenght = data.dayCommonData.length;
                    childViews = new ProductChildView[lenght];
                    for (int i = 0; i < lenght; i++) {
                        childViews[i] = new ProductChildView(context);
                        childViews[i].setDividerHeight(paddingLarge);
                        childViews[i].update(data.dayCommonData[i]);
                        addView(childViews[i], params);
                    }
                }
            } else {
                // Reuses the views built earlier and indexes dayCommonData by their count. The new
                // data must therefore hold at least as many entries as the first did.
                for (int i = 0; i < childViews.length; i++) {
                    childViews[i].update(data.dayCommonData[i]);
                }
            }

            // The flight block is built once, on the first update with flight data. Later calls
            // only refresh the summary, while the outbound and return rows keep the flights they
            // were created with.
            if (data.flightData != null) {
                if (flightView == null) {
                    flightView = new ProductChildView(context);
                    flightView.setDividerHeight(paddingLarge);
                    addView(flightView, params);
                    // Called after flightView is added so the flight rows and divider sit below
                    // the summary in the vertical order.
                    createFlightView(data.flightData.simpleFlightGo, data.flightData.simpleFlightBack);
                }
                flightView.update(data.flightData.simpleData);
            }
        }
    }

    /**
     * 创建往返的机票信息
     * @param flightGo
     * @param flightBack
     */
    private void createFlightView(Flight flightGo, Flight flightBack) {
        Context context = getContext();
        if (context != null) {
            final Resources res = getResources();
            int dashedStrokeWidth = res.getDimensionPixelSize(R.dimen.dashed_width);
            int dashedStrokeGap = res.getDimensionPixelSize(R.dimen.dashed_gap);
            int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            LayoutParams params;
            int colorDivider = res.getColor(R.color.divider);
            // Each flight row is indented paddingSuper from the right. A null outbound flight
            // simply omits that row.
            if (flightGo != null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, paddingSuper, 0);
                FlightSimpleItemView viewFlightGo = new FlightSimpleItemView(context);
                viewFlightGo.setOnClickListener(clickListener);
                viewFlightGo.setDividerVisible(View.VISIBLE);
                viewFlightGo.update(flightGo);
                addView(viewFlightGo, params);
            }
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (flightBack != null) {
                // The dashed separator appears only when a return flight exists. It is 2 pixels
                // tall and inset twice paddingSuper from the left, paddingSuper from the right.
                params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
                params.setMargins(paddingSuper * 2, 0, paddingSuper, 0);
                DashedView dashView = new DashedView(context);
                dashView.setStrokeWidth(dashedStrokeWidth);
                dashView.setStrokeColor(colorDivider);
                dashView.setGap(dashedStrokeGap);
                addView(dashView, params);
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, paddingSuper, 0);
                FlightSimpleItemView viewFlightBack = new FlightSimpleItemView(context);
                viewFlightBack.update(flightBack);
                viewFlightBack.setOnClickListener(clickListener);
                viewFlightBack.setDividerVisible(View.VISIBLE);
                addView(viewFlightBack, params);
            }

            // Always appended, even when both flights are null. It is a white strip paddingSmall
            // tall that holds a 1-pixel vertical line in the divider colour, placed paddingSuper
            // from the left.
            params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingSmall);
            FrameLayout dividerContainer = new FrameLayout(context);
            dividerContainer.setBackgroundColor(res.getColor(R.color.white));
            View divider = new View(context);
            divider.setBackgroundColor(colorDivider);
            FrameLayout.LayoutParams paramsDivider = new FrameLayout.LayoutParams(1, paddingSmall);
            paramsDivider.setMargins(paddingSuper, 0, 0, 0);
            dividerContainer.addView(divider, paramsDivider);
            addView(dividerContainer, params);
        }
    }
}
