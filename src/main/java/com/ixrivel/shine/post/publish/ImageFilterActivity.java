/*
 * Lets the user pick a GPU filter for one image file and passes the filtered result on to
 * PublishActivity. Filter definitions come from an asset JSON list and are shown as a row of
 * selectable items whose tags are their list indexes, with `current` holding the chosen one. The
 * source bitmap is decoded on App.THREAD and handed back through the handler as HANDLER_LOAD,
 * where the preview is sized and shown. Pressing next renders the filtered bitmap on the same
 * thread, writes it as a JPEG under App.TEMP_PATH and returns HANDLER_COMPLETE to open the publish
 * screen.
 */
package com.ixrivel.shine.post.publish;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.widget.image.SelectableItemView;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.ImageTools;
import elmevan.widget.layer.BaseLayerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.sample.FilterFactory;
import jp.co.cyberagent.android.gpuimage.sample.FilterItem;

import org.json.JSONArray;

public class ImageFilterActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXT = ".jpg";
    private final int MAX_IMAGE_BYTES = 400 * 1024;   //最大400K
    /**
     * Passed to ImageTools.decodeFile as the size bound for the decoded preview bitmap.
     */
    private final int MAX_IMAGE_SIZE = 1680;
    
    /**
     * Handler codes: 0 carries an error string, HANDLER_LOAD means bmSource is ready, and
     * HANDLER_COMPLETE carries the saved output path.
     */
    private final int HANDLER_LOAD = 2;
    private final int HANDLER_COMPLETE = 3;

    private View btnBack, btnNext;
    private GPUImageView viewImage;
    private LinearLayout containerFilter;

    private File fileSourceImage;
    private Bitmap bmSource;
    private List<FilterItem> filters;
    /**
     * Index into filters of the selected filter. It starts at 0, which is also the first item's
     * tag, so switchFilterTo(0) changes no filter on a fresh start.
     */
    private int current;
    
    /**
     * Float values from the "param1" extra, carried unchanged through saved state and on to
     * PublishActivity.
     */
    private float[] geo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_filter);

        // Filters must be loaded before createFilterItems, which reads filters.size().
        initFilters();
        initLoading();
        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(this);
        btnNext = findViewById(R.id.next);
        btnNext.setOnClickListener(this);
        viewImage = (GPUImageView) findViewById(R.id.image);
        viewImage.setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) findViewById(R.id.scroll_container);
        containerFilter = (LinearLayout) container.getChildAt(0);
        createFilterItems();
        // A fresh start reads the extras; a recreation restores the path, index and array stored
        // by onSaveInstanceState.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            fileSourceImage = new File(intent.getStringExtra("source_file"));
            geo =intent.getFloatArrayExtra("param1");
            // With current still 0 this only marks the first item selected; the filter itself is
            // applied once the bitmap loads.
            switchFilterTo(0);
        } else {
            fileSourceImage = new File(savedInstanceState.getString("source_file"));
            int index = savedInstanceState.getInt("index");
            geo = savedInstanceState.getFloatArray("param1");
            switchFilterTo(index);
        }

        // A missing source ends the screen as cancelled, and onInitialized checks the file again,
        // so no decode starts for it.
        if (!fileSourceImage.exists()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onInitialized() {
        if (fileSourceImage != null && fileSourceImage.exists()) {
            App.THREAD.execute(new Runnable() {

                @Override
                public void run() {
                    // Frees any earlier decoded bitmap before a new one replaces the field.
                    sourceRcyecled();
                    if (fileSourceImage == null || !fileSourceImage.exists())
                        return;
                    bmSource = ImageTools.decodeFile(fileSourceImage.getAbsolutePath(), MAX_IMAGE_SIZE, getApplicationContext());
                    // A failed decode reports an error through the handler and closes the screen.
                    if (bmSource == null) {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_load_image_failed)));
                        finish();
                        return;
                    }
                    handler.sendEmptyMessage(HANDLER_LOAD);
                }
            });

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("source_file", fileSourceImage.getAbsolutePath());
        outState.putInt("index", current);
        outState.putFloatArray("param1", geo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Only a source path ending in .tmp is deleted, treating such files as temporary copies
        // owned by this screen.
        if (fileSourceImage != null && fileSourceImage.exists() && fileSourceImage.getAbsolutePath().endsWith(".tmp")) {
            fileSourceImage.delete();
        }
        viewImage.onDestroy();
        sourceRcyecled();
        super.onDestroy();
    }

    /**
     * Recycles and clears bmSource; a bitmap that is already recycled is left in the field.
     */
    private void sourceRcyecled() {
        if (bmSource != null && !bmSource.isRecycled()) {
            bmSource.recycle();
            bmSource = null;
        }
    }

    private void initFilters() {
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            is = getAssets().open("filters.json");
            reader = new InputStreamReader(is, "UTF-8");
            int c;
            // Reads the asset one char at a time into the builder, then parses the whole text as
            // one JSON array.
            while ((c = reader.read()) != -1)
                builder.append((char) c);
            JSONArray array = new JSONArray(builder.toString());
            filters = FilterFactory.getFilterList(getApplicationContext(), array);
        } catch (Exception e) {
            // Any read or parse failure is only printed, leaving filters unset.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }

    private void createFilterItems() {
        Resources res = getResources();
        int textSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int count = filters.size();
        for (int i = 0; i < count; i++) {
            FilterItem item = filters.get(i);
            
            SelectableItemView view = new SelectableItemView(this);
            view.setPadding(paddingLarge, 0, 0, 0);
            view.getIconSelectedView().setImageResource(R.drawable.icon_checked2);
            view.getIconView().setImageResource(item.getIconResId());
            view.setNameTextSize(textSize);
            view.setName(item.getName());
            // The tag is the filter's index, read back in onClick to pick that filter.
            view.setTag(i);
            view.setOnClickListener(this);
            containerFilter.addView(view);
        }
    }

    private void switchFilterTo(int index) {
    	FilterItem filter = filters.get(index);
        // The GPU filter is swapped only when the index changes, but the selection marks are
        // refreshed on every call.
        if (current != index) {
            viewImage.setFilter(filter.getFilter());
            current = index;
        }
        int count = containerFilter.getChildCount();
        for (int i = 0; i < count; i++) {
            SelectableItemView view = (SelectableItemView) containerFilter.getChildAt(i);
            view.setSelected(i == index);
        }
    }

    private void save() {
        showLoading();
        // The output name is the current time in milliseconds plus .jpg inside App.TEMP_PATH.
        final String path = App.TEMP_PATH + File.separatorChar + System.currentTimeMillis() + EXT;
        App.THREAD.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Renders the preview's filtered image and writes it with the MAX_IMAGE_BYTES
                    // limit; the bitmap is recycled once written.
                    Bitmap bm = viewImage.getBitmapWithFilterApplied();
                    ImageTools.save(bm, path, MAX_IMAGE_BYTES);
                    bm.recycle();
                    handler.sendMessage(handler.obtainMessage(HANDLER_COMPLETE, path));
                } catch(OutOfMemoryError e) {
                    ELog.e("Exception:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_out_of_memory)));
                } catch (Exception e) {
                    ELog.e("Exception:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_save_image)));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loading layer is dismissed for every message code.
        dismissLoading();
        if (msg.what == 0)
            showToast((String) msg.obj, Toast.LENGTH_SHORT);
        else if (msg.what == HANDLER_LOAD) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int containerWidth = dm.widthPixels;
            // Available height is the screen height minus the status bar, the title bar and the
            // filter strip.
            int containerHeight = dm.heightPixels - this.heightStatusBar - res.getDimensionPixelSize(R.dimen.title_height) - res.getDimensionPixelSize(R.dimen.shine_image_filter_container_height);
            int bmWidth = bmSource.getWidth();
            int bmHeight = bmSource.getHeight();
            // Wide or square images fill the screen width: on a 1080-pixel-wide screen a 1600x1200
            // bitmap gets width 1080 and height 1200*1080/1600 = 810.
            if (bmWidth >= bmHeight) {
                int w = containerWidth;
                int h = bmHeight * w / bmWidth;
                containerWidth = w;
                containerHeight = h;
            } else {
                int h = containerHeight;
                int w = bmWidth * h / bmHeight;
                containerWidth = w;
                containerHeight = h;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewImage.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
            viewImage.setLayoutParams(params);
            // The filter is set here because switchFilterTo skips setFilter when the index equals
            // the starting value of current.
            viewImage.setFilter(filters.get(current).getFilter());
            viewImage.setImage(bmSource);
            viewImage.setVisibility(View.VISIBLE);
        } else if (msg.what == HANDLER_COMPLETE) {
            Intent intent = new Intent(ImageFilterActivity.this, PublishActivity.class);
            // PublishActivity reads its pictures as a list of ImageItem under "source_file".
            ImageItem image = new ImageItem((String)msg.obj, current);
            // The saved file already has the filter baked in, so the source and filtered paths are
            // the same.
            image.filteredPath = image.sourcePath;
            ArrayList<ImageItem> images = new ArrayList<ImageItem>();
            images.add(image);
            intent.putParcelableArrayListExtra("source_file", images);
            intent.putExtra("index", current);
            intent.putExtra("param1", geo);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing PublishActivity in the task to the top
            // and finishes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
        } else if (view == btnNext) {
            save();
        } else if (view instanceof SelectableItemView) {
            // The tag set in createFilterItems is the filter index.
            int index = (Integer) view.getTag();
            switchFilterTo(index);
        }
    }

    @Override
    public void initLoading() {
        super.initLoading();
        // Hooks the listener below onto the loading layer set up by the base class.
        layerLoading.setOnHideListener(onLoadingHideListener);
    }

    private final BaseLayerView.OnHideListener onLoadingHideListener = new BaseLayerView.OnHideListener() {
        
        @Override
        public void onPreHide() {
        }
        
        @Override
        public void onHide() {
            // Whenever the loading layer reports that it has hidden, the screen closes with
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    
    
    public static void start(Context context, String file, double[] geo) {
        // A null context makes the call do nothing.
        if(context == null)
            return;

        Intent intent = new Intent(context, ImageFilterActivity.class);
        intent.putExtra("source_file", file);
        // The doubles are narrowed to floats because the screen reads them with
        // getFloatArrayExtra; a null array is sent as null.
        float[] geoValues = null;
        if (geo != null) {
            geoValues = new float[geo.length];
            for (int i = 0; i < geo.length; i++)
                geoValues[i] = (float) geo[i];
        }
        intent.putExtra("param1", geoValues);
        context.startActivity(intent);
    }

}
