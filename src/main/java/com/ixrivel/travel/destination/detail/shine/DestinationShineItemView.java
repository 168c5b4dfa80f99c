/*
 * Builds one tile of a destination's photo list: a cover image with a single-line white title, led
 * by a location icon, laid over its bottom edge. The image has no fixed size, so callers give it
 * one through setImageSize. update stores the data and the country and city context. A tap then
 * opens the single-photo screen and submits a statistics event with that context.
 */
package com.ixrivel.travel.destination.detail.shine;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZBoldTextView;

public class DestinationShineItemView extends RelativeLayout {

    private ImageView imgCover;
    private TextView txtTitle;

    private boolean isCountry;
    private int countryId;
    private int cityId;

    private DestinationShineData data;

    public DestinationShineItemView(Context context) {
        super(context);
        init(context);
    }

    public DestinationShineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationShineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_small);
        int txtColor = res.getColor(R.color.white);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        imgCover = new ImageView(context);
        imgCover.setId(R.id.icon);
        imgCover.setScaleType(ScaleType.CENTER_CROP);
        // The cover wraps its content until setImageSize replaces its width and height, and the
        // title's alignment rules follow whatever size is set.
        addView(imgCover, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Aligning bottom, left and right to the cover makes the title span the image width and
        // sit on the image's lower edge as an overlay.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_BOTTOM, R.id.icon);
        params.addRule(ALIGN_LEFT, R.id.icon);
        params.addRule(ALIGN_RIGHT, R.id.icon);
        txtTitle = new HSZBoldTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txtTitle.setTextColor(txtColor);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location2, 0, 0, 0);
        txtTitle.setSingleLine();
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Top padding pushes the text down within the overlay. The right padding is a quarter of
        // the large padding, so a large padding of 16px gives 4px on the right.
        txtTitle.setPadding(0, paddingLarge, paddingLarge / 4, 0);
        addView(txtTitle, params);

        setOnClickListener(clickListener);
    }

    /**
     * This reuses the layout params the cover got when init added it, so it works once
     * construction has finished. setLayoutParams then requests a new layout with the given size.
     */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = width;
        params.height = height;
        imgCover.setLayoutParams(params);
    }

    private final OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // Unlike the route row, this accepts any non-null context, not only an Activity.
            // Nothing happens before the first update.
            if (context != null && data != null) {
                ShineSingleActivity.start(context, data.id);
                StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().destinationShine(context.getApplicationContext(), isCountry, countryId, cityId, data.id);
                StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
            }
        }
    };

    /**
     * Null data is ignored, and the tile keeps its previous binding.
     */
    public void update(DestinationShineData data, boolean isCountry, int countryId, int cityId) {
        if (data != null) {
            this.data = data;
            this.isCountry = isCountry;
            this.countryId = countryId;
            this.cityId = cityId;
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
            // Fall back to the city name when the spot has no name
            if (TextUtils.isEmpty(data.name)) {
                txtTitle.setText(data.cityName);
            } else {
                txtTitle.setText(data.name);
            }
        }
    }
}
