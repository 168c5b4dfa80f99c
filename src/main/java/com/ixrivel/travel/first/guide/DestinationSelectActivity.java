/*
 * Shows countries in a three-column grid of cover images with titles, with an extra "不限目的地" entry
 * always put at position 0 when the list is loaded. The list arrives through the "data" intent
 * extra, through a handler message with what == 1, or from saved instance state. initView computes
 * imageSize before the adapter builds any cell, and every Item reads it. Tapping position 0
 * reports the choice through GuideCollectActivity.callBack with id 0. Any other position opens
 * CitiesSelectActivity for that country, and the title bar's left image closes the screen.
 */
package com.ixrivel.travel.first.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Country;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择目的地
 *
 */
public class DestinationSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Puts the list under the "data" key, which onCreate reads back on a fresh start.
     */
    public static void start(Context context, ArrayList<Country> data) {
        Intent intent = new Intent(context, DestinationSelectActivity.class);
        intent.putParcelableArrayListExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Created in the constructor, so it exists before onCreate runs. onCreate, handleMessage and
     * onClick all lock on it while they touch its list, but getView reads the list without
     * locking.
     */
    private final AdapterImpl adapter;
    /**
     * Used both in the cell-width formula and in setNumColumns, so the two always agree.
     */
    private final int COLUMNS = 3;
    private GridView gridView;
    private int imageSize;
    private TitleBar barTitle;

    public DestinationSelectActivity() {
        adapter = new AdapterImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_select_destination);
        initView();

        // Only a fresh start prepends the placeholder, because a restored list already holds it at
        // index 0 and would otherwise get a second copy. A missing or empty extra leaves the grid
        // empty, without even the placeholder.
        if (savedInstanceState == null) {
            ArrayList<Country> tmp = getIntent().getParcelableArrayListExtra("data");
            if (tmp != null && tmp.size() > 0) {
                synchronized (adapter) {
                    adapter.data.clear();
                    adapter.data.addAll(tmp);
                    adapter.data.add(0, createUnLimitData());
                    adapter.notifyDataSetChanged();
                }
            }

        } else {
            synchronized (adapter) {
                List<Country> tmp = savedInstanceState.getParcelableArrayList("data");
                adapter.data.clear();
                adapter.data.addAll(tmp);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the list with the placeholder included, which is why restoring skips
        // createUnLimitData.
        outState.putParcelableArrayList("data", adapter.data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initView() {
        initLoading();

        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int gap = res.getDimensionPixelSize(R.dimen.padding_micro);
        int padding = gap * 2;
        // Example: a width of 1080 px and a gap of 8 px give a padding of 16. Then (1080 - 32 -
        // 16) / 3 = 344 px per cell. Integer division drops any remainder.
        imageSize = (screenWidth - padding * 2 - gap * (COLUMNS - 1)) / COLUMNS;


        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        // Stretching lets the columns absorb the pixels lost to the integer division above.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setColumnWidth(imageSize);
        gridView.setNumColumns(COLUMNS);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        if (view == barTitle.getLeftImageView()) {
            finish();

        } else if (view instanceof Item) {
            // The tag is the adapter position that getView stored on the last bind.
            int position = (Integer) view.getTag();
            // Position 0 is the placeholder, so id 0 and its label are passed back with a null
            // last argument.
            if (position == 0) {
                GuideCollectActivity.callBack(DestinationSelectActivity.this, 0, "不限目的地", null);

            } else {
                synchronized (adapter) {
                    // Re-checks the bound, since handleMessage can replace the list between
                    // binding a cell and clicking it.
                    if (position < adapter.getCount()) {
                        Country data = adapter.getItem(position);
                        if (data != null)
                            CitiesSelectActivity.start(DestinationSelectActivity.this, data.getId(), data.getChineseName());
                    }
                }
            }

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides the loading indicator first. what 0 carries error text in obj, and
        // what 1 carries a List<Country> that replaces the grid with the placeholder prepended.
        dismissLoading();
        switch (msg.what) {
            case 0:
                showToast((String) msg.obj, Toast.LENGTH_SHORT);
                break;

            case 1:
                List<Country> tmp = (List<Country>) msg.obj;
                synchronized (adapter) {
                    adapter.data.clear();
                    adapter.data.addAll(tmp);
                    adapter.data.add(0, createUnLimitData());
                    adapter.notifyDataSetChanged();
                }
                break;

        }
        return true;
    }

    /**
     * Only the id and the Chinese name are set, so id 0 is the marker for "no specific
     * destination".
     */
    private Country createUnLimitData() {
        Country item = new Country();
        item.setId(0);
        item.setChineseName("不限目的地");
        return item;
    }

    private class AdapterImpl extends BaseAdapter {
        /**
         * RGB_565 uses two bytes per pixel. The same translucent colour stands in while loading,
         * for an empty URI and on failure, so every cell keeps its size.
         */
        private final DisplayImageOptions coverOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.color.transparent_black_10p)
                .showImageOnFail(R.color.transparent_black_10p)
                .showImageOnLoading(R.color.transparent_black_10p)
                .build();
        public final ArrayList<Country> data = new ArrayList<Country>();

        public AdapterImpl() {
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Country getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, because the data carries no stable id that is used
            // here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Item item;
            // Only a brand-new cell gets its size and click listener. Recycled cells already have
            // both, so they are just cast back to Item.
            if (view == null) {
                item = new Item(viewGroup.getContext());
                item.setImageSize(imageSize, imageSize);
                item.setOnClickListener(DestinationSelectActivity.this);
            } else {
                item = (Item) view;
            }

            Country itemData = getItem(i);
            // The tag is rewritten on every bind, because a recycled cell may now show a different
            // position.
            item.setTag(i);
            item.update(itemData, coverOptions);

            return item;
        }

    }

    /**
     * A cell that stacks a centre-cropped cover image with a title text view on top of it.
     */
    private class Item extends FrameLayout {
        private ImageView image;
        private TextView txtTitle;

        public Item(Context context) {
            super(context);
            init(context);
        }

        public Item(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public Item(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private void init(Context context) {
            Resources res = getResources();

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(image, params);

            txtTitle = new HSZTextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_pretty));
            txtTitle.setTextColor(res.getColor(R.color.white));
            txtTitle.setGravity(Gravity.CENTER);
            txtTitle.setShadowLayer(3f, 0f, 3f, getResources().getColor(R.color.text_shadow));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_micro);
            txtTitle.setPadding(padding, padding, padding, padding);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // setImageSize later replaces these params with a plain width-by-height size, so this
            // top-end gravity does not outlive the first bind.
            params.gravity = Gravity.END | Gravity.TOP;
            addView(txtTitle, params);
        }

        /**
         * Both children get the same square size. The title's centre gravity then places the text
         * in the middle of the image.
         */
        public void setImageSize(int width, int height) {
            image.setLayoutParams(new LayoutParams(width, height));
            txtTitle.setLayoutParams(new LayoutParams(width, height));
        }

        public void update(Country data, DisplayImageOptions options) {
            // Each bind requests the cover into the recycled ImageView with the adapter's shared
            // options, then sets the title text.
            ImageLoader.getInstance().displayImage(data.getCoverUrl(), image, options);
            txtTitle.setText(data.getChineseName());
        }


    }
}
