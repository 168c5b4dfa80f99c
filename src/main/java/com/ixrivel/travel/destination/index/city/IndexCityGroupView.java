/*
 * Builds a white vertical card for one destination group, with a title, an optional map icon, a
 * "more" label and a container holding at most three item views chosen by the group's type. init
 * resolves the child views from the inflated layout, so it runs in every constructor before update
 * can be called. update stores the ids, name and product fields it receives and then rebuilds the
 * container. The shared click listener later reads those same fields to choose which screen to
 * open and which statistics event to submit. Hot-city and shine groups are laid out as equal-width
 * horizontal tiles, and the other types are stacked as full-width rows.
 */
package com.ixrivel.travel.destination.index.city;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.common.TopicListActivity;
import com.ixrivel.travel.destination.CitiesActivity;
import com.ixrivel.travel.destination.CitiesMapActivity;
import com.ixrivel.travel.destination.detail.DestinationGroupData;
import com.ixrivel.travel.destination.detail.DestinationType;
import com.ixrivel.travel.destination.detail.city.DestinationCityData;
import com.ixrivel.travel.destination.detail.city.DestinationCityItemView;
import com.ixrivel.travel.destination.detail.line.DestinationLineData;
import com.ixrivel.travel.destination.detail.line.DestinationLineItemView;
import com.ixrivel.travel.destination.detail.shine.DestinationShineData;
import com.ixrivel.travel.destination.detail.shine.DestinationShineItemView;
import com.ixrivel.travel.plantrip.PlanActivity;
import com.ixrivel.travel.recommend.product.RecommendJourneyProductItemView;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.product.RecommendProductItemView;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.recommend.topic.RecommendTopicItemView;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.list.ShineCollectionActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import org.json.JSONArray;

public class IndexCityGroupView extends LinearLayout {

	private TextView txtTitle;
	private ImageView img;
	private LinearLayout container;
	private TextView btnMore;
	private View containerMore;
	private int titleHeight;
	/**
	 * Width in pixels of each horizontal tile, computed once in init from the screen width.
	 */
	private int itemSize;
	private int itemHorizontalGap;
	/**
	 * Created only by update for a LINE group with cityId 0, so it stays null until such a group
	 * has been shown.
	 */
	private TextView btnCustomLine;

	private DestinationGroupData data;

	/**
	 * A cityId of 0 marks a country-level page: the click handling and item setup then use
	 * countryId and country labels instead of the city ones.
	 */
	private int cityId;
	private int countryId;
	private String name;
	private String tehuiId;
	private int tehuiTripType;

	public IndexCityGroupView(final Context context) {
		super(context);

		init(context);
	}

	public IndexCityGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public IndexCityGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * The layout is inflated into this view first, because every findViewById below looks up
	 * children of that inflated layout.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommend_item, this, true);

		Resources res = getResources();

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(res.getColor(R.color.white));

		itemHorizontalGap = 4;
		// Three tiles share the screen width minus two gaps, with integer division. For example,
		// on a 1080 px screen (1080 - 8) / 3 = 357, so three tiles and two gaps fill 1079 px.
		itemSize = (res.getDisplayMetrics().widthPixels - itemHorizontalGap * 2) / 3;

		int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
		titleHeight = res.getDimensionPixelSize(R.dimen.destination_detail_group_item_title_height) + paddingSmall;

		txtTitle = (TextView) findViewById(R.id.title);

		img = (ImageView) findViewById(R.id.image_city);
		img.setImageResource(R.drawable.icon_destination_map_city);
		img.setOnClickListener(clickListener);
		// Hidden by default; update shows it only for HOT_CITY groups.
		ViewTools.setViewVisibility(img, View.GONE);

		containerMore = findViewById(R.id.container_more);
		// The whole "more" row takes the click; btnMore only shows its text.
		containerMore.setOnClickListener(clickListener);

		btnMore = (TextView) findViewById(R.id.more);
		ViewTools.setViewVisibility(btnMore, View.GONE);

		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * One listener serves the map icon, the "more" row and the custom-line button, and tells them
	 * apart by comparing view identity. Before update has stored a group, data is null and clicks
	 * do nothing.
	 */
	private final View.OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			Context context = IndexCityGroupView.this.getContext();
			if (null != context && null != data) {
				StatisticsBuilder builder = null;
				if (v == btnCustomLine) {
					// PlanActivity.start needs an Activity; with any other Context no screen
					// opens, but the statistics event below is still built.
					if (context instanceof Activity) {
						PlanActivity.start((Activity) context, false, countryId);
					}

					// The boolean argument flags a country-level page (cityId 0), and both ids are
					// passed either way.
					builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
							"plan_journey", cityId == 0, countryId, cityId);
				} else if (v == img) {
					// 显示城市地图
					if (countryId > 0) {
						// A countryId of 0 or less opens no map, and no statistics event is
						// recorded for this icon in any case.
						CitiesMapActivity.start(context, countryId);
					}
				} else if (v == containerMore) {
					// The "more" action depends on data.type; a type that matches none of these
					// branches opens nothing and records nothing.
					if (DestinationType.HOT_CITY.equals(data.type)) {
						CitiesActivity.start(context, countryId);

						builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
								"more_city", cityId == 0, countryId, cityId);
					} else if (DestinationType.SHINE.equals(data.type)) {
						// Shine collections are opened by country id or by city id, with a
						// matching scope label.
						if (cityId == 0) {
							ShineCollectionActivity.start(context, countryId, "country", name);
						} else {
							ShineCollectionActivity.start(context, cityId, "city", name);
						}

						builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
								"more_shine", cityId == 0, countryId, cityId);
					} else if (DestinationType.LINE.equals(data.type) || DestinationType.JOURNEY_PRODUCT.equals(data.type)
							|| DestinationType.TOPIC.equals(data.type)) {
						if (cityId == 0) {
							// The id is passed together with the name of its key ("countryId" or
							// "cityId"), plus the group's open-type name and title.
							TopicListActivity.start(context, countryId, "countryId", data.moreOpenTypeName, data.title);
						} else {
							TopicListActivity.start(context, cityId, "cityId", data.moreOpenTypeName, data.title);
						}

						// LINE, TOPIC and JOURNEY_PRODUCT open the same list screen but report
						// different statistics labels.
						if (DestinationType.LINE.equals(data.type)) {
							builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
									"more_journey", cityId == 0, countryId, cityId);
						} else if (DestinationType.TOPIC.equals(data.type)) {
							builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
									"more_topic", cityId == 0, countryId, cityId);
						} else if (DestinationType.JOURNEY_PRODUCT.equals(data.type)) {
							builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
									"more_product", cityId == 0, countryId, cityId);
						}
					} else if (DestinationType.PRODUCT.equals(data.type)) {
						// String.valueOf on the stored string turns a null tehuiId into the text
						// "null".
						OrderActivity.startTehuiList(context, tehuiTripType, String.valueOf(tehuiId));

						builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
								"more_product", cityId == 0, countryId, cityId);
					}
				}

				// An event is submitted only when a branch above built one.
				if (null != builder) {
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			}
		}
	};

	/**
	 * When the context, data or data.data is null, nothing changes: the old items and stored
	 * fields stay. Otherwise the fields are stored before the children are built, so later clicks
	 * use this call's ids.
	 */
	public void update(DestinationGroupData data, int countryId, int cityId, String name, String tehuiId, int tehuiTripType) {
		Context context = getContext();
		if (null != context && null != data && null != data.data) {
			// Views from any earlier call are cleared first, so container holds only this group.
			container.removeAllViews();
			this.data = data;
			this.countryId = countryId;
			this.cityId = cityId;
			this.tehuiId = tehuiId;
			this.tehuiTripType = tehuiTripType;
			this.name = name;

			txtTitle.setText(data.title);

			// The "more" label is visible only when the group reports more entries than it shows.
			if (data.data != null && data.hasMore) {
				ViewTools.setViewVisibility(btnMore, View.VISIBLE);
			} else {
				ViewTools.setViewVisibility(btnMore, View.GONE);
			}

			// The number of items shown is capped at three: a list of 5 shows 3, a list of 2 shows
			// 2, and an empty list adds no items.
			int count = data.data.size() >= 3 ? 3 : data.data.size();
			LinearLayout.LayoutParams params;

			// The text is set even when the label is hidden, so it is ready if a later update
			// shows it.
			btnMore.setText(data.moreTitle);

			if (DestinationType.HOT_CITY.equals(data.type)) {
				ViewTools.setViewVisibility(img, View.VISIBLE);
			} else {
				ViewTools.setViewVisibility(img, View.GONE);
			}

			// Each branch casts the list elements to the class that belongs to data.type; an
			// element of any other class throws ClassCastException.
			if (DestinationType.HOT_CITY.equals(data.type)) {
				container.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
					// Every tile except the last gets a right gap, so three tiles get margins 4, 4
					// and 0.
					params.rightMargin = i == (count - 1) ? 0 : itemHorizontalGap;

					DestinationCityData item = (DestinationCityData) data.data.get(i);
					DestinationCityItemView view = new DestinationCityItemView(context);
					view.setImageSize(itemSize, itemSize);
					view.update(item);
					container.addView(view, params);
				}
			} else if (DestinationType.SHINE.equals(data.type)) {
				container.setOrientation(LinearLayout.HORIZONTAL);
				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
					params.rightMargin = i == (count - 1) ? 0 : itemHorizontalGap;

					DestinationShineData item = (DestinationShineData) data.data.get(i);
					DestinationShineItemView view = new DestinationShineItemView(context);
					view.setImageSize(itemSize, itemSize);
					view.update(item, cityId == 0, countryId, cityId);
					container.addView(view, params);
				}
			} else if (DestinationType.LINE.equals(data.type)) {
				container.setOrientation(LinearLayout.VERTICAL);
				// Only a country-level page gets the custom-line button above the rows, labelled
				// with data.describle.
				if (cityId == 0) {
					Resources res = getResources();

					int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
					int textColor = res.getColor(R.color.main);
					int btnHeight = res.getDimensionPixelSize(R.dimen.title_height);
					int margin = res.getDimensionPixelSize(R.dimen.padding_large);

					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, btnHeight);
					params.setMargins(margin, 0, margin, 0);
					// A new button replaces any earlier one on each such update, and getCustomView
					// returns the latest.
					btnCustomLine = new HSZTextView(context);
					btnCustomLine.setBackgroundResource(R.drawable.round_rect_main_border_transparent_bg);
					btnCustomLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					btnCustomLine.setTextColor(textColor);
					btnCustomLine.setText(data.describle);
					btnCustomLine.setGravity(Gravity.CENTER);
					// Clicks reach the shared listener, which recognises this button by identity.
					btnCustomLine.setOnClickListener(clickListener);
					container.addView(btnCustomLine, params);
				}

				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					DestinationLineData item = (DestinationLineData) data.data.get(i);
					DestinationLineItemView view = new DestinationLineItemView(context);
					view.update(item, cityId == 0, countryId, cityId);
					container.addView(view, params);
				}
			} else if (DestinationType.TOPIC.equals(data.type)) {
				container.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					RecommendTopicData item = (RecommendTopicData) data.data.get(i);
					RecommendTopicItemView view = new RecommendTopicItemView(context);
					String pos;
					int id;
					// Statistics scope: "destination" with countryId on a country page, and "city"
					// with cityId otherwise.
					if (0 == cityId) {
						pos = "destination";
						id = countryId;
					} else {
						pos = "city";
						id = cityId;
					}

					// keys and values are parallel arrays, so keys[i] names values[i]; on a city
					// page the pairs are id = cityId and topic = item.id.
					JSONArray keys = new JSONArray();
					keys.put("id");
					keys.put("topic");

					JSONArray values = new JSONArray();
					values.put(id);
					values.put(item.id);
					// The item view receives the scope, the event label "topic" and the key/value
					// pairs.
					view.update(item, pos, "topic", keys, values);
					container.addView(view, params);
				}
			} else if (DestinationType.PRODUCT.equals(data.type)) {
				container.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					RecommendProductData item = (RecommendProductData) data.data.get(i);
					RecommendProductItemView view = new RecommendProductItemView(context);
					String pos;
					int id;
					if (0 == cityId) {
						pos = "destination";
						id = countryId;
					} else {
						pos = "city";
						id = cityId;
					}

					// Same id pairing as for topics, but the second key is "productId".
					JSONArray keys = new JSONArray();
					keys.put("id");
					keys.put("productId");

					JSONArray values = new JSONArray();
					values.put(id);
					values.put(item.id);
					view.update(item, pos, "product", keys, values);
					container.addView(view, params);
				}
			} else if (DestinationType.JOURNEY_PRODUCT.equals(data.type)) {
				// Uses the same RecommendProductData items as PRODUCT, shown with the
				// journey-product row view.
				container.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < count; i++) {
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					RecommendProductData item = (RecommendProductData) data.data.get(i);
					RecommendJourneyProductItemView view = new RecommendJourneyProductItemView(context);
					String pos;
					int id;
					if (0 == cityId) {
						pos = "destination";
						id = countryId;
					} else {
						pos = "city";
						id = cityId;
					}

					JSONArray keys = new JSONArray();
					keys.put("id");
					keys.put("productId");

					JSONArray values = new JSONArray();
					values.put(id);
					values.put(item.id);
					view.update(item, pos, "product", keys, values);
					container.addView(view, params);
				}
			}

			// When there is no "more" label, a white gap of padding_large height ends the card
			// below the items.
			if (data.data != null && !data.hasMore) {
				Resources res = getResources();

				int color = res.getColor(R.color.white);
				int height = res.getDimensionPixelSize(R.dimen.padding_large);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

				View view = new View(context);
				view.setBackgroundColor(color);
				container.addView(view, params);
			}
		}
	}

	/**
	 * Returns null until a LINE group on a country-level page has been shown.
	 */
	public TextView getCustomView() {
		return btnCustomLine;
	}

}
