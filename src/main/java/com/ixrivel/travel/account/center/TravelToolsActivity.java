/*
 * A screen with a title bar and two entries, each of which opens a tool activity. The back image
 * finishes the screen and the right image is hidden. The activity itself is the single click
 * listener for all three views and tells them apart by comparing the clicked view with the stored
 * references.
 */
package com.ixrivel.travel.account.center;

import android.os.Bundle;
import android.view.View;

import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.exchangerate.ExchangeRateNewActivity;
import com.ixrivel.travel.summary.translate.TranslationActivity;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

/**
 * Tools row of the user tab: exchange rate and translation, outside any destination.
 */
public class TravelToolsActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar barTitle;
    private View btnExchangeRate;
    private View btnTranslation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_tools);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.travel_tools);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);

        btnExchangeRate = findViewById(R.id.exchange_rate);
        btnExchangeRate.setOnClickListener(this);
        btnTranslation = findViewById(R.id.translation);
        btnTranslation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // This is an identity comparison, so getLeftImageView must return the same view that
        // received the listener in onCreate.
        if (view == barTitle.getLeftImageView()) {
            finish();
        } else if (view == btnExchangeRate) {
            ExchangeRateNewActivity.start(this);
        } else if (view == btnTranslation) {
            // No destination here, so no target language is given.
            TranslationActivity.start(this, null);
        }
    }
}
