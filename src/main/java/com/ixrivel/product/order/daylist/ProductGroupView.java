/*
 * Renders the header row of one itinerary day from a ProductDayGroupData. It shows a day badge
 * tinted with the day's colour, the cities joined by a separator, and the date text. Its child
 * views come from inflating product_order_daylist_group into itself during construction.
 */
package com.ixrivel.product.order.daylist;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * <p>产品订单的行程的日列表父组件</p>
 */
public class ProductGroupView extends RelativeLayout {
    /**
     * Reused across updates. It is emptied after each use so the next day starts from nothing.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private ProductDayGroupData data;
    private TextView txtDay;
    private TextView txtCities;
    private TextView txtTime;

    public ProductGroupView(Context context) {
        super(context);
        init(context);
    }

    public ProductGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_order_daylist_group, this, true);
        txtDay = (TextView) findViewById(R.id.days);
        txtCities = (TextView) findViewById(R.id.title);
        txtTime = (TextView) findViewById(R.id.time);
    }

    public void update(ProductDayGroupData data) {
        // Skips all work when handed the same object as last time. Changes made to that object in
        // place therefore stay hidden until a different instance is passed.
        if (data != null && this.data != data) {
            this.data = data;
            // A days value of 3 is shown as "D3".
            txtDay.setText("D" + String.valueOf(data.days));
            txtDay.setBackgroundColor(data.color);
            if (data.cities != null && data.cities.length > 0) {
                for (int i = 0; i < data.cities.length; i++) {
                    builder.append(data.cities[i]).append("\u2014");
                }
                // Drops the trailing separator, so cities A and B become A, separator, B, with no
                // separator at the end.
                if (builder.length() > 0) {
                    builder.delete(builder.length() - 1, builder.length());
                }
                txtCities.setText(builder);
                builder.clear();
                builder.clearSpans();
            } else {
                txtCities.setText("");
            }
            txtTime.setText(data.time);
        }
    }
}
