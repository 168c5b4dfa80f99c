/*
 * A country picker built from two side-by-side lists. Groups sit on the left and the countries of
 * the chosen group on the right. updata fills both lists, a left tap moves the group selection and
 * reloads the right list, and a right tap marks a single country and reports it through
 * SelectCallBack. The click handlers and updata share the adapters' lists and the isSelected flags
 * on the data objects, and they take the same lock while changing them.
 */
package com.ixrivel.travel.plantrip.city;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivel.travel.R;
import com.ixrivel.travel.plantrip.country.PlanCountry;
import com.ixrivel.travel.plantrip.country.PlanCountryGroup;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CityDestiationPanelView extends LinearLayout {

    /**
     * Receives the country tapped in the right list, after its isSelected flag is set and the list
     * is redrawn.
     */
    public interface SelectCallBack {
        void onSelectCountry(PlanCountry data);
    }

    private ListView leftListView;
    private ListView rightListView;

    private AdapterLeftImpl adapterLeft;
    private AdapterRightImpl adapterRight;

    private int colorBlack;
    private int colorMain;
    private int colorBgGrey;

    /**
     * Held by updata and both click handlers while they change adapter data or selection flags.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * A copy of the last non-empty list passed to updata. The adapters keep the caller's list
     * instead, so this is not what they display.
     */
    private final ArrayList<PlanCountryGroup> source = new ArrayList<>();

    private SelectCallBack callBack;

    /**
     * Each left row carries its position as its tag. The handler marks only that group as selected
     * and shows that group's countries on the right. For example, a tap on row 2 of 4 clears rows
     * 0, 1 and 3 and copies the countries of row 2 into a fresh list. If that group has no
     * countries, the right list keeps what it showed before.
     */
    private final View.OnClickListener onLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Context ctx = getContext();
            BaseActivity activity = ctx instanceof BaseActivity ? (BaseActivity) ctx : null;
            // Taps are ignored unless the view sits in a BaseActivity that is not finishing.
            if (activity != null && !activity.isFinishing()) {
                ArrayList<PlanCountry> list = new ArrayList<>();
                lock.lock();
                try {
                    int index = (int) v.getTag();
                    // This return still runs the finally block, so the lock is released and the
                    // trace is closed.
                    if (adapterLeft.data.isEmpty()) return;
                    for (int i = 0; i < adapterLeft.data.size(); i++) {
                        PlanCountryGroup data = adapterLeft.data.get(i);
                        data.isSelected = i == index;
                        if (i == index) list.addAll(data.countries);
                    }
                    adapterLeft.notifyDataSetChanged();
                    if (!list.isEmpty()) {
                        adapterRight.setData(list);
                        adapterRight.notifyDataSetChanged();
                    }
                } finally {
                    lock.unlock();
                    // The trace exit runs on every path out of the handler, including the early
                    // return.
                    NBSEventTraceEngine.onClickEventExit();
                }
            } else {
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    /**
     * Marks the tapped country as the only selected one. First it clears isSelected on every
     * country of every group, not just the shown group, so a country picked earlier in another
     * group stays unmarked when that group is shown again.
     */
    private final View.OnClickListener onRightClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Context ctx = getContext();
            BaseActivity activity = ctx instanceof BaseActivity ? (BaseActivity) ctx : null;
            if (activity != null && !activity.isFinishing()) {
                lock.lock();
                try {
                    // The tag is the position set in the right adapter's getView, so it indexes
                    // adapterRight.data.
                    int index = (int) v.getTag();
                    if (adapterRight.data.isEmpty()) return;
                    for (int i = 0; i < adapterLeft.data.size(); i++) {
                        PlanCountryGroup group = adapterLeft.data.get(i);
                        for (int j = 0; j < group.countries.size(); j++) {
                            group.countries.get(j).isSelected = false;
                        }
                    }
                    PlanCountry country = adapterRight.data.get(index);
                    country.isSelected = true;
                    adapterRight.notifyDataSetChanged();
                    // The callback runs while the lock is still held.
                    if (callBack != null) callBack.onSelectCountry(country);
                } finally {
                    lock.unlock();
                }
            }
        }
    };

    public CityDestiationPanelView(Context context) {
        super(context);
        init(context);
    }

    public CityDestiationPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CityDestiationPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. It builds both lists in code rather than from XML, so the view
     * needs no layout file.
     */
    private void init(Context context) {
        Resources res = getResources();
        colorBlack = ContextCompat.getColor(context, R.color.text_black);
        colorMain = ContextCompat.getColor(context, R.color.main);
        colorBgGrey = ContextCompat.getColor(context, R.color.background_grey);
        int white = ContextCompat.getColor(context, R.color.white);
        setOrientation(HORIZONTAL);
        setBackgroundColor(colorBgGrey);

        // The left rows get a white background and the right rows the grey panel background. A
        // selected row turns grey with text in the main colour.
        adapterLeft = new AdapterLeftImpl(white);
        adapterRight = new AdapterRightImpl(colorBgGrey);

        // Both lists are sized by weight along the horizontal axis, with weights 3 and 2.
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.weight = 3;
        leftListView = new ListView(context);
        leftListView.setDivider(res.getDrawable(R.color.divider));
        leftListView.setDividerHeight(1);
        leftListView.setVerticalScrollBarEnabled(false);
        leftListView.setOverScrollMode(OVER_SCROLL_NEVER);
        leftListView.setAdapter(adapterLeft);
        addView(leftListView, params1);

        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params2.weight = 2;
        rightListView = new ListView(context);
        rightListView.setDivider(res.getDrawable(R.color.divider));
        rightListView.setDividerHeight(0);
        rightListView.setVerticalScrollBarEnabled(false);
        rightListView.setOverScrollMode(OVER_SCROLL_NEVER);
        rightListView.setAdapter(adapterRight);
        addView(rightListView, params2);
    }

    /**
     * Does nothing for null or empty input. Otherwise it shows the given groups on the left and
     * the countries of every group already flagged as selected on the right. If no group is
     * flagged, it marks the first one as selected, which changes the caller's object. The left
     * adapter keeps the caller's list itself. The right adapter's list is cleared and refilled in
     * place.
     */
    public void updata(ArrayList<PlanCountryGroup> data) {
        if (data == null || data.isEmpty()) return;
        source.clear();
        source.addAll(data);
        lock.lock();
        try {
            adapterLeft.setData(data);
            adapterLeft.notifyDataSetChanged();
            ArrayList<PlanCountry> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                PlanCountryGroup item = data.get(i);
                if (item.isSelected) list.addAll(item.countries);
            }
            if (list.isEmpty()) {
                data.get(0).isSelected = true;
                list.addAll(data.get(0).countries);
            }
            adapterRight.data.clear();
            adapterRight.data.addAll(list);
            adapterRight.notifyDataSetChanged();

        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds one row for either list. The height comes from a dimension resource, and the text
     * size is given in pixels, so the dimension is used unscaled.
     */
    private TextView getItemView(Context context) {
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = res.getDimensionPixelSize(R.dimen.list_header_height_default);
        TextView item = new HSZTextView(context);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(padding, 0, padding, 0);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        item.setTextColor(colorBlack);
        item.setLayoutParams(params);
        return item;
    }

    public void setSelectCallBack(SelectCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows the groups by title. It reads isSelected on each group to pick the row colours.
     */
    private class AdapterLeftImpl extends BaseAdapter {

        private ArrayList<PlanCountryGroup> data = new ArrayList<>();

        private int itemBackgroundColorRes;

        public AdapterLeftImpl(int itemBackgroundColorRes) {
            this.itemBackgroundColorRes = itemBackgroundColorRes;
        }

        /**
         * Keeps the given reference without copying it, so later changes to the caller's list
         * appear after the next notifyDataSetChanged.
         */
        public void setData(ArrayList<PlanCountryGroup> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public PlanCountryGroup getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            // The click listener is attached only when a row is first created. Recycled rows keep
            // it, and only their tag and colours are reset below.
            if (convertView == null) {
                item = getItemView(parent.getContext());
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setOnClickListener(onLeftClickListener);
            } else item = (TextView) convertView;
            PlanCountryGroup data = getItem(position);
            item.setText(data.title);
            // The position is refreshed on every bind, so a recycled row reports its current index
            // to onLeftClickListener.
            item.setTag(position);
            // Both branches set the background and the text colour, so a recycled row never keeps
            // another row's selected look.
            if (data.isSelected) {
                item.setBackgroundColor(colorBgGrey);
                item.setTextColor(colorMain);
            } else {
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setTextColor(colorBlack);
            }
            return item;
        }
    }

    /**
     * Shows the countries of the selected group by chineseName. The left click handler swaps its
     * list with setData, and updata refills its list in place.
     */
    private class AdapterRightImpl extends BaseAdapter {

        private ArrayList<PlanCountry> data = new ArrayList<>();

        private int itemBackgroundColorRes;

        public AdapterRightImpl(int itemBackgroundColorRes) {
            this.itemBackgroundColorRes = itemBackgroundColorRes;
        }

        public void setData(ArrayList<PlanCountry> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public PlanCountry getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            if (convertView == null) {
                item = getItemView(parent.getContext());
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setOnClickListener(onRightClickListener);
            } else item = (TextView) convertView;
            PlanCountry data = getItem(position);
            item.setText(data.chineseName);
            // onRightClickListener uses this position as an index into data.
            item.setTag(position);
            if (data.isSelected) {
                item.setBackgroundColor(colorBgGrey);
                item.setTextColor(colorMain);
            } else {
                item.setBackgroundColor(itemBackgroundColorRes);
                item.setTextColor(colorBlack);
            }
            return item;
        }
    }
}
