/*
 * Builds a compact list item with a square cover on the left, a title of up to two lines beside it
 * and a price line at the bottom right, and starts a product detail screen when tapped. init
 * creates the views and the reusable spans once. update binds a RecommendProductData, stores the
 * statistics arguments and renders the price through one shared SpannableStringBuilder, which it
 * empties again before returning. The click listener depends on the fields set by update and
 * ignores taps made before any data is bound.
 */
package com.ixrivel.travel.recommend.product;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZBoldTextView;
import elmevan.widget.HSZTextView;

public class RecommendProductItemView extends RelativeLayout {

    private ImageView imgCover;

    private TextView txtTitle;

    private TextView txtPrice;

    private RecommendProductData data;

    private String viewType;

    private String type;

    private Object name;

    private Object value;

    /**
     * The label that goes in front of the struck-through original price, loaded once in init.
     */
    private String orginalPrice;

    private AbsoluteSizeSpan spanOriginalCostSize;

    private ForegroundColorSpan spanOriginalCost;

    /**
     * This one builder is reused by every update call. It has to be emptied at the end of each
     * update, or the next item's price text would be appended after the previous one.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Each span exists as a single instance. Calling setSpan again with an instance already
     * attached to the builder only moves its range, so one of each is enough.
     */
    private final StrikethroughSpan spanOriginalCostStrikethrough = new StrikethroughSpan();

    public RecommendProductItemView(Context context) {
        super(context);

        init(context);
    }

    public RecommendProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RecommendProductItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context c) {
        final Resources r = getResources();

        // paddingSmall comes from padding_large and paddingMedium from padding_super. Right
        // padding uses the larger value, left and bottom the smaller, and the top gets none.
        final int paddingSmall = r.getDimensionPixelSize(R.dimen.padding_large);
        final int paddingMedium = r.getDimensionPixelSize(R.dimen.padding_super);

        final int imgSize = r.getDimensionPixelSize(R.dimen.avatar_large);

        final int txtSizeMedium = r.getDimensionPixelSize(R.dimen.text_medium);
        final int txtSizeLarge = r.getDimensionPixelSize(R.dimen.text_pretty);
        final int txtSizeSmall = r.getDimensionPixelSize(R.dimen.text_small);

        final int txtColorMedium = r.getColor(R.color.text_black_grey);
        final int txtColorLargeGrey = r.getColor(R.color.text_grey_dark);
        final int txtColorLargeMain = r.getColor(R.color.main);

        orginalPrice = r.getString(R.string.original_cost);
        spanOriginalCostSize = new AbsoluteSizeSpan(txtSizeSmall);
        spanOriginalCost = new ForegroundColorSpan(txtColorLargeGrey);

        setPadding(paddingSmall, 0, paddingMedium, paddingSmall);

        LayoutParams lp = new LayoutParams(imgSize, imgSize);
        lp.addRule(ALIGN_PARENT_LEFT);
        imgCover = new ImageView(c);
        imgCover.setId(R.id.cover);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imgCover, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_TOP, R.id.cover);
        lp.addRule(RIGHT_OF, R.id.cover);
        // paddingMedium separates the title from the cover. paddingSmall pushes the title down
        // from the cover's top edge.
        lp.setMargins(paddingMedium, paddingSmall, paddingMedium, 0);

        txtTitle = new HSZBoldTextView(c);
        txtTitle.setMaxLines(2);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMedium);
        txtTitle.setTextColor(txtColorMedium);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setLineSpacing(0, 1.2f);

        addView(txtTitle, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        // The price's bottom lines up with the cover's bottom. Its own bottom padding then lifts
        // the text by paddingSmall above that edge.
        lp.addRule(ALIGN_BOTTOM, R.id.cover);

        txtPrice = new HSZTextView(c);

        txtPrice.setSingleLine();
        txtPrice.setGravity(Gravity.CENTER_VERTICAL);
        txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeLarge);
        txtPrice.setTextColor(txtColorLargeMain);
        txtPrice.setPadding(0, 0, 0, paddingSmall);

        addView(txtPrice, lp);

        setOnClickListener(clickListener);
    }

    /**
     * Null data returns before any field changes, so the previous binding stays in place.
     * viewType, type, name and value are used only by the click handler's statistics call.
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

        ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);

        txtTitle.setText(data.title);

        // The original price is shown only when it is positive and above the current price. With
        // label L, marketPrice 120 and price 99, the text is L¥120 ¥99, and only L¥120 is small,
        // grey and struck through. With marketPrice 99 and price 99, only ¥99 appears.
        if (data.marketPrice > 0 && data.marketPrice > data.price) {

            builder.append(orginalPrice).append('¥').append(String.valueOf(data.marketPrice));

            final int start = 0;
            // end is read before the space and the current price are appended. With
            // SPAN_INCLUSIVE_EXCLUSIVE, text added at a span's end is not included in it, so the
            // spans cover only the original-price part.
            final int end = builder.length();

            builder.setSpan(spanOriginalCost, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.setSpan(spanOriginalCostSize, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.setSpan(spanOriginalCostStrikethrough, start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(' ');
        }

        // The current price is always appended, so a price of 0 shows as ¥0 here instead of being
        // hidden as it is in the journey item.
        builder.append('¥').append(String.valueOf(data.price));

        txtPrice.setText(builder);

        // Removing both the text and the spans leaves the builder empty for the next update.
        builder.clear();
        builder.clearSpans();

    }

    /**
     * Ignores taps when no data is bound or there is no context. Otherwise it starts the product
     * detail for data.id and then submits one statistics record built from the application context
     * and the stored viewType, type, name and value.
     */
    private final View.OnClickListener clickListener = new SyncOnClickListener() {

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

            StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                    .statistics(c.getApplicationContext(), viewType, type, name, value, -1);
            StatisticsBackstageExecutor.submitBackstageTask(builder);
        }
    };

}
