/*
 * Runs a three-tab filter bar (city, type, order) whose tabs share the screen width equally; each
 * tab has its own OptionAdapter holding key/value options and a selected position. Tapping a tab
 * highlights it, slides the indicator under it and opens a popup layer listing that tab's options
 * in one shared ListView; any tab tap while the layer is shown just closes it. Picking a different
 * option stores the new position, refreshes the tab labels and notifies the
 * OnItemSelectedListener. Callers fill tabs with setOption and read choices back through
 * getCurrentSelected or getOption.
 */
package com.ixrivel.travel.journey.edit.addpoi.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.condition.KeyValuePair;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.TopLayerView;
import elmevan.widget.list.SynchronAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopFilterWidget extends FrameLayout {

    /**
     * Screen width divided by the tab count, e.g. 1080 px / 3 = 360; used for tab widths, tab
     * offsets and the indicator offset.
     */
    private int tabWidth;
    private int colorText, colorHighlightText;

    View viewIndicator;
    private TopLayerView layerAction;
    private ListView listOptions;

    /**
     * One adapter per tab, indexed 0 to 2 like btnActionGroup and the ACTION_ values.
     */
    final OptionAdapter[] adapters = new OptionAdapter[3];

    final TextView[] btnActionGroup = new TextView[3];

    private final OnClickListener onActionClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            // While the popup is open, every tab click only closes it and resets all tab colors;
            // the indicator stays where it was.
            if (layerAction.isShown()) {
                for (TextView tv : btnActionGroup) {
                    tv.setTextColor(colorText);
                }
                layerAction.hide();
            } else {
                // The tag is the tab index set on the container in initViews; 0 and 1 pick the
                // city and type statistics, anything else the sort one.
                int action = (Integer) v.getTag();
                StatisticsBuilder.JourneyEditAddPoiStatisticsType type;
                switch (action) {
                    case 0:
                        type = StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_cityClick;
                        break;
                    case 1:
                        type = StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_poiTypeClick;
                        break;
                    default:
                        type = StatisticsBuilder.JourneyEditAddPoiStatisticsType.addPoi_sortClick;
                        break;
                }
                StatisticsUtil.statistics(type);
                setAction(action);
                // Needed when the same tab is tapped again: hiding reset every tab to colorText,
                // and setAction does nothing because currentAction has not changed.
                btnActionGroup[action].setTextColor(colorHighlightText);
                OptionAdapter adapter = adapters[action];
                // An empty tab is still highlighted and the indicator moves, but no popup opens.
                if (!adapter.isEmpty()) {
                    // The shared ListView is rebound to this tab's adapter, which is also its
                    // click listener, so onItemClick runs on the tapped tab's adapter.
                    listOptions.setAdapter(adapter);
                    listOptions.setOnItemClickListener(adapter);
                    layerAction.show();
                }
            }
        }
    };

    static final int ACTION_CITY = 0;
    static final int ACTION_TYPE = 1;
    static final int ACTION_ORDER = 2;

    /**
     * -1 means no tab chosen yet, so the first setAction call always updates the views.
     */
    private int currentAction = -1;

    private OnItemSelectedListener onItemSelectedListener = null;

    public TopFilterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        // The indicator, action_layer, city, filter and order views looked up below come from this
        // layout.
        inflate(context, R.layout.journey_edit_add_poi_top_filter_widget, this);

        for (int i = 0; i < adapters.length; ++i) {
            adapters[i] = new OptionAdapter();
        }

        Resources res = getResources();

        // indicator
        int screenWidth = res.getDisplayMetrics().widthPixels;
        // Integer division drops leftover pixels, e.g. 1081 / 3 = 360.
        tabWidth = screenWidth / btnActionGroup.length;
        viewIndicator = findViewById(R.id.indicator);
        FrameLayout.LayoutParams viewIndicatorParams = (FrameLayout.LayoutParams) viewIndicator
                .getLayoutParams();
        viewIndicatorParams.width = tabWidth;
        viewIndicator.setLayoutParams(viewIndicatorParams);

        colorText = res.getColor(R.color.text_black);
        colorHighlightText = res.getColor(R.color.text_highlight2);

        // 弹出组件
        layerAction = (TopLayerView) findViewById(R.id.action_layer);
        listOptions = createOptionsListView();
        // One ListView serves all three tabs; the click handler swaps its adapter.
        layerAction.setTargetView(listOptions);

        btnActionGroup[0] = (TextView) findViewById(R.id.city);
        btnActionGroup[1] = (TextView) findViewById(R.id.filter);
        btnActionGroup[2] = (TextView) findViewById(R.id.order);
        for (int i = 0; i < btnActionGroup.length; i++) {
            // Tag and listener go on the button's parent so the whole tab area is clickable; the
            // parent must carry FrameLayout.LayoutParams for the cast below.
            View container = (View) btnActionGroup[i].getParent();
            container.setTag(i);
            container.setOnClickListener(onActionClickListener);
            // 设置等宽
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
                    .getLayoutParams();
            params.width = tabWidth;
            // Tabs sit side by side by left margin: with 360 px tabs they start at 0, 360 and 720.
            params.leftMargin = tabWidth * i;
            container.setLayoutParams(params);
        }
    }

    private ListView createOptionsListView() {
        Resources res = getResources();
        ListView list = new ListView(getContext());
        list.setCacheColorHint(res.getColor(R.color.white));
        list.setSelector(android.R.color.white);
        list.setDivider(res.getDrawable(R.color.divider));
        list.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));
        return list;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Returns the value of the first option in tab index whose key matches, or an empty string
     * when none does; index must be 0 to 2, since it is not range-checked here.
     */
    public String getOption(int index, String key) {
        ArrayList<KeyValuePair> list = adapters[index].getAll();
        for (KeyValuePair kv : list) {
            if (kv.key.equals(key)) {
                return kv.value;
            }
        }

        return "";
    }

    public boolean setOption(int index, List<KeyValuePair> options, int defaultIndex) {
        // A null label makes the tab show the default option's value.
        return setOption(index, null, options, defaultIndex);
    }

    /**
     * Replaces a tab's options and selection; returns false only for a tab index outside 0 to 2.
     * An explicit label wins over the default option's value; with no label and no options the tab
     * text stays as it was.
     */
    public boolean setOption(int index, String label, List<KeyValuePair> options, int defaultIndex) {
        if (index < 0 || index >= adapters.length) {
            return false;
        }

        OptionAdapter adapter = adapters[index];
        adapter.clear();
        adapter.addAll(options);
        // Out-of-range defaults fall back to 0, e.g. 5 with three options becomes 0; an empty list
        // also gives 0, which getCurrentKey treats as no selection.
        if (defaultIndex >= options.size() || defaultIndex < 0) {
            defaultIndex = 0;
        }
        adapter.current = defaultIndex;
        if (!TextUtils.isEmpty(label)) {
            btnActionGroup[index].setText(label);
        } else if (!options.isEmpty()) {
            btnActionGroup[index].setText(options.get(defaultIndex).value);
        }

        return true;
    }

    /**
     * Returns null for a tab index outside 0 to 2 or when the selected option has no usable key.
     */
    public String getCurrentSelected(int index) {
        if (index < 0 || index >= adapters.length) {
            return null;
        }

        OptionAdapter adapter = adapters[index];
        return adapter.getCurrentKey();
    }

    /**
     * Moves the indicator to the tab and gives only that tab the highlight color and expanded
     * arrow; skipped when the tab is already current.
     */
    void setAction(int action) {
        if (currentAction != action) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewIndicator
                    .getLayoutParams();
            params.leftMargin = tabWidth * action;
            viewIndicator.setLayoutParams(params);
            for (int i = 0; i < btnActionGroup.length; ++i) {
                TextView btn = btnActionGroup[i];
                if (i == action) {
                    btn.setTextColor(colorHighlightText);
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow_down_expand3, 0);
                } else {
                    btn.setTextColor(colorText);
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow_down_expand2, 0);
                }
            }
            currentAction = action;
        }
    }

    /**
     * Relabels each non-empty tab with its selected option's value, which replaces any label
     * passed to setOption.
     */
    private void updateActionGroup() {
        for (int i = 0; i < adapters.length; ++i) {
            OptionAdapter adapter = adapters[i];
            if (!adapter.isEmpty()) {
                btnActionGroup[i].setText(adapter.get(adapter.current).value);
            }
        }
    }

    /**
     * Holds one tab's options and the position of its selected option, and handles clicks on that
     * list.
     */
    private class OptionAdapter extends SynchronAdapter<KeyValuePair> implements
            AdapterView.OnItemClickListener {

        /**
         * Selected position, set by setOption (clamped) and by onItemClick.
         */
        int current;

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            TextView itemView;
            // New row views are built only when the list has none to recycle; recycled ones are
            // reused as TextViews.
            if (convertView == null) {
                Resources res = getResources();
                itemView = new HSZTextView(parent.getContext());
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.text_pretty));
                itemView.setBackgroundResource(R.color.white);
                itemView.setPadding(res.getDimensionPixelSize(R.dimen.padding_large), 0, 0, 0);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        res.getDimensionPixelSize(R.dimen.long_item_height)));
            } else {
                itemView = (TextView) convertView;
            }
            itemView.setTextColor(position == current ? colorHighlightText : colorText);
            itemView.setText(get(position).value);
            return itemView;
        }

        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // The popup closes on every pick, including the option already selected.
            layerAction.hide();
            // Finds the tab by identity against the list's current adapter; index stays -1 if none
            // matches.
            int index = -1;
            Adapter adapter = parent.getAdapter();
            for (int i = 0; i < adapters.length; ++i) {
                if (adapter == adapters[i]) {
                    index = i;
                    break;
                }
            }
            // Picking the option already selected fires no callback and changes nothing else.
            if (current != position) {
                current = position;
                updateActionGroup();
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(TopFilterWidget.this, index, position);
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }

        /**
         * Null when current is past the end, the key is empty, or the key is "-1"; all three read
         * as no selection.
         */
        private synchronized String getCurrentKey() {
            KeyValuePair itemData = current < getCount() ? get(current) : null;
            if (itemData == null) {
                return null;
            } else {
                String key = itemData.key;
                if (TextUtils.isEmpty(key)) {
                    return null;
                } else if ("-1".equals(key)) {
                    return null;
                } else {
                    return key;
                }
            }
        }
    }

    public interface OnItemSelectedListener {

        /**
         * index is the tab (0 to 2); position is the chosen option's place in that tab's list.
         */
        void onItemSelected(TopFilterWidget v, int index, int position);
    }

}
