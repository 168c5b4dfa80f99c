/*
 * A selectable filter item: a vertical LinearLayout with a FrameLayout on top that stacks a square
 * icon and a "selected" overlay, and a name label below it. Name, text size and both icons can
 * come from XML attributes, which init reads, or from the setters and the view getters after
 * construction. setSelected passes the state down to the icon, so that its state background
 * redraws, and shows or hides the overlay.
 */
package com.ixrivel.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * 滤镜的公用选择框
 */
public class SelectableItemView extends LinearLayout {
    /**
     * btnImage carries the state background and the normal icon; imgSelected sits on top of it and
     * is visible only while selected.
     */
    private ImageView btnImage;
    private ImageView imgSelected;
    private TextView txtName;

    public SelectableItemView(Context context) {
        super(context);
        init(context, null);
    }

    public SelectableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SelectableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Each constructor calls this once with its own attrs, so views built in code get the same
     * layout and no XML values.
     */
    protected void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        FrameLayout container = new FrameLayout(context);
        addView(container, params);

        // The dimen is a radius, so the box is its diameter: a 30px radius gives a 60x60px icon.
        int selectorSize = getResources().getDimensionPixelSize(R.dimen.shine_image_filter_selector_radius) * 2;
        int paddingMicro = getResources().getDimensionPixelSize(R.dimen.padding_micro);
        int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(selectorSize, selectorSize, Gravity.CENTER);
        btnImage = new ImageView(context);
        // This background follows btnImage's own selected state, which setSelected below keeps in
        // step with this view.
        btnImage.setBackgroundResource(R.drawable.image_filter_selector_bg_state);
        btnImage.setPadding(paddingMicro, paddingMicro, paddingMicro, paddingMicro);
        container.addView(btnImage, containerParams);
        // The overlay is wrap-content and centered, and because it is added after btnImage the
        // FrameLayout draws it on top.
        containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgSelected = new ImageView(context);
        imgSelected.setVisibility(View.GONE);
        container.addView(imgSelected, containerParams);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = paddingLarge;
        txtName = new HSZTextView(context);
        txtName.setTextColor(getResources().getColor(R.color.text_black));
        addView(txtName, params);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectableItemView);
            // 属性顺序：0 名称，1 字号，2 默认图标，3 选中图标
            int textSize = typedArray.getDimensionPixelSize(1, 0);
            String name = typedArray.getString(0);
            txtName.setText(name);
            // A size of 0 means the attribute was not set, so the text view keeps its default
            // size.
            if (textSize != 0) {
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // A missing drawable attribute gives null, which leaves that ImageView empty.
            Drawable drawable = typedArray.getDrawable(2);
            btnImage.setImageDrawable(drawable);
            drawable = typedArray.getDrawable(3);
            imgSelected.setImageDrawable(drawable);

            // The TypedArray must be recycled once both drawables have been read.
            typedArray.recycle();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        btnImage.setSelected(selected);
        if (selected) {
            imgSelected.setVisibility(View.VISIBLE);
        } else {
            imgSelected.setVisibility(View.GONE);
        }
    }

    /**
     * size is in raw pixels, not sp, the same unit as the XML text size above.
     */
    public void setNameTextSize(int size) {
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameTextColor(int color) {
        txtName.setTextColor(color);
    }

    public void setName(CharSequence name) {
        txtName.setText(name);
    }

    /**
     * Callers use these views to set or replace the two icons after construction.
     */
    public ImageView getIconView() {
        return btnImage;
    }

    public ImageView getIconSelectedView() {
        return imgSelected;
    }
}
