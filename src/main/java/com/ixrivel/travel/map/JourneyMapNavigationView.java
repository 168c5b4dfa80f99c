/*
 * Builds a horizontal strip for one journey day: a memo cell, one cell per POI with a distance
 * label after each, and a next-day or end cell, plus a day title and previous/next buttons. update
 * lays all cells out in a FrameLayout using absolute left margins and keeps the JourneyMap for
 * later clicks. updateState relies on the child order that update creates to find the POI cells.
 * Clicks become local broadcasts under ACTION_TYPE, whose type extra tells the receiver what to
 * do. Taps on the memo cell or a POI also submit a statistics event.
 */
package com.ixrivel.travel.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import org.json.JSONArray;

public class JourneyMapNavigationView extends LinearLayout implements View.OnClickListener {

    /**
     * Action for every broadcast this view sends; the int extra "type" carries one of the TYPE_
     * constants.
     */
    public static final String ACTION_TYPE = "com.ixrivel.travel.map.JourneyMapNavigationView";

    public static final int TYPE_PREVIOUS = 1;
    public static final int TYPE_NEXT = 2;
    public static final int TYPE_MEMO = 3;
    public static final int TYPE_END = 4;
    public static final int TYPE_ITEM = 5;

    private TextView txtTitle;
    private Button btnPrevious;
    private Button btnNext;

    private HorizontalScrollView containerScroll;
    private FrameLayout list;
    /**
     * The memo and next/end cells are created once and re-added on each update, after
     * removeAllViews has detached them.
     */
    private JourneyMapNavigationItemView viewItemFirst;
    private JourneyMapNavigationItemView viewItemLast;

    private JourneyMap data;

    /**
     * Event and parameter names passed to StatisticsBuilder for memo and POI taps.
     */
    private final String STATISTIC_MEMO = "memo";
    private final String STATISTIC_POI = "poi";
    private final String STATISTIC_NAME = "line_id";
    private final String STATISTIC_NAME_POI = "poi_id";

    public JourneyMapNavigationView(Context context) {
        super(context);
        init(context);
    }

    public JourneyMapNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyMapNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_map_navigation, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.grey_lv5);

        btnPrevious = (Button) findViewById(R.id.previous);
        btnPrevious.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.title);

        containerScroll = (HorizontalScrollView) findViewById(R.id.scroll_container);
        list = (FrameLayout) findViewById(R.id.list);

        // Memo cell in icon mode, with a transparent background.
        viewItemFirst = new JourneyMapNavigationItemView(context);
        viewItemFirst.setImageResource(R.drawable.icon_map_nav_memo, android.R.color.transparent);
        viewItemFirst.setOnClickListener(this);

        viewItemLast = new JourneyMapNavigationItemView(context);
        viewItemLast.setOnClickListener(this);
    }

    /**
     * 刷新数据展示
     *
     * @param data 线路数据
     */
    public void update(JourneyMap data) {

        // Children are rebuilt from scratch, so update can be called again with new data.
        list.removeAllViews();

        Context context = getContext();
        Resources res = getResources();

        int width = res.getDimensionPixelSize(R.dimen.journey_map_navigation_item_size);
        int titleHeight = res.getDimensionPixelSize(R.dimen.journey_map_navigation_time_height);
        int coverSize = res.getDimensionPixelSize(R.dimen.journey_map_navigation_cover_size);
        int indexRadius = res.getDimensionPixelSize(R.dimen.journey_map_navigation_index_radius);
        int joinerWidth = res.getDimensionPixelSize(R.dimen.journey_map_navigation_joiner_width);
        int joinerHeight = res.getDimensionPixelSize(R.dimen.journey_map_navigation_joiner_height);
        // Centres the joiner on the cover below the time row. For example, a time row of 20, a
        // cover of 60 and a joiner of 16 px give 20 + (60 - 16) / 2 = 42.
        int joinerMarginTop = titleHeight + (coverSize - joinerHeight) / 2;
        int joinerTextSize = joinerHeight - res.getDimensionPixelSize(R.dimen.padding_micro);
        int joinerTextColor = res.getColor(R.color.white);

        int left = 0;
        // The first cell is inset by the index radius, and the same inset becomes the last cell's
        // right margin.
        int firstMarginLeft = res.getDimensionPixelSize(R.dimen.journey_map_navigation_index_radius);
        int lastMarginRight = firstMarginLeft;

        FrameLayout.LayoutParams params;

        params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Assigns and advances left in one step, so left now marks the first cell's left edge.
        params.leftMargin = left += firstMarginLeft;
        list.addView(viewItemFirst, params);

        left += width;

        // Plain bar joining the memo cell to the first POI; it carries no distance.
        params = new FrameLayout.LayoutParams(joinerWidth, joinerHeight);
        params.leftMargin = left;
        params.topMargin = joinerMarginTop;

        View splitter = new View(context);
        splitter.setBackgroundResource(R.color.background);
        list.addView(splitter, params);

        JourneyMapNavigationItemView viewItem;
        // data and data.pois must be non-null; an empty array gives just the memo cell, the bar
        // and the last cell.
        Poi[] pois = data.pois;
        TextView txtJoiner;

        for (int i = 0; i < pois.length; i++) {

            Poi poi = pois[i];

            // Each cell starts indexRadius before the end of the preceding joiner, overlapping it.
            // With radius 10, width 80 and joiner 40, the memo cell sits at 10, the bar at 90, POI
            // 0 at 120, its joiner at 200 and POI 1 at 230.
            left += joinerWidth - indexRadius;
            params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;

            viewItem = new JourneyMapNavigationItemView(context);
            // The first POI starts selected; updateState changes the selection later.
            viewItem.update(poi, i, i == 0);
            viewItem.setOnClickListener(this);
            list.addView(viewItem, params);

            left += width;

            params = new FrameLayout.LayoutParams(joinerWidth, joinerHeight);
            params.leftMargin = left;
            params.topMargin = joinerMarginTop;
            txtJoiner = new HSZTextView(context);
            txtJoiner.setTextSize(TypedValue.COMPLEX_UNIT_PX, joinerTextSize);
            txtJoiner.setTextColor(joinerTextColor);
            // Each POI's distance is shown on the joiner after it, including the joiner just
            // before the last cell.
            txtJoiner.setText(poi.distance);
            txtJoiner.setGravity(Gravity.CENTER);
            txtJoiner.setBackgroundResource(R.color.journey_map_highlight);
            list.addView(txtJoiner, params);

        }


        left += joinerWidth - indexRadius;
        params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.rightMargin = lastMarginRight;
        // Shows the next icon while days remain and the end icon from the last day on, matching
        // the type that onClick sends for this cell.
        viewItemLast.setImageResource(data.currentDay < data.totalDays ? R.drawable.icon_map_nav_next : R.drawable.icon_map_nav_end,
                android.R.color.transparent);
        list.addView(viewItemLast, params);

        if (data.currentDay > 0) {
            // The day number replaces the $1 placeholder in the template; a day of 0 or below
            // hides the title instead.
            txtTitle.setText(getResources().getString(R.string.journey_map_day_template).replace("$1", String.valueOf(data.currentDay)));
            ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
        } else {
            txtTitle.setText(null);
            ViewTools.setViewVisibility(txtTitle, View.GONE);
        }

        // Previous is hidden on day 1 and next on the last day.
        ViewTools.setViewVisibility(btnPrevious, data.currentDay == 1 ? View.GONE : View.VISIBLE);
        ViewTools.setViewVisibility(btnNext, data.currentDay == data.totalDays ? View.GONE : View.VISIBLE);

        this.data = data;
    }

    public void updateState(int selected) {

        JourneyMapNavigationItemView viewItem;
        // Children run memo, bar, then item/joiner pairs, then the last cell, so POI i is child 2
        // + 2i. With 3 POIs there are 9 children, count is 7, and i takes 2, 4 and 6 for POIs 0, 1
        // and 2.
        int count = list.getChildCount() - 2;
        for (int i = 2; i < count; i += 2) {
            viewItem = (JourneyMapNavigationItemView) list.getChildAt(i);
            viewItem.updateState(selected == (i - 2) / 2);
        }
    }

    public void scrollReset() {
        containerScroll.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        // The memo and last cells are also JourneyMapNavigationItemView instances. They must be
        // matched before the instanceof branch, which would otherwise treat them as POI cells.
        if (v == btnPrevious) {

            Intent notify = App.createNotifyIntent(ACTION_TYPE);
            notify.putExtra("type", TYPE_PREVIOUS);
            App.broadcast.sendBroadcast(notify);

        } else if (v == btnNext) {

            Intent notify = App.createNotifyIntent(ACTION_TYPE);
            notify.putExtra("type", TYPE_NEXT);
            App.broadcast.sendBroadcast(notify);

        } else if (v == viewItemFirst) {

            Intent notify = App.createNotifyIntent(ACTION_TYPE);
            notify.putExtra("type", TYPE_MEMO);
            App.broadcast.sendBroadcast(notify);

            // Logs the memo tap with the line id taken from the data kept by update.
            StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().statistics(getContext().getApplicationContext(),
                    "journey_map", STATISTIC_MEMO, STATISTIC_NAME, data.id, -1);
            StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);

        } else if (v == viewItemLast) {

            Intent notify = App.createNotifyIntent(ACTION_TYPE);
            // On or past the last day this cell ends the journey; otherwise it asks for the next
            // day, like btnNext.
            notify.putExtra("type", data.currentDay >= data.totalDays ? TYPE_END : TYPE_NEXT);
            App.broadcast.sendBroadcast(notify);

        } else if (v instanceof JourneyMapNavigationItemView) {

            JourneyMapNavigationItemView viewItem = (JourneyMapNavigationItemView) v;

            Intent notify = App.createNotifyIntent(ACTION_TYPE);
            notify.putExtra("type", TYPE_ITEM);
            // Sends the POI and the 0-based index that update stored on the cell.
            notify.putExtra("data", viewItem.poi);
            notify.putExtra("index", viewItem.index);
            App.broadcast.sendBroadcast(notify);

            // The POI event carries two parameters, line id and POI id, as parallel name and value
            // arrays.
            JSONArray names = new JSONArray();
            names.put(STATISTIC_NAME);
            names.put(STATISTIC_NAME_POI);
            JSONArray values = new JSONArray();
            values.put(String.valueOf(data.id));
            values.put(String.valueOf(viewItem.poi.id));
            StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().statistics(getContext().getApplicationContext(),
                    "journey_map", STATISTIC_POI, names, values, -1);
            StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);

        }

    }

}
