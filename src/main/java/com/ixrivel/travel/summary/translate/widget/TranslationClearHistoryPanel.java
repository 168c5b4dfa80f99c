/*
 * Overlay panel with a positive and a negative button, shown and hidden by switching its
 * visibility. The negative button and any tap on the panel outside the buttons hide it; the
 * positive button does only what the caller's listener does.
 */
package com.ixrivel.travel.summary.translate.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class TranslationClearHistoryPanel extends RelativeLayout implements View.OnClickListener {

    private HSZTextView btnPositive;
    private HSZTextView btnNegative;

    public TranslationClearHistoryPanel(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.translation_clear_history_panel, this);
        btnPositive = (HSZTextView)findViewById(R.id.btn_positive);
        btnNegative = (HSZTextView)findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);
        // Taps on the panel area go to onClick and hide the panel.
        setOnClickListener(this);
    }

    public void show() {
        ViewTools.setViewVisibility(this, View.VISIBLE);
    }

    public void hide() {
        ViewTools.setViewVisibility(this, View.GONE);
    }

    /**
     * No hide is wired to this button, so the given listener must call hide if the panel should
     * close.
     */
    public void setOnBtnPositiveClickListener(OnClickListener l) {
        btnPositive.setOnClickListener(l);
    }

    @Override
    public void onClick(View view) {
        hide();
    }
}
