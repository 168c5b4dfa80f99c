/*
 * Renders one favorite journey row (cover image, title, and an info line built from city and day
 * counts), opens the journey detail screen on tap and dispatches an app-wide event on long press.
 * update() binds a JourneyItem and its position. Both listeners read the bound data field, so
 * until update() has run, a tap does nothing and a long press returns false.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class JourneyItemView extends FrameLayout {

	/**
	 * Reused buffer for the info line; it is reset with setLength(0) on every rebind so recycled
	 * rows don't allocate a new one.
	 */
	final StringBuilder stringBuilder = new StringBuilder();

	TextView txtTitle, txtInfo, txtDepartDate;
	ImageView imgCover;
	/**
	 * Templates are read once per view; the "$1" in each is replaced with the matching count at
	 * bind time.
	 */
	private String citiesTemplate, poisTemplate;

	JourneyItem data;
	int index;

	/**
	 * Delegates to the two-argument constructor, which passes a style of 0 to the three-argument
	 * one where all setup happens.
	 */
	JourneyItemView(Context context) {
		this(context, null);
	}

	JourneyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = context.getResources();
		citiesTemplate = res.getString(R.string.cities_count_template);
		poisTemplate = res.getString(R.string.days_count_template);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.my_favorite_journey_item, this, true);
		// The layout was inflated with this view as its attached root, so these lookups find its
		// children.
		imgCover = (ImageView) findViewById(R.id.cover);
		txtTitle = (TextView) findViewById(R.id.item_title);
		txtInfo = (TextView) findViewById(R.id.item_info);

		setBackgroundColor(res.getColor(R.color.white));

		// The listener fields are initialized right after super() returns and before this body
		// continues, so they are already non-null here.
		setOnClickListener(onClickListener);
		setOnLongClickListener(onLongListener);
	}

	JourneyItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Passing the same instance again skips all view work. The cover is reloaded only when the URL
	 * differs from the previously bound item's, so a recycled row showing the same picture is not
	 * refetched. The index is stored in every case.
	 */
	void update(int index, JourneyItem data) {
		if (this.data == null || this.data != data) {
			if (this.data == null
					|| !data.pictureUrl.equals(this.data.pictureUrl)) {
				ImageLoader.getInstance().displayImage(data.pictureUrl,
						imgCover, App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			}

			txtTitle.setText(data.title);
			stringBuilder.setLength(0);
			// Example: cities 3 and pois 0 give only the cities text; cities 3 and pois 5 give the
			// cities text, two spaces, then the days text.
			if (data.cities > 0) {
				stringBuilder.append(citiesTemplate.replace("$1",
						String.valueOf(data.cities)));
			}
			if (data.pois > 0) {
				if (data.cities > 0) {
					stringBuilder.append("  ");
				}
				stringBuilder.append(poisTemplate.replace("$1",
						String.valueOf(data.pois)));
			}
			// When both counts are zero, the info line is cleared and set to GONE so it takes no
			// space in the row.
			if (stringBuilder.length() > 0) {
				txtInfo.setText(stringBuilder);
				ViewTools.setViewVisibility(txtInfo, View.VISIBLE);
			} else {
				txtInfo.setText(null);
				ViewTools.setViewVisibility(txtInfo, View.GONE);
			}
		}
		this.index = index;
		this.data = data;
	}

	private final OnLongClickListener onLongListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			if (data != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", data.favoriteId);
				bundle.putInt("tab", 0);
				bundle.putString("action_type",
						MyFavoriteActivity.class.getSimpleName());

				HSZEventManager.HSZEvent event = new HSZEventManager.HSZEvent(
						1 << 1, bundle);
				BaseApplication.dispatchEvent(event);
				handled = true;
			}
			return handled;
		}
	};

	private final OnClickListener onClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (data != null) {
				JourneyDetailActivity.start(App.ACTIVITIES.getCurrent(), data.id);
			}
		}
	};

}
