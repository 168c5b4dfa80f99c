package com.ixrivel.travel.plantrip.personal;

import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

/**
 * Absolute size span that also paints its text in the given colour.
 */
class GreyAbsoluteSizeSpan extends AbsoluteSizeSpan {
    final PersonalPlanActivity activity;
    final int colorTxtGrey;

    /**
     * size goes to AbsoluteSizeSpan(int), which reads it as pixels.
     */
    GreyAbsoluteSizeSpan(PersonalPlanActivity activity, int size, int colorTxtGrey) {
        super(size);
        this.activity = activity;
        this.colorTxtGrey = colorTxtGrey;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        // The colour is set after the size, so it replaces the surrounding text colour for the
        // span.
        ds.setColor(colorTxtGrey);
    }
}
