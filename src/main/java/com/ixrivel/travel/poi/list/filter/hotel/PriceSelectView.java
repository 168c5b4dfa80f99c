/*
 * Lets the user pick a price range with a two-thumb SeekBarPressure, and shows it as two text
 * fields plus a row of price marks at 0, 200, 400, 600, 800 and MAX_PRICE. While the user drags,
 * onProgressChanged converts thumb progress into prices in priceLow and priceHigh. When the drag
 * ends, onProgressAfter repaints the fields and marks through setRangeState. getRangePrice hands
 * the pair to the caller, and clearRangeState resets both the values and the thumbs.
 */
package com.ixrivel.travel.poi.list.filter.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.ELog;
import elmevan.widget.HSZTextView;

public class PriceSelectView extends RelativeLayout {

    private int colorInRange;
    private int colorOutRange;
    private int priceLow;
    private int priceHigh;

    private String unlimitStr;

    private TextView txtPriceLow;
    private TextView txtPriceHigh;

    private SeekBarPressure seekBar;

    private TextView txtRange[];

    private LinearLayout containerRange;

    /**
     * Declared before rangePrice because field initializers run in order; if it were placed after,
     * the last mark would be built as 0.
     */
    private int MAX_PRICE = 1000;

    private final int[] rangePrice = {
            PoiHotelFilter.LOW_PRICE, 200, 400, 600, 800, MAX_PRICE
    };

    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
    /**
     * Currency sign placed before every finite price label.
     */
    private final String symbol = String.valueOf((char) 165);

    public PriceSelectView(Context context) {
        super(context);

        init(context);
    }

    public PriceSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public PriceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.poi_list_filter_hotel_level_select_price, this, true);

        Resources res = getResources();

        unlimitStr = res.getString(R.string.unlimited);

        colorOutRange = res.getColor(R.color.text_grey_dark);
        colorInRange = res.getColor(R.color.main);

        txtPriceLow = (TextView) findViewById(R.id.start);
        // Hints show while the fields are empty. The low field gets the symbol and 0, and the high
        // field gets the unlimited text, because the last mark equals MAX_PRICE.
        txtPriceLow.setHint(getRangeString(rangePrice[0]));

        txtPriceHigh = (TextView) findViewById(R.id.end);
        txtPriceHigh.setHint(getRangeString(rangePrice[rangePrice.length - 1]));

        containerRange = (LinearLayout) findViewById(R.id.container_price);
        createRangeView(context);

        seekBar = (SeekBarPressure) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void createRangeView(Context context) {
        Resources res = getResources();

        int txtSize = res.getDimensionPixelSize(R.dimen.text_small);
        int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Equal weights spread the marks across the row's spare width.
        params.weight = 1;

        final int iconGrey = R.drawable.icon_poi_list_price_point_grey;
        txtRange = new HSZTextView[rangePrice.length];

        for (int i = 0; i < rangePrice.length; i++) {
            txtRange[i] = new HSZTextView(context);
            txtRange[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            txtRange[i].setTextColor(colorOutRange);
            txtRange[i].setGravity(Gravity.CENTER);
            txtRange[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconGrey);
            txtRange[i].setCompoundDrawablePadding(paddingMicro);
            txtRange[i].setText(getRangeString(rangePrice[i]));
            txtRange[i].setTag(i);
            containerRange.addView(txtRange[i], params);
        }
    }

    private String getRangeString(int price) {
        // Both PRICE_UNLIMIT and MAX_PRICE print as the unlimited text. Any other price prints as
        // the symbol followed by the number; for example, 400 gives the symbol then "400".
        if (price != PoiHotelFilter.PRICE_UNLIMIT && price != MAX_PRICE) {
            textBuilder.append(symbol)
                    .append(String.valueOf(price));
        } else {
            textBuilder.append(unlimitStr);
        }

        String priceStr = textBuilder.toString();
        // The builder is shared, so it is emptied after each call; otherwise the next label would
        // start with this one.
        textBuilder.clear();
        textBuilder.clearSpans();
        return priceStr;
    }

    /**
     * Resets to the unrestricted pair of 0 and PRICE_UNLIMIT, repaints, and moves the thumbs to
     * progress 100 and 0, which the tenfold scale maps back to 1000 and 0.
     */
    public void clearRangeState() {
        priceLow = 0;
        priceHigh = PoiHotelFilter.PRICE_UNLIMIT;
        setRangeState(priceLow, priceHigh);
        seekBar.setProgressHigh(100);
        seekBar.setProgressLow(priceLow);
    }

    public int[] getRangePrice() {
        return new int[]{priceLow, priceHigh};
    }

    private void setRangeState(int lowPrice, int highPrice) {
        // The unrestricted pair empties both fields so their hints show, and greys every mark.
        if (lowPrice == PoiHotelFilter.LOW_PRICE
                && highPrice == PoiHotelFilter.PRICE_UNLIMIT) {
            txtPriceLow.setText(null);
            txtPriceHigh.setText(null);

            final int iconGrey = R.drawable.icon_poi_list_price_point_grey;

            for (int i = 0; i < rangePrice.length; i++) {
                txtRange[i].setTextColor(colorOutRange);
                txtRange[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconGrey);
            }
        } else {
            txtPriceLow.setText(getRangeString(lowPrice));
            txtPriceHigh.setText(getRangeString(highPrice));

            int highPriceTmp = highPrice;

            // An open upper bound with a raised lower bound lights the marks from the low price up
            // to MAX_PRICE; for low 400 and high PRICE_UNLIMIT, the marks 400, 600, 800 and 1000
            // turn red. With low 0 and high 500, the marks 0, 200 and 400 turn red.
            if (lowPrice != PoiHotelFilter.LOW_PRICE && highPrice == PoiHotelFilter.PRICE_UNLIMIT) {
                highPriceTmp = MAX_PRICE;
            }

            final int iconRed = R.drawable.icon_poi_list_price_point_red;
            final int iconGrey = R.drawable.icon_poi_list_price_point_grey;

            int price;

            for (int i = 0; i < rangePrice.length; i++) {
                price = rangePrice[i];

                if (price >= lowPrice && price <= highPriceTmp) {
                    txtRange[i].setTextColor(colorInRange);
                    txtRange[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconRed);
                } else {
                    txtRange[i].setTextColor(colorOutRange);
                    txtRange[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconGrey);
                }
            }
        }
    }

    private final SeekBarPressure.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBarPressure.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
            ELog.e("low = " + progressLow + ", high = " + progressHigh);

            // Progress is scaled by 10 and truncated, so 23.7 becomes 237. Any high value above
            // 800, such as progress 85 giving 850, is stored as PRICE_UNLIMIT, while exactly 800
            // stays 800.
            priceLow = (int) (progressLow * 10);
            priceHigh = (int) (progressHigh * 10);

            if (priceHigh > 800) {
                priceHigh = PoiHotelFilter.PRICE_UNLIMIT;
            }
        }

        @Override
        public void onProgressBefore() {
        }

        @Override
        public void onProgressAfter() {
            // Labels repaint only when a drag ends, not on every progress step.
            setRangeState(priceLow, priceHigh);
        }
    };
}
