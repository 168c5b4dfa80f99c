/*
 * Combines a paging card gallery, a timeline strip and a next button into the pre-travel journey
 * browser. setData shares one journey list with two adapters. The gallery shows one card per
 * journey plus a footer view holding two plan buttons, and the timeline has one extra empty slot
 * that stands for that footer. Gallery scrolling is forwarded to the timeline so both move
 * together. Selections, clicks and plan buttons become calls on the owner's ItemSelectListener and
 * ItemClickListener, and cards stay hidden until updateHeight has sized the gallery.
 */
package com.ixrivel.travel.pre.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.travel.R;
import com.ixrivel.travel.pre.PreTravelJourney;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.List;

public class GalleryPackageWidget extends FrameLayout implements
        View.OnClickListener, PagerCustomGallery.OnItemClickListener,
        PagerCustomGallery.OnItemSelectedListener, PagerCustomGallery.OnScrollListener {
    private PagerCustomGallery gallery;
    private TimeLineWidget timeline;
    private View btnNext;
    private List<PreTravelJourney> data;
    private Context context;
    private View btnPlanTrip;
    private View btnPlanTripPersonal;
    private TextView txtRecommend;

    /**
     * Timeline adapter: the count is the data size plus one for the footer slot, so with no data
     * it still has that single slot.
     */
    TimeLineWidget.TimeLineAdapter tlAdapter = new TimeLineWidget.TimeLineAdapter() {

        @Override
        public int getCount() {
            return data == null ? 1 : data.size() + 1;
        }

        @Override
        public PreTravelJourney getItem(int position) {
            // The last slot returns null, which TimeLineItemView draws as a plain circle with no
            // text.
            return position < getCount() - 1 ? data.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView) {
            TimeLineItemView img;
            // A new item view is made only when there is none to reuse. TimeLineWidget keeps just
            // the first view it gets per frame, so handing convertView back unchanged is required.
            if (convertView == null) {
                img = new TimeLineItemView(context);
                convertView = img;
            } else {
                img = (TimeLineItemView) convertView;
            }
            img.setData(getItem(position));

            return convertView;
        }
    };

    /**
     * Only completed loads are passed on, to the gallery; start, failure and cancel are ignored.
     */
    protected ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            gallery.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Card adapter for the gallery: R.id.img names the image view inside each card, and the footer
     * is not counted here.
     */
    PagerCustomGallery.CustomerAdapter galleryAapter = new PagerCustomGallery.CustomerAdapter(R.id.img) {

        @Override
        public View getView(int position, View convertView) {
            GalleryItemView itemView;
            if (convertView == null) {
                convertView = itemView = new GalleryItemView(context);
                itemView.setImageLoadingListener(imageLoadingListener);
            } else {
                itemView = (GalleryItemView) convertView;
            }
            // Until updateHeight runs, cards are hidden and only their offline tag is refreshed,
            // so no image load starts while galleryHeight is still 0.
            ViewTools.setViewVisibility(itemView, hasSetHeight?View.VISIBLE:View.GONE);
            itemView.setParentHeight(galleryHeight);
            PreTravelJourney item = getItem(position);
            if (hasSetHeight) {
                itemView.setData(item);
            } else {
                itemView.updateOfflineState(item);
            }
            return convertView;
        }

        @Override
        public PreTravelJourney getItem(int position) {
            // Reads the list directly, so setData must have supplied a list before the gallery
            // asks for items.
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }
    };
    boolean hasSetHeight = false;
    int galleryHeight;

    public GalleryPackageWidget(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.pre_travel_gallery_widget, this);
        Resources res = context.getResources();
        // The title height plus the timeline height is passed as the card top margin, so cards
        // start below both bars.
        int topMargin = res.getDimensionPixelOffset(R.dimen.title_height)
                + res.getDimensionPixelOffset(R.dimen.pre_travel_gallery_time_line_height);

        // The footer is inflated without a parent and handed to the gallery, which places it after
        // the last journey card.
        View footer = inflate(context, R.layout.pre_travel_gallery_empty_item, null);
        btnPlanTrip = footer.findViewById(R.id.tag);
        btnPlanTrip.setOnClickListener(onPlanClickListener);
        btnPlanTripPersonal = footer.findViewById(R.id.tag1);
        btnPlanTripPersonal.setOnClickListener(onPlanClickListener);
        txtRecommend = (TextView) findViewById(R.id.txt_recommend);

        gallery = (PagerCustomGallery) findViewById(R.id.gallery);
        gallery.setDefaultBgImageId(R.drawable.default_bg);
        gallery.setFooterView(footer);
        gallery.setFooterPlanView(btnPlanTrip);
        gallery.setFooterPlanPersonalView(btnPlanTripPersonal);
        gallery.setAdapter(galleryAapter);
        gallery.setCardMarginTop(topMargin);
        gallery.setOnItemClickListener(this);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnScrollListener(this);

        timeline = (TimeLineWidget) findViewById(R.id.timeline);
        timeline.setAdapter(tlAdapter);

        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    public void updateHeight(int parentHeight) {
        if (hasSetHeight) {
            return;
        }
        // The flag is set first, so every later call returns early and the height from the first
        // call is kept.
        hasSetHeight = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery
                .getLayoutParams();
        // Gallery height is the parent height minus the next-button strip; gallery.update, a
        // redraw and a layout request then apply it.
        galleryHeight = parentHeight
                - getContext().getResources().getDimensionPixelOffset(
                R.dimen.pre_travel_gallery_btn_next_height);
        params.height = galleryHeight;

        gallery.update();
        gallery.postInvalidate();
        requestLayout();
    }

    private ItemClickListener itemClickListener;
    private ItemSelectListener itemSelectListener;

    /**
     * Footer buttons: tag is the general plan and tag1 the personal plan. Each is forwarded only
     * if a click listener is set.
     */
    private final View.OnClickListener onPlanClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (v == btnPlanTrip) {
                if (itemClickListener != null) {
                    itemClickListener.onPlanTripClick();
                }
            } else if (v == btnPlanTripPersonal) {
                if (itemClickListener != null) {
                    itemClickListener.onPlanPersonalClick();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only btnNext is registered with this listener, so every click here counts as a
        // next-button click; the trace engine calls wrap the handler.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (itemClickListener != null) {
            itemClickListener.btnNextClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onScroll(PagerCustomGallery galleryView, int scrollX) {
        // The gallery's offset is passed unchanged, keeping the timeline in step with the card
        // under the centre.
        timeline.scrollTo(scrollX);
    }

    @Override
    public void onItemSelected(PagerCustomGallery galleryView, int position) {
        // Positions inside the data show that journey's recommend title; past the end, on the
        // footer, a fixed string is shown. The next button is enabled in both cases.
        if (position <= data.size() - 1) {
            txtRecommend.setVisibility(View.VISIBLE);
            txtRecommend.setText(data.get(position).recommendTitle);
            btnNext.setEnabled(true);
        } else {
            txtRecommend.setVisibility(View.VISIBLE);

            txtRecommend.setText(R.string.pre_travel_empty_more_recommound);
            btnNext.setEnabled(true);
        }
        if (itemSelectListener != null) {
            // Positions past the last journey are reported as a footer selection rather than as an
            // index.
            if (position < data.size()) {
                itemSelectListener.onItemSelect(position);
            } else {
                itemSelectListener.onFooterSelect();
            }
        }
    }

    @Override
    public void onItemClick(PagerCustomGallery galleryView, int position) {
        if (itemClickListener != null) {
            if (position < data.size()) {
                itemClickListener.onItemClick(position);
            } else {
                // Past the data, a position of 10 reports a personal plan click and any other
                // position a general plan click.
                if (position == 10) {
                    itemClickListener.onPlanPersonalClick();
                } else {
                    itemClickListener.onPlanTripClick();
                }
            }
        }
    }

    public void setSelection(int position) {
        gallery.scrollToItem(position);
    }

    public int getSelection() {
        return gallery.getCurrentItem();
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Both adapters refresh from the same list. The timeline refresh hides its frames until the
     * next scroll lays them out again.
     */
    public void setData(List<PreTravelJourney> data) {
        this.data = data;
        tlAdapter.notifyDataSetChanged();
        galleryAapter.notifyDataSetChanged();
    }

    public interface ItemSelectListener {
        public void onItemSelect(int position);

        public void onFooterSelect();
    }

    public interface ItemClickListener {
        public void onItemClick(int position);

        public void btnNextClick();

        public void onPlanTripClick();

        public void onPlanPersonalClick();
    }
}
