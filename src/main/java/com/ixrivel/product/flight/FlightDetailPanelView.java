/*
 * Panel that lists the full flight itinerary and optional flight notes in one container. update
 * appends a go section, a divider and a back section, each only when its summary flight and leg
 * array are present. updateFlightIntroduction appends a grey band, a red heading and one styled
 * paragraph per note. Both methods only add views, so what the container holds depends on the
 * order and number of calls; touches on the title bar are swallowed by a listener.
 */
package com.ixrivel.product.flight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

@SuppressLint("ClickableViewAccessibility")
public class FlightDetailPanelView extends RelativeLayout {
	private LinearLayout container;// 数据容器

	public FlightDetailPanelView(Context context) {
		super(context);
		init(context);
	}

	public FlightDetailPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlightDetailPanelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.product_detail_flight_view, this, true);
		findViewById(R.id.title_bar).setOnTouchListener(onTouchListener);
		container = (LinearLayout) findViewById(R.id.container);
	}

	public void update(Flight simpleFlightGo, Flight[] flightGos,
			Flight simpleFlightBack, Flight[] flightBacks, String startDate,
			String endDate) {
		final Context context = getContext();

		if (context != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// The go section needs a summary flight and at least one leg; it is shown with
			// startDate, and the back section below it with endDate.
			if (simpleFlightGo != null && flightGos != null
					&& flightGos.length > 0) {
				FlightDetailItemView go = new FlightDetailItemView(context);
				go.update(true, simpleFlightGo, flightGos, startDate);
				container.addView(go, params);

				// The divider is 4 raw pixels high and follows the go section whether or not a
				// back section is added.
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 4);
				View divider = new View(context);
				divider.setBackgroundColor(context.getResources().getColor(
						R.color.divider));
				container.addView(divider, params1);
			}
			if (simpleFlightBack != null && flightBacks != null
					&& flightBacks.length > 0) {
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				FlightDetailItemView back = new FlightDetailItemView(context);
				back.update(false, simpleFlightBack, flightBacks, endDate);
				container.addView(back, params1);
			}
		}
	}

	public void updateFlightIntroduction(String title,
			FlightIntroduction[] introductions) {
		final Context context = getContext();
		if (context != null) {
			// A null or empty array adds nothing, not even the band or the heading.
			if (introductions != null && introductions.length != 0) {
				final Resources res = context.getResources();

				SpannableStringBuilder builder = new SpannableStringBuilder();

				final String tmplate = res
						.getString(R.string.product_order_flight_introduction_tmplate);

				final int paddingSuper = res
						.getDimensionPixelSize(R.dimen.padding_super);
				final int paddingSmall = res
						.getDimensionPixelSize(R.dimen.padding_small);

				// The heading is sized from text_medium and each note from text_pretty.
				final int txtSizePretty = res
						.getDimensionPixelSize(R.dimen.text_medium);
				final int txtSizeSmall = res
						.getDimensionPixelSize(R.dimen.text_pretty);

				final int txtColorRed = res.getColor(R.color.main); 
				final int txtColorBlack = res.getColor(R.color.text_black);
				final int txtColorGrey = res.getColor(R.color.text_grey_dark);

				// A grey band, paddingSmall pixels high, separates the notes from the sections
				// above.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, paddingSmall);

				View line = new View(context);
				line.setBackgroundColor(res
						.getColor(R.color.account_background_grey));
				container.addView(line, params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.setMargins(paddingSuper, paddingSuper, paddingSuper,
						paddingSuper);
				TextView txtTitle = new HSZTextView(context);
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
				txtTitle.setTextColor(txtColorRed);
				txtTitle.setText(title);
				container.addView(txtTitle, params1);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params2.setMargins(paddingSuper, 0, paddingSuper, paddingSuper);

				TextView itemView;
				FlightIntroduction itemData;

				for (int i = 0; i < introductions.length; i++) {
					itemView = new HSZTextView(context);
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							txtSizeSmall);
					itemView.setTextColor(txtColorGrey);
					itemView.setLineSpacing(0, 1.2f);
					container.addView(itemView, params2);

					itemData = introductions[i];
					// Each note is the template with $1 replaced by the note's title and $2 by its
					// content. The builder is emptied after every note, so each text starts at
					// index 0. The black span then covers the first title-length-plus-one
					// characters of that note: a title "Bag" gives a span over indices 0 to 4.
					builder.append(tmplate.replace("$1", itemData.title)
							.replace("$2", itemData.content));
					ForegroundColorSpan span = new ForegroundColorSpan(
							txtColorBlack);
					builder.setSpan(span, 0, itemData.title.length() + 1,
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					itemView.setText(builder);

					builder.clear();
					builder.clearSpans();
				}
			}
		}
	}

	/**
	 * Returning true marks every touch on the title bar as consumed, so neither the title bar's
	 * own touch handling nor its parents' onTouchEvent receive it.
	 */
	private final OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
}
