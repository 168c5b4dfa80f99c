/*
 * Shows one square thumbnail for an ImageItem. A FrameLayout stacks the image, a half-transparent
 * shade and a centred status label. The owner calls setImageSize first, because update uses
 * imageSize to size the decode. update then picks the picture and overlay from the item's state.
 */
package com.ixrivel.travel.shine.publish.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.ImageTools;

public class ImageItemView extends FrameLayout {

    /**
     * Last item passed to update. null means an empty cell.
     */
    ImageItem data;

    private ImageView img;
    private View viewShade;
    private TextView txtState;

    private int imageSize;

    private int colorTextNormal;

    public ImageItemView(Context context) {
        this(context, null);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        colorTextNormal = context.getResources().getColor(R.color.white);

        img = new ImageView(context);
        addView(img, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        viewShade = new View(context);
        viewShade.setBackgroundResource(R.color.transparent_black_50p);
        viewShade.setVisibility(GONE);
        // FrameLayout draws later children on top, so the shade covers the image and the label
        // sits above both.
        addView(viewShade, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        txtState = new TextView(context);
        txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtState.setTextColor(colorTextNormal);
        txtState.setVisibility(GONE);
        addView(txtState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Resizes only the image view. The shade still fills the frame, and the label stays centred.
     */
    void setImageSize(int size) {
        imageSize = size;

        LayoutParams params = (LayoutParams) img.getLayoutParams();
        params.width = size;
        params.height = size;
        img.setLayoutParams(params);
    }

    /**
     * Clears only the bitmap. The shade, the label and data keep their current state.
     */
    void reset() {
        img.setImageBitmap(null);
    }

    void update(ImageItem imageItem) {
        data = imageItem;
        // A null item hides both overlays and clears the label text.
        if (data == null) {
            img.setImageBitmap(null);
            viewShade.setVisibility(View.GONE);
            txtState.setVisibility(View.GONE);
            txtState.setText(null);
        } else {
            // state 0 is the "add picture" placeholder
            if (data.state == 0) {
                img.setImageResource(R.drawable.icon_add_pic);
                viewShade.setVisibility(View.GONE);
                txtState.setVisibility(View.GONE);
            } else {
                BitmapFactory.Options options = ImageTools.getImageSize(data.filteredPath);
                int width = options.outWidth;
                int height = options.outHeight;
                // newSize is the longer side once the shorter side is scaled to imageSize. For
                // example, imageSize 200 and a 4000x3000 image give 200*4000/3000 = 266 with
                // integer division.
                int newSize;
                if (width >= height) {
                    newSize = imageSize * width / height;
                } else {
                    newSize = imageSize * height / width;
                }
                Bitmap b = ImageTools.decodeFile(data.filteredPath, newSize,
                        getContext().getApplicationContext());
                Bitmap clipped = ImageTools.clip2square(b, true);
                // The decoded bitmap is recycled right after clipping, so only clipped goes to the
                // ImageView.
                b.recycle();
                img.setImageDrawable(new BitmapDrawable(getResources(), clipped));

                // shade and label only for uploading (2), waiting (3) and failed (6)
                if (data.state == 1) {
                    viewShade.setVisibility(View.GONE);
                    txtState.setVisibility(View.GONE);
                } else if (data.state == 2) {
                    viewShade.setVisibility(View.VISIBLE);
                    txtState.setVisibility(View.VISIBLE);
                    txtState.setText(R.string.uploading);
                } else if (data.state == 3) {
                    viewShade.setVisibility(View.VISIBLE);
                    txtState.setVisibility(View.VISIBLE);
                    txtState.setText(R.string.waiting);
                } else if (data.state == 5) {
                    viewShade.setVisibility(View.GONE);
                    txtState.setVisibility(View.GONE);
                } else if (data.state == 6) {
                    viewShade.setVisibility(View.VISIBLE);
                    txtState.setVisibility(View.VISIBLE);
                    txtState.setText(R.string.failed);
                }
            }
        }
    }
}
