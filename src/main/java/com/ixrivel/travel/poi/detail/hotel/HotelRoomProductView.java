/*
 * Shows a hotel's stay dates, the number of nights and a list of room products. init inflates the
 * layout and splits the display width between the start and end date views. updateTime fills the
 * dates and nights and stores the poi id for statistics. update rebuilds the list, showing at most
 * MAX_COUNT rows plus a "more" row when there are extra products; tapping that row replaces it
 * with the remaining products and logs a statistics event. The products are copied into an
 * internal list that the click listener reads later.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.SyncOnClickListener;
import elmevan.util.TimeUtils;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.Date;

public class HotelRoomProductView extends LinearLayout {

	/** 最多显示的房型数 */
	private final int MAX_COUNT = 5;

	private TextView txtStartTime;
	private TextView txtEndTime;
	private TextView txtLive;
	private LinearLayout container;
	/**
	 * Created only when update receives more than MAX_COUNT products; until then it stays null, so
	 * the listener's identity check can only match a real "more" row.
	 */
	private FrameLayout containerMore;

	private String liveTmplate;
	private String startTimeStr;
	private String endTimeStr;
	private int txtSize;
	private int colorMain;

	private long startTime;
	private long endTime;

	private int poiId;

	/**
	 * Holds this view's own copy of the last non-empty list, so the caller's later changes to its
	 * list do not alter which items "more" reveals.
	 */
	private final ArrayList<HotelRoomProduct> data = new ArrayList<HotelRoomProduct>();

	public HotelRoomProductView(Context context) {
		super(context);
		init(context);
	}

	public HotelRoomProductView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HotelRoomProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.poi_detail_hotel_room_product, this, true);

		setOrientation(VERTICAL);

		Resources res = getResources();
		// Half of the whole display width, not of this view, so the two date views each take half
		// the screen.
		int halfWidth = res.getDisplayMetrics().widthPixels / 2;
		liveTmplate = res.getString(R.string.poi_detail_hotel_live_tmplate);
		startTimeStr = res.getString(R.string.poi_detail_hotel_start_live_time);
		endTimeStr = res.getString(R.string.poi_detail_hotel_end_live_time);
		txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
		colorMain = res.getColor(R.color.main);

		txtStartTime = (TextView) findViewById(R.id.starttime);
		txtEndTime = (TextView) findViewById(R.id.endtime);
		txtLive = (TextView) findViewById(R.id.tag);
		container = (LinearLayout) findViewById(R.id.container);

		// The cast requires the inflated layout to place the date views inside a FrameLayout; the
		// end view is then shifted right by its left margin so the two sit side by side.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) txtStartTime.getLayoutParams();
		params.width = halfWidth;
		txtStartTime.setLayoutParams(params);

		params = (FrameLayout.LayoutParams) txtEndTime.getLayoutParams();
		params.width = halfWidth;
		params.leftMargin = halfWidth;
		txtEndTime.setLayoutParams(params);
	}

	public void updateTime(long startTime, long endTime, int poiId) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.poiId = poiId;

		// Nights are the difference of the two values from TimeUtils.getTodayTimestamp divided by
		// the milliseconds in a day (86,400,000), with integer truncation; two full days apart
		// gives 2.
		int live = (int) ((TimeUtils.getTodayTimestamp(endTime) - TimeUtils.getTodayTimestamp(startTime)) / (1000 * 3600 * 24));
		// The "$1" placeholder in the template string is replaced with the night count.
		txtLive.setText(liveTmplate.replace("$1", String.valueOf(live)));

		SpannableStringBuilder sstr = new SpannableStringBuilder();
		sstr.append(startTimeStr).append("\n").append(App.YYYY_MM_DD_FORMAT.format(new Date(startTime)));
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSize) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(colorMain);
			}
		};
		// The span starts right after the label, so the newline and date take the main colour and
		// medium size; with a 4-character label it covers index 4 to the end.
		sstr.setSpan(span, startTimeStr.length(), sstr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtStartTime.setText(sstr);
		// The builder is emptied of text and spans so it can be reused for the end date without
		// carrying the first span.
		sstr.clear();
		sstr.clearSpans();

		sstr.append(endTimeStr).append("\n").append(App.YYYY_MM_DD_FORMAT.format(new Date(endTime)));
		span = new AbsoluteSizeSpan(txtSize) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(colorMain);
			}
		};
		sstr.setSpan(span, endTimeStr.length(), sstr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtEndTime.setText(sstr);
		sstr.clear();
		sstr.clearSpans();
	}

	public void update(ArrayList<HotelRoomProduct> data) {
		// Rows are removed before the check, so a null or empty list leaves the container empty
		// while the stored copy keeps the previous products.
		container.removeAllViews();
		if (data != null && data.size() != 0) {
			this.data.clear();
			this.data.addAll(data);
			Context context = getContext();
			if (context != null && data.size() > 0) {
				int num;
				// num is the smaller of the list size and MAX_COUNT: 8 products give 5 rows plus a
				// "more" row, and exactly 5 give 5 rows and no "more" row.
				if (data.size() > MAX_COUNT) {
					num = MAX_COUNT;
				} else {
					num = data.size();
				}
				for (int i = 0; i < num; i++) {
					HotelRoomProductItemView item = new HotelRoomProductItemView(context);
					item.update(data.get(i));
					container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				// The "more" row is added only when some products were left out.
				if (data.size() > MAX_COUNT) {
					Resources res = getResources();
					int txtHeight = res.getDimensionPixelSize(R.dimen.destination_detail_group_item_title_height);
					int txtSize = res.getDimensionPixelSize(R.dimen.text_pretty);
					int colorGrey = res.getColor(R.color.text_grey_dark);
					int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					containerMore = new FrameLayout(context);
					containerMore.setBackgroundResource(R.drawable.white_and_grey_bg);
					containerMore.setOnClickListener(clickListener);
					container.addView(containerMore, params);

					// The text gets a fixed height so the "more" row is as tall as that dimension.
					FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, txtHeight);
					frameParams.gravity = Gravity.CENTER;
					TextView txtMore = new HSZTextView(context);
					txtMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
					txtMore.setTextColor(colorGrey);
					txtMore.setCompoundDrawablePadding(paddingSmall);
					txtMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right3, 0);
					txtMore.setGravity(Gravity.CENTER);
					txtMore.setText(R.string.poi_detail_hotel_room_more);
					containerMore.addView(txtMore, frameParams);
				}
			}
		}
	}

	private final OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			Context context = getContext();
			// Only the "more" row triggers expansion; any other view passed in is ignored.
			if (context != null && v == containerMore) {
				int count = data.size();
				if (count != 0) {
					if (count >= MAX_COUNT) {
						// The "more" row is removed first so the added rows follow the first five
						// at the end of the container.
						container.removeView(containerMore);
						// The loop adds the products that were not shown; with 8 products it adds
						// indices 5, 6 and 7.
						for (int i = MAX_COUNT; i < count; i++) {
							HotelRoomProductItemView item = new HotelRoomProductItemView(context);
							item.update(data.get(i));
							container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}
						// The statistics event carries the poi id stored by updateTime.
						StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_room_type, "id", String.valueOf(poiId));
					}
				}
			}
		}
	};

}
