/*
 * Header above the product list, holding an auto-advancing image pager of topic products with a
 * circle indicator. Recommendation galleries and an optional choice title are stacked below the
 * pager. updateGallery fills the pager and starts a Timer that posts every two seconds to a
 * Handler, which moves to the next page and wraps to the first. The owner calls start and stop
 * with its lifecycle, and a touch on a page stops the timer and sets the stop flag. Clicking a
 * page opens WebBrowserActivity with the product link and share data.
 */
package com.ixrivel.travel.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.WebBrowserActivity;

import elmevan.platform.ShareData;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import widget.viewpager.CirclePageIndicator;

public class HotProductHeaderView extends LinearLayout {

    protected ViewPager viewpager;
    protected CirclePageIndicator indicator;
    protected viewPageAdapterImpl adapter = new viewPageAdapterImpl();
    /**
     * Set when the user presses a page; nothing in this class clears it, and
     * HotProductFragment.onStart skips start() while it is set.
     */
    private boolean stop;


    private final int galleryHeight;
    private final int paddingLarge;

    private Timer timer;
    /**
     * Page counter advanced by the handler and taken modulo the page count so it wraps; for
     * example, with 3 pages, 2 becomes 3 % 3 = 0.
     */
    private int index;
    /**
     * Built in the constructor on the view's thread, so Timer ticks from the background thread
     * change the ViewPager on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (adapter.getCount() > 0) {
                viewpager.setCurrentItem(++index % adapter.getCount(), true);
            }
            return true;
        }
    });

    public HotProductHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        // Gallery height is two thirds of the screen width; for example, 1080 px wide gives 720
        // px.
        galleryHeight = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);

        LayoutParams rootParams = new LayoutParams(-1, -2);
        FrameLayout containerGallery = new FrameLayout(context);
        addView(containerGallery, rootParams);

        FrameLayout.LayoutParams galleryParams = new FrameLayout.LayoutParams(-1, galleryHeight);
        galleryParams.topMargin = paddingLarge;
        galleryParams.bottomMargin = paddingLarge;
        viewpager = new ViewPager(context);
        // Pager and indicator stay hidden until updateGallery receives data.
        viewpager.setVisibility(View.GONE);
        viewpager.setAdapter(adapter);
        containerGallery.addView(viewpager, galleryParams);

        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(-1, -2);
        // The indicator sits at the bottom and is raised by twice the padding so it lies over the
        // pager instead of its bottom margin.
        indicatorParams.bottomMargin = paddingLarge * 2;
        indicatorParams.gravity = Gravity.BOTTOM;

        indicator = new CirclePageIndicator(context); //直接新建一个对象，然后再设置属性
        indicator.setViewPager(viewpager);
        indicator.setFillColor(getResources().getColor(R.color.background));
        indicator.setStrokeColor(getResources().getColor(R.color.divider));
        indicator.setPadding(0, paddingLarge, 0, paddingLarge);
        containerGallery.addView(indicator, indicatorParams);
        indicator.setVisibility(View.GONE);
    }

    public HotProductHeaderView(Context context) {
        this(context, null, 0);
    }

    public HotProductHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Null or empty input keeps the previous pages. With one page the indicator is hidden and
     * start() is not called; with two or more, auto-advance is started or restarted.
     */
    public void updateGallery(List<Product> galleryData) {
        if (galleryData == null || galleryData.isEmpty()) {
            return;
        }
        synchronized (adapter) {
            viewpager.setVisibility(View.VISIBLE);
            adapter.data.clear();
            adapter.data.addAll(galleryData);
            adapter.notifyDataSetChanged();
            if (adapter.data.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
                start();
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Auto-advance runs only when there is more than one page.
     */
    private boolean isGallery() {
        synchronized (adapter) {
            return adapter.data.size() > 1;
        }
    }

    /**
     * Adds a ProductGalleryView for each recommendation that has data, skipping empty ones, then a
     * title row when choiceTitle is not empty. Each view is appended after the views already in
     * the header.
     */
    public void updateOthers(List<Products> recommends, String choiceTitle) {
        LayoutParams rootParams = new LayoutParams(-1, -2);
        rootParams.bottomMargin = paddingLarge;
        if (recommends != null && recommends.size() > 0) {
            for (int i = 0; i < recommends.size(); i++) {
                Products itemData = recommends.get(i);
                if (itemData.data != null && itemData.data.size() > 0) {
                    ProductGalleryView item = new ProductGalleryView(getContext());
                    item.update(itemData);
                    addView(item, rootParams);
                }
            }
        }

        if (!TextUtils.isEmpty(choiceTitle)) {
            final int paddingDefault = getContext().getResources().getDimensionPixelSize(R.dimen.padding_default);
            rootParams = new LayoutParams(-1, -2);
            rootParams.leftMargin = paddingDefault * 2;
            rootParams.rightMargin = paddingDefault;

            HSZTextView txtTitle = new HSZTextView(getContext());
            txtTitle.setTextColor(getContext().getResources().getColor(R.color.text_black));
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_medium));
            txtTitle.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_flag_small, 0, 0, 0);
            txtTitle.setText(choiceTitle);
            addView(txtTitle, rootParams);
        }
    }

    /**
     * Restarts from the current page so advancing continues from where the user is. An existing
     * timer is cancelled first so only one ticks. The first tick comes after 2000 ms, then one
     * every 2000 ms.
     */
    public void start() {
        if (!isGallery()) return;
        if (timer != null) {
            timer.cancel();
        }
        index = viewpager.getCurrentItem();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 2000, 2000);
    }

    /**
     * Setting timer to null is what makes isPlaying report false.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isPlaying() {
        return timer != null;
    }

    private class viewPageAdapterImpl extends PagerAdapter implements View.OnClickListener, View.OnTouchListener {

        private final DisplayImageOptions options = App.IMAGE_LOADER_COVER_DEFAULT_OPTIONS;
        private final ArrayList<Product> data = new ArrayList<Product>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so replaced
         * gallery data is shown.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each page is a new ImageView scaled to fill, loaded asynchronously with the cover
         * default options, and tagged with its product for the click handler.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Product itemData = data.get(position);
            ImageView item = new ImageView(container.getContext());
            item.setTag(itemData);
            item.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoader.getInstance().displayImage(itemData.avatarUrl, item, options);

            item.setOnClickListener(this);
            item.setOnTouchListener(this);
            item.setTag(itemData);
            container.addView(item);
            return item;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            NBSEventTrace.onTouchEvent(view, motionEvent);
            // Only the press down stops auto-advance; returning false lets the click still be
            // delivered.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                stop = true;
                stop();
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            NBSEventTrace.onClickEvent(view);
            if (getContext() == null) return;
            Product data = (Product) view.getTag();
            if (data == null) return;

            final ShareData share = new ShareData();
            share.url = data.getLinkUrl();
            share.imageUrl = data.getAvatarUrl();
            share.title = data.getTitle();
            // The share content falls back to the title when the product content is empty.
            share.content = TextUtils.isEmpty(data.getContent()) ? data.getTitle() : data.getContent();

            final Intent intent = new Intent(getContext(), WebBrowserActivity.class);
            intent.putExtra("title", data.getTitle());
            intent.putExtra("url", data.getLinkUrl());
            intent.putExtra("share", share);
            getContext().startActivity(intent);
        }
    }
}
