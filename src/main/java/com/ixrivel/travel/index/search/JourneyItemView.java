/*
 * Draws one journey search result as a list row: a cover picture loaded asynchronously, the title
 * with each keyword match colored, a tip line built from a template, and a favorite tag. init runs
 * from every constructor, so the highlight color, the tip template and the image options are ready
 * before any update call. update redraws the picture, title and tip only when given a different
 * item instance, but it sets the tag's visibility on every call.
 */
package com.ixrivel.travel.index.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

public class JourneyItemView extends RelativeLayout {

	ImageView imgPicture;
	ImageView imgTag;
	TextView txtTitle;
	TextView txtTip;
	/**
	 * One builder is reused by every update and emptied after each use, so it holds text only
	 * while a title is being built.
	 */
	private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private DisplayImageOptions optionsPicture;
	private int colorHighlight;
	private String templateTip;
	JourneyItem data;

	JourneyItemView(Context context) {
		super(context);
		init(context);
	}

	JourneyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	JourneyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		Resources resource = context.getResources();

		colorHighlight = resource.getColor(R.color.text_highlight2);
		templateTip = resource.getString(R.string.full_search_tabs_journey_tip_template);
		// A color resource loaded as a drawable serves as the plain placeholder shown while the
		// picture loads.
		Drawable d = resource.getDrawable(R.color.backgounrd_picture);
		// Pictures are cached on disk, requested with no delay, scaled to the view's exact size
		// and decoded as RGB_565, which has no alpha and uses 2 bytes per pixel; an empty URI or a
		// failed load shows the default square image.
		optionsPicture = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.showImageOnLoading(d)
				.build();

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.full_search_journey_item, this, true);
		this.setBackgroundColor(resource.getColor(R.color.white));

		imgPicture = (ImageView) findViewById(R.id.picture);
		imgTag = (ImageView) findViewById(R.id.tag);
		txtTitle = (TextView) findViewById(R.id.item_title);
		txtTip = (TextView) findViewById(R.id.item_tip);
	}

	void update(int position, JourneyItem item, String keyword) {
		// Items are compared by reference, not equals(), so a new object with the same content is
		// still redrawn.
		if (data == null || data != item) {
			ImageLoader.getInstance().displayImage(item.pictureUrl, imgPicture, optionsPicture);

			int start = 0;
			int addon = keyword.length();
			String text = item.title;
			textBuilder.append(text);

			// Highlight every occurrence of the keyword in the title
			while (addon > 0 && (start = text.indexOf(keyword, start)) != -1) {
				textBuilder.setSpan(new ForegroundColorSpan(colorHighlight), start, start + addon, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				start += addon;
			}
			txtTitle.setText(textBuilder);
			// Spans and text are removed after the title is set, so the next title starts from an
			// empty builder.
			textBuilder.clearSpans();
			textBuilder.clear();

			// $1 takes the city count and $2 the POI count, then each single space becomes three.
			// For example, a template "$1 $2" with 3 and 7 gives "3   7".
			txtTip.setText(templateTip.replace("$1", String.valueOf(item.citiesTotal)).replace("$2", String.valueOf(item.poisTotal)).replace(" ", "   "));

			data = item;
		}

		// This runs outside the guard, so a changed favorite flag on the same item instance is
		// still shown.
		ViewTools.setViewVisibility(imgTag, item.isFavorite ? View.VISIBLE : View.GONE);
	}
}
