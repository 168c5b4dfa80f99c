package com.ixrivel.travel.account.center.favorite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.newproduct.NewProductDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.poi.PlaceActivity;
import com.ixrivel.travel.shine.ShineSingleActivity;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.system.BaseActivity;
import elmevan.util.TimeUtils;

/**
 * Favorite list row. A tap on the row opens the detail screen for data.type, and a tap on the
 * avatar card opens the author's profile. The owner sets host, avatarOptions and coverOptions;
 * they are used as they are at update or click time.
 */
public class MyFavoriteItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Reused for every price render and emptied after each use, so one row never builds a new
	 * builder per bind.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	private AbsoluteSizeSpan spanSubTitle;
	private String templatePrice;
	DisplayImageOptions avatarOptions;
	DisplayImageOptions coverOptions;

	private TextView txtTag;
	private TextView txtDate;
	private ImageCardView viewImageCard;
	private ImageView imgCover;
	private View viewShade;
	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtPrice;
	private String countTemplate;
	private TextView txtPicCount;

	BaseActivity host;

	private Favorite data;

	public MyFavoriteItemView(Context context) {
		this(context, null);
	}

	public MyFavoriteItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyFavoriteItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.my_favorite_item, this,
				true);
		setOnClickListener(this);

		int textSmallSize = getResources().getDimensionPixelSize(
				R.dimen.text_small);
		spanSubTitle = new AbsoluteSizeSpan(textSmallSize);
		templatePrice = context.getString(R.string.price_template);
		int paddingSmall = context.getResources().getDimensionPixelSize(
				R.dimen.padding_small);

		txtTag = (TextView) findViewById(R.id.tag);
		txtDate = (TextView) findViewById(R.id.date);

		// The cover is square and as wide as the screen minus padding_large on both sides.
		int[] coverSize = getCoverSize(context);
		imgCover = (ImageView) findViewById(R.id.cover);
		RelativeLayout.LayoutParams coverParams = (LayoutParams) imgCover
				.getLayoutParams();
		// getCoverSize returns equal values, so the cover ends up square.
		coverParams.width = coverParams.height = coverSize[0];
		coverParams.height = coverSize[1];
		imgCover.setLayoutParams(coverParams);
		// Dark at the bottom, fading to transparent upward, so white title text stays readable
		// over any cover.
		GradientDrawable drawableShade = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						getResources().getColor(R.color.transparent_black_75p),
						0 });
		viewShade = findViewById(R.id.shade);
		viewShade.setBackgroundDrawable(drawableShade);
		RelativeLayout.LayoutParams shadeParams = (LayoutParams) viewShade
				.getLayoutParams();
		// A quarter of the cover width. For example, a 1020 px cover gets a 255 px shade.
		shadeParams.height = coverSize[0] / 4;
		viewShade.setLayoutParams(shadeParams);
		txtContent = (TextView) findViewById(R.id.content);
		txtTitle = (TextView) findViewById(R.id.title);
		txtPrice = (TextView) findViewById(R.id.price);

		int avatarSize = getResources().getDimensionPixelSize(
				R.dimen.avatar_default);
		viewImageCard = (ImageCardView) findViewById(R.id.card);
		viewImageCard.setOnClickListener(this);
		RelativeLayout.LayoutParams cardViewParams = (LayoutParams) viewImageCard
				.getLayoutParams();
		// Room for the avatar plus padding_small on each side.
		cardViewParams.width = paddingSmall * 2 + avatarSize;
		viewImageCard.setLayoutParams(cardViewParams);
		ImageView img = viewImageCard.getImageView();
		LinearLayout.LayoutParams imageParams = (android.widget.LinearLayout.LayoutParams) img
				.getLayoutParams();
		imageParams.height = avatarSize;
		imageParams.width = avatarSize;
		img.setLayoutParams(imageParams);

		TextView txt = viewImageCard.getTextView();
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_small));
		txt.setTextColor(getResources().getColor(R.color.text_grey_dark));
		LinearLayout.LayoutParams textParams = (android.widget.LinearLayout.LayoutParams) txt
				.getLayoutParams();
		textParams.topMargin = 0;
		textParams.bottomMargin = paddingSmall;
		// The view must leave its parent before addView, or addView throws. Index 0 makes the name
		// the card's first child.
		viewImageCard.removeView(txt);
		viewImageCard.addView(txt, 0, textParams);

		txtPicCount = (TextView) findViewById(R.id.count);
		txtPicCount.setVisibility(View.GONE);
		countTemplate = getResources().getString(
				R.string.shine_pics_count_template);
	}

	/**
	 * Returns {width, height} in px, both equal to widthPixels - 2 * padding_large. For example,
	 * 1080 - 2 * 30 = 1020.
	 */
	public static int[] getCoverSize(Context context) {
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		int removeWidth = context.getResources().getDimensionPixelSize(
				R.dimen.padding_large)
				* 2;
		int wh = display.widthPixels - removeWidth;
		return new int[] { wh, wh };
	}

	/**
	 * Rebinds only when a different Favorite instance is passed; the same object with changed
	 * fields is not redrawn. data must be non-null once a previous item is bound. Each known type
	 * resets every type-specific view because rows are recycled. An unrecognised type leaves those
	 * views as the last item set them.
	 */
	public void update(Favorite data) {
		if (this.data != data) {
			this.data = data;
			if ("yp_line".equals(data.type)) {
				viewImageCard.getTextView().setText(data.authorName);
				ImageLoader.getInstance().displayImage(data.authorAvatarUrl,
						viewImageCard.getImageView(), avatarOptions);
				viewImageCard.setVisibility(View.VISIBLE);
				txtTag.setText(R.string.journey);
				txtPrice.setText(null);
				txtPrice.setVisibility(View.GONE);
				txtPicCount.setVisibility(View.GONE);
			}
			else if ("yp_poi".equals(data.type)) {
				viewImageCard.getTextView().setText(null);
				viewImageCard.getImageView().setImageBitmap(null);
				viewImageCard.setVisibility(View.GONE);
				txtTag.setText(R.string.poi);
				txtPrice.setText(null);
				txtPrice.setVisibility(View.GONE);
				txtPicCount.setVisibility(View.GONE);
			}
			else if ("th_line".equals(data.type) || "yp_product".equals(data.type) || "new_product".equals(data.type)) {
				viewImageCard.getTextView().setText(null);
				viewImageCard.getImageView().setImageBitmap(null);
				viewImageCard.setVisibility(View.GONE);
				txtPicCount.setVisibility(View.GONE);
				txtTag.setText(R.string.tehui);
				// "$1" in the template becomes the price. The span runs from just after the price
				// digits to the end of the text. For example, "$1 up" with price 299 gives "299
				// up", with the span on " up". indexOf takes the first match, so digits earlier in
				// the template would move it.
				String price = String.valueOf(data.price);
				String full = templatePrice.replace("$1", price);
				builder.append(full);
				int posPrice = full.indexOf(price);
				int length = price.length();
				builder.setSpan(spanSubTitle, posPrice + length,
						builder.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
				txtPrice.setText(builder);
				txtPrice.setVisibility(View.VISIBLE);
				// Both text and spans are reset so the next price starts from an empty builder.
				builder.clear();
				builder.clearSpans();
			}
			else if ("sh_pic".equals(data.type)) {
				viewImageCard.getTextView().setText(null);
				viewImageCard.getImageView().setImageBitmap(null);
				viewImageCard.setVisibility(View.GONE);
				txtTag.setText(R.string.shine);
				txtPrice.setText(null);
				txtPrice.setVisibility(View.GONE);
				// One picture shows no count badge.
				if (data.count > 1) {
					txtPicCount.setVisibility(View.VISIBLE);
					txtPicCount.setText(countTemplate.replace("$1", String.valueOf(data.count)));
				}else {
					txtPicCount.setVisibility(View.GONE);
				}
			}
			// Age is measured against the start of today, not the current instant.
			txtDate.setText(TimeUtils.getTimeDiff(
					data.createAt,
					TimeUtils.getTodayTimestamp(System.currentTimeMillis())));
			ImageLoader.getInstance().displayImage(data.coverUrl, imgCover,
					coverOptions);
			// Null and empty both hide the view.
			if (TextUtils.isEmpty(data.title)) {
				txtTitle.setVisibility(View.GONE);
			} else {
				txtTitle.setText(data.title);
				txtTitle.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(data.description)) {
				txtContent.setVisibility(View.GONE);
			} else {
				txtContent.setText(data.description);
				txtContent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A row tap assumes update() has already set data. For yp_poi and sh_pic, dataId must parse as
	 * an int or this throws.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		Context context = getContext();
		if (view == this) {
			if ("yp_line".equals(data.type)) {
				JourneyDetailActivity.start(host, data.dataId, 0);
			}
			else if ("yp_poi".equals(data.type)) {
				PlaceActivity.start(context, Integer.parseInt(data.dataId));
			}
			else if ("th_line".equals(data.type)) {
				// With no current activity the tap does nothing. The transition is applied to that
				// activity right after starting the detail screen.
				Activity current = App.ACTIVITIES.getCurrent();
				if (current != null) {
					NewProductDetailActivity.start(current, String.valueOf(data.dataId), 1);
					current.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
				}
			}
			else if ("sh_pic".equals(data.type)) {
				ShineSingleActivity.start(context,
						Integer.parseInt(data.dataId));
			}
			else if ("yp_product".equals(data.type)) {
				NewProductDetailActivity.start(host, String.valueOf(data.dataId), 2);
			}
			else if ("new_product".equals(data.type)) {
				NewProductDetailActivity.start(host, String.valueOf(data.dataId), -1);
			}
		} else if (view == viewImageCard) {
			// Only the card path checks for missing data.
			if (data != null && context != null) {
				UserProfileActivity.start(context, data.authorId);
			}
		}
	}
}
