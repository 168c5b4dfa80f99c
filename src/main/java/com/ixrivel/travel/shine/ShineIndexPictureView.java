/*
 * Shows a shine's cover picture in a list. It extends ShinePictureView with three overlays built
 * in code: a picture-count badge at the top right, a quotation strip at the bottom, and an author
 * line just above it. update binds a Shine, rebuilding the overlays only when a different object
 * arrives. It then loads the cover, either directly when it is already on disk or through the
 * progress listener. updateQuotation records the overlay visibilities so that setImageVisibility
 * can hide the overlays while the image is hidden and restore them afterwards. resize sizes the
 * image from the picture's source aspect ratio.
 */
package com.ixrivel.travel.shine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;
import com.ixrivel.travel.shine.widget.ShinePictureView;

import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import java.io.File;

public class ShineIndexPictureView extends ShinePictureView {

	private TextView txtCount, txtQuotation, txtAuthor;
	private String countTemplate;
	private Shine data;
	/**
	 * Bottom margin given to the quotation strip; init sets it to the small padding.
	 */
	private int paddingBottom;
	/**
	 * Subtracted once per side from the image width in resize; stays 0 unless a caller sets it.
	 */
	public int verticalBorderWidth;

	private final int VISIBILITY_INDEX_QUOTATION = 0, VISIBILITY_INDEX_AUTHOR = 1;
	/**
	 * Both start as GONE, so showing the image before any quotation is bound keeps both overlays
	 * hidden.
	 */
	private final int[] visibilityLocationAndQuotation = new int[]{ View.GONE, View.GONE };

	public ShineIndexPictureView(Context context) {
		super(context, null, 0);
	}

	public ShineIndexPictureView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ShineIndexPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		Resources res = getResources();

		// Empty or failed urls fall back to a transparent drawable. No loading image is set, so
		// the progress view stands in while downloading.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageForEmptyUri(R.drawable.default_transparent)
				.showImageOnFail(R.drawable.default_transparent)
				.build();

		final int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
		final int padding_default = res.getDimensionPixelSize(R.dimen.padding_default);
		final int padding_small = res.getDimensionPixelSize(R.dimen.padding_small);
		final int padding_micro = res.getDimensionPixelSize(R.dimen.padding_micro);
		final int color_white = res.getColor(R.color.white);

		paddingBottom = padding_small;

		countTemplate = res.getString(R.string.shine_pics_count_template);

		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = padding_large;
		params.topMargin = padding_large;
		txtCount = new HSZTextView(context);
		txtCount.setBackgroundResource(R.drawable.round_rect_alpha50_black_bg);
		txtCount.setGravity(Gravity.CENTER);
		txtCount.setPadding(padding_default, padding_small, padding_default, padding_small);
		txtCount.setTextColor(color_white);
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		txtCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pic_small, 0, 0, 0);
		txtCount.setCompoundDrawablePadding(padding_small);
		addView(txtCount, params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding_micro;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		txtQuotation = new HSZTextView(context);
		// The id is required because the author line is placed ABOVE this view by id.
		txtQuotation.setId(R.id.quotation);
		txtQuotation.setGravity(Gravity.CENTER_VERTICAL);
		txtQuotation.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtQuotation.setVisibility(View.GONE);
		addView(txtQuotation, params);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = padding_micro;
		params.leftMargin = padding_micro;
		params.addRule(RelativeLayout.ABOVE, R.id.quotation);
		txtAuthor = new HSZTextView(context);
		txtAuthor.setId(R.id.author);
		txtAuthor.setGravity(Gravity.CENTER_VERTICAL);
		txtAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		txtAuthor.setTextColor(color_white);
		txtAuthor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_copyright, 0, 0, 0);
		txtAuthor.setCompoundDrawablePadding(padding_small);
		txtAuthor.setVisibility(View.GONE);
		addView(txtAuthor, params);
	}

	public void update(Shine data) {
		// Without a shine or a cover nothing visible changes; only the stored reference is
		// replaced.
		if (data != null && data.cover != null) {
			if (this.data != data) {
				// For example, coversTotal 3 turns "$1" in the template into "3"; a single cover
				// hides the badge.
				if (data.coversTotal > 1) {
					txtCount.setText(countTemplate.replace("$1", String.valueOf(data.coversTotal)));
					ViewTools.setViewVisibility(txtCount, View.VISIBLE);
				} else {
					txtCount.setText(null);
					ViewTools.setViewVisibility(txtCount, View.GONE);
				}
				// The old bitmap is cleared before the new load so a recycled view never shows the
				// previous shine's cover.
				clearImage();
				updateQuotation(data);
			}

			final String url = data.cover.url;
			if (!TextUtils.isEmpty(url)) {
				File file = ImageLoader.getInstance().getDiskCache().get(url);
				// && binds tighter than ||, so the direct path runs when the file is cached, or
				// when no progress listener exists at all. In that path the progress view is
				// hidden at once.
				if (file != null && file.exists() || imageLoadingListener == null) {
					ImageLoader.getInstance().displayImage(url, img, options, null);
					setProgressVisibility(View.GONE);
					setImageVisibility(View.VISIBLE);
				} else {
					// The progress view first shows the listener's current counts, then the same
					// listener receives both loading and progress callbacks.
					updateProgressView(imageLoadingListener.getCurrent(), imageLoadingListener.getTotal());
					ImageLoader.getInstance().displayImage(url, img, options, imageLoadingListener, imageLoadingListener);
				}
			}
		}
		// Stored even for null or cover-less data, so a later non-null bind always counts as a
		// different object.
		this.data = data;
	}

	private void updateQuotation(Shine data) {
		Quotation quotation = data.quotation;
		// A quotation without a style is treated like no quotation and hides both overlays.
		if (quotation != null && quotation.style != null) {
			txtQuotation.setText(quotation.text);
			txtQuotation.setTextColor(quotation.style.getTextColor());
			txtQuotation.setBackgroundColor(quotation.style.getBackgroundColor());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtQuotation.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = paddingBottom;
			txtQuotation.setLayoutParams(params);
			ViewTools.setViewVisibility(txtQuotation, View.VISIBLE);

			if (data.creator != null) {
				txtAuthor.setText(data.creator.nickname);
				ViewTools.setViewVisibility(txtAuthor, View.VISIBLE);
			} else {
				txtAuthor.setText(null);
				ViewTools.setViewVisibility(txtAuthor, View.GONE);
			}
		} else {
			txtQuotation.setText(null);
			ViewTools.setViewVisibility(txtQuotation, View.GONE);
			txtAuthor.setText(null);
			ViewTools.setViewVisibility(txtAuthor, View.GONE);
		}

		// Snapshot taken after the visibilities are settled, for setImageVisibility to restore.
		visibilityLocationAndQuotation[VISIBILITY_INDEX_QUOTATION] = txtQuotation.getVisibility();
		visibilityLocationAndQuotation[VISIBILITY_INDEX_AUTHOR] = txtAuthor.getVisibility();
	}

	@Override
	public boolean setImageVisibility(int visibility) {
		boolean isChanged = super.setImageVisibility(visibility);
		// Overlays are touched only when the base class reports an actual change, so repeated
		// calls with the same value do nothing.
		if (isChanged) {
			if (visibility == View.VISIBLE) {
				ViewTools.setViewVisibility(txtQuotation, visibilityLocationAndQuotation[VISIBILITY_INDEX_QUOTATION]);
				ViewTools.setViewVisibility(txtAuthor, visibilityLocationAndQuotation[VISIBILITY_INDEX_AUTHOR]);
			} else {
				ViewTools.setViewVisibility(txtQuotation, View.GONE);
				ViewTools.setViewVisibility(txtAuthor, View.GONE);
			}
		}
		return isChanged;
	}

	public void resize(ShinePicture pic) {
		// Missing or non-positive source sizes fall back to full width and wrap-content height.
		if (pic == null || pic.srcWidth <= 0 || pic.srcHeight <= 0) {
			setImageSize(pictureWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			// Height uses the full pictureWidth, before the border is subtracted. For example,
			// width 720 with source 1080x1440 gives 720*1440/1080 = 960.
			setImageSize(pictureWidth - verticalBorderWidth * 2, ((pictureWidth * pic.srcHeight) / pic.srcWidth));
		}
	}
}
