/*
 * Shows the personal trip entrance: a back button that closes the screen, a tip text and the order
 * panel. The tip is one text, with the title on the first line and the explanation below it in its
 * own size and dark grey. The panel receives the fromType, fromId and fromTitle extras that
 * started this screen.
 */
package com.ixrivel.travel.plantrip.personal;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

/**
 * Offers a trip planned for the user alone: the title, a line of explanation in grey, and the
 * panel that opens the private order.
 */
public class PersonalPlanActivity extends BaseActivity {

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_trip_personal);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(R.string.travel_plan_person_entrance);

        String title = getString(R.string.travel_plan_person_entrance);
        String tip = getString(R.string.plan_personal_tip);
        // The title is used twice: once on its own as the screen title, and again as the first
        // line of the tip.
        SpannableStringBuilder builder = new SpannableStringBuilder(title).append("\n").append(tip);
        // The span starts at title.length(), so it covers the line break and all of the tip: a
        // 6-character title gives a span from 6 to the end. INCLUSIVE_EXCLUSIVE makes text
        // inserted at its start take the same style.
        builder.setSpan(new GreyAbsoluteSizeSpan(this, getResources().getDimensionPixelSize(R.dimen.text_pretty),
                getResources().getColor(R.color.text_grey_dark)), title.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tip)).setText(builder);

        PersonalPanelView panel = (PersonalPanelView) findViewById(R.id.panel);
        // Any extra missing from the intent reaches the panel as null.
        panel.update(getIntent().getStringExtra("fromType"), getIntent().getStringExtra("fromId"), getIntent().getStringExtra("fromTitle"));
    }
}
