/*
 * Builds the top of a calendar from an inflated layout: a seven-cell week row filled with weekday
 * names, a title, and a container that stacks one CalenderFilterItemView per filter with dashed
 * dividers between them. The title stays hidden until update receives a non-empty filter list.
 */
package com.ixrivel.product.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.widget.calendar.vertical.CalendarRowView;

import elmevan.util.ViewTools;
import elmevan.widget.DashedView;

import java.util.ArrayList;

public class CalenderHeaderView extends LinearLayout {
    private TextView txtTitle;
    private CalendarRowView viewHeader;
    private LinearLayout containerFilter;
    /**
     * Single-character weekday names, Sunday first, in the order of the header cells.
     */
    private String[] weekNames = new String[] { "日", "一", "二", "三", "四", "五", "六" };

    public CalenderHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CalenderHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalenderHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.product_detail_calender_header_view, this, true);

        containerFilter = (LinearLayout) findViewById(R.id.container);
        viewHeader = (CalendarRowView) findViewById(R.id.header);
        // This must run after viewHeader is found, since it writes into the first seven children
        // of that row.
        initHeader();

        txtTitle = (TextView) findViewById(R.id.title);
        ViewTools.setViewVisibility(txtTitle, View.GONE);
    }

    private void initHeader() {
        for (int i = 0; i < 7; i++) {
            // Assumes the inflated row holds at least seven TextView children.
            TextView textView = (TextView) viewHeader.getChildAt(i);
            textView.setText(weekNames[i]);
        }
    }

    /**
     * A null or empty list only hides the title; any filter rows already in the container are
     * kept.
     */
    public void update(ArrayList<CalenderFilterData> filterDatas) {
        Context context = getContext();
        if (context != null && null != filterDatas && filterDatas.size() != 0) {
            ViewTools.setViewVisibility(txtTitle, View.VISIBLE);
            // Clearing first keeps repeated calls from adding duplicate rows.
            containerFilter.removeAllViews();
            int size = filterDatas.size();
            for (int i = 0; i < size; i++) {
                CalenderFilterItemView view = new CalenderFilterItemView(context);
                view.update(filterDatas.get(i));
                containerFilter.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // Dividers go only between rows, so n filters get n - 1 one-pixel dashed views and
                // a single filter gets none.
                if (i != size - 1) {
                    View dashedView = createDashedView(context);
                    containerFilter.addView(dashedView, LayoutParams.MATCH_PARENT, 1);
                }
            }
        } else {
            ViewTools.setViewVisibility(txtTitle, View.GONE);
        }
    }

    /**
     * The stroke width, colour and gap of the divider all come from resources.
     */
    public View createDashedView(Context context) {
        Resources resources = getResources();
        DashedView view = new DashedView(context);
        view.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.dashed_width));
        view.setStrokeColor(resources.getColor(R.color.divider));
        view.setGap(resources.getDimensionPixelSize(R.dimen.dashed_gap));
        return view;
    }
}
