/*
 * Builds a 4-by-4 calculator keypad in code and reports key presses as NumberButton values.
 * initViews walks the static buttons grid, creates a text or image view for each key, tags it with
 * its enum value and positions it by margins inside the RelativeLayout. Each tap forwards that tag
 * to the single NumberClickListener, and a long press on backspace forwards CLEAR instead.
 * NumberButton maps each key to a ButtonType and a display string for the listener to act on.
 */
package com.ixrivel.travel.summary.exchangerate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

public class NumberInputPanel extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    
    interface NumberClickListener {
        
        void onPanelClick(NumberButton button);
    }
    
    /**
     * Rows run top to bottom as drawn. CLEAR and TMP have no key here; the panel produces CLEAR
     * only from a long press on backspace.
     */
    private static final NumberButton[][] buttons = new NumberButton[][]{
        {NumberButton.N7, NumberButton.N8, NumberButton.N9, NumberButton.DIVISION},
        {NumberButton.N4, NumberButton.N5, NumberButton.N6, NumberButton.MULTIPLY},
        {NumberButton.N1, NumberButton.N2, NumberButton.N3, NumberButton.MINUS},
        {NumberButton.DOT, NumberButton.N0, NumberButton.BACKSPACE, NumberButton.ADD}};
    
    enum NumberButton {
        N0,
        N1,
        N2,
        N3,
        N4,
        N5,
        N6,
        N7,
        N8,
        N9,
        DOT,
        BACKSPACE,
        ADD,
        MINUS,
        MULTIPLY,
        DIVISION,
        CLEAR,
        TMP, ;

        /**
         * DOT falls to the default and counts as NUMBER, like the ten digits.
         */
        public ButtonType getType() {
            switch (this) {
                case ADD:
                case MINUS:
                case MULTIPLY:
                case DIVISION:
                    return ButtonType.OPERATOR;
                case BACKSPACE:
                    return ButtonType.BACKSPACE;
                case CLEAR:
                    return ButtonType.CLEAR;
                case TMP:
                    return ButtonType.TMP;
                default:
                    return ButtonType.NUMBER;
            }
        }
        
        @Override
        public String toString() {
            switch (this) {
                case ADD:
                    return "+";
                case MINUS:
                    return "-";
                case MULTIPLY:
                    return "×";
                case DIVISION:
                    return "÷";
                case BACKSPACE:
                    return "<-";
                case DOT:
                    return ".";
                default:
                    // Digit names drop their leading N, so N7 gives "7". Only digits and DOT use
                    // this text as a key label, through newNumberInputButtonView.
                    return name().substring(1);
            }
        }
        
    }

    enum ButtonType {
        NUMBER, OPERATOR, BACKSPACE, CLEAR, TMP;
    }
    
    private Context context;
    private float sizeText;
    private ColorStateList colorText;
    
    /**
     * One receiver for all keys; it is null until setNumberClickListener is called, and taps and
     * long presses are dropped while it is null.
     */
    private NumberClickListener numberClickListener;

    public NumberInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public NumberInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NumberInputPanel(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews(){
        context = getContext();
        // getDimension returns pixels, which is why newTextButtonView sets the size with
        // COMPLEX_UNIT_PX instead of scaling it again.
        sizeText = context.getResources().getDimension(R.dimen.text_large);
        colorText = ContextCompat.getColorStateList(context, R.color.exchange_rate_text_selector);
        
        // Key size comes from the screen width, not the panel's own width. On a 1080 px screen
        // each key is 270 by 135 px and the whole pad is 1080 by 540; integer division drops any
        // remainder pixels.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int widthView = w / 4;
        int heightView = widthView / 2;
        
        for (int i = 0; i < buttons.length; i++) {
            NumberButton[] line = buttons[i];
            for (int j = 0; j < line.length; j++) {
                NumberButton btn = line[j];
                View view = newNumberInputButtonView(btn);

                // Cells are placed by top and left margins. On that screen MINUS, at row 2 and
                // column 3, gets left 810 and top 270.
                int top = heightView * i;
                int left = widthView * j;
                LayoutParams lp = new LayoutParams(widthView, heightView);
                lp.setMargins(left, top, 0, 0);
                addView(view, lp);
                
                view.setOnClickListener(this);
                // Only backspace takes long presses, which onLongClick reports as CLEAR.
                if (btn == NumberButton.BACKSPACE) {
                    view.setOnLongClickListener(this);
                }
            }
        }
    }
    
    public void setNumberClickListener(NumberClickListener numberClickListener) {
        this.numberClickListener = numberClickListener;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (numberClickListener != null) {
            // Every child was built by newTextButtonView or newImageButtonView, and both tag the
            // view with its NumberButton, so the cast holds.
            numberClickListener.onPanelClick((NumberButton) view.getTag());
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    @Override
    public boolean onLongClick(View v) {
        if (numberClickListener != null) {
            numberClickListener.onPanelClick(NumberButton.CLEAR);
        }
        // Returning true consumes the long press, so lifting the finger does not also deliver a
        // BACKSPACE click.
        return true;
    }
    
    private View newNumberInputButtonView(NumberButton btn) {
        View view;
        // Operators and backspace get image keys; digits and DOT get text keys labelled by
        // toString.
        switch (btn) {
            case ADD:
                view = newImageButtonView(R.drawable.btn_add_selector, btn);
                break;
            case MINUS:
                view = newImageButtonView(R.drawable.btn_minus_selector, btn);
                break;
            case MULTIPLY:
                view = newImageButtonView(R.drawable.btn_multiply_selector, btn);
                break;
            case DIVISION:
                view = newImageButtonView(R.drawable.btn_division_selector, btn);
                break;
            case BACKSPACE:
                view = newImageButtonView(R.drawable.btn_delete_selector, btn);
                break;
            default:
                view = newTextButtonView(btn.toString(), btn);
                break;
        }
        return view;
    }

    private View newTextButtonView(String text, NumberButton btn) {
        HSZTextView view = new HSZTextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText);
        // A ColorStateList lets the text color change with the view's state, such as pressed.
        view.setTextColor(colorText);
        view.setText(text);
        view.setTag(btn);
        return view;
    }

    private View newImageButtonView(int resId, NumberButton btn) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        // CENTER draws the drawable at its own size in the middle of the cell, without scaling it
        // to fit.
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setTag(btn);
        return view;
    }
}
