/*
 * Shows one tag as a tab cell: a centered single-line label, with a 4-pixel bar along the bottom
 * that starts hidden. update sets the label text from the tag's name. updateState switches the
 * cell between its selected look (main color, medium text size, bar shown) and its unselected look
 * (black, pretty text size, bar gone). Every constructor calls init, so both child views exist
 * before update or updateState can touch them.
 */
package com.ixrivel.travel.discovery.tag;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class TagItemView extends FrameLayout {

    private TextView txt;
    private View indicator;

    private int colorTxtBlack;
    private int colorMain;

    private int txtSizePretty;
    private int txtSizeMiddle;

    public TagItemView(Context context) {
        super(context);
        init(context);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads the colors and sizes into fields once, so updateState can switch styles without going
     * back to resources. txt and indicator stay null until this runs.
     */
    private void init(Context context) {
        Resources res = getResources();
        colorTxtBlack = res.getColor(R.color.text_black);
        colorMain = res.getColor(R.color.text_red);

        txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
        txtSizeMiddle = res.getDimensionPixelSize(R.dimen.text_medium);

        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        txt = new HSZTextView(context);
        // Sizes are already pixel values from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps them
        // from being scaled a second time.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(colorTxtBlack);
        txt.setSingleLine();
        txt.setPadding(paddingSuper, 0, paddingSuper, 0);
        addView(txt, params);

        // The bar height of 4 is raw pixels, not density-scaled.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, 4);
        params.gravity = Gravity.BOTTOM;
        indicator = new View(context);
        indicator.setBackgroundColor(colorMain);
        // The bar starts hidden, so a new cell looks unselected until updateState(true) is called.
        ViewTools.setViewVisibility(indicator, View.GONE);
        addView(indicator, params);
    }

    /**
     * 初始化数据
     *
     * @param tagItem
     */
    public void update(TagItem tagItem) {
        txt.setText(tagItem.name);
    }

    /**
     * Each branch sets the color, the bar visibility and the text size together, so any call order
     * leaves the cell fully in one style.
     */
    public void updateState(boolean isSelected) {
        if (isSelected) {
            txt.setTextColor(colorMain);
            ViewTools.setViewVisibility(indicator, View.VISIBLE);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMiddle);
        } else {
            txt.setTextColor(colorTxtBlack);
            ViewTools.setViewVisibility(indicator, View.GONE);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);

        }
    }

}
