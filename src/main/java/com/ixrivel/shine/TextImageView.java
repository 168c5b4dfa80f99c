/*
 * Shows an image with a bottom gradient shade and a location tag laid over it, plus an optional
 * circular progress view for subclasses to drive. The constructor adds the image, shade and tag,
 * and the progress view exists only after createProgressView is called. updateProgressView hides
 * the image group and shows the progress view. The image, shade and tag are shown or hidden
 * together through setImageVisibility. The shade's height is filled in lazily on a global layout
 * pass, once the view's width is known. Subclasses bind data through update and decide tag
 * visibility in updateTagVisibility.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.DefaultImageLoadingListener;
import elmevan.widget.HSZTextView;
import elmevan.util.ViewTools;

public abstract class TextImageView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    protected final StringBuilder builder = new StringBuilder();
    protected ImageView img;
    protected View viewShade;
    protected DonutProgress viewProgress;
    protected TextView txtTag;
    protected DisplayImageOptions options;
    protected DefaultImageLoadingListener imageLoadingListener;

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The listener is registered only while attached, so onGlobalLayout can size the shade
        // once a real width exists.
        ViewTools.addOnGlobalLayoutListenerWhileAttached(this, this);
        Resources res = getResources();

        img = new ImageView(context);
        // The id lets the shade align its left and right edges to the image.
        img.setId(R.id.cover);
        // -2 is WRAP_CONTENT for both width and height.
        addView(img, -2, -2);

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.cover);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.cover);
        // The shade spans exactly the image's width and sits at the parent's bottom.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The gradient runs from 75% transparent black at the bottom to fully transparent (0) at
        // the top, darkening the image under the tag.
        Drawable v = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{res.getColor(R.color.transparent_black_75p), 0});
        viewShade = new View(context);
        viewShade.setBackgroundDrawable(v);
        // The shade's height stays WRAP_CONTENT (negative), which onGlobalLayout later treats as
        // not yet sized.
        addView(viewShade, params);

        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int right = res.getDimensionPixelSize(R.dimen.padding_large);
        int tb = res.getDimensionPixelSize(R.dimen.padding_small);

        // The tag is added after the shade, so it is drawn above it, with the location icon on its
        // left and no left padding.
        txtTag = new HSZTextView(context);
        txtTag.setGravity(Gravity.CENTER_VERTICAL);
        txtTag.setPadding(0, tb, right, tb);
        txtTag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location2, 0, 0, 0);
        addView(txtTag, params);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context) {
        this(context, null, 0);
    }

    public abstract void update(Object data);

    //显示/隐藏图片TAG
    public abstract void updateTagVisibility();

    /**
     * This uses resource defaults, with padding_large as the top and bottom margins and 0 as the
     * side margins.
     */
    public void createProgressView(int width, int height) {
        Resources r = getResources();
        createProgressView(width, height,
                r.getDimensionPixelSize(R.dimen.circle_progress_stroke_width),
                r.getDimensionPixelSize(R.dimen.text_pretty),
                r.getColor(R.color.text_black),
                r.getColor(R.color.progress_finished_default),
                r.getColor(R.color.progress_unfinished_default),
                r.getDimensionPixelSize(R.dimen.padding_large),
                0);
    }

    public void createProgressView(int width, int height,
            int strokeWidth, int textSize, int textColor,
            int progressColor, int unfinishedColor, int topBottom, int leftRight) {
        //progress
        LayoutParams p;
        p = new RelativeLayout.LayoutParams(width, height);
        p.addRule(CENTER_IN_PARENT);
        // Each margin pair is set from a single value, so the ring is inset symmetrically inside
        // the centred box.
        p.bottomMargin = p.topMargin = topBottom;
        p.rightMargin = p.leftMargin = leftRight;
        viewProgress = new DonutProgress(getContext());
        viewProgress.setTextSize(textSize);
        viewProgress.setTextColor(textColor);
        viewProgress.setUnfinishedStrokeColor(unfinishedColor);
        viewProgress.setUnfinishedStrokeWidth(strokeWidth);
        viewProgress.setFinishedStrokeColor(progressColor);
        viewProgress.setFinishedStrokeWidth(strokeWidth);
        // A max of 100 matches the percentage that updateProgressView computes.
        viewProgress.setMax(100);
        // The view starts hidden and is revealed only by updateProgressView.
        viewProgress.setVisibility(View.GONE);
        addView(viewProgress, p);
    }

    /**
     * This does nothing until createProgressView has run. The percentage uses integer division:
     * current 37 and total 200 give 3700/200 = 18. A total of 0 gives 0, which avoids division by
     * zero.
     */
    public void updateProgressView(int current, int total) {
        if (viewProgress != null) {
            int n = (total == 0 ? 0 : (current * 100 / total));
            viewProgress.setProgress(n);
            // To restore the image, callers must call setImageVisibility(VISIBLE) and
            // setProgressVisibility(GONE) themselves.
            setImageVisibility(View.GONE);
            setProgressVisibility(View.VISIBLE);
        }
    }

    public void setImageVisibility(int visibility) {
        // Only the image's visibility is compared, so the shade and tag change only when the
        // image's visibility changes.
        if (img.getVisibility() != visibility) {
            img.setVisibility(visibility);
            viewShade.setVisibility(visibility);
            txtTag.setVisibility(visibility);
        }
    }

    public void setProgressVisibility(int visibility) {
        if (viewProgress != null && viewProgress.getVisibility() != visibility) {
            viewProgress.setVisibility(visibility);
        }
    }

    public void setImageSize(int width, int height) {
        boolean b = false;
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // setLayoutParams is called only when a dimension actually changed, which avoids a
        // needless relayout request.
        if (params.width != width) {
            b = true;
            params.width = width;
        }
        if (params.height != height) {
            b = true;
            params.height = height;
        }
        if (b) {
            img.setLayoutParams(params);
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        img.setScaleType(type);
    }

    public void updateImage(String url) {
        // The image loads through the shared ImageLoader singleton with whatever options were last
        // set.
        ImageLoader.getInstance().displayImage(url, img, options);
    }

    //有些能够直接添加图片
    public void updateImage(Bitmap image) {
        img.setImageBitmap(image);
    }

    public void setDisplayImageOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public DefaultImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    public void setImageLoadingListener(DefaultImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    public DonutProgress getProgressView() {
        return viewProgress;
    }

    public TextView getTextView() {
        return txtTag;
    }

    @Override
    public void onGlobalLayout() {
        LayoutParams params;
        params = (RelativeLayout.LayoutParams) viewShade.getLayoutParams();
        // A negative height means the shade is still WRAP_CONTENT, so sizing happens once and
        // later layouts skip it. If the width is 0 at that moment, the height becomes 0 and is not
        // recomputed.
        if (params.height < 0) {
            params.height = getShadeHeight();
            viewShade.setLayoutParams(params);
        }
    }

    /**
     * This is overridable by subclasses. A 500 px wide view gives a 100 px shade.
     */
    protected int getShadeHeight() {
        return getWidth() / 5;
    }
}
