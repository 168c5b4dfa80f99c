/*
 * Fills one day group of a journey detail from a JourneyLine: a "D" plus day-number badge tinted
 * with the line's color, an optional start date, the day's cities joined by dashes, a recommended
 * play-time line, and a note area with an icon. init inflates the layout, caches pixel sizes and
 * colors, and hides the date, note container and icon until update decides what to show. update
 * redraws only when handed a different JourneyLine object. It builds each styled text in one
 * shared SpannableStringBuilder and empties it of text and spans after every use, so each section
 * starts at index 0.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.util.ViewTools;

import java.util.Date;

public class JourneyGroupView extends RelativeLayout
{
	/**
	 * Shared by the cities, recommendation and tip texts; every user must leave it empty with no
	 * spans, because the span offsets below count from 0.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	/**
	 * Last rendered line, compared by reference in update, so edits made inside the same object
	 * are not redrawn.
	 */
	private JourneyLine data;
	private TextView txtDay;
	private TextView txtCities;
	private TextView txtTime;
	private TextView txtRecommendTip;
	private View containerSpot;
	private TextView txtSpot;
	private ImageView imgSpot;
	private int paddingLarge;
	private int paddingSuper;
	private int txtSizePretty;
	private int txtSizeMedium;
	private int colorTip;
	private int colorTxtBlack;
	private int colorTxtGrey;

	public JourneyGroupView(Context context)
	{
		super(context);
		init(context);
	}

	public JourneyGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public JourneyGroupView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called from every constructor after super, so the child views and cached values exist before
	 * any update call.
	 */
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.journey_detail_group, this, true);

		Resources res = getResources();
		txtSizeMedium = res
				.getDimensionPixelSize(R.dimen.account_text_medium);
		txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
		paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);

		colorTip = ContextCompat.getColor(context, R.color.main);
		colorTxtBlack = ContextCompat.getColor(context, R.color.text_black);
		colorTxtGrey = ContextCompat.getColor(context, R.color.text_grey_dark);

		txtDay = (TextView) findViewById(R.id.days);
		txtCities = (TextView) findViewById(R.id.title);
		txtRecommendTip = (TextView) findViewById(R.id.tip);

		containerSpot = findViewById(R.id.container_spot);
		ViewTools.setViewVisibility(containerSpot, View.GONE);
		txtSpot = (TextView) findViewById(R.id.content);
		txtSpot.setPadding(0, paddingLarge + paddingMicro, 0, 0);
		imgSpot = (ImageView) findViewById(R.id.icon);
		ViewTools.setViewVisibility(imgSpot, View.GONE);
		txtTime = (TextView) findViewById(R.id.time);
		ViewTools.setViewVisibility(txtTime, View.GONE);
	}

	public void update(JourneyLine data, boolean isAuthor)
	{
		// A null argument or the same object as last time leaves the whole view untouched.
		if ((data != null) && (this.data != data))
		{
			this.data = data;
			txtDay.setText("D" + String.valueOf(data.days));
			txtDay.setBackgroundColor(data.color);

			// A startDate of 0 means no date; any other value is read by Date as epoch
			// milliseconds.
			if (data.startDate == 0)
			{
				ViewTools.setViewVisibility(txtTime, View.GONE);
			}
			else
			{
				ViewTools.setViewVisibility(txtTime, View.VISIBLE);
				txtTime.setText(App.YYYY_MM_DD_FORMAT.format(new Date(
						data.startDate)));
			}

			// With null or empty cities the title keeps the text it already had.
			if (data.cities != null && data.cities.length > 0)
			{
				int start = 0;
				for (int i = 0; i < data.cities.length; i++)
				{
					JourneyLine.City city = data.cities[i];
					if (!TextUtils.isEmpty(city.countryName)
							&& data.isMultiCountry)
					{
						// start held builder.length() before this city, so adding the name length
						// points it just past the name. Example: empty builder, city "Paris",
						// country "France": start becomes 5, builder holds "Paris（France）—" (14
						// chars), and the span covers 5 to 13, the bracketed country without the
						// dash.
						start = start + city.cityName.length();
						builder.append(city.cityName).append("（")
								.append(city.countryName).append("）")
								.append("—");
						// Overriding updateDrawState lets one span set both the smaller size and
						// the grey color.
						AbsoluteSizeSpan prettySizeSpan = new AbsoluteSizeSpan(
								txtSizePretty)
						{
							@Override
							public void updateDrawState(TextPaint ds)
							{
								super.updateDrawState(ds);
								ds.setColor(colorTxtGrey);
							}
						};
						builder.setSpan(prettySizeSpan, start,
								builder.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					else
					{
						builder.append(city.cityName).append("—");
					}
					start = builder.length();
				}
				// Each city appended a trailing dash, so this drops the one after the last city.
				if (builder.length() > 0)
				{
					builder.delete(builder.length() - 1, builder.length());
				}
				txtCities.setText(builder);
				// Both calls are needed to leave the shared builder empty of text and spans for
				// the next section.
				builder.clear();
				builder.clearSpans();
			}

			boolean hasPois = data.pois != null && data.pois.size() > 0;
			if (hasPois)
			{
				builder.append(data.recommendPlayTime);
				// Only characters from index 5 onward of recommendPlayTime get colorTip; an
				// 8-character value colors indexes 5 to 7. The exclusive end keeps the space and
				// tip appended next out of the span.
				if (builder != null && builder.length() >= 5)
				{
					ForegroundColorSpan span = new ForegroundColorSpan(colorTip);
					builder.setSpan(span, 5, builder.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				builder.append(" ").append(data.recommendPlayTip);
				txtRecommendTip.setText(builder);
				builder.clear();
				builder.clearSpans();
			}
			else
			{
				txtRecommendTip
						.setText(R.string.travel_journey_detail_none_recommend);
			}

			// Authors see their own remark with an edit-note icon; other viewers see the tip with
			// a spot icon.
			if (isAuthor)
			{
				if (TextUtils.isEmpty(data.remark))
				{
					// With no text, the container stays visible only when the day has POIs, and
					// the note text is squeezed to 1 pixel high instead of being hidden.
					ViewTools.setViewVisibility(containerSpot, hasPois ? View.VISIBLE : View.GONE);
					ViewTools.setViewVisibility(imgSpot, View.GONE);
					txtSpot.setText(null);
					ViewGroup.LayoutParams params = txtSpot.getLayoutParams();
					params.height = 1;
					txtSpot.setLayoutParams(params);
				}
				else
				{
					ViewTools.setViewVisibility(containerSpot, View.VISIBLE);
					ViewTools.setViewVisibility(imgSpot, View.VISIBLE);
					txtSpot.setText(data.remark);
					imgSpot.setImageResource(R.drawable.journey_edit_note);
					ViewGroup.LayoutParams params = txtSpot.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					txtSpot.setLayoutParams(params);
				}
			}
			else
			{
				if (TextUtils.isEmpty(data.tip))
				{
					ViewTools.setViewVisibility(containerSpot, hasPois ? View.VISIBLE : View.GONE);
					ViewTools.setViewVisibility(imgSpot, View.GONE);
					txtSpot.setText(null);
					ViewGroup.LayoutParams params = txtSpot.getLayoutParams();
					params.height = 1;
					txtSpot.setLayoutParams(params);
				}
				else
				{
					ViewTools.setViewVisibility(containerSpot, View.VISIBLE);
					ViewTools.setViewVisibility(imgSpot, View.VISIBLE);
					imgSpot.setImageResource(R.drawable.travel_journey_detail_today_spot);
					if (!TextUtils.isEmpty(data.tipTitle))
					{
						// Each branch both adds and removes rules because the icon's params keep
						// whatever the previous update set; addRule with 0 removes a rule.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgSpot.getLayoutParams();
						params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.topMargin = paddingSuper;
						imgSpot.setLayoutParams(params);

						// The title gets its own line in medium size and black; the span ends at
						// the newline, so the tip appended after it keeps the default style.
						builder.append(data.tipTitle).append("\n");
						AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
								txtSizeMedium)
						{
							@Override
							public void updateDrawState(TextPaint ds)
							{
								super.updateDrawState(ds);
								ds.setColor(colorTxtBlack);
							}
						};
						builder.setSpan(sizeSpan, 0, builder.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					else 
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgSpot.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.topMargin = 0;
						imgSpot.setLayoutParams(params);
					}
					builder.append(data.tip);
					txtSpot.setText(builder);
					builder.clear();
					builder.clearSpans();
					// Restores wrap-content height, which an earlier update without text may have
					// set to 1.
					ViewGroup.LayoutParams params = txtSpot.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					txtSpot.setLayoutParams(params);
				}
			}
		}
	}
}
