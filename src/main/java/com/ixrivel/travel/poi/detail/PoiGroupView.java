/*
 * Renders one titled section of a POI detail screen from a PoiGroupData. update picks a child view
 * type by data.type and fills the inner container with one child per entry in data.data, then
 * decides whether the "more" label is shown. The ids passed to update are kept in fields, so the
 * click handler on the more area can later open the matching full list and log a statistics event.
 * Clicks do nothing until update has stored data. Types with no branch here, such as COMMENT, get
 * a title but no item views.
 */
package com.ixrivel.travel.poi.detail;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.common.TopicListActivity;
import com.ixrivel.travel.poi.detail.dishes.DishesData;
import com.ixrivel.travel.poi.detail.dishes.DishesItemView;
import com.ixrivel.travel.poi.detail.dishes.DishesListActivity;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPicture;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPictureItemView;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomPictureListActivity;
import com.ixrivel.travel.recommend.product.RecommendProductData;
import com.ixrivel.travel.recommend.product.RecommendProductItemView;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.recommend.topic.RecommendTopicItemView;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import org.json.JSONArray;

public class PoiGroupView extends LinearLayout {

	private TextView txtTitle;

	private View containerMore;
	private TextView btnMore;

	private LinearLayout container;

	/**
	 * Bottom margin between stacked topic and product items, read once in init from padding_large;
	 * the last item gets none.
	 */
	private int itemVertivalGap;

	private final int maxColumn = 2;

	/**
	 * Set by update and read by the click handler to choose which list to open; stays null until
	 * the first valid update, which keeps clicks inert.
	 */
	private PoiGroupData data;

	/**
	 * tehuiId and tehuiTripType are used only to open the product list from the more area.
	 */
	private String tehuiId;

	private int poiId;

	private int tehuiTripType;

	public PoiGroupView(Context context) {
		super(context);

		init(context);
	}

	public PoiGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PoiGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Inflates the shared section layout into this view and caches its parts. clickListener is
	 * already assigned here, because Java runs field initializers right after the super
	 * constructor and before init. The more label starts hidden until update decides.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommend_item, this, true);

		Resources res = getResources();
		itemVertivalGap = res.getDimensionPixelSize(R.dimen.padding_large);

		setOrientation(VERTICAL);
		setBackgroundColor(res.getColor(R.color.white));

		txtTitle = (TextView) findViewById(R.id.title);
		containerMore = findViewById(R.id.container_more);
		containerMore.setOnClickListener(clickListener);
		btnMore = (TextView) findViewById(R.id.more);
		ViewTools.setViewVisibility(btnMore, View.GONE);

		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * Returns without changes when the context, data or its item list is null; otherwise stores
	 * the ids for later clicks and builds one child per item.
	 */
	public void update(PoiGroupData data, String tehuiId, int poiId, int tehuiTripType) {
		Context context = getContext();
		if (context == null || data == null || data.data == null) {
			return;
		}

		this.data = data;
		this.tehuiId = tehuiId;
		this.poiId = poiId;
		this.tehuiTripType = tehuiTripType;

		txtTitle.setText(data.title);
		// The label is shown only for sections flagged hasMore, but containerMore keeps its click
		// listener either way.
		if (data.data != null && data.hasMore) {
			ViewTools.setViewVisibility(btnMore, View.VISIBLE);
			btnMore.setText(data.moreTitle);
		} else {
			ViewTools.setViewVisibility(btnMore, View.GONE);
		}

		// Each branch casts the items to its own class, so a list whose items don't match
		// data.type fails with ClassCastException.
		int size = data.data.size();
		Resources res = getResources();
		int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		LayoutParams params;
		JSONArray arrayName;
		View view;
		if (PoiParamType.TOPIC.equals(data.type)) {

			container.setOrientation(VERTICAL);
			RecommendTopicItemView itemView;

			// arrayName and arrayValue are parallel lists handed to each item view: id pairs with
			// poiId and topicId with the topic's own id.
			arrayName = new JSONArray();
			arrayName.put("id");
			arrayName.put("topicId");
			for (int i = 0; i < size; i++) {
				// Params are created per item so that each child keeps its own bottom margin.
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// With three items the margins are gap, gap, 0, so no space trails the last one.
				params.bottomMargin = i == size - 1 ? 0 : itemVertivalGap;
				RecommendTopicData itemData = (RecommendTopicData) data.data.get(i);
				itemView = new RecommendTopicItemView(context);
				JSONArray arrayValue = new JSONArray();
				arrayValue.put(poiId);
				arrayValue.put(itemData.id);
				itemView.update(itemData, "poi_detail", "light_travel", arrayName, arrayValue);
				container.addView(itemView, params);
			}
		} else if (PoiParamType.PRODUCT.equals(data.type)) {
			container.setOrientation(VERTICAL);
			RecommendProductItemView itemView;
			// Same scheme as topics, with productId as the second name.
			arrayName = new JSONArray();
			arrayName.put("id");
			arrayName.put("productId");
			for (int i = 0; i < size; i++) {
				// Params are created per item so that each child keeps its own bottom margin.
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.bottomMargin = i == size - 1 ? 0 : itemVertivalGap;
				RecommendProductData itemData = (RecommendProductData) data.data.get(i);
				itemView = new RecommendProductItemView(context);
				JSONArray arrayValue = new JSONArray();
				arrayValue.put(poiId);
				arrayValue.put(itemData.id);
				itemView.update(itemData, "poi_detail", "product_click", arrayName, arrayValue);
				container.addView(itemView, params);
			}
		} else if (PoiParamType.DISHES.equals(data.type)) {
			container.setOrientation(VERTICAL);
			// Dishes restyle the title: it wraps its text, is start-aligned, and gets
			// padding_super side margins and a padding_large top margin.
			LayoutParams paramsRoot = (LayoutParams) txtTitle.getLayoutParams();
			paramsRoot.height = LayoutParams.WRAP_CONTENT;
			paramsRoot.setMargins(paddingSuper, paddingLarge, paddingSuper, 0);
			txtTitle.setLayoutParams(paramsRoot);
			txtTitle.setGravity(Gravity.START);

			DishesItemView itemView;
			// One params object is shared by all dish views, since none of them change it.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < size; i++) {
				DishesData itemData = (DishesData) data.data.get(i);
				itemView = new DishesItemView(context);
				itemView.update(itemData);
				container.addView(itemView, params);
			}
		} else if (PoiParamType.HOTEL_ROOM.equals(data.type)) {
			// Hotel pictures run in one horizontal row inside padding_super side padding, with the
			// divider hidden.
			container.setOrientation(HORIZONTAL);
			container.setPadding(paddingSuper, 0, paddingSuper, 0);
			ViewTools.setViewVisibility(findViewById(R.id.divider), View.GONE);

			LayoutParams paramsRoot = (LayoutParams) txtTitle.getLayoutParams();
			paramsRoot.height = LayoutParams.WRAP_CONTENT;
			paramsRoot.setMargins(paddingSuper, paddingLarge, paddingSuper, paddingLarge);
			txtTitle.setLayoutParams(paramsRoot);
			txtTitle.setGravity(Gravity.START);

			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));

			HotelRoomPictureItemView itemView;
			// Two columns share the screen width minus both side paddings and one gap: with width
			// 1080, padding_super 30 and padding_large 20, itemSize is (1080 - 60 - 20) / 2 = 500
			// and itemHeight 500 * 2 / 3 = 333.
			int itemSize = (res.getDisplayMetrics().widthPixels - paddingSuper * 2 - paddingLarge * 1) / 2;// 设计为2列
			int itemHeight = itemSize * 2 / 3;
			for (int i = 0; i < size; i++) {
				params = new LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
				// Each picture but the last is followed by a padding_large gap, matching the
				// single gap subtracted in itemSize.
				params.rightMargin = i == size - 1 ? 0 : paddingLarge;
				HotelRoomPicture itemData = (HotelRoomPicture) data.data.get(i);
				itemView = new HotelRoomPictureItemView(context);
				itemView.setImageSize(itemSize, itemHeight);
				itemView.update(itemData, poiId);
				container.addView(itemView, params);
			}
		}

		// The appended strip is a plain white View, full width and padding_large high, placed
		// after all items.
		if (data.data != null && !data.hasMore) {
			// 添加尾巴分割栏
			int colorDivider = res.getColor(R.color.white);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingLarge);
			view = new View(context);
			view.setBackgroundColor(colorDivider);
			container.addView(view, params);
		}
	}

	/**
	 * Reacts only to the more area and only once update has stored data. Each type opens its own
	 * full list keyed by poiId, except products, which use tehuiTripType and tehuiId; a statistics
	 * event with poiId as id is then logged.
	 */
	private final View.OnClickListener clickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			Context context = PoiGroupView.this.getContext();
			if (context != null && data != null && v == containerMore) {
				if (PoiParamType.TOPIC.equals(data.type)) {
					TopicListActivity.start(context, poiId, "poiId", data.moreOpenTypeName,
							data.title);
					StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_light_travel, "id", String.valueOf(poiId));
				} else if (PoiParamType.PRODUCT.equals(data.type)) {
					// String.valueOf turns a null tehuiId into the text "null".
					OrderActivity.startTehuiList(context, tehuiTripType, String.valueOf(tehuiId));
					StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_product, "id", String.valueOf(poiId));
				} else if (PoiParamType.DISHES.equals(data.type)) {
					DishesListActivity.start(context, poiId, data.title);
					StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_food, "id", String.valueOf(poiId));
				} else if (PoiParamType.HOTEL_ROOM.equals(data.type)) {
					HotelRoomPictureListActivity.start(context, poiId);
					StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_hotel_image, "id", String.valueOf(poiId));
				}
			}
		}
	};
}
