/*
 * Pages through a list of images full screen in a ViewPager on a black background, with a circle
 * indicator at the bottom that is shown only for more than one image. The list comes from the
 * "data" extra or from the saved state, and the start page comes from "index" on a fresh start
 * only. Each page is an ItemView that shows either the zoomable image or a ring progress. Remote
 * images use one loading listener per URL, kept in a map, so a page that is destroyed and built
 * again still shows the download progress so far. Local files are decoded on the spot.
 */
package elmevan.system;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.DefaultImageLoadingListener;
import elmevan.util.ImageTools;
import elmevan.util.ViewTools;
import elmevan.widget.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import widget.viewpager.CirclePageIndicator;

public class ImagePreviewsActivity extends BaseActivity {
    /**
     * One adapter, and one gesture listener shared by every page so that a single tap on any page
     * closes the activity.
     */
    private final AdapterImpl adapter = new AdapterImpl();
    private final GestureImpl gesture = new GestureImpl();
    /**
     * The backing list for the adapter; it is filled in place so the adapter's reference stays
     * valid.
     */
    private final ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Keyed by image URL. Entries are added on first use and never removed, so progress outlives
     * the pages that show it.
     */
    private final Map<String, DefaultImageLoadingListener> imageLoadingListeners = Collections.synchronizedMap(new HashMap<String, DefaultImageLoadingListener>());

    private ViewPager viewPage;
    private CirclePageIndicator indicator;
    /**
     * Holds the bitmap decoded most recently by any page; onDestroy recycles only this one.
     */
    private Bitmap bmPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        viewPage = new ViewPager(this);
        // The adapter is attached while the list is still empty, so notifyDataSetChanged below is
        // what makes the pages appear.
        viewPage.setAdapter(adapter);
        root.addView(viewPage, params);

        int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        indicator = new CirclePageIndicator(this);
        // The indicator follows the pager, and it stays hidden unless more than one URL is loaded.
        indicator.setViewPager(viewPage);
        indicator.setFillColor(getResources().getColor(R.color.white));
        indicator.setStrokeColor(getResources().getColor(R.color.divider));
        indicator.setPadding(0, padding, 0, padding);
        indicator.setVisibility(View.GONE);
        root.addView(indicator, params);

        ArrayList<String> list;
        if (savedInstanceState == null) {
            list = getIntent().getStringArrayListExtra("data");
        } else {
            list = savedInstanceState.getStringArrayList("data");
        }
        // A null or empty list leaves imageUrls empty, and the pager then has no pages.
        if (list != null && list.size() > 0) {
            imageUrls.clear();
            imageUrls.addAll(list);
        }
        if (imageUrls.size() > 1) {
            ViewTools.setViewVisibility(indicator, View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // A fresh start opens on the page the caller asked for; a restored pager keeps its own.
        if (savedInstanceState == null) {
            // This must come after notifyDataSetChanged, since the pager only moves to pages its
            // adapter already reports.
            viewPage.setCurrentItem(getIntent().getIntExtra("index", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the URLs currently shown, so recreation rebuilds the same pages without going back
        // to the intent.
        outState.putStringArrayList("data", imageUrls);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (bmPic != null && !bmPic.isRecycled()) {
            bmPic.recycle();
        }
        super.onDestroy();
    }

    private class GestureImpl extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            finish();
            return false;
        }
    }

    /**
     * Returns the listener stored for this URL, creating and storing one on first use, so every
     * page that loads the same URL shares one listener.
     */
    private DefaultImageLoadingListener getImageLoadingListener(String url) {
        DefaultImageLoadingListener listener = imageLoadingListeners.get(url);
        if (listener == null) {
            listener = new DefaultImageLoadingListener() {
                // The listener is handed the TouchImageView, whose parent is the ItemView, so each
                // update reaches whichever page now holds that view.
                private ItemView getTextImageView(View view) {
                    return view != null ? (ItemView) view.getParent() : null;
                }

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    super.onProgressUpdate(imageUri, view, current, total);
                    ItemView item = getTextImageView(view);
                    if (item != null) {
                        // When the total size is unknown (0) and bytes have arrived, the event is
                        // only logged and the progress ring is left as it was. With total 0 and
                        // current 0, updateProgressView still runs and shows 0.
                        if (total == 0 && current > total) {
                            ELog.v("Url:" + imageUri + " Progress:" + current + "/" + total);
                        } else {
                            item.updateProgressView(current, total);
                        }
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ItemView item = getTextImageView(view);
                    if (item != null) {
                        ViewTools.setViewVisibility(item.getImageView(), View.VISIBLE);
                        ViewTools.setViewVisibility(item.getViewProgress(), View.GONE);
                        // Calls reset on the listener stored for this URL, then shows the image
                        // again through ImageLoader without any listener.
                        DefaultImageLoadingListener listener = imageLoadingListeners.get(imageUri);
                        listener.reset();
                        ImageLoader.getInstance().displayImage(imageUri, item.getImageView(), App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS);
                    }
                }
            };
            imageLoadingListeners.put(url, listener);
        }
        return listener;
    }


    /**
     * One pager page: a full-size TouchImageView with a hidden DonutProgress centered above it.
     * Only one of the two is visible at a time.
     */
    private class ItemView extends FrameLayout {
        private TouchImageView imageView;
        private DonutProgress viewProgress;

        public ItemView(Context context) {
            super(context);
            init(context);
        }

        public ItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView = new TouchImageView(context);
            // The shared gesture listener makes a confirmed single tap close the whole activity.
            imageView.setOnDoubleTapListener(gesture);
            addView(imageView, params);

            Resources res = getResources();
            int progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
            createProgressView(
                    progressSize,
                    progressSize,
                    res.getDimensionPixelSize(R.dimen.circle_progress_stroke_width),
                    res.getDimensionPixelSize(R.dimen.text_pretty),
                    res.getColor(R.color.white),
                    res.getColor(R.color.progress_finished_default),
                    res.getColor(R.color.progress_unfinished_default),
                    res.getDimensionPixelSize(R.dimen.padding_large),
                    0
            );
        }

        /**
         * Builds the progress ring with one stroke width for both finished and unfinished arcs,
         * and a maximum of 100 to match the percentage from updateProgressView. The two margin
         * parameters are not applied to the layout params.
         */
        public void createProgressView(int width, int height, int strokeWidth, int textSize, int textColor, int progressColor, int unfinishedColor, int verticalMargin, int horizontalMargin) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            viewProgress = new DonutProgress(getContext());
            viewProgress.setTextSize(textSize);
            viewProgress.setTextColor(textColor);
            viewProgress.setUnfinishedStrokeColor(unfinishedColor);
            viewProgress.setUnfinishedStrokeWidth(strokeWidth);
            viewProgress.setFinishedStrokeColor(progressColor);
            viewProgress.setFinishedStrokeWidth(strokeWidth);
            viewProgress.setMax(100);
            // Hidden until updateProgressView shows it.
            viewProgress.setVisibility(View.GONE);
            addView(viewProgress, params);
        }

        /**
         * Picks how to show one source. "http" paths go through ImageLoader, anything else is
         * decoded from a file, and a null path throws at startsWith.
         */
        public void update(String path) {
            if (path.startsWith("http")) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // A disk cache hit shows the image straight away. Otherwise the ring first shows
                // the progress stored in the shared listener, so a recreated page starts at, say,
                // 40% rather than 0.
                File cache = ImageLoader.getInstance().getDiskCache().get(path);
                DefaultImageLoadingListener imageLoadingListener = getImageLoadingListener(path);

                // 已有磁盘缓存时直接显示，否则先显示下载进度
                if (cache != null && cache.exists() || imageLoadingListener == null) {
                    ImageLoader.getInstance().displayImage(path, imageView, App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS, imageLoadingListener);
                    ViewTools.setViewVisibility(viewProgress, View.GONE);
                    ViewTools.setViewVisibility(imageView, View.VISIBLE);
                } else {
                    updateProgressView(imageLoadingListener.getCurrent(), imageLoadingListener.getTotal());
                    // The same listener is passed as both the loading and the progress listener,
                    // so the ring updates and onLoadingComplete swaps back to the image.
                    ImageLoader.getInstance().displayImage(path, imageView, App.IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS, imageLoadingListener, imageLoadingListener);
                }
            } else {
                String filePath = path;
                if (path.startsWith("file://")) {
                    filePath = path.substring(7);
                }
                try {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // This writes the shared activity field, replacing the bitmap of any page
                    // decoded earlier. OutOfMemoryError is logged and reported, and the page stays
                    // open.
                    bmPic = ImageTools.decodeFile(filePath, 1920, getApplicationContext());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ELog.e(e);
                    MobclickAgent.reportError(ImagePreviewsActivity.this, e);
                }
                imageView.setImageBitmap(bmPic);
            }
        }

        public void updateProgressView(int current, int total) {
            if (viewProgress != null) {
                // Integer percent: 300 of 1200 bytes gives 25, and a zero total gives 0 instead of
                // a division by zero. The ring is shown and the image hidden on every call.
                int progress = total == 0 ? 0 : current * 100 / total;
                viewProgress.setProgress(progress);
                ViewTools.setViewVisibility(imageView, View.GONE);
                ViewTools.setViewVisibility(viewProgress, View.VISIBLE);
            }
        }

        public TouchImageView getImageView() {
            return imageView;
        }

        public DonutProgress getViewProgress() {
            return viewProgress;
        }
    }

    /**
     * Each instantiateItem builds a new ItemView, which is also the key object the pager gets
     * back, and destroyItem removes it again. No page is reused.
     */
    private class AdapterImpl extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ItemView item = new ItemView(container.getContext());
            String path = imageUrls.get(position);
            // update runs before the page is attached, so the first progress state is set before
            // the page is first drawn.
            item.update(path);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own key objects, so identity is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public static void start(Context context, ArrayList<String> paths) {
        // Opens on the first image.
        start(context, paths, 0);
    }

    /**
     * index is the page shown first.
     */
    public static void start(Context context, ArrayList<String> paths, int index) {
        // A null context starts nothing. An index past the end of the list is passed to
        // setCurrentItem as given.
        if (context != null) {
            Intent intent = new Intent(context, ImagePreviewsActivity.class);
            intent.putStringArrayListExtra("data", paths);
            intent.putExtra("index", index);
            context.startActivity(intent);
        }
    }
}
