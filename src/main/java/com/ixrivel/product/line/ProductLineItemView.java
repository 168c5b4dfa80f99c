/*
 * Builds a route product list row entirely in code. A square cover sits on the left, with a title
 * of up to two lines at its top right. Below that, aligned to the cover's bottom, are a round
 * author avatar, the role and name, and the view count on the right edge. update() stores the
 * ProductLine and loads images through the shared ImageLoader. A click then opens
 * JourneyDetailActivity with the stored id, so clicks do nothing until a non-null product has been
 * bound.
 */
package com.ixrivel.product.line;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.detail.JourneyDetailActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class ProductLineItemView extends RelativeLayout {
  private DisplayImageOptions coverOptions;
  private DisplayImageOptions avatarOptions;

  private ProductLine data;

  private ImageView imgCover;
  private TextView txtTitle;
  private ImageView imgAvatar;
  private TextView txtName;
  private TextView txtScanNum;

  public ProductLineItemView(Context context) {
    super(context);
    init(context);
  }

  public ProductLineItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ProductLineItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    Resources res = getResources();
    // The value read from padding_small is kept in the local named padding_micro. It sets the gap
    // after the avatar and beside the view count icon.
    int padding_micro = res.getDimensionPixelSize(R.dimen.padding_small);
    int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
    int padding_super = res.getDimensionPixelSize(R.dimen.padding_super);

    int imgCoverSize = res.getDimensionPixelSize(R.dimen.avatar_large);
    int imgAvatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro_micro);

    int txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_medium);
    int txtSizeMicro = res.getDimensionPixelSize(R.dimen.text_pretty);
    int txtColorBlack = res.getColor(R.color.text_black_grey);
    int txtColorGrey = res.getColor(R.color.text_grey_dark);
    coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
    // Rounding with a radius of half the avatar size makes the square placeholder render as a
    // circle. The same drawable serves for an empty URI, a failed load and while loading.
    RoundedBitmapDisplayer.RoundedDrawable avatarDefault = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), imgAvatarSize / 2, 0);
    // Avatars use the same half-size radius, are cached on disk, load with no delay, are stretched
    // to the exact size and are decoded as RGB_565 (two bytes per pixel, no alpha).
    avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(imgAvatarSize / 2)).showImageForEmptyUri(avatarDefault).showImageOnFail(avatarDefault).showImageOnLoading(avatarDefault).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

    // The right padding uses padding_super, while the other three sides use padding_large.
    setPadding(padding_large, padding_large, padding_super, padding_large);

    LayoutParams coverParam = new LayoutParams(imgCoverSize, imgCoverSize);
    coverParam.addRule(ALIGN_PARENT_LEFT);
    imgCover = new ImageView(context);
    // Ids are set on the children because the RelativeLayout rules of later views anchor to cover,
    // avatar and number.
    imgCover.setId(R.id.cover);
    imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(imgCover, coverParam);

    // -2 is WRAP_CONTENT for both width and height.
    LayoutParams titleParam = new LayoutParams(-2, -2);
    titleParam.addRule(ALIGN_TOP, R.id.cover);
    titleParam.addRule(RIGHT_OF, R.id.cover);
    titleParam.setMargins(padding_super, padding_large, padding_super, 0);
    txtTitle = new HSZTextView(context);
    txtTitle.setId(R.id.title);
    txtTitle.setMaxLines(2);
    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
    txtTitle.setTextColor(txtColorBlack);
    txtTitle.setEllipsize(TextUtils.TruncateAt.END);
    txtTitle.setLineSpacing(0, 1.2f);
    addView(txtTitle, titleParam);

    LayoutParams avatarParam = new LayoutParams(imgAvatarSize, imgAvatarSize);
    avatarParam.addRule(RIGHT_OF, R.id.cover);
    avatarParam.addRule(ALIGN_BOTTOM, R.id.cover);
    avatarParam.setMargins(padding_super, 0, padding_micro, padding_large);
    imgAvatar = new ImageView(context);
    imgAvatar.setId(R.id.avatar);
    imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
    addView(imgAvatar, avatarParam);

    // Its height matches the avatar, and with vertical centring the count lines up with the
    // avatar's middle.
    LayoutParams scanNumParam = new LayoutParams(-2, imgAvatarSize);
    scanNumParam.addRule(ALIGN_PARENT_RIGHT);
    scanNumParam.addRule(ALIGN_TOP, R.id.avatar);
    txtScanNum = new HSZTextView(context);
    txtScanNum.setId(R.id.number);
    txtScanNum.setSingleLine();
    txtScanNum.setGravity(Gravity.CENTER_VERTICAL);
    txtScanNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMicro);
    txtScanNum.setTextColor(txtColorGrey);
    txtScanNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_views, 0, 0, 0);
    txtScanNum.setCompoundDrawablePadding(padding_micro);
    addView(txtScanNum, scanNumParam);

    LayoutParams nameParam = new LayoutParams(-2, imgAvatarSize);
    nameParam.addRule(RIGHT_OF, R.id.avatar);
    // Anchoring left of the view count keeps a long name from running under it, and single-line
    // mode keeps it on one row.
    nameParam.addRule(LEFT_OF, R.id.number);
    nameParam.addRule(ALIGN_TOP, R.id.avatar);
    txtName = new HSZTextView(context);
    txtName.setId(R.id.name);
    txtName.setGravity(Gravity.CENTER_VERTICAL);
    txtName.setSingleLine();
    txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeMicro);
    txtName.setTextColor(txtColorBlack);
    addView(txtName, nameParam);

    setOnClickListener(clickListener);
  }

  /**
   * A null product is ignored, so the previous binding and click target remain.
   */
  public void update(ProductLine data) {
    if (data != null) {
      this.data = data;
      ImageLoader.getInstance().displayImage(data.coverUrl, imgCover, coverOptions);
      ImageLoader.getInstance().displayImage(data.memberAvatar, imgAvatar, avatarOptions);
      txtTitle.setText(data.title);
      // Role "Guide" with name "Li" shows "Guide Li". An empty role shows only the name.
      StringBuilder nameSpan = new StringBuilder();
      if (!TextUtils.isEmpty(data.memberRole))
        nameSpan.append(data.memberRole).append(' ');
      nameSpan.append(data.memberName);
      txtName.setText(nameSpan);
      // A count of 0 or less hides the view with GONE, so it takes no space.
      if (data.scanNum > 0) {
        ViewTools.setViewVisibility(txtScanNum, View.VISIBLE);
        txtScanNum.setText(String.valueOf(data.scanNum));
      } else {
        ViewTools.setViewVisibility(txtScanNum, View.GONE);
      }
    }
  }

  private final OnClickListener clickListener = new SyncOnClickListener() {
    @Override
    public void handleEvent(View v) {
      Context context = getContext();
      // The detail screen opens only when the view sits in an Activity and a product has been
      // bound.
      if ((context != null) && ((context instanceof Activity)) && (data != null))
        JourneyDetailActivity.start((Activity) context, data.id);
    }
  };
}
