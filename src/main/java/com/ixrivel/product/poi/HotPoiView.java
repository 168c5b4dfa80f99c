/*
 * A clickable tile built in code from a cover image, a dark scrim laid exactly over it, and a
 * single-line location label pinned to the bottom that starts hidden. update loads the cover
 * through Universal Image Loader and shows the label only for a non-empty name. It also stores the
 * HotPoi as this view's tag. The click listener set on the whole view reads that tag back to open
 * the detail screen for its id.
 */
package com.ixrivel.product.poi;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class HotPoiView extends RelativeLayout {

    private ImageView imgCover;
    private TextView txtLocation;
    /**
     * Reads the HotPoi that update stored as this view's tag. Before the first update the tag is
     * null, so a click does nothing.
     */
    private final OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = HotPoiView.this.getContext();
            if (context != null) {
                HotPoi data = (HotPoi) v.getTag();
                if (data != null)
                    PoiDetailActivity.start(context, data.id, 1);
            }
        }
    };

    public HotPoiView(Context context) {
        super(context);
        init(context);
    }

    public HotPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotPoiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources res = getResources();

        LayoutParams params;

        // image cover
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgCover = new ImageView(context);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The id is needed because the scrim's ALIGN rules refer to it to match the cover's
        // bounds.
        imgCover.setId(R.id.cover);
        addView(imgCover, params);

        // dark mask over the cover
        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Aligning all four edges to the cover keeps the scrim the same size as the cover,
            // including after setCoverSize changes it.
            params.addRule(ALIGN_LEFT, R.id.cover);
            params.addRule(ALIGN_RIGHT, R.id.cover);
            params.addRule(ALIGN_TOP, R.id.cover);
            params.addRule(ALIGN_BOTTOM, R.id.cover);

            View levelScrim = new View(context);
            levelScrim.setBackgroundColor(res.getColor(R.color.transparent_black_30p));
            addView(levelScrim, params);
        }

        // location
        {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the bottom rule is set, so the label sits at the lower-left corner of this
            // view.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            txtLocation = new HSZTextView(context);
            txtLocation.setGravity(Gravity.CENTER_VERTICAL);
            txtLocation.setSingleLine();
            txtLocation.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
            // second time.
            txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
            txtLocation.setTextColor(res.getColor(R.color.white));
            txtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location2, 0, 0, 0);
            txtLocation.setVisibility(View.GONE);
            addView(txtLocation, params);
        }

        setOnClickListener(clickListener);
    }

    /**
     * Replaces the cover's layout params with fixed pixel sizes. The scrim follows through its
     * alignment rules.
     */
    public void setCoverSize(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        imgCover.setLayoutParams(params);
    }

    public void update(HotPoi data, DisplayImageOptions options) {
        // options controls how the image loader decodes and displays the cover. data must be
        // non-null, because its fields are read without a check.
        ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, options);
        if (TextUtils.isEmpty(data.name))
            ViewTools.setViewVisibility(txtLocation, View.GONE);
        else {
            ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
            txtLocation.setText(data.name);
        }
        // The click listener reads this tag, so it must be set for a click to open the detail
        // screen.
        setTag(data);
    }
}
