/*
 * Builds a vertical card in code, with an image on top and a centered single-line title below,
 * which callers fill through the two getters.
 */
package com.ixrivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * ImageView + TextView
 */
public class ImageCardView extends LinearLayout {
    protected ImageView imgPic;
    protected TextView txtTitle;

    /**
     * All constructors funnel into the three-argument one, which creates the children.
     */
    public ImageCardView(Context context) {
        this(context,null,0);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        imgPic = new ImageView(context);
        imgPic.setScaleType(ImageView.ScaleType.FIT_XY);
        // -2 is WRAP_CONTENT for both sides; FIT_XY stretches the picture to whatever bounds the
        // image view ends up with.
        addView(imgPic,-2,-2);

        // -1 makes the title as wide as the card and -2 wraps its height; the top margin spaces it
        // from the image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        txtTitle = new HSZTextView(context);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setSingleLine();
        addView(txtTitle, params);
    }

    public ImageView getImageView(){
        return imgPic;
    }

    public TextView getTextView(){
        return txtTitle;
    }

}
