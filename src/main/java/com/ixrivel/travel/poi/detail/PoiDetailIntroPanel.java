/*
 * Defines a one-step intro overlay for the POI detail screen, built on IntroPanel. initViews
 * builds one step: the container comes from the base createView, gets a light dark tint, and holds
 * a single right-aligned hint bubble, and addStep registers it. getVersion returns the constant 1.
 */
package com.ixrivel.travel.poi.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.widget.intro.IntroPanel;

import elmevan.widget.HSZTextView;

public class PoiDetailIntroPanel extends IntroPanel{

    private final int VERSION = 1;

    public PoiDetailIntroPanel(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        Resources res = context.getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int titleHeight = res.getDimensionPixelSize(R.dimen.title_height);
        int padding = res.getDimensionPixelSize(R.dimen.padding_small);
        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int colorTxt = res.getColor(R.color.transparent_white_30p);
        String introStr = res.getString(R.string.poi_detail_intro);

        // The bubble is pinned to the top right, pushed down by one title bar height and in from
        // the right edge by padding_super, so it sits just below the title bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, titleHeight, paddingSuper, 0);

        // Tints the whole step with 10% transparent black behind the bubble.
        RelativeLayout step1 = super.createView();
        step1.setBackgroundColor(res.getColor(R.color.transparent_black_10p));
        TextView txt = new HSZTextView(context);
        txt.setBackgroundResource(R.drawable.icon_intro_bg);
        txt.setGravity(Gravity.END);
        txt.setText(introStr);
        // The size is given in raw pixels because getDimensionPixelSize has already converted the
        // dimension to pixels.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(colorTxt);
        txt.setLineSpacing(0f, 1.2f);
        // Top padding is twice the other sides, e.g. a small padding of 8 px gives 16 px on top.
        txt.setPadding(padding, padding * 2, padding, padding);
        step1.addView(txt, params);
        addStep(step1);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }
}
