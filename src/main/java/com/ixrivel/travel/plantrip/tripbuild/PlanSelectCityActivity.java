/*
 * Lists the cities from the "data" extra as single-choice rows, with the row whose id matches the
 * "id" extra checked. Title and tip come from extras. A row tap returns that row's city under
 * "data" with RESULT_OK. Back returns RESULT_CANCELED.
 */
package com.ixrivel.travel.plantrip.tripbuild;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;

import java.util.ArrayList;

/**
 * Picks the city a trip starts from or returns to; the city chosen goes back as "data".
 */
public class PlanSelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept so that a clicked position can be turned back into its city; rows are added in the same
     * order.
     */
    private ArrayList<RoundtripCityItem> cities;

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_trip_select_city);

        Intent intent = getIntent();
        cities = intent.getParcelableArrayListExtra("data");
        // A missing extra gives an empty list, so the screen shows no rows instead of failing.
        if (cities == null) {
            cities = new ArrayList<RoundtripCityItem>();
        }
        // Defaults to 0, so with no "id" extra a row is checked only if some city has id 0.
        int selectedId = intent.getIntExtra("id", 0);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tip)).setText(intent.getStringExtra("tip"));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        ListView list = (ListView) findViewById(R.id.list);
        // Single choice mode is set before setItemChecked, since checking has no effect in the
        // default mode; if several cities match, the last match stays checked.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        for (int i = 0; i < cities.size(); i++) {
            adapter.add(cities.get(i).name);
            if (cities.get(i).id == selectedId) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes cities directly, because the adapter was filled from cities in the
        // same order.
        data.putExtra("data", cities.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * selectedId picks the row shown as checked; cities is passed to this screen and read back
     * from the "data" extra.
     */
    public static void start(Fragment fragment, String title, String tip, ArrayList<RoundtripCityItem> cities, int selectedId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PlanSelectCityActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("tip", tip);
        intent.putParcelableArrayListExtra("data", cities);
        intent.putExtra("id", selectedId);
        fragment.startActivityForResult(intent, requestCode);
    }
}
