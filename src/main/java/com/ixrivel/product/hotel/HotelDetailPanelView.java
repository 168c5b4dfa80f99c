/*
 * Shows a title bar over a ListView of Hotel rows, each drawn by HotelItemView. update() replaces
 * the adapter's list and refreshes it. The adapter passes each row the live value of the row
 * before it, so a stay segment label appears only on the first hotel of each run. The title bar
 * consumes its own touches.
 */
package com.ixrivel.product.hotel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class HotelDetailPanelView extends RelativeLayout {
    /**
     * Created at field initialisation, which runs before the constructor body calls init, so the
     * adapter already exists when setAdapter is called.
     */
    private final AdapterImpl adapter = new AdapterImpl();

    private ListView listView;
    // 标题栏
    private TextView txtTitle;

    public HotelDetailPanelView(Context context) {
        super(context);
        init(context);
    }

    public HotelDetailPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelDetailPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_hotel_view, this, true);

        Resources res = getResources();
        int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
        // 标题
        txtTitle = (TextView) findViewById(R.id.title_bar);
        txtTitle.setOnTouchListener(onTouchListener);
        // 列表
        listView = (ListView) findViewById(R.id.list);
        // The empty header and footer, with header and footer dividers enabled, leave a
        // transparent gap of padding_large above the first row and below the last. They are added
        // before setAdapter because older platform versions require that order.
        listView.addHeaderView(new View(context));
        listView.addFooterView(new View(context));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(padding_large);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        listView.setAdapter(adapter);
    }

    /**
     * The title is always set, but a null array leaves the previous rows in place, while an empty
     * array clears them.
     */
    public void update(String title, Hotel[] data) {
        txtTitle.setText(title);
        if (data != null) {
            adapter.data.clear();
            for (int i = 0; i < data.length; i++) {
                adapter.data.add(data[i]);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class AdapterImpl extends BaseAdapter {
        private final ArrayList<Hotel> data = new ArrayList<Hotel>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Hotel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter only ever creates HotelItemView rows, so a recycled convertView can be
            // cast back to that type.
            HotelItemView item = convertView == null ? new HotelItemView(parent.getContext()) : (HotelItemView) convertView;
            int sequenceId;
            // The first row is compared against 0, and a missing previous item also counts as 0.
            // For live values [1, 1, 2] the previous ids are [0, 1, 1], so labels show on rows 0
            // and 2. A first hotel whose live is 0 gets no label.
            if (position == 0) {
                sequenceId = 0;
            } else {
                if (getItem(position - 1) == null) {
                    sequenceId = 0;
                } else {
                    sequenceId = getItem(position - 1).live;
                }
            }
            item.update(getItem(position), sequenceId);
            return item;
        }
    }

    /**
     * Returning true consumes every touch on the title bar, so it gets no further handling.
     */
    private final OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
}
