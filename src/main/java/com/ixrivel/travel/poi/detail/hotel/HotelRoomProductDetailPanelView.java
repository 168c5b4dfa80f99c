/*
 * Shows one room product as a white rounded panel. Its rows are a title, a block of base
 * conditions, a refund line and a confirmation line, separated by one-pixel-style dividers, with a
 * bottom bar holding the price and an order button. init builds every child once, and update fills
 * the rows using one reused SpannableStringBuilder. In each row the label part is coloured grey
 * and the value keeps the view's own colour. The order button dispatches a PoiEvent carrying the
 * product, but only after update has supplied one.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class HotelRoomProductDetailPanelView extends LinearLayout {

    private TextView txtTitle;

    private TextView txtBaseMessage;

    private TextView txtConfirm;

    private TextView txtRefund;

    private TextView txtPrice;

    private TextView btnOrder;

    private HotelRoomProduct data;

    /**
     * Kept as a field because update needs it after init, for the original price span.
     */
    private int txtSizePretty;

    /**
     * Grey used for labels and for the struck-through original price in update.
     */
    private int colorTextGrey;

    public HotelRoomProductDetailPanelView(Context context) {
        super(context);
        init(context);
    }

    public HotelRoomProductDetailPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelRoomProductDetailPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.round_rect_white_bg);
        Resources res = getResources();

        LayoutParams params;

        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingDivider = res.getDimensionPixelSize(R.dimen.divider);

        int containerHeight = res.getDimensionPixelSize(R.dimen.poi_detail_hotel_order_height);
        int orderWidth = res.getDimensionPixelSize(R.dimen.poi_detail_hotel_order_width);
        // Measured from the full display width, not the panel's width; for example 1080 minus a
        // 300 button minus two 30 margins gives 720 px.
        int priceWidth = res.getDisplayMetrics().widthPixels - orderWidth - paddingSuper * 2;

        int txtSizeLarge = res.getDimensionPixelSize(R.dimen.text_large);
        int txtSizeMediums = res.getDimensionPixelSize(R.dimen.text_medium);
        txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);

        int colorTextBlack = res.getColor(R.color.text_black);
        int colorDivider = res.getColor(R.color.divider);
        int colorMain = res.getColor(R.color.main);
        int colorWhite = res.getColor(R.color.white);
        int colorTextBlackGrey = res.getColor(R.color.text_black_grey);
        colorTextGrey = res.getColor(R.color.text_grey_dark);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingLarge * 2, paddingSuper, paddingLarge * 2);
        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
        txtTitle.setTextColor(colorTextBlack);
        txtTitle.setSingleLine();
        addView(txtTitle, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingDivider);
        View divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
        txtBaseMessage = new HSZTextView(context);
        txtBaseMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
        txtBaseMessage.setTextColor(colorTextBlackGrey);
        txtBaseMessage.setLineSpacing(0, 1.4f);
        addView(txtBaseMessage, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingDivider);
        divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
        txtRefund = new HSZTextView(context);
        txtRefund.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
        txtRefund.setTextColor(colorTextBlack);
        txtRefund.setLineSpacing(0, 1.4f);
        addView(txtRefund, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingDivider);
        divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
        txtConfirm = new HSZTextView(context);
        txtConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
        txtConfirm.setTextColor(colorTextBlack);
        addView(txtConfirm, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingDivider);
        divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider, params);

        // Fixed-height bar in which the price starts at the start edge and the button is pinned to
        // END, both filling the bar's height.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, containerHeight);
        FrameLayout container = new FrameLayout(context);
        addView(container, params);

        FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(priceWidth, containerHeight);
        paramsContainer.gravity = Gravity.CENTER_VERTICAL;
        txtPrice = new HSZTextView(context);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMediums);
        txtPrice.setTextColor(colorMain);
        txtPrice.setGravity(Gravity.CENTER_VERTICAL);
        txtPrice.setPadding(paddingSuper, 0, 0, 0);
        container.addView(txtPrice, paramsContainer);

        paramsContainer = new FrameLayout.LayoutParams(orderWidth, containerHeight);
        paramsContainer.gravity = Gravity.END;
        btnOrder = new HSZTextView(context);
        btnOrder.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMediums);
        btnOrder.setBackgroundResource(R.drawable.poi_detail_hotel_panel_order_bg);
        btnOrder.setTextColor(colorWhite);
        btnOrder.setText(R.string.book_right_now);
        btnOrder.setGravity(Gravity.CENTER);
        btnOrder.setOnClickListener(clickListener);
        container.addView(btnOrder, paramsContainer);

    }

    /**
     * A null product is ignored and the previous content stays. After each row is set, the shared
     * builder is cleared of both text and spans, so the next row starts empty at index 0.
     */
    public void update(HotelRoomProduct data) {
        if (data != null) {
            this.data = data;

            Resources res = getResources();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            ForegroundColorSpan span = null;
            int start = 0, end = 0;
            String tmplate;

            txtTitle.setText(data.roomTypeDescrible);

            // For the first row the span runs from 0 to the label length, so only the label turns
            // grey and the appended value does not.
            tmplate = res.getString(R.string.poi_detail_hotel_detail_breakfest);
            start = 0;
            end = tmplate.length();
            builder.append(tmplate).append(data.restrictBreakfast);
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tmplate = res.getString(R.string.poi_detail_hotel_detail_bed_type);
            start = builder.length();
            // The added 1 covers the newline inserted before the label; for example, at length 10
            // with a 3-character label, the span covers 10 to 14, newline plus label.
            end = start + 1 + tmplate.length();
            builder.append("\n").append(tmplate).append(data.restrictBedType);
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tmplate = res.getString(R.string.poi_detail_hotel_detail_live_limit);
            start = builder.length();
            end = start + 1 + tmplate.length();
            builder.append("\n").append(tmplate).append(data.restrictLive);
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tmplate = res.getString(R.string.poi_detail_hotel_detail_extra);
            start = builder.length();
            end = start + 1 + tmplate.length();
            builder.append("\n").append(tmplate).append(data.restrictExtraBed);
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            txtBaseMessage.setText(builder);
            builder.clear();
            builder.clearSpans();

            // Joined with a full-width colon. The end index is the name length plus 1, so a
            // 4-character name colours 0 to 5, the name and colon.
            builder.append(data.refundName).append('：').append(data.refundDescrible);
            start = 0;
            end = data.refundName.length() + 1;
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtRefund.setText(builder);
            builder.clear();
            builder.clearSpans();

            builder.append(data.confrimName).append('：').append(data.confrimDescrible);
            start = 0;
            end = data.confrimName.length() + 1;
            span = new ForegroundColorSpan(colorTextGrey);
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            txtConfirm.setText(builder);
            builder.clear();
            builder.clearSpans();


            // Original price is shown only when it is higher. For example, 500 against 420 renders
            // the label with ¥500, grey and struck, then " ¥420"; when the two are equal only
            // "¥420" appears.
            if (data.marketPrice > data.price) {
                tmplate = res.getString(R.string.original_cost);
                builder.append(tmplate).append('¥').append(String.valueOf(data.marketPrice));
                // A single span sets the smaller pixel size and also, through updateDrawState, the
                // grey colour and the strike-through flag.
                AbsoluteSizeSpan spanOrginPrice = new AbsoluteSizeSpan(txtSizePretty) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(colorTextGrey);
                        ds.setFlags(ds.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                };
                // Set before the space and sale price are appended, and its exclusive end keeps
                // that later text outside the span, in the default size and colour.
                builder.setSpan(spanOrginPrice, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
            builder.append('¥').append(String.valueOf(data.price));
            txtPrice.setText(builder);
            builder.clear();
            builder.clearSpans();

        }
    }

    /**
     * Does nothing until update has stored a product, and it responds only to the order button.
     */
    private final OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (data != null) {
                if (v == btnOrder) {
                    // The product goes into the Bundle under the key "data" as a Parcelable, so
                    // whoever handles this event reads it from that key.
                    Bundle extras = new Bundle();
                    extras.putParcelable("data", data);
                    PoiEvent event = new PoiEvent(5, 3, extras);
                    BaseApplication.dispatchEvent(event);
                }
            }
        }
    };

}
