/*
 * Shows one chosen city as a name chip followed by a square delete button, both built in code
 * rather than inflated. update writes the name and adds the country in smaller text when cities
 * from more than one country are listed. It also tags both the chip and the button with the list
 * position, so one listener, given to setDeleteOnClickListener or set on the row, can tell which
 * entry was clicked.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class SelectCityItemView extends LinearLayout {
    /**
     * Public so that owners can reach the button directly; its tag holds the position set by
     * update.
     */
    public ImageView btnDelete;
    private TextView txtName;
    /**
     * One builder is reused by every update and emptied after each use.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Pixel size applied to the country suffix.
     */
    private int txtSizePretty;

    public SelectCityItemView(Context context) {
        super(context);
        init(context);
    }

    public SelectCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectCityItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        Resources res = this.getResources();
        int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
        this.txtSizePretty = res.getDimensionPixelSize(R.dimen.account_text_small);
        int colorWhite = res.getColor(R.color.white);
        int height = res.getDimensionPixelSize(R.dimen.plan_phase_select_city_item_height);
        int padding = res.getDimensionPixelSize(R.dimen.padding_small);
        // The chip's height comes from a dimension and its width wraps the name; the delete button
        // below is a square of that same height.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        layoutParams.gravity = Gravity.CENTER;
        this.txtName = new HSZTextView(context);
        this.txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.txtName.setTextColor(colorWhite);
        this.txtName.setBackgroundResource(R.drawable.plan_phase_city_item_bg);
        this.txtName.setGravity(Gravity.CENTER_VERTICAL);
        this.txtName.setPadding(padding, 0, padding, 0);
        this.addView(this.txtName, layoutParams);
        layoutParams = new LayoutParams(height, height);
        layoutParams.gravity = Gravity.CENTER;
        this.btnDelete = new ImageView(context);
        this.btnDelete.setImageResource(R.drawable.icon_close_plan);
        this.btnDelete.setBackgroundResource(R.drawable.plan_phase_city_item_delete_bg);
        this.btnDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(this.btnDelete, layoutParams);
    }

    public void update(PlanCity data, int position, boolean isMultiCountry) {
        if (null != data) {
            this.btnDelete.setTag(position);
            // The row itself carries the same position tag as its delete button.
            this.setTag(position);

            if (isMultiCountry) {
                // start marks the end of the name, so the smaller size covers only the full-width
                // brackets and the country; for example, a two-character name with a one-character
                // country gives a span from 2 to 5.
                int start = data.chineseName.length();
                this.builder.append(data.chineseName).append("（").append(data.countryName).append("）");
                this.builder.setSpan(new AbsoluteSizeSpan(this.txtSizePretty), start, this.builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.txtName.setText(this.builder);
                // Both the text and the spans are cleared so the next update starts from an empty
                // builder.
                this.builder.clear();
                this.builder.clearSpans();
            } else {
                this.txtName.setText(data.chineseName);
            }
        }
    }

    public void setDeleteOnClickListener(OnClickListener onClickListener) {
        this.btnDelete.setOnClickListener(onClickListener);
    }
}
