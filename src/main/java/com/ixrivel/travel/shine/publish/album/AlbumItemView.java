/*
 * Album grid cell: a FrameLayout that stacks a center-cropped thumbnail, a round selection badge
 * in the top-end corner, and a full-size cover that is hidden by default. The image is loaded
 * through Universal Image Loader only when the path changes. The badge shows the selection order
 * number, and the cover dims and blocks the cell when it cannot be selected.
 */
package com.ixrivel.travel.shine.publish.album;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class AlbumItemView extends FrameLayout {

    private ImageView img;
    private View cover;
    private TextView txtSelected;

    private String path;

    public AlbumItemView(Context context) {
        super(context);
        init(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        // The badge is a square with each side equal to twice the medium padding, inset by the
        // small padding.
        int width = resources.getDimensionPixelSize(R.dimen.padding_medium) * 2;
        int padding = resources.getDimensionPixelSize(R.dimen.padding_small);

        int txtSizeMicro = resources.getDimensionPixelSize(R.dimen.text_micro);
        int colorWhite = ContextCompat.getColor(context, R.color.white);

        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(img, params);

        txtSelected = new HSZTextView(context);
        txtSelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMicro);
        txtSelected.setTextColor(colorWhite);
        txtSelected.setGravity(Gravity.CENTER);
        txtSelected.setBackgroundResource(R.drawable.circle_transparent_white_border_tag);
        LayoutParams layoutParams = new LayoutParams(width, width);
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.setMargins(padding, padding, padding, padding);
        addView(txtSelected, layoutParams);

        cover = new View(context);
        cover.setVisibility(View.GONE);
        // Semi-transparent white (alpha 0x80). Because the cover is clickable, it consumes taps
        // while it is shown.
        cover.setBackgroundColor(0x80FFFFFF);
        cover.setClickable(true);
        addView(cover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The image and the cover get the same size so the cover lies exactly over the thumbnail; the
     * badge keeps its own size.
     */
    public void setImageSize(int width, int height) {
        img.setLayoutParams(new LayoutParams(width, height));
        cover.setLayoutParams(new LayoutParams(width, height));
    }

    public void update(String path,
                       DisplayImageOptions options) {
        // The loaded path is remembered, so rebinding a recycled cell to the same path does not
        // reload it. The stored path starts as null, so the first call always loads.
        if (!path.equals(this.path)) {
            this.path = path;
            ImageLoader.getInstance().displayImage(path, img, options);
        }
    }

    public void updateSelectedState(boolean selected, int index) {
        // Selected cells show their 1-based or other caller-given order number on a red circle.
        // Deselected cells clear the text and go back to the outlined circle.
        if (selected) {
            txtSelected.setBackgroundResource(R.drawable.circle_red_tag);
            txtSelected.setText(String.valueOf(index));
        } else {
            txtSelected.setText("");
            txtSelected.setBackgroundResource(R.drawable.circle_transparent_white_border_tag);
        }
    }

    public void updateSelectAble(boolean selectable) {
        // The cover is shown only when the cell is not selectable.
        ViewTools.setViewVisibility(cover, selectable ? View.GONE : View.VISIBLE);
    }

}
