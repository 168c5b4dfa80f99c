package com.ixrivel.travel.journey.detail.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.edit.EditJourneyActivity;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

import java.util.Date;
import java.util.List;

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
        ((TextView) findViewById(R.id.depart)).setText(cityName(intent.getStringExtra("startCityId")));
        ((TextView) findViewById(R.id.end)).setText(cityName(intent.getStringExtra("backCityId")));
    }

    /**
     * The name of a departure or return city, from the cities the splash caches (those the editor
     * offers), or "" where none is set (no id, or 0).
     */
    private static String cityName(String id) {
        List<DefaultItemData> cities = DefaultItemData.getCache("cond_fromcity");
        if (cities != null && !TextUtils.isEmpty(id) && !"0".equals(id)) {
            for (DefaultItemData city : cities) {
                if (id.equals(city.getDataId())) {
                    return city.getText();
                }
            }
        }
        return "";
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
