/*
 * Builds a vertical menu cell in code, with an icon above a label: a square ImageView sized from a
 * dimension, then a centred text view. update loads the icon from a URL through the shared
 * ImageLoader and sets the label. It can be called again to reuse the cell.
 */
package com.ixrivel.travel.in;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/** other页用的IconMenu */
public class TypeItemView extends LinearLayout {

    private ImageView img;
    private TextView txt;

    public TypeItemView(Context context) {
        super(context);
        init(context);
    }

    public TypeItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public TypeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Resources res = getResources();
        int paddingBottom = res.getDimensionPixelSize(R.dimen.padding_micro);
        // The icon's width and height both use avatar_size_small, which keeps it square, and
        // padding_micro spaces it from the label.
        int iconSize = res.getDimensionPixelSize(R.dimen.avatar_size_small);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
        param.gravity = Gravity.CENTER;
        param.bottomMargin = paddingBottom;
        img = new ImageView(context);
        addView(img, param);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        txt = new HSZTextView(context);
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
        txt.setTextColor(res.getColor(R.color.text_black));
        addView(txt, param);
    }

    public void update(String pictureUrl, String name) {
        // The image loads asynchronously with the app's small square cover options, while the
        // label is set at once.
        ImageLoader.getInstance().displayImage(pictureUrl, img, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
        txt.setText(name);
    }
}
