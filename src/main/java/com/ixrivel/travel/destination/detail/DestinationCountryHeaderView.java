/*
 * A LinearLayout header for a country destination page that inflates one fixed layout and fills it
 * from a DestinationData object passed to update(). init() finds every slot, hides the optional
 * sections and attaches one of three click listeners to each slot. update() shows or hides each
 * section depending on which fields are present, and stores each slot's MenuItemData as its view
 * tag so the listeners can read it back. The listeners act on the last data passed to update,
 * start the matching activity and mostly submit a statistics event. getAllViewsHeight() reads the
 * same data, so its result depends on update() having run.
 */
package com.ixrivel.travel.destination.detail;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.TopxActivity;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.summary.ImpressWebActivity;
import com.ixrivel.travel.summary.SummaryWebActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

public class DestinationCountryHeaderView extends LinearLayout {

    /**
     * Shared scratch buffer for the general and visa texts; update() clears both its text and its
     * spans after each use, so the visa section starts from an empty buffer with no leftover span.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Holds the last non-null data given to update(); it stays null until then, and every click
     * listener does nothing while it is null.
     */
    private DestinationData data;

    /**
     * The two header cells: clicks on the left cell use data.general and clicks on the right cell
     * use data.visa.
     */
    private View containerGuideLeft, containerGuideRight;
    private TextView txtLeft, txtRight, txtTopx;
    private ImageView imgTopx;

    private View containerGuides;

    /**
     * Exactly four guide slots; guides past index 3 are never shown.
     */
    private TextView[] guideViews;

    private LinearLayout containerPoiType;

    /**
     * Four slots for poi types, filled in array order by update().
     */
    private CityTypeItemView[] poiViews;

    private View dividerPoiType;

    private LinearLayout containerProductType;

    /**
     * Four slots for product types, filled in array order by update().
     */
    private CityTypeItemView[] productTypeView;

    public DestinationCountryHeaderView(Context context) {
        super(context);
        init(context);
    }

    public DestinationCountryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestinationCountryHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which is
     * why findViewById works here right after the inflate.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.destination_detail_country_header, this, true);

        containerGuideLeft = findViewById(R.id.left_container);
        containerGuideLeft.setOnClickListener(clickListener);
        txtLeft = (TextView) findViewById(R.id.left_content);

        containerGuideRight = findViewById(R.id.right_container);
        containerGuideRight.setOnClickListener(clickListener);
        txtRight = (TextView) findViewById(R.id.right_content);

        txtTopx = (TextView) findViewById(R.id.topx_txt);
        imgTopx = (ImageView) findViewById(R.id.topx);
        imgTopx.setOnClickListener(clickListener);

        containerGuides = findViewById(R.id.base_container);
        // The guides container starts GONE, so nothing shows before update(). Each slot starts
        // INVISIBLE rather than GONE, so it keeps its space and visible slots stay in their fixed
        // positions.
        ViewTools.setViewVisibility(containerGuides, View.GONE);
        guideViews = new TextView[4];
        guideViews[0] = (TextView) findViewById(R.id.first);
        guideViews[1] = (TextView) findViewById(R.id.second);
        guideViews[2] = (TextView) findViewById(R.id.third);
        guideViews[3] = (TextView) findViewById(R.id.fourth);
        for (int i = 0; i < 4; ++i) {
            ViewTools.setViewVisibility(guideViews[i], View.INVISIBLE);
            guideViews[i].setOnClickListener(clickListener);
        }

        containerPoiType = (LinearLayout) findViewById(R.id.poi_base_container);
        poiViews = new CityTypeItemView[4];
        poiViews[0] = (CityTypeItemView) findViewById(R.id.tag1);
        poiViews[1] = (CityTypeItemView) findViewById(R.id.tag2);
        poiViews[2] = (CityTypeItemView) findViewById(R.id.tag3);
        poiViews[3] = (CityTypeItemView) findViewById(R.id.tag4);
        for (int i = 0; i < 4; ++i) {
            ViewTools.setViewVisibility(poiViews[i], View.INVISIBLE);
            poiViews[i].setOnClickListener(poiClickListener);
        }

        dividerPoiType = findViewById(R.id.divider);
        // The poi row and its divider start GONE; update() shows them only when poi types exist.
        ViewTools.setViewVisibility(containerPoiType, View.GONE);
        ViewTools.setViewVisibility(dividerPoiType, View.GONE);

        containerProductType = (LinearLayout) findViewById(R.id.container_product);
        productTypeView = new CityTypeItemView[4];
        productTypeView[0] = (CityTypeItemView) findViewById(R.id.tag5);
        productTypeView[1] = (CityTypeItemView) findViewById(R.id.tag6);
        productTypeView[2] = (CityTypeItemView) findViewById(R.id.tag7);
        productTypeView[3] = (CityTypeItemView) findViewById(R.id.tag8);
        for (int i = 0; i < 4; ++i) {
            ViewTools.setViewVisibility(productTypeView[i], View.INVISIBLE);
            productTypeView[i].setOnClickListener(onProductClickListener);
        }
    }

    /**
     * The guide, topx and base item heights are always counted, even when update() has hidden the
     * topx row or the guides container. The poi row adds padding_small plus its item height only
     * for a non-empty poiTypes array. The product row adds its height only for a non-empty
     * productTypes array. Before any update(), data is null, so only the three fixed parts are
     * summed.
     */
    public int getAllViewsHeight() {
        int height = 0;
        Resources res = getResources();
        height += res.getDimensionPixelSize(R.dimen.destination_detail_guide_height);
        height += res.getDimensionPixelSize(R.dimen.destination_detail_topx_with_padding_height);
        height += res.getDimensionPixelSize(R.dimen.destination_detail_base_item_height);
        if (data != null && data.poiTypes != null && data.poiTypes.length > 0) {
            height += res.getDimensionPixelSize(R.dimen.padding_small);
            height += res.getDimensionPixelSize(R.dimen.destination_detail_poi_item_height);
        }
        if (data != null && data.productTypes != null && data.productTypes.length > 0) {
            height += res.getDimensionPixelSize(R.dimen.destination_detail_product_type_height);
        }
        return height;
    }

    public void update(DestinationData data) {
        // A null argument is ignored, so the previous content and data stay in place.
        if (data == null) return;
        this.data = data;

        Resources res = getResources();
        final int txtSizeSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
        final int txtColorGrey = res.getColor(R.color.text_grey_dark);

        if (data.general != null) {
            // The text is title, newline, content. The span starts at the title's length, so it
            // covers the newline and the content. For title "Visa" and content "Free", the builder
            // holds "Visa\nFree" and the span covers 4..9, drawing "\nFree" small and grey while
            // the title keeps its default style.
            builder.append(data.general.title).append("\n").append(data.general.content);
            // This anonymous subclass also sets the paint colour in updateDrawState, so one span
            // applies both the smaller size and the grey colour.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(txtColorGrey);
                }
            };
            int start = data.general.title.length();
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ViewTools.setViewVisibility(txtLeft, View.VISIBLE);
            txtLeft.setText(builder);
            // Both calls are needed to reset the builder: one removes the text and the other
            // removes the spans.
            builder.clear();
            builder.clearSpans();
        } else {
            // INVISIBLE keeps the cell's space, so the other header cell does not move.
            ViewTools.setViewVisibility(txtLeft, View.INVISIBLE);
        }
        if (data.visa != null) {
            // Built the same way as the general text: the grey small span starts right after the
            // visa title.
            builder.append(data.visa.title).append("\n").append(data.visa.content);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(txtSizeSmall) {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(txtColorGrey);
                }
            };
            int start = data.visa.title.length();
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ViewTools.setViewVisibility(txtRight, View.VISIBLE);
            txtRight.setText(builder);
            builder.clear();
            builder.clearSpans();
        } else {
            ViewTools.setViewVisibility(txtRight, View.INVISIBLE);
        }
        // The topx row is hidden or shown through the image's parent view, so everything in that
        // container changes visibility together.
        if (TextUtils.isEmpty(data.topxUrl)) {
            // 没有topx时
            ViewTools.setViewVisibility((View) imgTopx.getParent(), View.GONE);
        } else {
            ViewTools.setViewVisibility((View) imgTopx.getParent(), View.VISIBLE);
            txtTopx.setText(data.topxTitle);
            // ImageLoader fills imgTopx from the URL; the title is set before the image arrives.
            ImageLoader.getInstance().displayImage(data.topxUrl, imgTopx);
        }
        // The container is shown for any non-null array, even an empty one. In that case size is 0
        // and hideFrom hides all four slots.
        if (data.guides != null) {
            ViewTools.setViewVisibility(containerGuides, View.VISIBLE);
            // Only four guide slots exist, so extra guides are dropped. With 6 guides, 4 are
            // shown. With 2, slots 0 and 1 are filled and the others are hidden.
            int size = data.guides.length >= guideViews.length ? guideViews.length : data.guides.length;
            for (int i = 0; i < size; ++i) {
                ViewTools.setViewVisibility(guideViews[i], View.VISIBLE);
                MenuItemData guideData = data.guides[i];
                guideViews[i].setTag(guideData);
                guideViews[i].setText(guideData.title);
                // The drawable is placed above the text, and its resource id comes from the
                // guide's type through CountryMenuType.
                guideViews[i].setCompoundDrawablesWithIntrinsicBounds(0, CountryMenuType.getMenuIconResId(guideData.type), 0, 0);
            }
            // Resetting the slots past size matters when update() runs again with fewer items than
            // before. Otherwise the old slots would stay visible with stale tags.
            hideFrom(guideViews, size);
        } else {
            ViewTools.setViewVisibility(containerGuides, View.GONE);
        }
        if (data.poiTypes != null && data.poiTypes.length > 0) {
            ViewTools.setViewVisibility(containerPoiType, View.VISIBLE);
            ViewTools.setViewVisibility(dividerPoiType, View.VISIBLE);
            // The bound here is the container's child count, not the array length. With four
            // children and six poi types, four slots are filled.
            final int size = Math.min(containerPoiType.getChildCount(), data.poiTypes.length);
            for (int i = 0; i < size; ++i) {
                ViewTools.setViewVisibility(poiViews[i], View.VISIBLE);
                MenuItemData menuItemData = data.poiTypes[i];
                poiViews[i].setTag(menuItemData);
                poiViews[i].update(menuItemData);
            }
            hideFrom(poiViews, size);
        } else {
            ViewTools.setViewVisibility(containerPoiType, View.GONE);
            ViewTools.setViewVisibility(dividerPoiType, View.GONE);
        }
        if (data.productTypes != null && data.productTypes.length > 0) {
            ViewTools.setViewVisibility(containerProductType, View.VISIBLE);
            // The same clamp as the guides: with two product types, slots 0 and 1 are filled and
            // slots 2 and 3 are hidden.
            int size = data.productTypes.length >= productTypeView.length ? productTypeView.length : data.productTypes.length;
            for (int i = 0; i < size; ++i) {
                ViewTools.setViewVisibility(productTypeView[i], View.VISIBLE);
                MenuItemData menuItemData = data.productTypes[i];
                productTypeView[i].setTag(menuItemData);
                productTypeView[i].update(menuItemData);
            }
            hideFrom(productTypeView, size);

            if (data.poiTypes == null || data.poiTypes.length == 0 ) {
                // 没有兴趣点列表，调整底部分类位置
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerProductType.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.base_container);
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
                containerProductType.setLayoutParams(params);

                // 隐藏分隔线
                ViewTools.setViewVisibility(dividerPoiType, View.GONE);
            }

        } else {
            ViewTools.setViewVisibility(containerProductType, View.GONE);
        }
    }

    /** Hides the slots from index from on, which the data left unfilled, and drops their data. */
    private static void hideFrom(View[] views, int from) {
        // A null tag makes the poi and product listeners skip the slot. If from is at least
        // views.length, the loop does nothing.
        for (int i = from; i < views.length; ++i) {
            ViewTools.setViewVisibility(views[i], View.INVISIBLE);
            views[i].setTag(null);
        }
    }

    /**
     * One listener serves the left cell, the right cell, the topx image and all four guide slots.
     * It tells them apart by view identity, and every other view is treated as a guide slot whose
     * tag holds its MenuItemData.
     */
    private final View.OnClickListener clickListener = new SyncOnClickListener() {
        public void handleEvent(View v) {
            final Context context = getContext();
            if (context != null && data != null) {
                // The general cell opens ImpressWebActivity with true as the last argument. The
                // visa cell opens SummaryWebActivity with false. Each then submits a destination
                // event, "overview" or "visa", with the country and city ids.
                if (v == containerGuideLeft) {
                    MenuItemData menuItemData = data.general;
                    if (menuItemData != null) {
                        ImpressWebActivity.start(context, menuItemData.id, menuItemData.title, menuItemData.url, true);
                        StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                                .destination(context.getApplicationContext(), "overview", true, data.countryId, data.cityId);
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                } else if (v == containerGuideRight) {
                    MenuItemData menuItemData = data.visa;
                    if (menuItemData != null) {
                        SummaryWebActivity.start(context, menuItemData.id, menuItemData.title, menuItemData.url, false);
                        StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                                .destination(context.getApplicationContext(), "visa", true, data.countryId, data.cityId);
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                } else if (v == imgTopx) {
                    if (data != null) {
                        // The topx image opens TopxActivity with the Chinese name and country id,
                        // and logs a "top_experience" event.
                        TopxActivity.start(context, data.chineseName, data.countryId);
                        StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                                .destination(context.getApplicationContext(), "top_experience", true, data.countryId, data.cityId);
                        StatisticsBackstageExecutor.submitBackstageTask(builder);
                    }
                } else {
                    // For a guide slot, the event name is the guide's own type, and the page is
                    // opened in SummaryWebActivity.
                    MenuItemData menuItemData = (MenuItemData ) v.getTag();
                    if (menuItemData != null) {
                        SummaryWebActivity.start(context, menuItemData.id, menuItemData.title, menuItemData.url, false);
                    }

                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .destination(context.getApplicationContext(), menuItemData.type, true, data.countryId, data.cityId);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }

            }
        }
    };

    /**
     * Poi slots open PoiListMainActivity on "interestList" with the city id and the poi type's id.
     * No statistics event is submitted here.
     */
    private final View.OnClickListener poiClickListener = new SyncOnClickListener() {
        public void handleEvent(View v) {
            final Context context = getContext();
            if (context != null && data != null) {
                MenuItemData menuItemData = (MenuItemData) v.getTag();
                if (menuItemData != null) {
                    PoiListMainActivity.start(context, "interestList", data.cityId, menuItemData.id, false, null, 0);
                }
            }
        }
    };

    private final OnClickListener onProductClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            Context context = getContext();
            if (context != null && data != null) {
                MenuItemData menuItemData = (MenuItemData) v.getTag();
                if (menuItemData != null) {
                    // The tehui id is passed to the list as a string. The statistics call passes
                    // false as its boolean argument, where every other listener passes true.
                    OrderActivity.startTehuiList(context, menuItemData.id, String.valueOf(data.tehuiId));
                    StatisticsBuilder builder = StatisticsBuilder.getIntstance()
                            .destination(context.getApplicationContext(), menuItemData.type, false, data.countryId, data.cityId);
                    StatisticsBackstageExecutor.submitBackstageTask(builder);
                }
            }
        }
    };
}
