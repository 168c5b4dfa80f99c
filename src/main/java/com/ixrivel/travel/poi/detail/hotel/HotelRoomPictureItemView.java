/*
 * Shows one hotel room picture as a tile, with a cover image over a one-line centred caption, all
 * built in code. update stores the picture and poi id, sets the caption and loads the cover
 * through the shared ImageLoader. setImageSize fixes the cover's size, and the caption follows
 * that width because it is aligned to the cover's left and right edges. A tap opens the picture
 * previews screen for that room type and submits a statistics record, but only after update has
 * received non-null data.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.app.Activity;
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
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class HotelRoomPictureItemView extends RelativeLayout {

    private TextView txtTitle;

    private ImageView imgCover;

    /**
     * Last picture given to update; stays null until then, and the click handler checks for that.
     */
    private HotelRoomPicture data;

    /**
     * Poi id that arrived with data; it is passed on to the previews screen and to the statistics
     * record.
     */
    private int poiId;

    public HotelRoomPictureItemView(Context context) {
        super(context);
        init(context);
    }

    public HotelRoomPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelRoomPictureItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor, so the two children exist before any setter runs.
     */
    private void init(Context context) {
        Resources res = getResources();

        int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int txtColor = res.getColor(R.color.text_black_grey);

        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);

        imgCover = new ImageView(context);
        // The id lets the caption's RelativeLayout rules point at the cover; without it the BELOW
        // and ALIGN rules would have no anchor.
        imgCover.setId(R.id.icon);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Wrap content only until setImageSize replaces these params with fixed pixel sizes.
        addView(imgCover, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // MATCH_PARENT width is narrowed by the left and right alignment rules to the cover's
        // width, so a long name is ellipsized within the image's width.
        LayoutParams txtParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.BELOW, R.id.icon);
        txtParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.icon);
        txtParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.icon);

        txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txtTitle.setTextColor(txtColor);
        txtTitle.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setSingleLine();
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setPadding(paddingMicro, paddingLarge, paddingMicro, paddingLarge);
        addView(txtTitle, txtParams);
        // Field initializers run before the constructor body calls init, so clickListener is
        // already assigned here.
        setOnClickListener(clickListener);
    }

    /**
     * Edits the params that addView gave the cover, then sets them back so the new size triggers a
     * layout pass.
     */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imgCover.getLayoutParams();
        params.width = width;
        params.height = height;
        imgCover.setLayoutParams(params);
    }

    /**
     * A null picture is ignored, which leaves the earlier picture, poi id and image in place.
     */
    public void update(HotelRoomPicture data, int poiId) {
        if (data != null) {
            this.data = data;
            this.poiId = poiId;

            txtTitle.setText(data.name);
            ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        }
    }

    private final OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            // Starting the previews screen needs an Activity context; with any other context a tap
            // does nothing.
            if (context != null && context instanceof Activity && data != null) {
                HotelRoomPicturePreviewsActivity.start((Activity) context, data.name, poiId, data.roomType);
                // The record holds the poi id and room type of the tapped picture and is submitted
                // after the previews screen is started.
                StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                        .poiDetailHotelImage(context.getApplicationContext(), poiId, data.roomType);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };
}
