/*
 * Builds a panel showing the selected journey's day count, title, city and POI counts and
 * countdown. Each number is inserted into a string template at "$1" and styled with spans.
 * onCreate loads the spans and templates, and onCreateView inflates the panel collapsed.
 * update(index) reads an entry from host.journeyDataSource under its lock, fills the labels and
 * expands the panel; tapping the panel opens the journey detail on the host.
 */
package com.ixrivel.travel.pre;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.util.SyncOnClickListener;

public class InfoPanelModule extends elmevan.system.Module<PreTravelFragment> {

	/**
	 * A single builder serves all four labels: each block appends text, sets spans, hands the
	 * builder to a TextView, then clears text and spans before the next block.
	 */
	private final SpannableStringBuilder builder = new SpannableStringBuilder();
	TextView txtDay;
	TextView txtTitle;
	TextView txtCities;
	TextView txtPois;
	TextView txtCountdownDays;
	ViewGroup panel;
	/**
	 * These span instances are attached again for every label; clearSpans between blocks detaches
	 * them so they can be reused.
	 */
	private AbsoluteSizeSpan spanDay;
	private AbsoluteSizeSpan spanLabelHighlightSize;
	private ForegroundColorSpan spanLabelHightlightColor;
	private String templateDay;
	private String templateCities;
	private String templatePois;
	private String templateCountdownDays;
	private String countdownDaysForZero;

	@Override
	public void onCreate(PreTravelFragment host) {
		super.onCreate(host);
		final Resources res = host.getResources();
		spanDay = new AbsoluteSizeSpan(res.getDimensionPixelSize(
				R.dimen.text_large));
		spanLabelHighlightSize = new AbsoluteSizeSpan(res.getDimensionPixelSize(
				R.dimen.text_medium));
		spanLabelHightlightColor = new ForegroundColorSpan(res.getColor(
				R.color.main));
		templateDay = res.getString(R.string.pre_travel_day_template);
		templateCities = res.getString(R.string.pre_travel_cities_template);
		templatePois = res.getString(R.string.pre_travel_pois_template);
		templateCountdownDays = res
				.getString(R.string.pre_travel_countdown_template);
		countdownDaysForZero = res
				.getString(R.string.pre_travel_countdown_for_zero);
	}

	void onCreateView(LayoutInflater inflater) {
		panel = (ViewGroup) inflater.inflate(R.layout.pre_travel_info_panel,
				null, false);
		panel.setOnClickListener(onClickListener);
		txtDay = (TextView) panel.findViewById(R.id.day);
		txtTitle = (TextView) panel.findViewById(R.id.title);
		txtCities = (TextView) panel.findViewById(R.id.label1);
		txtPois = (TextView) panel.findViewById(R.id.label2);
		txtCountdownDays = (TextView) panel.findViewById(R.id.label3);
		// The panel starts collapsed to one pixel and is expanded only once update(index) finds
		// data.
		hide();
	}

	@Override
	public void onDestroyView() {
		txtDay = null;
		txtTitle = null;
		txtCities = null;
		txtPois = null;
		txtCountdownDays = null;
		panel = null;
	}

	private void update(int day, String title, int cities, int pois,
			int countdownDays) {
		String number = String.valueOf(day);
		int start = templateDay.indexOf("$1");
		int end = start + number.length();
		builder.append(templateDay.replace("$1", number));
		builder.setSpan(spanDay, 0, number.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtDay.setText(builder);
		builder.clearSpans();
		builder.clear();

		txtTitle.setText(title);

		number = String.valueOf(cities);
		// The replacement text starts where "$1" stood, so start..end covers exactly the inserted
		// digits; e.g. cities 12 with "$1" at index 3 gives 3..5. Each template must contain "$1",
		// or start is -1 and setSpan rejects the range.
		start = templateCities.indexOf("$1");
		end = start + number.length();
		builder.append(templateCities.replace("$1", number));
		builder.setSpan(spanLabelHighlightSize, start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(spanLabelHightlightColor, start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtCities.setText(builder);
		builder.clearSpans();
		builder.clear();

		number = String.valueOf(pois);
		start = templatePois.indexOf("$1");
		end = start + number.length();
		builder.append(templatePois.replace("$1", number));
		builder.setSpan(spanLabelHighlightSize, start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(spanLabelHightlightColor, start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtPois.setText(builder);
		builder.clearSpans();
		builder.clear();

		// A value of 0 or less shows the fixed countdownDaysForZero text; values above 100 show
		// "100+", e.g. 150 becomes "100+" with a four-character span.
		if (countdownDays > 0) {
			// 行程距离倒计时天数
			if (countdownDays <= 100) {
				number = String.valueOf(countdownDays);
			} else {
				number = String.valueOf("100+");
			}
			start = templateCountdownDays.indexOf("$1");
			end = start + number.length();
			builder.append(templateCountdownDays.replace("$1", number));
			builder.setSpan(spanLabelHighlightSize, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(spanLabelHightlightColor, start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtCountdownDays.setText(builder);
			builder.clearSpans();
			builder.clear();
		} else {
			// 出发日为当天
			txtCountdownDays.setText(countdownDaysForZero);
		}
	}

	void update(int index) {
		// Nothing is shown when the host is null or detached, or the list is empty; index is not
		// range-checked here.
		if (host != null && !host.isDetached() && !host.journeyDataSource.isEmpty()) {
			// Only the read of the entry is done under the list's monitor; filling the views and
			// show() happen on the copied fields.
			synchronized (host.journeyDataSource) {
				final PreTravelJourney itemData = host.journeyDataSource.get(index);
				update(itemData.day, itemData.title, itemData.citiesTotal, itemData.poisTotal, itemData.countdownTotal);
			}
			show();
		}
	}

	void show() {
		setPanelSize(AbsListView.LayoutParams.WRAP_CONTENT);
	}

	void hide() {
		// Hides the panel by shrinking its height to one pixel rather than by changing its
		// visibility.
		setPanelSize(1);
	}

	/**
	 * Creates list layout params at screen width if the panel has none yet; otherwise it rewrites
	 * width and height only when the height differs. It returns whether anything changed. The cast
	 * assumes any existing params are AbsListView.LayoutParams.
	 */
	private boolean setPanelSize(final int height) {
		boolean isChanged = false;
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) panel.getLayoutParams();
		if (params == null) {
			isChanged = true;
			params = new AbsListView.LayoutParams(host.getResources().getDisplayMetrics().widthPixels, height);
		} else if (params.height != height) {
			isChanged = true;
			params.width = host.getResources().getDisplayMetrics().widthPixels;
			params.height = height;
		}
		if (isChanged) {
			panel.setLayoutParams(params);
		}
		return isChanged;
	}
	
	/**
	 * Opens the journey detail only while the host is still attached.
	 */
	private final View.OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (host != null && !host.isDetached()) {
				host.showJourneyDetail();
			}
		}
	};
}
