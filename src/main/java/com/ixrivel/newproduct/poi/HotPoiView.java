/*
 * Shows one hot place as a clickable tile: a center-cropped cover image under a 30 percent black
 * overlay, with an optional single-line location label pinned to the bottom. init builds the three
 * children once, setCoverSize sizes the tile, and update loads the cover, shows or hides the label
 * and stores the HotPoi as the view's tag. A click reads that tag and opens PlaceActivity for its
 * id, so a tile that was never updated does nothing when tapped.
 */
package com.ixrivel.newproduct.poi;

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
import com.ixrivel.product.poi.HotPoi;
import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.PlaceActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class HotPoiView extends RelativeLayout {

private ImageView imgCover;
private TextView txtLocation;

public HotPoiView(Context context)
{
    super(context);
    init(context);
}

public HotPoiView(Context context, AttributeSet attrs)
{
    super(context, attrs);
    init(context);
}

public HotPoiView(Context context, AttributeSet attrs, int defStyle)
{
    super(context, attrs, defStyle);
    init(context);
}

private void init(Context context)
{
    final Resources res = getResources();
    
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    imgCover = new ImageView(context);
    imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // The id lets the overlay below align all four of its edges to the cover, so the dim layer
    // follows whatever size setCoverSize later gives the image.
    imgCover.setId(R.id.cover);
    addView(imgCover, params);
    
    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(ALIGN_LEFT, R.id.cover);
    params.addRule(ALIGN_RIGHT, R.id.cover);
    params.addRule(ALIGN_TOP, R.id.cover);
    params.addRule(ALIGN_BOTTOM, R.id.cover);
    
    View layer = new View(context);
    layer.setBackgroundColor(res.getColor(R.color.transparent_black_30p));
    addView(layer, params);
    
    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(ALIGN_PARENT_BOTTOM);
    
    txtLocation = new HSZTextView(context);
    txtLocation.setGravity(Gravity.CENTER_VERTICAL);
    txtLocation.setSingleLine();
    txtLocation.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_micro));
    txtLocation.setTextColor(res.getColor(R.color.white));
    txtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location2, 0, 0, 0);
    // Hidden until update receives a non-empty name.
    txtLocation.setVisibility(View.GONE);
    addView(txtLocation, params);
    
    setOnClickListener(clickListener);
}

/**
 * Replaces the cover's layout params with fixed pixel sizes; the overlay follows automatically
 * through its alignment rules.
 */
public void setCoverSize(int width, int height)
{
    LayoutParams params = new LayoutParams(width, height);
    imgCover.setLayoutParams(params);
}

/**
 * data must not be null because its fields are read directly; the tag set at the end is what the
 * click handler later uses to find the place id.
 */
public void update(HotPoi data, DisplayImageOptions options)
{
    ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, options);
    
    if (TextUtils.isEmpty(data.name)) {
        ViewTools.setViewVisibility(txtLocation, View.GONE);
    } else {
        ViewTools.setViewVisibility(txtLocation, View.VISIBLE);
        txtLocation.setText(data.name);
    }
    
    setTag(data);
}

private final View.OnClickListener clickListener = new SyncOnClickListener() {

    @Override
    public void handleEvent(View v)
    {
        final Context context = HotPoiView.this.getContext();
        // The tag is null until update has run, and together these checks make a click on an
        // unbound tile do nothing.
        if (context != null) {
            final HotPoi data = (HotPoi) v.getTag();
            if (data != null) {
                PlaceActivity.start(context, data.id);
            }
        }
    }
};

}
