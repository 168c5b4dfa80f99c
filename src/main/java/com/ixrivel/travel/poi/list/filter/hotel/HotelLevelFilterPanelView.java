/*
 * Builds a hotel star selector plus a PriceSelectView price range, and writes the chosen star and
 * prices into a PoiHotelFilter when OK is tapped. createHotelStarsView lays out an unlimited cell
 * and a row of star cells, each tagged with an integer id. One shared click listener routes taps
 * on those cells to updateHotelStarState, which repaints every cell by comparing its tag with the
 * chosen id. The filter must be supplied through update and the layer through setLayerView before
 * OK, which copies selectedHotelStar and the price pair into the filter, dispatches a PoiEvent and
 * hides the layer.
 */
package com.ixrivel.travel.poi.list.filter.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.TopLayerView;

public class HotelLevelFilterPanelView extends LinearLayout {

    private final int UNLIMIT_ID = 0;
    /**
     * This id matches no cell tag, so clearing paints every cell as unselected and leaves
     * selectedHotelStar at -1, which OK then writes into the filter.
     */
    private final int CLEAR_HOTEL_STAR_ID = -1;

    private String[] hotelStars;
    private String unlimitStr;

    private PoiHotelFilter filter;

    private LinearLayout containerHotelStars;
    /**
     * Starts at 0, the same value as UNLIMIT_ID, and changes only through updateHotelStarState.
     */
    private int selectedHotelStar;

    private int colorWhite;
    private int colorMain;
    private int colorTxtGrey;

    private PriceSelectView hotelPriceSelectView;

    private Button btnClean;
    private Button btnOk;

    private TopLayerView layerView;

    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v == btnClean) {
                updateHotelStarState(CLEAR_HOTEL_STAR_ID);
                hotelPriceSelectView.clearRangeState();
            } else if (v == btnOk) {
                // Without a filter nothing is stored or dispatched, but the panel still hides.
                if (filter != null) {
                    filter.hotelStar = selectedHotelStar;
                    int[] selectedPrice = hotelPriceSelectView.getRangePrice();
                    filter.priceLow = selectedPrice[0];
                    filter.priceHigh = selectedPrice[1];

                    PoiEvent event = new PoiEvent(9, 5);
                    BaseApplication.dispatchEvent(event);
                }
                hide();
            } else if (v instanceof TextView) {
                int starId = (Integer) v.getTag();
                updateHotelStarState(starId);
            }
        }
    };

    public HotelLevelFilterPanelView(Context context) {
        super(context);

        init(context);
    }

    public HotelLevelFilterPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public HotelLevelFilterPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        Resources res = getResources();

        hotelStars = res.getStringArray(R.array.poi_list_hotel_stars);
        unlimitStr = res.getString(R.string.unlimited);

        colorMain = res.getColor(R.color.main);
        colorWhite = res.getColor(R.color.white);
        colorTxtGrey = res.getColor(R.color.text_grey_dark);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.poi_list_filter_hotel_level, this, true);

        containerHotelStars = (LinearLayout) findViewById(R.id.stars_container);

        btnClean = (Button) findViewById(R.id.clean);
        btnClean.setOnClickListener(onClickListener);

        btnOk = (Button) findViewById(R.id.ok);
        btnOk.setOnClickListener(onClickListener);

        hotelPriceSelectView = (PriceSelectView) findViewById(R.id.price_view);

        createHotelStarsView(context);

        // The panel itself matches none of the handler's branches, so a tap on its own area does
        // nothing.
        setOnClickListener(onClickListener);
    }

    private void createHotelStarsView(Context context) {
        Resources res = getResources();

        final int sizeTxt = res.getDimensionPixelSize(R.dimen.text_medium);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        // Cell width is a sixth of the screen after three paddingSuper gaps. For example, a 1080
        // px screen with 30 px padding gives (1080 - 90) / 6 = 165 px per cell.
        final int star_width = (res.getDisplayMetrics().widthPixels - paddingSuper * 3) / 6;
        final int colorDivider = res.getColor(R.color.divider);
        final int paddingDivider = res.getDimensionPixelSize(R.dimen.divider);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(paddingSuper, 0, paddingSuper, 0);

        // The star row is always child 0 of containerHotelStars and the unlimited cell is child 1.
        // updateHotelStarState finds them by these indexes, so adding views before them would
        // break it.
        LinearLayout containerStartChild = new LinearLayout(context);
        containerStartChild.setPadding(paddingDivider, paddingDivider, paddingDivider, paddingDivider);
        containerStartChild.setBackgroundResource(R.drawable.poi_list_filter_hotel_star);
        containerHotelStars.addView(containerStartChild, params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                star_width, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
        txt.setTextColor(colorTxtGrey);
        txt.setText(unlimitStr);
        // Tag 0 is UNLIMIT_ID and star cells get tags starting at 1, so the tag is the star id
        // read back on click.
        txt.setTag(UNLIMIT_ID);

        txt.setOnClickListener(onClickListener);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(0, paddingLarge, 0, paddingLarge);
        txt.setBackgroundResource(R.drawable.poi_list_filter_hotel_star_unlimit_default);
        containerHotelStars.addView(txt, params1);

        LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(
                star_width, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams paramsDivider = new LinearLayout.LayoutParams(
                paddingDivider, LinearLayout.LayoutParams.MATCH_PARENT);

        final int length = hotelStars.length;

        for (int i = 0; i < length; i++) {
            txt = new HSZTextView(context);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxt);
            txt.setTextColor(colorTxtGrey);
            txt.setText(hotelStars[i]);
            txt.setTag(i + 1);
            txt.setOnClickListener(onClickListener);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(0, paddingLarge, 0, paddingLarge);

            // A divider goes before every star except the first, so n stars make 2n - 1 children
            // with the stars at even indexes; three stars give star, divider, star, divider, star.
            // With a single star only the left drawable is used.
            if (i == 0) {
                txt.setBackgroundResource(R.drawable.poi_list_filter_hotel_star_left);
            } else if (i == length - 1) {
                txt.setBackgroundResource(R.drawable.poi_list_filter_hotel_star_right);

                View divider = new View(context);
                divider.setBackgroundColor(colorDivider);
                containerStartChild.addView(divider, paramsDivider);
            } else {
                txt.setBackgroundColor(colorWhite);

                View divider = new View(context);
                divider.setBackgroundColor(colorDivider);
                containerStartChild.addView(divider, paramsDivider);
            }

            containerStartChild.addView(txt, paramsChild);
        }
    }

    /**
     * Only stores the reference; the cells are not repainted from the filter's current values.
     */
    public void update(PoiHotelFilter filter) {
        this.filter = filter;
    }

    private void updateHotelStarState(int starId) {
        selectedHotelStar = starId;

        // Index 1 is the unlimited cell, added second in createHotelStarsView.
        TextView txtUnlimited = (TextView) containerHotelStars.getChildAt(1);

        // A selected unlimited cell takes the same drawable as the star row's frame, plus the main
        // text color.
        if (starId == UNLIMIT_ID) {
            txtUnlimited.setBackgroundResource(R.drawable.poi_list_filter_hotel_star);
            txtUnlimited.setTextColor(colorMain);
        } else {
            txtUnlimited.setBackgroundResource(R.drawable.poi_list_filter_hotel_star_unlimit_default);
            txtUnlimited.setTextColor(colorTxtGrey);
        }

        LinearLayout container = (LinearLayout) containerHotelStars.getChildAt(0);

        final int size = container.getChildCount();

        TextView txt;
        int currentStar;
        boolean isCurrentSelected;

        for (int i = 0; i < size; i++) {
            // Dividers are plain Views and are skipped; only star cells carry the Integer tag read
            // below.
            if (container.getChildAt(i) instanceof TextView) {
                txt = (TextView) container.getChildAt(i);

                currentStar = (Integer) txt.getTag();

                isCurrentSelected = currentStar == starId;

                if (isCurrentSelected) {
                    txt.setTextColor(colorMain);
                } else {
                    txt.setTextColor(colorTxtGrey);
                }

                // The first and last children are the edge stars, so they keep their edge
                // drawables when unselected. A selected cell gets no background, which lets the
                // star row's own background show through it.
                if (i == 0) {
                    txt.setBackgroundResource(isCurrentSelected ? 0 : R.drawable.poi_list_filter_hotel_star_left);
                } else if (i == size - 1) {
                    txt.setBackgroundResource(isCurrentSelected ? 0 : R.drawable.poi_list_filter_hotel_star_right);
                } else {
                    // Middle cells use a color, not a drawable: 0 is a fully transparent color,
                    // and white is used when the cell is unselected.
                    txt.setBackgroundColor(isCurrentSelected ? 0 : colorWhite);
                }
            }
        }
    }

    public void setLayerView(TopLayerView layerView) {
        this.layerView = layerView;
    }

    protected void hide() {
        if (layerView != null) {
            layerView.hide();
        }
    }
}
