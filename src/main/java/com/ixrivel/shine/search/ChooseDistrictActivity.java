/*
 * Shows a three-column picker over a tree of District nodes, where picking a row in one column
 * fills the next column with that row's options. onCreate wires three ListViews to AdapterImpl
 * instances coded 1, 2 and 3, then fills the left list with generated sample data and preselects
 * its first row. Each row view carries an int pair of column code and position as its tag, and
 * onClick reads that pair to move the highlight, refill the column to the right and hide or show
 * the right list. The title bar's left image closes the screen with RESULT_CANCELED.
 */
package com.ixrivel.shine.search;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择行政区域组件
 */
public class ChooseDistrictActivity extends BaseActivity implements OnClickListener {

    /**
     * Column codes written as the first tag element of every row; onClick switches on the literal
     * values 1, 2 and 3, so these constants must keep those values.
     */
    private final int TYPE_LEFT = 1;
    private final int TYPE_MIDDLE = 2;
    private final int TYPE_RIGHT = 3;
    private AdapterImpl adapterLeft;
    private AdapterImpl adapterMiddle;
    private AdapterImpl adapterRight;

    private ListView leftListView;
    private ListView middleListView;
    private ListView rightListView;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shine_choose_district);
        // init has to run before initData, because initData writes into the adapters that init
        // creates.
        init();
        initData();
    }

    private void init() {
        adapterLeft = new AdapterImpl(TYPE_LEFT);
        adapterMiddle = new AdapterImpl(TYPE_MIDDLE);
        adapterRight = new AdapterImpl(TYPE_RIGHT);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getLeftImageView().setOnClickListener(this);

        leftListView = (ListView) findViewById(R.id.left_listview);
        // Each list gets a one-pixel divider in the grey_lv1 color, the same color getView uses to
        // mark the selected row.
        leftListView.setDivider(getResources().getDrawable(R.color.grey_lv1));
        leftListView.setDividerHeight(1);
        leftListView.setAdapter(adapterLeft);
        middleListView = (ListView) findViewById(R.id.middle_listview);
        middleListView.setDivider(getResources().getDrawable(R.color.grey_lv1));
        middleListView.setDividerHeight(1);
        middleListView.setAdapter(adapterMiddle);
        rightListView = (ListView) findViewById(R.id.right_listview);
        rightListView.setDivider(getResources().getDrawable(R.color.grey_lv1));
        rightListView.setDividerHeight(1);
        rightListView.setAdapter(adapterRight);

    }

    /**
     * Builds sample data of 7 regions, each with 10 countries, each with 15 cities, which gives 70
     * countries and 1,050 cities. Ids restart at 0 in every list, so an id is unique only among
     * siblings. The first region is selected and its countries are shown, while the right list
     * stays hidden until a country is chosen.
     */
    private void initData() {
        List<District> temps = new ArrayList<District>();
        for (int i = 0; i < 7; i++) {
            District item = new District();
            item.setId(String.valueOf(i));
            item.setValue("区域-->" + i);
            item.options.clear();
            for (int j = 0; j < 10; j++) {
                District country = new District();
                country.setId(String.valueOf(j));
                country.setValue("国家-->" + i + "," + j);
                country.options.clear();
                for (int z = 0; z < 15; z++) {
                    District city = new District();
                    city.setId(String.valueOf(z));
                    city.setValue("城市-->" + i + "," + j + "," + z);
                    country.options.add(city);
                }
                item.options.add(country);
            }
            temps.add(item);
        }
        adapterLeft.data.addAll(temps);
        adapterLeft.setSelectedId(0);
        adapterLeft.notifyDataSetChanged();
        updateMiddleData(temps.get(0).options);
        rightListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == titleBar.getLeftImageView()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v instanceof TextView) {
            // Rows built by getView carry {type, position}; for example, the fourth row of the
            // middle list has the tag {2, 3}.
            int[] temp = (int[]) v.getTag();
            if (temp != null && temp.length > 0) {
                int type = temp[0];
                int position = temp[1];
                District data = null;
                switch (type) {
                // A new region drops any country choice: the right list is hidden and the middle
                // highlight is cleared before the middle list is refilled with that region's
                // countries.
                case 1:
                    data = adapterLeft.data.get(position);
                    rightListView.setVisibility(View.INVISIBLE);
                    adapterLeft.setSelectedId(position);
                    adapterMiddle.setSelectedId(-1);
                    adapterLeft.notifyDataSetChanged();
                    updateMiddleData(data.options);
                    break;
                // Choosing a country clears the city highlight, then reveals the right list and
                // fills it with that country's cities, 15 of them in the sample data.
                case 2:
                    data = adapterMiddle.data.get(position);
                    adapterMiddle.setSelectedId(position);
                    adapterRight.setSelectedId(-1);
                    adapterMiddle.notifyDataSetChanged();
                    rightListView.setVisibility(View.VISIBLE);
                    updateRightData(data.options);
                    break;
                // Choosing a city only moves the highlight; nothing is handed back to the caller
                // here.
                case 3:
                    data = adapterRight.data.get(position);
                    adapterRight.setSelectedId(position);
                    adapterRight.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Copies the elements of the given list into the middle adapter's own list and redraws it; a
     * null list leaves the current rows in place.
     */
    private void updateMiddleData(List<District> data) {
        if (data != null) {
            synchronized (adapterMiddle) {
                adapterMiddle.data.clear();
                adapterMiddle.data.addAll(data);
                adapterMiddle.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like updateMiddleData, but for the right column.
     */
    private void updateRightData(List<District> data) {
        if (data != null) {
            synchronized (adapterRight) {
                adapterRight.data.clear();
                adapterRight.data.addAll(data);
                adapterRight.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter used by all three columns. type is the column code written into each row's tag, and
     * selectedId is the highlighted position, where -1 means no row is highlighted.
     */
    private class AdapterImpl extends BaseAdapter {
        private List<District> data = new ArrayList<District>();
        private int selectedId = -1;
        private int type = -1;

        public AdapterImpl(int type) {
            this.type = type;
        }

        public void setSelectedId(int position) {
            this.selectedId = position;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView t = null;
            // A new row is a fixed-height TextView that is styled once and bound to the activity's
            // click handler; recycled rows keep that styling and listener.
            if (convertView == null) {
                t = new HSZTextView(parent.getContext());
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.height = getResources().getDimensionPixelSize(R.dimen.list_header_height_default);
                t.setLayoutParams(params);
                t.setGravity(Gravity.CENTER_VERTICAL);
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                t.setPadding(padding, 0, padding, 0);
                t.setBackgroundResource(R.color.grey_lv2);
                // The dimension is already converted to pixels, so it is applied with
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
                t.setTextColor(getResources().getColor(R.color.text_black));
                t.setOnClickListener(ChooseDistrictActivity.this);
            } else {
                t = (TextView) convertView;
            }
            t.setText(data.get(position).getValue());
            // The tag is set again on every bind because a recycled view may last have shown a
            // different position.
            t.setTag(new int[] { type, position });
            // The background is set in both branches so that a recycled row that was highlighted
            // loses the grey_lv1 color.
            if (selectedId == position) {
                t.setBackgroundResource(R.color.grey_lv1);
            } else {
                t.setBackgroundResource(R.color.grey_lv2);
            }
            return t;
        }
    }
}
