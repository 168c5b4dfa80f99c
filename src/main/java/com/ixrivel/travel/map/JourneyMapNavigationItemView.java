/*
 * A navigation strip cell that shows a POI cover image, its name and a 1-based index badge, or, in
 * icon mode, only a fixed image with the texts hidden. update fills the cell from a Poi and stores
 * poi and index for the parent's click handler. updateState only swaps the badge background to
 * mark the selected state.
 */
package com.ixrivel.travel.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;

import elmevan.util.ViewTools;

public class JourneyMapNavigationItemView extends RelativeLayout {

    private TextView txtTime;
    private TextView txtName;
    private TextView txtIndex;
    private ImageView imgCover;

    /**
     * Read by JourneyMapNavigationView when the cell is clicked, to put the POI and its index into
     * the broadcast.
     */
    Poi poi;
    int index;

    public JourneyMapNavigationItemView(Context context) {
        super(context);
        init(context);
    }

    public JourneyMapNavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyMapNavigationItemView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_map_navigation_item, this, true);

        txtTime = (TextView) findViewById(R.id.time);
        txtName = (TextView) findViewById(R.id.name);
        txtIndex = (TextView) findViewById(R.id.index);
        imgCover = (ImageView) findViewById(R.id.cover);
    }

    /**
     * Icon mode, used for the memo and next/end cells. The texts are made INVISIBLE rather than
     * GONE, so they still take up layout space.
     */
    public void setImageResource(int imageRes, int backgroundRes) {
        imgCover.setImageResource(imageRes);
        imgCover.setBackgroundResource(backgroundRes);
        ViewTools.setViewVisibility(txtTime, View.INVISIBLE);
        ViewTools.setViewVisibility(txtIndex, View.INVISIBLE);
        ViewTools.setViewVisibility(txtName, View.INVISIBLE);
    }

    /**
     * 根据{@code Poi}刷新界面
     *
     * @param poi      {@code Poi}
     * @param index    {@code Index}
     * @param selected 是否被选中
     */
    public void update(Poi poi, int index, boolean selected) {

        if (poi == null) {
            imgCover.setImageBitmap(null);
        } else if (poi != this.poi) {
            // The cover is reloaded only when a different Poi object arrives, so repeated updates
            // with the same object keep the image already shown.
            ImageLoader.getInstance().displayImage(poi.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        }

        txtName.setText(poi == null ? null : poi.chineseName);
        ViewTools.setViewVisibility(txtName, View.VISIBLE);

        // Indexes are 0-based; the badge shows index + 1, so index 0 reads 1.
        txtIndex.setText(String.valueOf(index + 1));
        txtIndex.setBackgroundResource(selected ? R.drawable.journey_map_navigation_index_highlight_bg : R.drawable.journey_map_navigation_index_normal_bg);
        ViewTools.setViewVisibility(txtIndex, View.VISIBLE);

        this.poi = poi;
        this.index = index;
    }

    public void updateState(boolean selected) {
        txtIndex.setBackgroundResource(selected ? R.drawable.journey_map_navigation_index_highlight_bg : R.drawable.journey_map_navigation_index_normal_bg);
    }

}
