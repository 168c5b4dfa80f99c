/*
 * Builds one section of a destination page: a title row, an optional map icon, an optional "more"
 * link, and up to three item views whose layout depends on the group's DestinationType. update()
 * is the entry point: it stores the ids, name and tehui values, fills the title, picks a
 * horizontal or vertical container and adds item views, then appends a spacer when there is no
 * "more" link. For HOT_CITY and JOURNEY_PRODUCT groups it also measures the container so callers
 * can read heights through the getters. The shared clickListener reads the same stored fields to
 * choose which screen to open and which statistics event to submit.
 */
package com.ixrivel.travel.destination.detail;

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
import elmevan.widget.HSZBoldTextView;

import org.json.JSONArray;

public class DestinationGroupView extends LinearLayout {
    /**
     * Measured height of the horizontal row of city items; only the HOT_CITY branch of update()
     * sets it, so it stays 0 for other types.
     */
    private int cityViewHeight;
    /**
     * Height reserved for the "more" row; getAllViewsHeight() adds it even when btnMore is hidden.
     */
    private int moreHeight;
    private int titleHeight;
    /**
     * Width and height in pixels of each square item in the horizontal rows, so that three items
     * and two gaps fill the screen width.
     */
    private int itemSize;
    private int itemHorizontalGap;

    private TextView txtTitle;
    private ImageView img;
    private View containerMore;
    private TextView btnMore;
    private LinearLayout container;

    /**
     * Last group passed to update(); clickListener returns early while it is null, so clicks
     * before the first update do nothing.
     */
    private DestinationGroupData data;

    /**
     * These values are kept only for clickListener, which uses cityId == 0 to tell a country-level
     * page from a city-level one.
     */
    private int cityId;
    private int countryId;
    private String name;
    private String tehuiId;
    private int tehuiTripType;

    /**
     * Created only by update() for LINE groups when cityId is 0, so it is null for every other
     * case.
     */
    private TextView btnCustomLine;

    public DestinationGroupView(final Context context) {
        super(context);
        init(context);
    }

    public DestinationGroupView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationGroupView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view itself, so the findViewById calls below search the
        // inflated children.
        inflater.inflate(R.layout.recommend_item, this, true);

        final Resources res = getResources();

        setOrientation(VERTICAL);
        setBackgroundColor(res.getColor(R.color.white));

        itemHorizontalGap = 4;
        // Each item gets a third of the screen width after two 4 px gaps: on a 1080 px screen,
        // (1080 - 8) / 3 = 357, so a row is 357 + 4 + 357 + 4 + 357 = 1079 px wide.
        itemSize = (res.getDisplayMetrics().widthPixels - itemHorizontalGap * 2) / 3;
        moreHeight = res.getDimensionPixelSize(R.dimen.destination_detail_group_item_title_height);

        int margin = res.getDimensionPixelSize(R.dimen.padding_small);
        // Uses the same dimension as moreHeight, plus padding_small as spacing under the title.
        titleHeight = res.getDimensionPixelSize(R.dimen.destination_detail_group_item_title_height) + margin;

        txtTitle = (TextView) findViewById(R.id.title);
        img = (ImageView) findViewById(R.id.image_city);
        img.setImageResource(R.drawable.icon_destination_map_city);
        // clickListener is a field initializer, which runs after super() and before init() in each
        // constructor, so it is already set here.
        img.setOnClickListener(clickListener);
        // The map icon and the "more" text start hidden; update() shows them depending on the
        // group type and hasMore.
        ViewTools.setViewVisibility(img, GONE);

        containerMore = findViewById(R.id.container_more);
        containerMore.setOnClickListener(clickListener);

        btnMore = (TextView) findViewById(R.id.more);
        ViewTools.setViewVisibility(btnMore, GONE);
        container = (LinearLayout) findViewById(R.id.container);

    }

    public int getTitleHeight() {
        return titleHeight;
    }

    /**
     * Returns titleHeight + cityViewHeight + moreHeight. cityViewHeight is only measured for
     * HOT_CITY groups and is 0 for the other types.
     */
    public int getAllViewsHeight() {
        return titleHeight + cityViewHeight + moreHeight;
    }

    private int journeyProductHeight;

    /**
     * This value is only computed for JOURNEY_PRODUCT groups and is recomputed by each update()
     * call that shows such items.
     */
    public int getJourneyProductHeight() {
        return journeyProductHeight;
    }

    /**
     * Fills the view from a group; it returns without changing anything if the context, the group
     * or its list is null. Item views are added to container without removing earlier children, so
     * each call appends another set. The item classes in data.data must match data.type, since
     * each branch casts them without checking.
     */
    public void update(
            final DestinationGroupData data,
            final int countryId,
            final int cityId,
            final String name,
            String tehuiId,
            int tehuiTripType) {
        final Context context = getContext();
        if (context == null || data == null || data.data == null) {
            return;
        }

        this.data = data;
        this.countryId = countryId;
        this.cityId = cityId;
        this.tehuiId = tehuiId;
        this.tehuiTripType = tehuiTripType;
        this.name = name;

        // The title is set from data.title in every branch, including types that none of the
        // branches below handle.
        txtTitle.setText(data.title);

        boolean hasMoreTitle = false;
        if (data.data != null) {
            hasMoreTitle = data.hasMore;
        }

        int maxSize;
        if (hasMoreTitle) {
            ViewTools.setViewVisibility(btnMore, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(btnMore, View.GONE);
        }
        // at most three items are shown per group
        if (data.data.size() >= 3) {
            maxSize = 3;
        } else {
            maxSize = data.data.size();
        }

        // The text is set even when btnMore is hidden, so a later hasMore group only needs to
        // change visibility.
        btnMore.setText(data.moreTitle);

        // Only HOT_CITY groups show the map icon, which opens the cities map for countryId.
        if (DestinationType.HOT_CITY.equals(data.type)) {
            ViewTools.setViewVisibility(img, View.VISIBLE);
        } else {
            ViewTools.setViewVisibility(img, View.GONE);
        }

        if (DestinationType.HOT_CITY.equals(data.type)) {
            container.setOrientation(HORIZONTAL);
            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
                // The last item has no right margin, so with three items only two 4 px gaps are
                // added and the row matches the width computed in init().
                lp.rightMargin = (i == maxSize - 1) ? 0 : itemHorizontalGap;
                final DestinationCityData cityData = (DestinationCityData) data.data.get(i);
                DestinationCityItemView itemView = new DestinationCityItemView(context);
                itemView.setImageSize(itemSize, itemSize);
                itemView.update(cityData);
                container.addView(itemView, lp);
            }
            // Measuring with UNSPECIFIED specs lets the items report their natural height right
            // after they are added, so cityViewHeight is usable before the view is laid out.
            container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cityViewHeight = container.getMeasuredHeight();

        } else if (DestinationType.SHINE.equals(data.type)) {
            container.setOrientation(HORIZONTAL);
            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, LayoutParams.WRAP_CONTENT);
                lp.rightMargin = (i == maxSize - 1) ? 0 : itemHorizontalGap;
                final DestinationShineData shineData = (DestinationShineData) data.data.get(i);
                job:{
                    final DestinationShineItemView itemView = new DestinationShineItemView(context);
                    itemView.setImageSize(itemSize, itemSize);
                    // The true/false flag tells the item whether it belongs to a country page
                    // (cityId 0) or a city page.
                    itemView.update(shineData, this.cityId == 0, this.countryId, this.cityId);
                    container.addView(itemView, lp);
                }
            }

        } else if (DestinationType.LINE.equals(data.type)) {
            {
                container.setOrientation(VERTICAL);
            }
            // The custom-line button is added only on country pages and sits above the line items,
            // so it is the first child of the vertical container.
            if (cityId == 0) {
                final Resources res = getResources();
                final int textSize = res.getDimensionPixelSize(R.dimen.text_medium);
                final int textColor = res.getColor(R.color.main);
                int height = res.getDimensionPixelSize(R.dimen.title_height);

                int margin = res.getDimensionPixelSize(R.dimen.padding_large);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        height);
                lp.setMargins(margin, 0, margin, 0);

                btnCustomLine = new HSZBoldTextView(context);
                btnCustomLine.setBackgroundResource(R.drawable.round_rect_main_border_transparent_bg);
                btnCustomLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                btnCustomLine.setTextColor(textColor);
                // The button label comes from data.describle; clicking it starts PlanActivity
                // through clickListener.
                btnCustomLine.setText(data.describle);
                btnCustomLine.setGravity(Gravity.CENTER);
                btnCustomLine.setOnClickListener(clickListener);

                container.addView(btnCustomLine, lp);
            }

            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                final DestinationLineData lineData = (DestinationLineData) data.data.get(i);
                final DestinationLineItemView itemView = new DestinationLineItemView(context);
                // Each line item spans the full width and is stacked vertically below the optional
                // button.
                itemView.update(lineData, cityId == 0, this.countryId, this.cityId);
                container.addView(itemView, lp);
            }

        } else if (DestinationType.TOPIC.equals(data.type)) {
            {
                container.setOrientation(VERTICAL);
            }
            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                final RecommendTopicData topicData = (RecommendTopicData) data.data.get(i);
                job:{
                    final RecommendTopicItemView itemView = new RecommendTopicItemView(context);
                    String target;
                    int value;
                    // A country page reports the country id under "destination" and a city page
                    // reports the city id under "city"; with cityId 0 and countryId 12 the pair is
                    // ("destination", 12).
                    if (cityId == 0) {
                        target = "destination";
                        value = this.countryId;
                    } else {
                        target = "city";
                        value = this.cityId;
                    }

                    // paramNames and paramValues are parallel arrays: the name at index 0 goes
                    // with value 0 and index 1 with value 1, so for topic 7 on city 5 they pair
                    // "id" with 5 and "topic" with 7.
                    JSONArray paramNames = new JSONArray();
                    paramNames.put("id");
                    paramNames.put("topic");

                    JSONArray paramValues = new JSONArray();
                    paramValues.put(value);
                    paramValues.put(topicData.id);

                    itemView.update(topicData, target, "topic", paramNames, paramValues);
                    container.addView(itemView, lp);
                }
            }

        } else if (DestinationType.PRODUCT.equals(data.type)) {
            {
                container.setOrientation(VERTICAL);
            }
            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Ordinary product groups use the same target and parameter scheme as topics, with
                // "productId" as the second name.
                final RecommendProductData productData = (RecommendProductData) data.data.get(i);
                job:{
                    final RecommendProductItemView itemView = new RecommendProductItemView(context);
                    String target;
                    int value;
                    if (cityId == 0) {
                        target = "destination";
                        value = this.countryId;
                    } else {
                        target = "city";
                        value = this.cityId;
                    }

                    JSONArray paramNames = new JSONArray();
                    paramNames.put("id");
                    paramNames.put("productId");

                    JSONArray paramValues = new JSONArray();
                    paramValues.put(value);
                    paramValues.put(productData.id);

                    itemView.update(productData, target, "product", paramNames, paramValues);
                    container.addView(itemView, lp);
                }
            }

        } else if (DestinationType.JOURNEY_PRODUCT.equals(data.type)) {
            {
                container.setOrientation(VERTICAL);
            }
            for (int i = 0; i < maxSize; ++i) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                // Journey products share the product data type and parameters but use a different
                // item view whose measured height is recorded below.
                final RecommendProductData productData = (RecommendProductData) data.data.get(i);
                job:{
                    final RecommendJourneyProductItemView itemView = new RecommendJourneyProductItemView(context);
                    String target;
                    int value;
                    if (cityId == 0) {
                        target = "destination";
                        value = this.countryId;
                    } else {
                        target = "city";
                        value = this.cityId;
                    }

                    JSONArray paramNames = new JSONArray();
                    paramNames.put("id");
                    paramNames.put("productId");

                    JSONArray paramValues = new JSONArray();
                    paramValues.put(value);
                    paramValues.put(productData.id);

                    itemView.update(productData, target, "product", paramNames, paramValues);
                    container.addView(itemView, lp);
                }
            }
            // With no items, journeyProductHeight keeps whatever value an earlier call left, 0 if
            // none.
            if (maxSize > 0) {
                // The whole container is measured once its items are added, and the height is set
                // to titleHeight (plus moreHeight) and the container's height. For example, with
                // three 100 px items, a 50 px title and no "more" row, the result is 50 + 300
                // = 350.
                container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int journeyProductItemHeight = container.getMeasuredHeight();
                journeyProductHeight = titleHeight;
                if (hasMoreTitle) {
                    journeyProductHeight += moreHeight;
                }
                journeyProductHeight += journeyProductItemHeight;
            }
        }

        // When there is no "more" link, a blank strip of padding_large height closes the group.
        // For horizontal rows it goes into this view below the row; for vertical lists it goes at
        // the end of the container.
        if (data.data != null && !data.hasMore) {
            final Resources res = getResources();
            final int lineColor = res.getColor(R.color.white);

            int margin = res.getDimensionPixelSize(R.dimen.padding_large);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, margin);

            // The strip is filled with the white color, which matches the background set in
            // init(), so it acts as spacing.
            View view = new View(context);
            view.setBackgroundColor(lineColor);

            (container.getOrientation() == HORIZONTAL ? this : container).addView(view, params);
        }

    }

    /**
     * Returns the button added for LINE groups on country pages, or null in every other case.
     */
    public TextView getCustomView() {
        return btnCustomLine;
    }

    /**
     * Shared by the map icon, the "more" row and the custom-line button; each branch compares the
     * clicked view by identity to decide what to open.
     */
    private final View.OnClickListener clickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(final View v) {
            final Context context = getContext();

            boolean isDestination;
            // Returns early when update() has not stored a group yet, because the branches below
            // read data.type.
            if (context == null || data == null) {
                return;
            }

            // The custom-line button opens PlanActivity only from an Activity context, but the
            // "plan_journey" event is submitted either way.
            if (v == btnCustomLine) {
                if (context instanceof Activity) {
                    PlanActivity.start((Activity) context, false, countryId);
                }

                isDestination = cityId == 0;
                StatisticsBackstageExecutor.submitBackstageTask(StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                        "plan_journey",
                        isDestination,
                        countryId,
                        cityId));

            } else if (v == img) {
                // The map opens only for a positive countryId; the icon is visible only on
                // HOT_CITY groups.
                if (countryId > 0) {
                    CitiesMapActivity.start(context, countryId);
                }

            } else if (v == containerMore) {
                // The screen opened by the "more" row depends on the group type stored by the last
                // update() call.
                if (DestinationType.HOT_CITY.equals(data.type)) {
                    CitiesActivity.start(context, countryId);

                    isDestination = cityId == 0;
                    StatisticsBackstageExecutor.submitBackstageTask(StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                            "more_city",
                            isDestination,
                            countryId,
                            cityId));

                } else if (DestinationType.SHINE.equals(data.type)) {
                    // Shine collections are opened for the country or for the city, along with the
                    // stored name.
                    if (cityId == 0) {
                        ShineCollectionActivity.start(context, countryId, "country", name);
                    } else {
                        ShineCollectionActivity.start(context, cityId, "city", name);
                    }

                    isDestination = cityId == 0;
                    StatisticsBackstageExecutor.submitBackstageTask(StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                            "more_shine",
                            isDestination,
                            countryId,
                            cityId));

                } else if (DestinationType.LINE.equals(data.type) || DestinationType.JOURNEY_PRODUCT.equals(data.type) || DestinationType.TOPIC.equals(data.type)) {
                    // LINE, JOURNEY_PRODUCT and TOPIC groups share one list screen, keyed by
                    // "countryId" or "cityId" and opened with the group's moreOpenTypeName and
                    // title.
                    if (cityId == 0) {
                        TopicListActivity.start(context, countryId, "countryId", data.moreOpenTypeName, data.title);
                    } else {
                        TopicListActivity.start(context, cityId, "cityId", data.moreOpenTypeName, data.title);
                    }

                    // Each of the three types gets its own event name, and JOURNEY_PRODUCT reports
                    // "more_product" like PRODUCT.
                    StatisticsBuilder builder = null;
                    if (DestinationType.LINE.equals(data.type)) {
                        builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                                "more_journey",
                                cityId == 0,
                                countryId,
                                cityId);

                    } else if (DestinationType.TOPIC.equals(data.type)) {
                        builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                                "more_topic",
                                cityId == 0,
                                countryId,
                                cityId);

                    } else if (DestinationType.JOURNEY_PRODUCT.equals(data.type)) {
                        builder = StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                                "more_product",
                                cityId == 0,
                                countryId,
                                cityId);
                    }

                    if (builder != null) {
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }

                } else if (DestinationType.PRODUCT.equals(data.type)) {
                    // Product groups open the tehui list using the tehuiTripType and tehuiId given
                    // to update() rather than anything inside the group.
                    OrderActivity.startTehuiList(context, tehuiTripType, String.valueOf(tehuiId));

                    isDestination = cityId == 0;
                    StatisticsBackstageExecutor.submitBackstageTask(StatisticsBuilder.getIntstance().destination(context.getApplicationContext(),
                            "more_product",
                            isDestination,
                            countryId,
                            cityId));

                } else if (DestinationType.JOURNEY_PRODUCT.equals(data.type)) {

                }
            }
        }
    };

}
