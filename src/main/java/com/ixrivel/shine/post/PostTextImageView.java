/*
 * Shows a Post's first cover image with a location caption, and opens the post's detail screen on
 * a single tap. update() binds a Post and loads the cover through the shared ImageLoader. It takes
 * one of two paths: a cached path that resizes the view to the bitmap's aspect ratio, or a
 * progress path driven by the inherited imageLoadingListener. It then builds the caption from
 * country, city and poi. The bound Post is kept in data and compared by reference on the next
 * call, so rebinding the same instance only refreshes progress and visibility; touches go through
 * a GestureDetector whose single-tap handler reads data and the isClickable flag.
 */
package com.ixrivel.shine.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrivel.shine.TextImageView;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.ShineSingleActivity;

import java.io.File;

public class PostTextImageView extends TextImageView implements View.OnTouchListener {
    
    /**
     * Post currently bound by update(); null before the first non-null bind and after
     * update(null). Read by the tap handler and by updateTagVisibility().
     */
    protected Post data;
    /**
     * Backs isClickable() and setClickable() in place of View's own clickable state, and gates
     * only the single-tap navigation.
     */
    protected boolean isClickable;
    protected boolean isDoubleClickable;
    
    /**
     * Used for covers already in the disk cache: once the bitmap arrives, the view's height is set
     * so the image keeps its aspect ratio at the current width.
     */
    private final ImageLoadingListener cacheImageLoadingListener = new ImageLoadingListener() {
        
        public void onLoadingStarted(String imageUri, View view) {}
        
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
        
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ViewGroup.LayoutParams param = getLayoutParams();
                // Only a concrete width is scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                // negative and leave the layout untouched. Example: width 300 and a 600x400 bitmap
                // give height 300*400/600 = 200.
                if (param.width >= 0) {
                    int width = param.width, height = width * loadedImage.getHeight() / loadedImage.getWidth();
                    param.height = height;
                    setLayoutParams(param);
                    setImageSize(width, height);
                }
            }
        }
        
        public void onLoadingCancelled(String imageUri, View view) {}
    };
    private GestureDetector gesture;

    public PostTextImageView(Context context) {
        this(context, null);
    }
    
    public PostTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PostTextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        txtTag.setTextColor(getResources().getColor(R.color.white));
        // The view registers itself as its own touch listener, so every touch reaches the gesture
        // detector.
        gesture = new GestureDetector(getContext(), new GestureListenerImpl());
        setOnTouchListener(this);
    }

    @Override
    public void update(Object data) {
        // A null argument unbinds: the caption is cleared and hidden, and the image falls back to
        // the options' empty-URI drawable, or to no bitmap when options is null.
        if (data == null) {
            this.data = null;
            txtTag.setText(null);
            if (txtTag.getVisibility() != View.GONE) {
                txtTag.setVisibility(View.GONE);
            }
            if (options == null) {
                img.setImageBitmap(null);
            } else {
                img.setImageDrawable(options.getImageForEmptyUri(getResources()));
            }
            return;
        }
        
        Post p = (Post) data;
        
        String url = p.getFirstCover();
        // Reference comparison: the old image is cleared, a load is started and the caption is
        // rebuilt only when a different Post object is bound.
        if (this.data == null || this.data != p) {
            img.setImageBitmap(null);
        }
        if (!TextUtils.isEmpty(url)) {
            File f = ImageLoader.getInstance().getDiskCache().get(url);
            // Cover already on disk, or no progress listener available: load with the resizing
            // listener and show the image at once, hiding the progress view.
            if (((f != null && f.exists()) || imageLoadingListener == null)) {
                if (this.data == null || this.data != p) {
                    ImageLoader.getInstance().displayImage(url, img, options, cacheImageLoadingListener);
                }
                setProgressVisibility(View.GONE);
                setImageVisibility(View.VISIBLE);
            } else {
                // Not cached: show progress from the listener's current and total counts; the same
                // listener receives both the loading and the progress callbacks.
                updateProgressView(imageLoadingListener.getCurrent(), imageLoadingListener.getTotal());
                if (this.data == null || this.data != p) {
                    ImageLoader.getInstance().displayImage(url, img, options, imageLoadingListener, imageLoadingListener);
                }
            }
        }
        
        if (this.data == null || this.data != p) {
            // The caption joins the non-empty parts of country, city and poi with " - "; for
            // example, country and poi set with no city gives "country - poi".
            if (!TextUtils.isEmpty(p.country)) {
                builder.append(p.country);
            }
            if (!TextUtils.isEmpty(p.city)) {
                if (builder.length() > 0) {
                    builder.append(" - ");
                }
                builder.append(p.city);
            }
            if (!TextUtils.isEmpty(p.poi)) {
                if (builder.length() > 0) {
                    builder.append(" - ");
                }
                builder.append(p.poi);
            }
            if (builder.length() == 0) {
                if (txtTag.getVisibility() != View.GONE) {
                    txtTag.setText(null);
                    txtTag.setVisibility(View.GONE);
                }
            } else {
                txtTag.setText(builder);
                // The builder is reused across calls, so it is emptied once its text has been set.
                builder.delete(0, builder.length());
                if (txtTag.getVisibility() != View.VISIBLE) {
                    txtTag.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // Stored last so that the reference checks above compare against the previous binding.
        this.data = p;
    }

    @Override
    public void updateTagVisibility() {
        // Visible when a Post is bound and at least one of poi, city or country is non-empty, the
        // same cases in which update() writes a caption.
        txtTag.setVisibility(data != null && (!TextUtils.isEmpty(data.poi) || !TextUtils.isEmpty(data.city) || !TextUtils.isEmpty(data.country)) ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public boolean isClickable() {
        return isClickable;
    }
    
    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gesture.onTouchEvent(event);
    }
    
    private class GestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap, one not part of a double tap, opens the detail screen for
            // the bound post's id, but only when the view is clickable and bound.
            if (isClickable && data != null) {
                Context context = getContext();
                if (context == null) return super.onSingleTapConfirmed(e);
                ShineSingleActivity.start(context, data.id);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
