package com.ixrivel.travel.journey.detail.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

import java.util.Date;

/**
 * The settings of a journey: its title, departure day and departure and return cities, and the
 * way to the editor, where they are changed and saved.
 */
public class JourneyDetailSettingActivity extends BaseActivity {

    private String id;
    private int type;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.edit) {
                EditJourneyActivity.start(JourneyDetailSettingActivity.this, id, type);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_detail_setting);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getIntExtra("type", 0);
        long startDate = intent.getLongExtra("startDate", 0);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.edit).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.start)).setText(startDate > 0 ? App.YYYY_MM_DD_FORMAT.format(new Date(startDate))
                : getString(R.string.err_none_time));
        String departCityId = intent.getStringExtra("startCityId");
        String backCityId = intent.getStringExtra("backCityId");
        ((TextView) findViewById(R.id.depart)).setText(TextUtils.isEmpty(departCityId) ? "" : departCityId);
        ((TextView) findViewById(R.id.end)).setText(TextUtils.isEmpty(backCityId) ? "" : backCityId);
    }

    public static void start(Context context, String id, String title, long startDate, String startCityId, String backCityId, int type) {
        start(context, id, title, startDate, startCityId, backCityId, type, null);
    }

    /**
     * type goes to the editor (1: the user's customised journey). from names the page it was
     * opened from, for the statistics.
     */
    public static void start(Context context, String id, String title, long startDate, String startCityId, String backCityId, int type,
                             String from) {
        Intent intent = new Intent(context, JourneyDetailSettingActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("startDate", startDate);
        intent.putExtra("startCityId", startCityId);
        intent.putExtra("backCityId", backCityId);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
