/*
 * List row for a DestinationItem. init loads colours, sizes, the tip template and image options,
 * then inflates the layout and finds the child views. update binds an item: picture,
 * keyword-highlighted title, a POI icon and rank tip, and a country/city subtitle. A second bind
 * with the same object skips all that, and only the favourite tag is refreshed each time.
 */
package com.ixrivel.travel.index.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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

import elmevan.system.BaseApplication;
import elmevan.util.ViewTools;

class DestinationItemView extends RelativeLayout
{
	private int colorHighlight;
	private int poiIconPadding;
	private String templateTip;

	ImageView imgPicture;
	ImageView imgTag;
	TextView txtTitle;
	TextView txtTip;
	TextView txtCity;

	private DisplayImageOptions optionsPicture;

	DestinationItem data;
	/**
	 * Reused for every title and emptied after each bind, so each bind starts from a blank
	 * builder.
	 */
	private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

	DestinationItemView(Context context)
	{
		super(context);
		init(context);
	}

	DestinationItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	DestinationItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		Resources res = context.getResources();
		this.colorHighlight = res.getColor(R.color.text_highlight2);
		this.poiIconPadding = res.getDimensionPixelSize(R.dimen.padding_small);
		this.templateTip = res.getString(R.string.full_search_tabs_destination_tip_template);

		Drawable drawableDefault = res.getDrawable(R.color.backgounrd_picture);

		// Caches pictures on disk, scales them exactly to the view, decodes as RGB_565, and shows
		// a default square when the URL is empty or loading fails.
		this.optionsPicture = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.default_square_small)
				.showImageOnFail(R.drawable.default_square_small)
				.showImageOnLoading(drawableDefault)
				.build();

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.full_search_destination_item, this, true);

		this.imgPicture = (ImageView) findViewById(R.id.picture);
		this.imgTag = (ImageView) findViewById(R.id.tag);
		this.txtTitle = (TextView) findViewById(R.id.item_title);
		this.txtTip = (TextView) findViewById(R.id.item_tip);
		this.txtCity = (TextView) findViewById(R.id.item_sub_title);
	}

	void update(int index, DestinationItem data, String keyword)
	{
		// Compares by identity. The adapter hands back the same object when only isFavorite
		// changed, so the costly rebinding is skipped then.
		if(this.data == null || this.data != data)
		{
			ImageLoader.getInstance().displayImage(data.pictureUrl, this.imgPicture, this.optionsPicture);

			int start = 0;
			int lastStart = start;
			// keyword must not be null here, since its length is read directly.
			int length = keyword.length();
			String title = data.title;
			this.textBuilder.append(title);
			// Highlight every case-insensitive occurrence of the keyword in the title
			while(length > 0 && (start = title.toUpperCase(BaseApplication.LOCALE).indexOf(keyword.toUpperCase(BaseApplication.LOCALE), lastStart)) != -1)
			{
				// For example, with title "Paris Park" and keyword "par", matches are found at 0
				// and 6, giving spans 0 to 3 and 6 to 9. The search then restarts from lastStart 9
				// and ends. The length check keeps an empty keyword from matching at the same
				// index forever.
				this.textBuilder.setSpan(new ForegroundColorSpan(colorHighlight), start, start + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				lastStart = start + length;
			}
			this.txtTitle.setText(this.textBuilder);
			// Spans and text are removed so the next bind does not inherit this title's
			// highlights.
			this.textBuilder.clearSpans();
			this.textBuilder.clear();

			if("poi".equals(data.type))
			{
				this.txtTitle.setCompoundDrawablePadding(this.poiIconPadding);
				this.txtTitle.setCompoundDrawablesWithIntrinsicBounds(data.poiType.getIconResId(), 0, 0, 0);
				if(data.ranking > 0)
				{
					// Fills $1 with the city name, $2 with the rank and $3 with the POI type text.
					// For example, rank 3 puts "3" in place of $2.
					this.txtTip.setText(this.templateTip.replace("$1", data.cityName).replace("$2", String.valueOf(data.ranking)).replace("$3", data.poiType.getText(getContext())));
					ViewTools.setViewVisibility(this.txtTip, View.VISIBLE);
				}
				else
				{
					this.txtTip.setText(null);
					ViewTools.setViewVisibility(this.txtTip, View.GONE);
				}
			}
			else
			{
				// Rows are recycled, so a non-POI row must clear the icon and tip left by an
				// earlier POI row.
				this.txtTitle.setCompoundDrawablePadding(0);
				this.txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				this.txtTip.setText(null);
				ViewTools.setViewVisibility(this.txtTip, View.GONE);
			}

			// Shows "country/city", or only the country when the city name is empty.
			if(TextUtils.isEmpty(data.cityName))
				this.txtCity.setText(data.countryName);
			else
				this.txtCity.setText(data.countryName + "/" + data.cityName);

			this.data = data;
		}

		// Kept outside the identity check so a favourite flag set after the first bind still shows
		// on redraw.
		ViewTools.setViewVisibility(this.imgTag, data.isFavorite ? View.VISIBLE : View.GONE);
	}
}
