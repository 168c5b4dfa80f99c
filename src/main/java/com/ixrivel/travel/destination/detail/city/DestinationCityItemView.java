/*
 * Shows one city as a center-cropped cover image with a single-line bold title beneath it. A tap
 * opens that city's destination page and records a statistics event. update fills the view from
 * DestinationCityData and keeps it for the click. setImageSize fixes the image dimensions, which
 * also sets the title's width because the title is aligned to both image edges.
 */
package com.ixrivel.travel.destination.detail.city;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZBoldTextView;

public class DestinationCityItemView extends RelativeLayout {

    private ImageView imgCover;
    private TextView txtTitle;
    private DestinationCityData data;

    public DestinationCityItemView(Context context) {
        super(context);
        init(context);
    }

    public DestinationCityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationCityItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here, so each way of creating the view builds the same children and
     * click listener.
     */
    private void init(Context context) {

        Resources res = getResources();

        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int txtColor = res.getColor(R.color.text_black_grey);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        imgCover = new ImageView(context);
        // The id lets the title's layout rules below refer to the image.
        imgCover.setId(R.id.icon);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgCover, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.icon);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.icon);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.icon);

        txtTitle = new HSZBoldTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txtTitle.setTextColor(txtColor);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setSingleLine();
        txtTitle.setGravity(Gravity.CENTER);
        // Horizontal padding is half the vertical padding; for example, a 20 px padding_large
        // gives 10 px at the sides and 20 px at top and bottom.
        txtTitle.setPadding(paddingLarge / 2, paddingLarge, paddingLarge / 2, paddingLarge);
        addView(txtTitle, params);

        setOnClickListener(clickListener);

    }

    public void setImageSize(int width, int height) {
        // Reuses the params that addView created for the image in init, which every constructor
        // runs first.
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = width;
        params.height = height;
        imgCover.setLayoutParams(params);
    }

    public void update(DestinationCityData data) {
        // A null argument is ignored, so whatever city was shown before stays on screen.
        if (data != null) {
            this.data = data;
            txtTitle.setText(data.name);
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        }
    }

    private final View.OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View view) {
            final Context context = DestinationCityItemView.this.getContext();
            // Does nothing if update was never called with a city.
            if (context == null || data == null)
                return;

            // Opens the page first, then submits the statistics task built with the application
            // context.
            DestinationActivity.start(context, data.countryId, data.cityId);

            StatisticsBuilder builder = StatisticsBuilder.getIntstance().destinationCity(context.getApplicationContext(), data.countryId, data.cityId);
            StatisticsBackstageExecutor.submitBackstageTask(builder);

        }
    };

}
