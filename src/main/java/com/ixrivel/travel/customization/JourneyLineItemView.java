/*
 * Builds a journey list row entirely in code: a cover image, a dark gradient shade along its
 * bottom edge, a white caption of up to three lines over the shade, and a designer card in the
 * top-right corner. Callers set the image options and cover size, then call update for each bound
 * line; update loads both images and builds the caption from the line's title and spot. The first
 * global layout gives the shade a height of a quarter of the row's width. Tapping the designer
 * card opens that designer's profile and, when hosted by JourneyListActivity, records a statistics
 * event using the destination id and row index stored by update.
 */
package com.ixrivel.travel.customization;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Line;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.user.UserProfileActivity;
import com.ixrivel.widget.ImageCardView;

import elmevan.widget.HSZTextView;
import elmevan.util.ViewTools;

public class JourneyLineItemView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
	/**
	 * One builder is reused on every update, so a recycled row rebuilds its caption without
	 * allocating a new one.
	 */
	protected final SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * The same span instance is reattached on each update after clearSpans, so it only ever covers
	 * the current spot text.
	 */
	protected AbsoluteSizeSpan spanSubTitle;

	protected DisplayImageOptions coverOptions, avatarOptions;

	private View viewShade;

	/**
	 * Kept from the last update only for the statistics event; JourneyListActivity also reads
	 * index and data directly when a row is tapped.
	 */
	protected int index, destinationId;
	protected ImageView imgCover;
	protected TextView txtContent;
	protected ImageCardView viewImageCard;
	protected Line data;

	public JourneyLineItemView(Context context) {
		this(context, null);
	}

	public JourneyLineItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JourneyLineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The listener is registered while the view is attached. onGlobalLayout only changes the
		// shade once, so later layout passes cost a single check.
		ViewTools.addOnGlobalLayoutListenerWhileAttached(this, this);

		int textSmallSize = getResources().getDimensionPixelSize(R.dimen.text_small);
		spanSubTitle = new AbsoluteSizeSpan(textSmallSize);

		imgCover = new ImageView(context);
		imgCover.setId(R.id.cover);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; setImageSize later replaces both with exact
		// pixels.
		addView(imgCover, -1, -2);

		// WRAP_CONTENT height (-2) is the negative marker onGlobalLayout uses to tell that the
		// shade has not been sized yet.
		RelativeLayout.LayoutParams params = new LayoutParams(-1, -2);
		params.addRule(ALIGN_PARENT_BOTTOM);

		//底部主题阴影颜色
		Drawable shade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
				getResources().getColor(R.color.transparent_black_75p), 0
		});

		viewShade = new View(context);
		viewShade.setBackgroundDrawable(shade);

		// Added after the cover so it draws over the image; the caption added next draws over the
		// shade.
		addView(viewShade, params);

		int paddingSmall = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		int paddingLarge = context.getResources().getDimensionPixelSize(R.dimen.padding_large);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = paddingLarge;
		params.topMargin = paddingLarge;
		params.rightMargin = paddingLarge;
		params.leftMargin = paddingLarge;
		params.addRule(ALIGN_PARENT_BOTTOM);

		txtContent = new HSZTextView(context);
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_medium));
		txtContent.setTextColor(getResources().getColor(R.color.white));
		txtContent.setLineSpacing(0, 1.2f);
		// Three lines with an end ellipsis keep a long title plus spot inside the shaded area.
		txtContent.setMaxLines(3);
		txtContent.setEllipsize(TextUtils.TruncateAt.END);

		addView(txtContent, params);

		int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_default);

		// The card is as wide as the avatar plus small padding on both sides, e.g. a 40px avatar
		// with 8px padding gives 56px.
		params = new RelativeLayout.LayoutParams(paddingSmall * 2 + avatarSize, LayoutParams.WRAP_CONTENT);
		params.rightMargin = paddingSmall;
		params.topMargin = paddingSmall;
		params.addRule(ALIGN_PARENT_RIGHT);

		viewImageCard = new ImageCardView(context);
		viewImageCard.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		viewImageCard.setBackgroundResource(R.drawable.round_rect_white_bg);
		viewImageCard.setOnClickListener(this);
		addView(viewImageCard, params);

		ImageView img = viewImageCard.getImageView();
		// The cast assumes ImageCardView gives its image LinearLayout params; any other type would
		// throw ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
		layoutParams.height = avatarSize;
		layoutParams.width = avatarSize;
		img.setLayoutParams(layoutParams);

		TextView txt = viewImageCard.getTextView();
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
		txt.setTextColor(getResources().getColor(R.color.text_grey_dark));
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) txt.getLayoutParams();
		layoutParams2.topMargin = 0;
		layoutParams2.bottomMargin = paddingSmall;

		// Re-adding at index 0 makes the nickname the card's first child, ahead of the avatar,
		// with only a bottom margin between them.
		viewImageCard.removeView(txt);
		viewImageCard.addView(txt, 0, layoutParams2);
	}


	@Override
	public void onGlobalLayout() {
		RelativeLayout.LayoutParams params = (LayoutParams) viewShade.getLayoutParams();
		// Only the first pass that still finds the negative WRAP_CONTENT height sets it, e.g. a
		// 1000px wide row gets a 250px shade; later passes skip the change.
		if (params.height < 0) {
			int size = getWidth();
			params.height = size / 4;
			viewShade.setLayoutParams(params);
		}
	}


	public void setDisplayImageOptions(DisplayImageOptions coverOptions, DisplayImageOptions avatarOptions) {
		this.coverOptions = coverOptions;
		this.avatarOptions = avatarOptions;
	}

	/**
	 * JourneyListActivity passes the same value for both, so covers are square.
	 */
	public void setImageSize(int width, int height) {
		ViewGroup.LayoutParams params = imgCover.getLayoutParams();
		params.width = width;
		params.height = height;
		imgCover.setLayoutParams(params);
	}

	public void update(Line data, int destinationId, int index) {
		this.data = data;
		this.destinationId = destinationId;
		this.index = index;

		ImageLoader.getInstance().displayImage(data.getCoverUrl(), imgCover, coverOptions);
		viewImageCard.getTextView().setText(data.getDesignerNickname());
		ImageLoader.getInstance().displayImage(data.getDesignerAvatarUrl(), viewImageCard.getImageView(), avatarOptions);

		// Both text and spans are cleared so nothing from the previously bound line survives.
		builder.clear();
		builder.clearSpans();
		builder.append(data.getTitle()).append('\n').append(data.getSpot());
		// The span covers just the spot after the newline: title "Alps" and spot "Zermatt" give
		// "Alps\nZermatt" of length 12, so the span runs from 12 - 7 = 5 to 12.
		builder.setSpan(spanSubTitle, builder.length() - data.getSpot().length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtContent.setText(builder);
	}


	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Taps that come before the first update have no line and do nothing.
		if (v == viewImageCard && data != null) {
			Context context = getContext();
			UserProfileActivity.start(context, data.getDesignerId());

			// The designer statistics event is sent only when the row lives in
			// JourneyListActivity; the profile still opens from any host.
			if (context instanceof JourneyListActivity) {
				StatisticsBuilder builder = StatisticsBuilder.getIntstance().customJourneyResultItemDesigner(getContext().getApplicationContext(), destinationId, data.getId(), data.getDesignerId(), index);
				StatisticsBackstageExecutor.submitBackstageTask(builder);
			}
		}
	}	
}
