/*
 * Draws one Qingyouji search result as a list row: a cover picture, a round author avatar, the
 * author's nickname and the title with each keyword match colored. init runs from every
 * constructor and prepares two sets of image options, one for the square picture and one for the
 * rounded avatar, before inflating the layout. update does nothing when it receives the same item
 * instance it last bound. Otherwise it starts both image loads, sets the name and rebuilds the
 * highlighted title in a shared builder.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrivel.travel.R;

public class QingyoujiItemView extends RelativeLayout {

	ImageView imgAvatar;
	ImageView imgPicture;
	TextView txtName;
	TextView txtTitle;
	/**
	 * A shared builder that is emptied after each title is set, so no text or spans carry over
	 * between items.
	 */
	private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private DisplayImageOptions optionsAvatar;
	private DisplayImageOptions optionsPicture;
	private int colorHighlight;
	QingyoujiItem data;

	public QingyoujiItemView(Context context) {
		super(context);
		init(context);
	}

	public QingyoujiItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QingyoujiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		Resources resource = context.getResources();

		colorHighlight = resource.getColor(R.color.text_highlight2);
		Drawable d = resource.getDrawable(R.color.backgounrd_picture);
		// The same picture options as the journey rows: disk cache, no delay, exact scaling,
		// RGB_565, and a default square for empty or failed loads.
		optionsPicture = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.showImageOnLoading(d).build();

		int size = resource.getDimensionPixelSize(R.dimen.avatar_size_micro);
		// Using half the avatar size as the corner radius turns a square image into a circle. For
		// example, a 40-pixel avatar gets a radius of 20.
		int offset = size / 2;
		Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(resource, R.drawable.default_square_small);
		// The default image is wrapped with the same radius and no margin, so the avatar is round
		// while it loads, when the URL is empty and when the load fails.
		RoundedBitmapDisplayer.RoundedDrawable rd = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, offset, 0);
		optionsAvatar = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.displayer(new RoundedBitmapDisplayer(offset))
				.showImageForEmptyUri(rd)
				.showImageOnFail(rd)
				.showImageOnLoading(rd)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.full_search_qingyouji_item, this, true);
		this.setBackgroundColor(resource.getColor(R.color.white));

		imgPicture = (ImageView) findViewById(R.id.picture);
		imgAvatar = (ImageView) findViewById(R.id.avatar);
		txtTitle = (TextView) findViewById(R.id.item_title);
		txtName = (TextView) findViewById(R.id.item_name);
	}

	void update(int position, QingyoujiItem item, String keyword) {
		// The check is by reference, and this row has no per-call state such as a favorite tag, so
		// returning early skips all the work.
		if (data != null && data == item) {
			return;
		}
		ImageLoader.getInstance().displayImage(item.pictureUrl, imgPicture, optionsPicture);
		// item.author must be non-null. Both constructors set it, from JSON or from the parcel.
		ImageLoader.getInstance().displayImage(item.author.avatarUrl, imgAvatar, optionsAvatar);
		txtName.setText(item.author.nickname);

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
		// Spans are cleared along with the text so the next title starts with no highlights.
		textBuilder.clearSpans();
		textBuilder.clear();

		// The bound item is remembered for the reference check at the top.
		data = item;
	}
}
