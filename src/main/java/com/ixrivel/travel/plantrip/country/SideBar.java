/*
 * Draws the indicator strings in a column, each centred in a slot twice the text size high, and
 * maps a touch to a slot by its y position. A new slot in range goes to the listener and into the
 * tip view, which stays visible until the finger lifts or the gesture is cancelled. Setting new
 * indicators redraws the column, and the listener and tip view are both optional.
 */
package com.ixrivel.travel.plantrip.country;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.R;

/**
 * Index of the country groups beside the list: one letter per group, one letter height each.
 * Touching or sliding over a letter reports it and shows it in the tip view until the finger
 * lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] indicator = new String[0];
    private OnTouchingLetterChangedListener listener;
    private TextView txtTip;
    /**
     * Index of the letter last reported, or -1 when no finger is down; sliding within the same
     * slot reports nothing again.
     */
    private int choose = -1;
    /**
     * Fixed at construction: the slot height is twice the pixel text size, so a 12 px text gives
     * 24 px slots.
     */
    private final int oneTextHeight;

    public SideBar(Context context) {
        this(context, null, 0);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_small);
        paint.setTextSize(textSize);
        paint.setColor(getResources().getColor(R.color.text_black));
        paint.setTextAlign(Paint.Align.CENTER);
        oneTextHeight = textSize * 2;
    }

    public void setTextView(TextView txtTip) {
        this.txtTip = txtTip;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setIndicator(String[] indicator) {
        this.indicator = indicator;
        invalidate();
    }

    /**
     * The height each letter takes.
     */
    public int getOneTextHeight() {
        return oneTextHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < indicator.length; i++) {
            // The baseline sits three quarters down each slot: with 24 px slots, letter 2 is drawn
            // at 48 + 18 = 66.
            canvas.drawText(indicator[i], getWidth() / 2f, oneTextHeight * i + oneTextHeight * 3 / 4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Integer division picks the slot: y = 50 with 24 px slots gives index 2.
        int index = (int) (event.getY() / oneTextHeight);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (txtTip != null) {
                txtTip.setVisibility(View.GONE);
            }
        } else if (index != choose && index >= 0 && index < indicator.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(indicator[index]);
            }
            if (txtTip != null) {
                txtTip.setText(indicator[index]);
                txtTip.setVisibility(View.VISIBLE);
            }
        }
        // Consuming every event, the down event included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
