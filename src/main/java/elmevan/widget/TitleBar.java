/*
 * Builds a title bar from XML attributes: a centered single-line title with an image view pinned
 * to each side. All three child views are created in the constructor whether or not the attributes
 * supply content, so the getters return non-null views that callers can fill or attach click
 * handling to.
 */
package elmevan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

public class TitleBar extends RelativeLayout {

    protected TextView txtTitle;
    protected ImageView imgLeft;
    protected ImageView imgRight;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // Attributes are read by index, so 0 to 5 must follow the attribute order of
        // R.styleable.TitleBar: title text, left drawable, left size, right drawable, right size,
        // title color.
        String title_left_right_integer = types.getString(0);
        Drawable left_image = types.getDrawable(1);
        // An absent size falls back to WRAP_CONTENT, which then serves as both the width and
        // height of the square image slot.
        int left_image_size = types.getDimensionPixelSize(2, LayoutParams.WRAP_CONTENT);
        Drawable right_image = types.getDrawable(3);
        int right_image_size = types.getDimensionPixelSize(4, LayoutParams.WRAP_CONTENT);
        int title_color = types.getColor(5, Color.WHITE);

        // Must come after every read above, because the TypedArray is returned for reuse.
        types.recycle();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
        setPadding(padding,0,padding, 0);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        txtTitle = new HSZTextView(context);
        // The pixel unit is used because getDimensionPixelSize has already converted the
        // dimension.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_title));
        txtTitle.setTextColor(title_color);
        txtTitle.setSingleLine();
        // Together with the single-line setting, limits the title to one line at most 15 ems wide.
        txtTitle.setMaxEms(15);
        addView(txtTitle, layoutParams);
        if (!TextUtils.isEmpty(title_left_right_integer)) {
            txtTitle.setText(title_left_right_integer);
        }
        // Each side image gets a square slot of its own size, vertically centered, with
        // CENTER_INSIDE scaling so the drawable is shrunk to fit but never enlarged.
        layoutParams = new LayoutParams(left_image_size, left_image_size);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_VERTICAL);
        imgLeft = new ImageView(context);
        imgLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imgLeft, layoutParams);
        if (left_image != null) {
            imgLeft.setImageDrawable(left_image);
        }
        layoutParams = new LayoutParams(right_image_size, right_image_size);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        imgRight = new ImageView(context);
        imgRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imgRight, layoutParams);
        if (right_image != null) {
            imgRight.setImageDrawable(right_image);
        }
    }

    public TextView getTitleView() {
        return txtTitle;
    }

    public ImageView getLeftImageView() {
        return imgLeft;
    }

    public ImageView getRightImageView() {
        return imgRight;
    }
}
