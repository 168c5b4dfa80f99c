/*
 * Shows a full-width grid of draft images, four per row, for picking a cover, with a translucent
 * check overlay on the image that is the current cover. setData supplies the list and the current
 * cover and refreshes the adapter; until it is called the grid is empty. The owner handles picks
 * through setOnItemClickListener, which goes straight to the grid. A click on the panel outside
 * the cells hides the panel.
 */
package com.ixrivel.travel.shine.wanfa.create.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;

import elmevan.util.ViewTools;

import java.util.List;

public class ChooseCoverPanel extends FrameLayout implements View.OnClickListener {

    private final Activity context;

    /**
     * Column count; it also divides the screen width into the cell size.
     */
    private final int COLUMN = 4;

    private GridView gridView;

    /**
     * Side of each square cell in pixels. For example, a 1080-pixel-wide screen gives 1080 / 4 =
     * 270.
     */
    private int imageWidth;

    private List<ShineWanfaDraftImageBean> list;

    private ShineWanfaDraftImageBean cover;

    private BaseAdapter adapter = new BaseAdapter() {

        // Cell view: the image with the check overlay stacked on top at the same size, so making
        // the overlay visible marks the whole cell.
        class ImmagesView extends FrameLayout {

            ImageView image;
            ImageView cover;

            public ImmagesView(Context context) {
                super(context);

                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(image, imageWidth, imageWidth);

                cover = new ImageView(context);
                cover.setScaleType(ImageView.ScaleType.CENTER);
                // Half-transparent white wash that dims the image under the check icon.
                cover.setBackgroundColor(0x80FFFFFF);
                cover.setImageResource(R.drawable.icon_check3_selected);
                addView(cover, imageWidth, imageWidth);

            }

        }

        @Override
        public int getCount() {
            // A null list, as before setData, reads as an empty grid.
            return null == list ? 0 : list.size();
        }

        @Override
        public ShineWanfaDraftImageBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImmagesView holder = null;
            if (null == convertView) {
                // New cells get grid layout params so the GridView sizes them as imageWidth
                // squares; recycled cells already carry them.
                convertView = holder = new ImmagesView(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(imageWidth, imageWidth);
                holder.setLayoutParams(lp);
            } else {
                holder = (ImmagesView) convertView;
            }
            // The bean's file holds a local path, so the file scheme is added for the image
            // loader.
            ImageLoader.getInstance().displayImage("file://" + getItem(position).file, holder.image);
            // Compared by reference: the cover passed to setData must be the same object as the
            // list entry, since an equal copy leaves every cell unmarked.
            ViewTools.setViewVisibility(holder.cover, cover == getItem(position) ? VISIBLE : GONE);
            return convertView;
        }

    };


    public ChooseCoverPanel(Activity context) {
        super(context);
        this.context = context;
        // The size comes from the full display width and is set before the grid is configured,
        // since the column width and every cell use it.
        imageWidth = context.getResources().getDisplayMetrics().widthPixels / COLUMN;
        inflate(context, R.layout.shine_wanfa_create_select_cover_panel, this);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setColumnWidth(imageWidth);
        gridView.setNumColumns(COLUMN);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setAdapter(adapter);
        setOnClickListener(this);
    }

    public void setData(List<ShineWanfaDraftImageBean> list, ShineWanfaDraftImageBean cover) {
        this.list = list;
        this.cover = cover;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        gridView.setOnItemClickListener(l);
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the handler and must stay paired.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        setVisibility(GONE);
        NBSEventTraceEngine.onClickEventExit();
    }

}
