/*
 * Builds, entirely in code, a list item with a full-width cover image, a title of up to two lines
 * and a price to its right, and starts a product detail screen when tapped. init creates the three
 * child views once. update binds a RecommendProductData and stores the four statistics arguments,
 * which the click listener reads later, so taps do nothing until update has bound data. Each
 * handled tap first starts the detail screen and then submits one statistics task.
 */
package com.ixrivel.travel.recommend.product;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;
import elmevan.widget.picture.LoadingImageView;

public class RecommendJourneyProductItemView extends RelativeLayout {

    private LoadingImageView imgCover;

    private TextView txtTitle;

    private TextView txtPrice;

    private RecommendProductData data;

    private String viewType;

    private String type;

    private Object name;

    private Object value;

    /**
     * All three constructors end in init, so every instance builds the same children; the attrs
     * and style passed to super are not read by init.
     */
    public RecommendJourneyProductItemView(Context context) {
        super(context);
        init(context);
    }

    public RecommendJourneyProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendJourneyProductItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds the cover, the title and then the price. The title's LEFT_OF rule names the price id
     * before the price view is added, which works because RelativeLayout resolves rules by id when
     * it measures.
     */
    public void init(Context c) {

        Resources rs = getResources();

        final int progressSize = rs.getDimensionPixelSize(R.dimen.circle_progress_size_medium);

        final int displayWidth = rs.getDisplayMetrics().widthPixels;

        // Keeps the cover at a 640:340 ratio of the screen width. On a 1080 px display, 1080 * 340
        // / 640 = 573.75, and integer division truncates it to 573 px.
        final int imgHeight = displayWidth * 340 / 640;

        final int txtTitleSize = rs.getDimensionPixelSize(R.dimen.account_text_medium);
        final int txtPriceSize = rs.getDimensionPixelSize(R.dimen.text_large);

        final int txtTitleColor = ContextCompat.getColor(c, R.color.text_black);
        final int txtPriceColor = ContextCompat.getColor(c, R.color.main);

        final int padding = rs.getDimensionPixelSize(R.dimen.padding_large);

        setPadding(padding, 0, padding, padding);

        LayoutParams lp = new LayoutParams(displayWidth, imgHeight);
        lp.addRule(ALIGN_PARENT_TOP);

        imgCover = new LoadingImageView(c);
        imgCover.setId(R.id.cover);
        imgCover.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
        imgCover.createProgressView(progressSize, progressSize);
        // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
        // alpha. The grey drawable fills the slot while the image loads.
        imgCover.options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(rs.getDrawable(R.color.grey_lv6))
                .build();

        addView(imgCover, lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(BELOW, R.id.cover);
        // Bounding the title on the right by the price makes a long title wrap and then ellipsize
        // after two lines instead of running under the price.
        lp.addRule(LEFT_OF, R.id.price);
        lp.setMargins(0, padding, padding, 0);

        txtTitle = new HSZBoldTextView(c);
        txtTitle.setId(R.id.title);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTitleSize);
        txtTitle.setTextColor(txtTitleColor);
        txtTitle.setMaxLines(2);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setLineSpacing(0, 1.2f);

        addView(txtTitle, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(BELOW, R.id.cover);
        // Aligning the price's bottom with the title's bottom, together with bottom gravity, keeps
        // the price level with the title's last line whether the title takes one line or two.
        lp.addRule(ALIGN_BOTTOM, R.id.title);
        lp.topMargin = padding;

        txtPrice = new HSZTextView(c);
        txtPrice.setId(R.id.price);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPriceSize);
        txtPrice.setTextColor(txtPriceColor);
        txtPrice.setSingleLine();
        txtPrice.setGravity(Gravity.BOTTOM);

        addView(txtPrice, lp);

        setOnClickListener(onClickListener);
    }

    /**
     * Null data returns before any field changes, so the previous binding and click target stay in
     * place. viewType, type, name and value are used only by the click handler's statistics call.
     */
    public void update(RecommendProductData data, String viewType, String type, Object name, Object value) {
        if (data == null) {
            return;
        }

        this.data = data;
        this.viewType = viewType;
        this.type = type;
        this.name = name;
        this.value = value;

        imgCover.update(data.coverUrl);

        txtTitle.setText(data.title);

        // A price of zero or less hides the price view. A positive price shows as '¥' followed by
        // the whole number, so 50 becomes ¥50 with no decimal places.
        if (data.price > 0) {
            ViewTools.setViewVisibility(txtPrice, VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append('¥').append(String.valueOf(data.price));
            txtPrice.setText(builder);
        } else {
            ViewTools.setViewVisibility(txtPrice, GONE);
        }
    }

    /**
     * Reads data, viewType, type, name and value as they were last set by update.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if (null == data) {
                return;
            }

            Context c = getContext();
            if (null == c) {
                return;
            }

            OrderActivity.startProductDetail(c, data.id, -1);

            // The statistics record is built from the application context and the values stored by
            // update, and it is submitted only after the detail screen has been started.
            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                    .statistics(c.getApplicationContext(), viewType, type, name, value, -1);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
    };

}
