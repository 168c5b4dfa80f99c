/*
 * A map marker made of a text label stacked above a small triangle pointer. update sets the label
 * text. updateState switches the label's background drawable and the triangle's fill and divider
 * colours between the main-colour selected look and the black default look.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class CityMapMarkerView extends LinearLayout {

    private TextView txt;
    private TriangleView view;

    private int colorMain;
    private int colorMainDivider;
    private int colorDefault;
    private int colorDefaultDivider;

    public CityMapMarkerView(Context context) {
        super(context);
        init(context);
    }

    public CityMapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CityMapMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        Resources res = getResources();
        colorMain = res.getColor(R.color.main);
        colorMainDivider = res.getColor(R.color.main_divider);
        colorDefault = res.getColor(R.color.text_black);
        colorDefaultDivider = res.getColor(R.color.black);
        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int txtColor = res.getColor(R.color.white);
        int padding = res.getDimensionPixelSize(R.dimen.padding_large);
        int padding_small = res.getDimensionPixelSize(R.dimen.padding_small);

        // The transparent background means only the label and the triangle are drawn.
        setBackgroundColor(res.getColor(R.color.transparent));

        txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(txtColor);
        txt.setPadding(padding, padding_small, padding, padding_small);
        addView(txt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The triangle is padding_large wide and padding_small tall. It is centred under the
        // label, and the -1 top margin makes it overlap the label by one pixel so no gap shows
        // between them.
        LayoutParams params = new LayoutParams(padding, padding_small);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = -1;
        view = new TriangleView(context);
        addView(view, params);
    }

    public void update(String data) {
        txt.setText(data);
    }

    /**
     * Only the colours and drawables change. The text and the layout stay the same, so this can be
     * called after update in either order.
     */
    public void updateState(boolean isSelected) {
        if (isSelected) {
            txt.setBackgroundResource(R.drawable.plan_city_map_selected);
            view.setColorBackground(colorMain);
            view.setColorDivider(colorMainDivider);
        } else {
            txt.setBackgroundResource(R.drawable.plan_city_map_default);
            view.setColorBackground(colorDefault);
            view.setColorDivider(colorDefaultDivider);
        }
    }
}
