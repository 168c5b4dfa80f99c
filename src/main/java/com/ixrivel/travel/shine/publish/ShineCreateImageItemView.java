/*
 * Tile showing one chosen picture: a FrameLayout with a center-cropped cover that fills it and a
 * padded delete icon pinned to the top-right corner. All three constructors build the same
 * children; callers size the cover with setImgCoverSize, attach a click handler to getDeleteView
 * and pass a ShineCreateImageItem to update.
 */
package com.ixrivel.travel.shine.publish;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

public class ShineCreateImageItemView extends FrameLayout {

    private ImageView imgCover;

    private ImageView btnDelete;

    public ShineCreateImageItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ShineCreateImageItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShineCreateImageItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Used on all four sides of the delete icon, which makes the view and its touch area
        // bigger than the icon.
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_micro);

        LayoutParams coverLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        imgCover = new ImageView(context);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the delete icon added next is drawn on top of it.
        this.addView(imgCover, coverLP);

        LayoutParams deleteLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        deleteLP.gravity = Gravity.TOP | Gravity.RIGHT;
        btnDelete = new ImageView(context);
        btnDelete.setImageResource(R.drawable.icon_delete_image);
        btnDelete.setPadding(padding, padding, padding, padding);
        this.addView(btnDelete, deleteLP);

    }

    public View getDeleteView() {
        return btnDelete;
    }

    /**
     * Replaces the MATCH_PARENT size from init with fixed pixel sizes; the delete icon keeps its
     * corner.
     */
    public void setImgCoverSize(int imageWidth, int imageHeight) {
        LayoutParams layoutParams = (LayoutParams) imgCover.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        imgCover.setLayoutParams(layoutParams);
    }

    public void update(ShineCreateImageItem data) {
        if (data != null) {
            // Shows the original source file, not the compressed one, with the app's shine display
            // options; null data leaves the previous picture in place.
            ImageLoader.getInstance().displayImage("file://" + data.getSourceFile(), imgCover, App.IMAGE_LOADER_SHINE);
        }
    }
}
