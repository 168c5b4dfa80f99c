/*
 * Builds a vertical item with an icon button, a selection mark laid over the icon and a name label
 * beneath it. All three views are created in code and then set from XML attributes. setSelected
 * keeps them in step: it passes the flag to the icon so its background can follow the selected
 * state, and it shows the mark only while selected. Callers can still reach both image views and
 * restyle the label after creation.
 */
package com.ixrivel.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * 可选的图片项（图标+选中标记+名称）
 */
public class HSZSelectableImageItemView extends LinearLayout {

    /**
     * btnImage shows the icon and imgSelected shows the mark; both sit in the same FrameLayout
     * child.
     */
    private ImageView btnImage, imgSelected;
    private TextView txtName;

    public HSZSelectableImageItemView(Context context) {
        super(context);
        init(context, null);
    }

    public HSZSelectableImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HSZSelectableImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Shared by all three constructors. attrs is null only on the code-only path, and there the
     * views start with no icons and no text.
     */
    protected void init (Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout container = new FrameLayout(context);
        addView(container, params);

        // The dimension is a radius, so it is doubled to get the side of the square icon; a 30px
        // radius gives a 60px by 60px button.
        int btnSize = getResources().getDimensionPixelSize(R.dimen.shine_image_filter_selector_radius) * 2;
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_micro);
        int margin = getResources().getDimensionPixelSize(R.dimen.padding_large);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.CENTER);
        btnImage = new ImageView(context);
        // The background is a state drawable, so it can change when setSelected marks the icon
        // selected.
        btnImage.setBackgroundResource(R.drawable.image_filter_selector_bg_state);
        btnImage.setPadding(padding, padding, padding, padding);
        container.addView(btnImage, btnParams);

        // The mark is centered in the same FrameLayout and added after the icon, so it draws on
        // top of the icon's center at its own intrinsic size.
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgSelected = new ImageView(context);
        // Stays hidden until setSelected(true).
        imgSelected.setVisibility(GONE);
        container.addView(imgSelected, boxParams);

        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.CENTER_HORIZONTAL;
        nameParams.topMargin = margin;
        txtName = new HSZTextView(context);
        txtName.setTextColor(getResources().getColor(R.color.text_black));
        addView(txtName, nameParams);

        if (attrs != null) {
            // The raw indexes used below must match the order of the attributes in this styleable
            // array.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HSZSelectableImageItemView);

            // 索引：0 图标，1 选中标记，2 名称，3 名称字号
            int textSizeShow = typedArray.getDimensionPixelSize(3, 0);
            String btnShow = typedArray.getString(2);
            txtName.setText(btnShow);
            // A size of 0 means the attribute was absent, so the label keeps its default size. A
            // size that is present is already in pixels, so it is applied as raw px and not scaled
            // again.
            if (textSizeShow != 0) txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeShow);

            Drawable iconStart = typedArray.getDrawable(0);
            btnImage.setImageDrawable(iconStart);
            // The same local is reused for the selection mark drawable.
            iconStart = typedArray.getDrawable(1);
            imgSelected.setImageDrawable(iconStart);

            typedArray.recycle();
        }
    }

    @Override
    public void setSelected (boolean selected) {
        // super keeps the layout's own selected state; the icon gets the same flag so its state
        // background changes with it.
        super.setSelected(selected);
        btnImage.setSelected(selected);
        if (selected) {
            imgSelected.setVisibility(VISIBLE);
        } else {
            imgSelected.setVisibility(GONE);
        }
    }

    /**
     * sizePx is taken as raw pixels, like the attribute path above.
     */
    public void setNameTextSize (int sizePx) {
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setNameTextColor (int color) {
        txtName.setTextColor(color);
    }

    public void setName (CharSequence name) {
        txtName.setText(name);
    }

    /**
     * Returns the child view itself, so changes to it show in this item at once.
     */
    public ImageView getIconView () {
        return this.btnImage;
    }

    public ImageView getIconSelectedView () {
        return this.imgSelected;
    }
}
