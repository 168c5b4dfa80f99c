/*
 * Shows details of one POI in the map panel: its index, its Chinese and English names, a basic
 * block of ticket, hours and play duration, a tip and traffic notes. update rebuilds every text
 * through one shared SpannableStringBuilder and hides each block whose source text is empty.
 * Single taps on the index or name go through a GestureDetector and open the place page for the
 * stored POI. setDragController hands touches on the info container to a DragController.
 */
package com.ixrivel.travel.map;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.poi.PlaceActivity;

import elmevan.system.HSZEventListener;
import elmevan.util.ViewTools;

public class JourneyMapPoiInfoView extends RelativeLayout
{

    private View containerInfo;
    private TextView txtIndex;
    private TextView txtInfo;

    private ViewGroup containerBasic;
    private TextView txtBasic;
    private ViewGroup containerTip;
    private TextView txtTip;
    private ViewGroup containerTraffic;
    private TextView txtTraffic;

    private GestureDetector gesture;
    /**
     * One builder is reused for all text in update; it must be empty at the start of each section,
     * so it is cleared after each setText.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Span objects are created once and reattached on every update.
     */
    private ForegroundColorSpan spanGrey;
    private AbsoluteSizeSpan spanSubtitle;

    private Poi data;

    public JourneyMapPoiInfoView(Context context)
    {
        super(context);
        init(context);
    }

    public JourneyMapPoiInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public JourneyMapPoiInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        gesture = new GestureDetector(getContext(), new GestureListenerImpl());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_map_poi_info, this, true);

        Resources res = getResources();
        spanGrey = new ForegroundColorSpan(res.getColor(R.color.text_grey_dark));
        spanSubtitle = new AbsoluteSizeSpan(res.getDimensionPixelSize(R.dimen.text_small));

        containerInfo = findViewById(R.id.info_container);

        txtIndex = (TextView) findViewById(R.id.index);
        txtIndex.setOnTouchListener(onInfoTouchListener);

        txtInfo = (TextView) findViewById(R.id.info);
        txtInfo.setOnTouchListener(onInfoTouchListener);

        containerBasic = (ViewGroup) findViewById(R.id.basic);
        // Text views are found by their child position in the layout's containers, so the layout's
        // child order must match these indexes.
        txtBasic = (TextView) containerBasic.getChildAt(0);

        containerTip = (ViewGroup) findViewById(R.id.tip);
        txtTip = (TextView) containerTip.getChildAt(1);

        containerTraffic = (ViewGroup) findViewById(R.id.traffic);
        txtTraffic = (TextView) containerTraffic.getChildAt(1);

    }

    /**
     * 刷新POI信息界面
     *
     * @param data
     *            POI信息
     * @param index
     *            POI序号
     */
    public void update(Poi data, int index)
    {
        Resources res = getResources();

        // Name information
        builder.append(data.chineseName);
        String tmp = data.englishName;
        if (!TextUtils.isEmpty(tmp))
        {
            builder.append('\n').append(tmp);
            builder.setSpan(spanGrey, builder.length() - tmp.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The size span runs from the end of the Chinese name to the end of the text, covering the
        // newline and the English name. For example, names of 4 and 5 characters give a size span
        // from 4 to 10 and a grey span from 5 to 10.
        builder.setSpan(spanSubtitle, data.chineseName.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtInfo.setText(builder);
        // Spans are removed and the text cleared only after setText has taken the builder.
        builder.clearSpans();
        builder.clear();

        // No offset is added here, unlike the navigation cell, which shows index + 1.
        txtIndex.setText(String.valueOf(index));

        // Basic information
        tmp = data.ticket;
        if (!TextUtils.isEmpty(tmp))
        {
            // Every present field ends its line with a newline; the last one is trimmed below.
            builder.append(res.getString(R.string.journey_map_poi_ticket_label)).append(tmp).append('\n');
        }
        tmp = data.businessHours;
        if (!TextUtils.isEmpty(tmp))
        {
            builder.append(res.getString(R.string.journey_map_poi_business_hours_label)).append(tmp).append('\n');
        }
        tmp = data.playDuration;
        if (!TextUtils.isEmpty(tmp))
        {
            builder.append(res.getString(R.string.journey_map_poi_play_hours_label)).append(tmp).append('\n');
        }
        if (builder.length() > 0)
        {
            // Drops the trailing newline, so ticket and hours give two lines with one newline
            // between them.
            builder.delete(builder.length() - 1, builder.length());
            txtBasic.setText(builder);
            ViewTools.setViewVisibility(containerBasic, View.VISIBLE);
            builder.clear();
        }
        else
        {
            // Nothing was appended, so the builder is already empty and needs no clear.
            ViewTools.setViewVisibility(containerBasic, View.GONE);
        }

        // Tip
        tmp = data.description;
        if (TextUtils.isEmpty(tmp))
        {
            txtTip.setText(null);
            ViewTools.setViewVisibility(containerTip, View.GONE);
        }
        else
        {
            txtTip.setText(tmp);
            ViewTools.setViewVisibility(containerTip, View.VISIBLE);
        }

        // Traffic
        tmp = data.traffic;
        if (TextUtils.isEmpty(tmp))
        {
            txtTraffic.setText(null);
            ViewTools.setViewVisibility(containerTraffic, View.GONE);
        }
        else
        {
            txtTraffic.setText(tmp);
            ViewTools.setViewVisibility(containerTraffic, View.VISIBLE);
        }

        this.data = data;
    }

    void setDragController(int boundary, HSZEventListener listener)
    {
        // Each call replaces the container's previous touch listener with a new DragController.
        containerInfo.setOnTouchListener(new DragController(this, boundary, listener));
    }

    private View.OnTouchListener onInfoTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            NBSEventTrace.onTouchEvent(v, event);

            // Touches on the index and name go only to the gesture detector, and its result
            // decides whether the event is consumed.
            return gesture.onTouchEvent(event);
        }

    };

    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Claiming the down event lets the detector receive the rest of the gesture, which it
            // needs to confirm a single tap.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Taps before the first update are ignored.
            if (data == null)
            {
                return false;
            }

            PlaceActivity.start(getContext(), data.id);
            return true;
        }

    }

}
