/*
 * Draws one square photo tile as three stacked layers: the image, a half-transparent shade and a
 * centred state label. update binds an ImageItem. A null item clears the tile and STATE_ADD shows
 * the add icon. Any other state decodes the filtered image at a size taken from the source's
 * aspect ratio and crops it to a square. The shade and label appear only for uploading, waiting
 * and failed items. setImageSize has to be called before real images are bound, because imageSize
 * sets the decode target.
 */
package com.ixrivel.shine.post.publish;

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

  private int imageSize;
  private ImageView img;
  private View viewShade;
  private TextView txtState;
  private int colorTextNormal;

  /**
   * The item most recently passed to update; it may be null.
   */
  ImageItem data;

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
    // -1 is MATCH_PARENT for both sides; setImageSize later replaces it with a fixed square.
    addView(img, -1, -1);

    viewShade = new View(context);
    viewShade.setBackgroundResource(R.color.transparent_black_50p);
    viewShade.setVisibility(View.GONE);
    addView(viewShade, -1, -1);

    txtState = new TextView(context);
    txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
    txtState.setTextColor(colorTextNormal);
    txtState.setVisibility(View.GONE);
    addView(txtState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  /**
   * Also stores the edge length that update uses to size decoding. Until this is called, imageSize
   * is 0.
   */
  void setImageSize(int size) {
    imageSize = size;
    LayoutParams params = (LayoutParams) img.getLayoutParams();
    params.width = size;
    params.height = size;
    img.setLayoutParams(params);
  }

  /**
   * Clears only the bitmap; data, the shade and the label keep their current state.
   */
  void reset() {
    img.setImageBitmap(null);
  }

  void update(ImageItem data) {
    this.data = data;
    if (data == null) {
      img.setImageBitmap(null);
      viewShade.setVisibility(View.GONE);
      txtState.setVisibility(View.GONE);
      txtState.setText(null);
      return;
    }

    // The add tile hides shade and label, then returns early.
    if (data.state == ImageItem.STATE_ADD) {
      img.setImageResource(R.drawable.icon_add_pic);
      viewShade.setVisibility(View.GONE);
      txtState.setVisibility(View.GONE);
      return;
    }

    // Dimensions come from the source file, while the pixels are decoded from filteredPath.
    BitmapFactory.Options option = ImageTools.getImageSize(data.sourcePath);
    int width = option.outWidth;
    int height = option.outHeight;
    int maxWidthOrHeight;
    // Makes the short side about imageSize so the square crop fills the tile. For example,
    // 4000x3000 with imageSize 200 gives 200*4000/3000 = 266 for the long side. A dimension of 0
    // makes this integer division throw.
    if (width >= height) {
      maxWidthOrHeight = imageSize * width / height;
    } else {
      maxWidthOrHeight = imageSize * height / width;
    }
    Bitmap srcImage = ImageTools.decodeFile(data.filteredPath, maxWidthOrHeight, getContext().getApplicationContext());
    Bitmap clipImage = ImageTools.clip2square(srcImage, true);
    // Only clipImage goes to the view; srcImage is recycled once it has been cropped.
    srcImage.recycle();
    img.setImageDrawable(new BitmapDrawable(getResources(), clipImage));

    // STATE_SHOW, STATE_FINISH, STATE_START and STATE_CANCELED fall to the last branch and show
    // neither shade nor label.
    if (data.state == ImageItem.STATE_UPLOADING) {
      viewShade.setVisibility(View.VISIBLE);
      txtState.setVisibility(View.VISIBLE);
      txtState.setText(R.string.uploading);
    } else if (data.state == ImageItem.STATE_WAIT) {
      viewShade.setVisibility(View.VISIBLE);
      txtState.setVisibility(View.VISIBLE);
      txtState.setText(R.string.waiting);
    } else if (data.state == ImageItem.STATE_FAILED) {
      viewShade.setVisibility(View.VISIBLE);
      txtState.setVisibility(View.VISIBLE);
      txtState.setText(R.string.failed);
    } else {
      viewShade.setVisibility(View.GONE);
      txtState.setVisibility(View.GONE);
    }
  }
}
