/*
 * A panel showing a title bar above a list of Place rows. init inflates the layout, wires the
 * title bar and the list, and attaches an adapter whose backing list is replaced by update. The
 * adapter builds or reuses one PlaceItemView per row and always asks it for the full, unclamped
 * text. Touches on the title bar are swallowed by a shared listener.
 */
package com.ixrivel.product.place;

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
public class PlaceDetailPanelView extends RelativeLayout {

    private TextView txtTitle;
    private ListView listView;
    private final AdapterImpl adapter = new AdapterImpl();
    /**
     * Returning true consumes every touch on the title bar, so no other handler receives it.
     */
    private final OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public PlaceDetailPanelView(Context context) {
        super(context);
        init(context);
    }

    public PlaceDetailPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceDetailPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors. findViewById only finds the title bar and list after
     * inflate has attached the layout to this view.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.product_detail_place_view, this, true);

        Resources res = getResources();
        int largePadding = res.getDimensionPixelSize(R.dimen.padding_large);

        txtTitle = (TextView) findViewById(R.id.title_bar);
        txtTitle.setOnTouchListener(onTouchListener);

        listView = (ListView) findViewById(R.id.list);
        listView.addHeaderView(new View(context)); // 用以显示分割线
        // The empty footer mirrors the header, so with footer dividers enabled a gap also appears
        // after the last row.
        listView.addFooterView(new View(context));

        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The dividers are transparent, so they act only as vertical gaps of padding_large pixels
        // between rows and, through the header and footer, at both ends of the list.
        listView.setDividerHeight(largePadding);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
        listView.setAdapter(adapter);
    }

    /**
     * The title is always replaced, but the rows only when data is non-null. A null keeps the
     * current rows, while an empty array clears them.
     */
    public void update(String title, Place[] data) {
        txtTitle.setText(title);

        if (data != null) {
            adapter.data.clear();
            for (int i = 0; i < data.length; i++)
                adapter.data.add(data[i]);
            // The backing list was changed in place, so the ListView must be told to query
            // getCount and getView again.
            adapter.notifyDataSetChanged();
        }
    }

    private class AdapterImpl extends BaseAdapter {

        private final ArrayList<Place> data = new ArrayList<Place>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Place getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaceItemView item;
            // A null convertView means no recycled row is available. Otherwise the recycled view
            // is cast to PlaceItemView, since this adapter creates no other kind.
            if (convertView == null)
                item = new PlaceItemView(parent.getContext());
            else
                item = (PlaceItemView) convertView;
            item.update(getItem(position), true);
            return item;
        }
    }
}
