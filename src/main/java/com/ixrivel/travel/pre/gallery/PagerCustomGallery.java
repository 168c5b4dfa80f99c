/*
 * Lays the adapter's cards side by side in one horizontal LinearLayout inside the scroll view,
 * each as wide as the display, with the footer view as an extra last page. update() rebuilds that
 * row whenever the adapter is set or notifies. Each card is tagged with its index so one shared
 * click listener can report the position. When the finger lifts or the touch is cancelled,
 * onTouchEvent snaps to the nearest page through scrollToItem, which reports the selection and
 * swaps the background to the shown card's picture. Page width is the display width, not the
 * view's own width, so the paging arithmetic holds only when the gallery spans the screen.
 */
package com.ixrivel.travel.pre.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of cards, one page each, with an optional footer page after the last card. A swipe comes
 * to rest on the nearest page; the page shown is reported as selected, a tap on a page as a click,
 * and every scroll with its offset. The background shows the picture of the page shown, or the
 * default picture until it has loaded.
 */
public class PagerCustomGallery extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(PagerCustomGallery galleryView, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(PagerCustomGallery galleryView, int position);
    }

    public interface OnScrollListener {
        /**
         * scrollX is the raw horizontal offset in pixels. For example, halfway between pages 2 and
         * 3 on a 1080 px display it is 2700.
         */
        void onScroll(PagerCustomGallery galleryView, int scrollX);
    }

    /**
     * The cards. imgId names the picture view inside a card, whose loaded bitmap becomes the
     * background while that card is shown.
     */
    public abstract static class CustomerAdapter {

        /**
         * Looked up with findViewById inside the shown card, both in showBackground and in
         * onLoadingComplete.
         */
        final int imgId;
        /**
         * Set by setAdapter. Until then, notifyDataSetChanged does nothing.
         */
        PagerCustomGallery gallery;

        public CustomerAdapter(int imgId) {
            this.imgId = imgId;
        }

        public abstract View getView(int position, View convertView);

        public abstract Object getItem(int position);

        public abstract int getCount();

        public void notifyDataSetChanged() {
            if (gallery != null) {
                gallery.update();
            }
        }
    }

    /**
     * The scroll view's only child; it holds every page, the footer included.
     */
    private final LinearLayout container;
    /**
     * Card views kept by position and offered back to getView as convertView. The footer is never
     * stored here.
     */
    private final List<View> cards = new ArrayList<View>();
    private CustomerAdapter adapter;
    private View footerView;
    private View footerPlanView;
    private View footerPlanPersonalView;
    /**
     * 0 means no default, in which case showBackground leaves the current background as it is.
     */
    private int defaultBgImageId;
    /**
     * Applied only inside update(), so it takes effect at the next rebuild.
     */
    private int cardMarginTop;
    /**
     * Index among all pages, counting the footer. update() and scrollToItem keep it within range.
     */
    private int currentItem;
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;
    private OnScrollListener onScrollListener;

    private final View.OnClickListener onCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The tag is set in update(). The footer gets neither a tag nor this listener, so
                // taps on it are never reported here.
                onItemClickListener.onItemClick(PagerCustomGallery.this, (Integer) v.getTag(imgIdTag()));
            }
        }
    };

    public PagerCustomGallery(Context context) {
        this(context, null);
    }

    public PagerCustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its width so it grows by one display width for each page added.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The key is a resource id, as setTag(int, Object) requires.
     */
    private int imgIdTag() {
        return com.ixrivel.travel.R.id.gallery;
    }

    public void setAdapter(CustomerAdapter adapter) {
        this.adapter = adapter;
        // Cards left over from an earlier adapter are offered to this one as convertViews on the
        // first rebuild.
        adapter.gallery = this;
        update();
    }

    public void setDefaultBgImageId(int defaultBgImageId) {
        this.defaultBgImageId = defaultBgImageId;
        // Shown right away, before any card's picture is available.
        setBackgroundResource(defaultBgImageId);
    }

    public void setFooterView(View footerView) {
        // The footer joins the row only at the next update().
        this.footerView = footerView;
    }

    /** The plan button of the footer page. */
    public void setFooterPlanView(View footerPlanView) {
        this.footerPlanView = footerPlanView;
    }

    /** The personal plan button of the footer page. */
    public void setFooterPlanPersonalView(View footerPlanPersonalView) {
        this.footerPlanPersonalView = footerPlanPersonalView;
    }

    public void setCardMarginTop(int cardMarginTop) {
        this.cardMarginTop = cardMarginTop;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    /**
     * Builds the pages again from the adapter, reusing the card views already made.
     */
    public void update() {
        if (adapter == null) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Clears every page, footer included, then adds them all back in order.
        container.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The view at the same index is reused, and the adapter may return a different one,
            // which then replaces it.
            View card = adapter.getView(i, i < cards.size() ? cards.get(i) : null);
            if (i < cards.size()) {
                cards.set(i, card);
            } else {
                cards.add(card);
            }
            card.setTag(imgIdTag(), i);
            card.setOnClickListener(onCardClickListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = cardMarginTop;
            container.addView(card, params);
        }
        // Drops cards beyond the new count; going from 5 cards to 3 removes indices 3 and 4.
        cards.subList(count, cards.size()).clear();
        if (footerView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = cardMarginTop;
            container.addView(footerView, params);
        }
        // Example: currentItem 5, but now 3 cards plus the footer make 4 pages, so it becomes 3.
        // With no pages it becomes 0. No scroll or callback happens here.
        if (currentItem > getPageCount() - 1) {
            currentItem = Math.max(0, getPageCount() - 1);
        }
    }

    /**
     * Counts the footer page too.
     */
    private int getPageCount() {
        return container.getChildCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void scrollToItem(int position) {
        // Clamps into range: 7 with 4 pages gives 3, and -1 gives 0. The target offset is index
        // times display width, so page 2 on a 1080 px display scrolls to 2160.
        currentItem = Math.max(0, Math.min(position, getPageCount() - 1));
        smoothScrollTo(currentItem * getResources().getDisplayMetrics().widthPixels, 0);
        // Fires on every call, even when the page has not changed.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, currentItem);
        }
        showBackground();
    }

    /**
     * A card's picture has loaded: it becomes the background when its card is shown.
     */
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only a picture inside the card now shown replaces the background. For other cards,
        // showBackground later reads only the picture view's background, not the bitmap passed
        // here.
        if (loadedImage != null && currentItem < cards.size() && cards.get(currentItem).findViewById(adapter.imgId) == view) {
            setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
        }
    }

    /**
     * Falls back to the default picture when the footer is shown, since its index is past cards,
     * or when the picture view's background is not yet a bitmap.
     */
    private void showBackground() {
        if (currentItem < cards.size()) {
            View img = cards.get(currentItem).findViewById(adapter.imgId);
            if (img != null && img.getBackground() instanceof BitmapDrawable) {
                setBackgroundDrawable(img.getBackground());
                return;
            }
        }
        if (defaultBgImageId != 0) {
            setBackgroundResource(defaultBgImageId);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Reports every change, including each step of a smooth scroll.
            onScrollListener.onScroll(this, l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The default handling runs first, so dragging and flinging still work before the snap.
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Rounds to the nearest page. With width 1080, scrollX 1700 gives (1700 + 540) / 1080
            // = 2, while 1600 gives 2140 / 1080 = 1.
            scrollToItem((getScrollX() + width / 2) / width);
        }
        return handled;
    }
}
