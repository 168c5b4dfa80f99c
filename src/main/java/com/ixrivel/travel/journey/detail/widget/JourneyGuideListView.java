/*
 * Shows a journey as a tappable list of rows, each labelled either with a fixed section name or
 * with a day number and its cities, and reports the tapped row to the rest of the app. update()
 * rebuilds the shared source list with up to three placeholder rows followed by the given lines.
 * AdapterImpl reads that list to build recycled TextViews tagged with their row. A tap marks the
 * matching rows selected, redraws the list, dispatches a JourneyEvent with the row's day count and
 * then hides the layer set through setLayerView.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.model.JourneyLine;
import com.ixrivel.travel.journey.event.JourneyEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.layer.BaseLayerView;

import java.util.ArrayList;

public class JourneyGuideListView extends LinearLayout {

    /**
     * Backing list for AdapterImpl; update() refills it and updateSelectedState() flips selection
     * flags on its items, both while holding the list's own lock.
     */
    private ArrayList<JourneyLine> source = new ArrayList<>();

    /**
     * Marker values for the placeholder rows; getCityNames compares them with a row's days when
     * its id is 0 to pick the fixed label.
     */
    public static final int ID_COVER = -1;

    public static final int ID_SPOT = -2;

    public static final int ID_GUIDE = -3;

    private ListView listView;

    private AdapterImpl adapter = new AdapterImpl();

    private int colorTxtMain, colorTxtBlack;

    /**
     * Day template read from resources; "$1" in it is replaced with the day count when a row is
     * labelled.
     */
    private String tmplate;

    /**
     * Shared by every row view created in getView; the row it acts on comes from the view's tag,
     * which getView resets on each bind so recycled views report their current item.
     */
    private final OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            JourneyLine data = (JourneyLine) v.getTag();
            if(data != null) {
                // Selection is updated and the list redrawn before the event goes out and the
                // layer closes, so the highlighted row is already current if the list is shown
                // again.
                updateSelectedState(data);
                adapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                // The day count travels under the key "data"; for a placeholder row this is
                // whatever days value the row holds.
                bundle.putInt("data", data.days);
                JourneyEvent event = new JourneyEvent(5, 1, bundle);
                BaseApplication.dispatchEvent(event);

                hide();
            }
        }
    };

    public JourneyGuideListView(Context context) {
        super(context);
        init(context);
    }

    public JourneyGuideListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyGuideListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_guide_list_view, this, true);
        Resources res = getResources();
        int white = ContextCompat.getColor(context, R.color.white);
        colorTxtMain = ContextCompat.getColor(context, R.color.main);
        colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
        tmplate = context.getString(R.string.travel_journey_detail_schedule_tmplate);
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        // Blank white header and footer views, each at least padding_super tall, give space above
        // the first row and below the last.
        View viewHeader = new View(context);
        viewHeader.setBackgroundColor(white);
        viewHeader.setMinimumHeight(paddingSuper);

        View viewFooter = new View(context);
        viewFooter.setBackgroundColor(white);
        viewFooter.setMinimumHeight(paddingSuper);

        listView = (ListView) findViewById(R.id.list);
        // Header and footer are attached before setAdapter, which older platform versions require
        // for ListView headers.
        listView.addHeaderView(viewHeader);
        listView.addFooterView(viewFooter);

        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);

        listView.setAdapter(adapter);
    }

    public void update(JourneyLine[] lines, boolean hasSpot) {
        // A null or empty array returns without touching the list, so the rows from the previous
        // call stay visible.
        if(lines != null && lines.length > 0) {
            synchronized(source) {
                source.clear();
                // Row order is cover, then the spot row only when hasSpot is true, then the guide
                // row, then each line in array order; e.g. two lines with hasSpot false give four
                // rows.
                source.add(new JourneyLine(ID_COVER));
                if(hasSpot) {
                    source.add(new JourneyLine(ID_SPOT));
                }
                source.add(new JourneyLine(ID_GUIDE));
                for(JourneyLine line : lines) {
                    source.add(line);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateSelectedState(JourneyLine data) {
        synchronized(source) {
            for(JourneyLine item : source) {
                // Placeholder rows (id 0) match by day count, real lines by id; e.g. tapping a
                // line with id 7 selects every row with id 7 and clears all others.
                if(item.id == 0) {
                    item.isSelected = item.days == data.days;
                } else {
                    item.isSelected = item.id == data.id;
                }
            }
        }
    }

    private String getCityNames(JourneyLine data) {
        if(data == null) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Rows with id 0 get a fixed label chosen by days; an id-0 row with any other days value
        // falls through to the empty string at the end.
        if(data.id == 0) {
            if(data.days == ID_COVER) {
                return "封面";
            } else if(data.days == ID_SPOT) {
                return "行程亮点";
            }else if(data.days == ID_GUIDE) {
                return "行程概览";
            }
        } else {
            // Real lines start with the day label, then each city followed by the separator; for
            // cities A and B this gives the label, then "A → B → ", and the trailing " → " is cut
            // off below.
            builder.append(tmplate.replace("$1", String.valueOf(data.days)));

            // 拼装对象
            String separator = " → ";
            if(data.cities != null && data.cities.length > 0) {
                for(int i = 0; i < data.cities.length; i++) {
                    JourneyLine.City city = data.cities[i];
                    // The country is shown in full-width brackets only when the line spans several
                    // countries and this city has a country name.
                    if(!TextUtils.isEmpty(city.countryName) && data.isMultiCountry) {
                        builder.append(city.cityName).append("（").append(city.countryName).append("）").append(separator);

                    } else {
                        builder.append(city.cityName).append(separator);
                    }
                }
                if(builder.length() > 0) {
                    builder.delete(builder.length() - separator.length(), builder.length());
                }
            }
            return builder.toString();
        }
        return "";
    }

    private TextView createItemView(Context context) {
        Resources res = getResources();
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int textSize = res.getDimensionPixelSize(R.dimen.text_medium);

        TextView view = new HSZTextView(context);
        // Horizontal padding is three times padding_large on each side; vertical padding is
        // padding_super.
        view.setPadding(paddingLarge * 3, paddingSuper, paddingLarge * 3, paddingSuper);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundResource(R.drawable.white_and_grey_bg);
        // Size is given in raw pixels because the dimension was already resolved with
        // getDimensionPixelSize.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

    ////////////////////////////////////////////////////////////////////////////
    // 浮层
    protected BaseLayerView viewLayer;

    /**
     * The layer given here is what hide() closes after a row is tapped; with none set, hide() does
     * nothing.
     */
    public void setLayerView(BaseLayerView view) {
        viewLayer = view;
    }

    protected void hide() {
        if(viewLayer != null) {
            viewLayer.hide();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // 适配器实现

    private class AdapterImpl extends BaseAdapter {

        public AdapterImpl() {

        }

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public JourneyLine getItem(int position) {
            return source.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable across refills of source.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if(convertView == null) {
                view = createItemView(parent.getContext());
                view.setOnClickListener(onClickListener);

            } else {
                view = (TextView) convertView;
            }

            JourneyLine item = getItem(position);
            // Colour is set on every bind, not only on creation, since a recycled view may still
            // carry the colour of a previously selected row.
            if(item.isSelected) {
                view.setTextColor(colorTxtMain);
            } else {
                view.setTextColor(colorTxtBlack);
            }
            String names = getCityNames(item);
            view.setText(names);
            view.setTag(item);

            return view;
        }
    }
}
