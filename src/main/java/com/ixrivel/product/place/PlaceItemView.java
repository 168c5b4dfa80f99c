/*
 * A row view for one Place. It inflates an item layout with a title text and a days text, fixes
 * the days column to about a quarter of the screen width, and fills both texts from a Place on
 * update.
 */
package com.ixrivel.product.place;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class PlaceItemView extends RelativeLayout {

    private TextView txtLiveDays;
    private TextView txtTitle;

    public PlaceItemView(Context context) {
        super(context);
        init(context);
    }

    public PlaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_place_item_view, this, true);

        txtTitle = (TextView) findViewById(R.id.title);
        txtLiveDays = (TextView) findViewById(R.id.days);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int largePadding = res.getDimensionPixelOffset(R.dimen.padding_large);

        // Example: a 1080-pixel-wide screen with a 30-pixel padding_large gives 1080 / 4 - 30 =
        // 240 pixels. Integer division drops any remainder.
        int width = dm.widthPixels / 4 - largePadding;
        txtLiveDays.setWidth(width);
    }

    public void update(Place data, boolean IsAllDetailVisible) {
        if (data != null) {
            // True lets the title grow to show every line; false clamps it to three lines.
            if (IsAllDetailVisible)
                txtTitle.setMaxLines(Integer.MAX_VALUE);
            else
                txtTitle.setMaxLines(3);

            // The days text is filled only when sort is 1. Otherwise it is cleared, so a reused
            // row keeps no earlier value.
            txtLiveDays.setText(data.sort == 1 ? data.liveName : "");
            txtTitle.setText(data.title + "\n" + data.description);
        }
    }
}
