/*
 * Shows one ranked Top entry with its rank number, title, a description that scrolls inside the
 * view, a square cover as wide as the screen, and an optional location link. update binds the
 * entry and stores the POI id as the location view's tag. onClick reads that tag back and opens
 * the POI detail screen for it.
 */
package com.ixrivel.travel.destination;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Top;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

public class TopxItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView imgCover;
    private TextView txtNumber;
    private TextView txtTitle;
    private TextView txtDescription;
    private TextView txtLocation;

    public TopxItemView(final Context context) {
        this(context, null, 0);
    }

    public TopxItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopxItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.topx_item, this, true);

        // The cover is sized to the screen width in pixels in both directions, which makes it
        // square.
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        imgCover = (ImageView) findViewById(R.id.cover);
        imgCover.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        txtNumber = (TextView) findViewById(R.id.index);
        txtTitle = (TextView) findViewById(R.id.title);
        txtDescription = (TextView) findViewById(R.id.content);
        // Lets the description scroll inside its own bounds instead of growing the row.
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        txtLocation = (TextView) findViewById(R.id.location);
        // Only the location view gets this listener, so onClick always receives txtLocation.
        txtLocation.setOnClickListener(this);
    }

    public void update(final Top data) {
        txtNumber.setText(String.valueOf(data.top));
        txtTitle.setText(data.chineseTitle);
        txtDescription.setText(data.description);

        final String path = data.coverUrl;
        // Covers whose path starts with "http" load remotely, and all others load as local files.
        if (path.startsWith("http")) {
            ImageLoader.getInstance().displayImage(path, imgCover, App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, imgCover,
                    App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS);
        }

        // When poiId is positive, the location is shown and its id is kept in the tag for onClick.
        // Otherwise the view is made INVISIBLE, so it still takes up its space in the layout.
        if (data.poiId > 0) {
            txtLocation.setVisibility(VISIBLE);
            txtLocation.setText(data.poiName);
            txtLocation.setTag(data.poiId);
        } else {
            txtLocation.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The tag is the Integer poiId stored by update, and the view is clickable only while it
        // is visible, which happens after a positive id has been set.
        final int id = (Integer) v.getTag();
        if (id > 0) {
            PoiDetailActivity.start(getContext(), id, 1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
