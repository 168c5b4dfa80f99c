/*
 * Builds a vertical card for one product: a single-line title, a dashed divider, a description
 * fixed at two lines, and a price on a rounded background. All child views are created in code by
 * init, which every constructor calls, so the fields are never null once the view exists. update
 * only changes the text of the three views and then remembers the product.
 */
package com.ixrivel.travel.destination.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.model.Product;

import elmevan.widget.DashedView;
import elmevan.widget.HSZTextView;

public class ProductView extends LinearLayout {

    /**
     * This holds the product passed to the last update call, or null before the first one.
     */
    protected Product data;
    protected TextView txtTitle;
    protected TextView txtDescription;
    protected TextView txtPrice;

    public ProductView(Context context) {
        super(context);
        init(context);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each child after the title gets a top margin of paddingLarge, so the spacing between
     * sections is even. Only the title uses the default layout params.
     */
    @SuppressWarnings("deprecation")
    private void init(final Context context) {

        final Resources res = context.getResources();
        final int textSizeTitle = res.getDimensionPixelSize(R.dimen.text_medium);
        final int textSizeDescription = res.getDimensionPixelSize(R.dimen.text_pretty);
        // The price is given the same pixel size as the description.
        final int textSizePrice = textSizeDescription;
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
        final int colorText = res.getColor(R.color.white);

        setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        setOrientation(LinearLayout.VERTICAL);

        // 标题
        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTitle);
        txtTitle.setTextColor(colorText);
        txtTitle.setSingleLine();
        txtTitle.setEllipsize(TruncateAt.END);
        addView(txtTitle);

        // 间隔线
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The divider's layout height is 1 px at full width, and its dash stroke and gap are set
        // separately.
        params.topMargin = paddingLarge;
        final DashedView divider = new DashedView(context);
        divider.setStrokeColor(res.getColor(R.color.divider));
        divider.setStrokeWidth(5);
        divider.setGap(5);
        addView(divider, params);

        // 描述
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingLarge;
        txtDescription = new HSZTextView(context);
        txtDescription.setGravity(Gravity.TOP);
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDescription);
        txtDescription.setTextColor(colorText);
        // Fixing the description at exactly two lines keeps cards the same height whatever the
        // text length, and longer text ends in an ellipsis.
        txtDescription.setLines(2);
        txtDescription.setEllipsize(TruncateAt.END);
        addView(txtDescription, params);

        // 价格
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = paddingLarge;
        txtPrice = new HSZTextView(context);
        txtPrice.setPadding(paddingMicro, paddingMicro, paddingMicro, paddingMicro);
        txtPrice.setBackgroundResource(R.drawable.round_default_bg);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePrice);
        txtPrice.setTextColor(colorText);
        txtPrice.setSingleLine();
        txtPrice.setEllipsize(TruncateAt.END);
        addView(txtPrice, params);
    }

    /**
     * The price text is the price value followed by the currency string resource. For example, a
     * price of 99 shows as 99 followed by that unit.
     */
    public void update(Product data) {
        txtTitle.setText(data.title);
        txtDescription.setText(data.description);
        txtPrice.setText(data.price + getResources().getString(R.string.currency_unit_rmb));
        this.data = data;
    }
}
