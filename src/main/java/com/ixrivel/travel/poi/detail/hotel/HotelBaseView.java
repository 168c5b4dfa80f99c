/*
 * Builds a hotel's base-information section in code as a vertical list. It shows the facilities
 * heading and an icon grid, then the policy heading with name/content rows, then a PoiGroupView
 * for the rooms. update stores the context, data and poiId in fields because the "open" click
 * listener needs them later to extend the grid. The grid first shows at most maxColumn * maxLines
 * items. When there are more, a button appends the rest below them and grows the grid container.
 * update never removes existing children, so each call adds another set of views.
 */
package com.ixrivel.travel.poi.detail.hotel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.poi.detail.MenuItemData;
import com.ixrivel.travel.poi.detail.PoiGroupView;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

public class HotelBaseView extends LinearLayout {

    /**
     * Together these set the collapsed grid size: 3 * 2 = 6 facilities before the "open" button is
     * needed.
     */
    private final int maxColumn = 3;
    private final int maxLines = 2;

    private FrameLayout containerFacilities;

    private TextView btnMoreFacilities;

    private int paddingLarge;

    private int paddingSuper;

    private int paddingSmall;

    private int txtSizeSmall;

    private int colorTxtBlackGrey;

    private int colorTxtBlack;

    private Context context;

    private HotelBaseData data;

    private int poiId;

    public HotelBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HotelBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotelBaseView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Returns early with no context or data. The dimensions and colours are loaded before any
     * section is built because the builder methods read these fields. tehuiId and tehuiTripType
     * are only passed on to the room view.
     */
    public void update(HotelBaseData data, String tehuiId, int poiId, int tehuiTripType) {
        Context context = getContext();

        if (context == null || data == null) {
            return;
        }

        this.context = context;
        this.data = data;
        this.poiId = poiId;

        Resources res = context.getResources();

        paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        colorTxtBlack = res.getColor(R.color.text_black);
        colorTxtBlackGrey = res.getColor(R.color.text_black_grey);

        txtSizeSmall = res.getDimensionPixelSize(R.dimen.text_medium);

        if (data.facilities != null && data.facilities.length > 0) {
            // A new grid container is made for each update and kept in a field, so the click
            // listener can add the remaining facilities to this same container.
            containerFacilities = new FrameLayout(context);
            createHotelFacilitiesView(context,containerFacilities,
                    data.facilitiesTitle, data.facilities);
        }

        if (data.policy != null && data.policy.length > 0) {
            createHotelPolicView(context, data.policyTitle, data.policy);
        }

        if (data.room != null) {
            PoiGroupView roomView = new PoiGroupView(context);
            roomView.update(data.room,tehuiId, poiId, tehuiTripType);
            addView(roomView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Adds a heading and then one FrameLayout per policy item. The name sits in a fixed-width
     * single-line column on the left, and the content starts after that width plus paddingLarge,
     * so the content lines up across rows.
     */
    private void createHotelPolicView(Context context, String title,
            MenuItemData[] data) {

        int itemTitieWidth = context.getResources().getDimensionPixelSize(R.dimen.four_text_width);

        LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingLarge, paddingSuper,
                paddingSuper);

        TextView txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtTitle.setTextColor(colorTxtBlack);
        txtTitle.setText(title);
        txtTitle.setGravity(Gravity.START);
        addView(txtTitle, params);

        for (int i = 0; i < data.length; i++) {
            MenuItemData itemData = data[i];

            FrameLayout itemContainer = new FrameLayout(context);

            FrameLayout.LayoutParams paramsItem = new FrameLayout.LayoutParams(
                    itemTitieWidth, LayoutParams.WRAP_CONTENT);

            TextView txtItem = new HSZTextView(context);
            txtItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txtItem.setTextColor(colorTxtBlackGrey);
            txtItem.setGravity(Gravity.START);
            txtItem.setSingleLine();
            txtItem.setText(itemData.name);
            itemContainer.addView(txtItem, paramsItem);

            FrameLayout.LayoutParams paramsItem1 = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // This offset has to stay in step with paramsItem's width, or the content would
            // overlap the name.
            paramsItem1.leftMargin = paddingLarge + itemTitieWidth;
            TextView txtItem1 = new HSZTextView(context);
            txtItem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txtItem1.setTextColor(colorTxtBlackGrey);
            txtItem1.setGravity(Gravity.START);
            txtItem1.setLineSpacing(0f, 1.2f);
            txtItem1.setText(itemData.content);
            itemContainer.addView(txtItem1, paramsItem1);

            params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(paddingSuper, 0, paddingSuper, paddingLarge);
            addView(itemContainer, params);
        }

    }

    /**
     * Adds the heading, then the first grid pass (rows 0), which attaches the container to this
     * layout. The expand button is added only when the count exceeds 6; for example, 8 facilities
     * get a button and 6 do not.
     */
    private void createHotelFacilitiesView(Context context,
            FrameLayout containerFacilities, String title,
            HotelFacility[] data) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(paddingSuper, paddingLarge, paddingSuper,
                paddingLarge);

        int textSize = context.getResources()
                .getDimensionPixelSize(R.dimen.text_pretty);

        TextView txtTitle = new HSZTextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
        txtTitle.setTextColor(colorTxtBlack);
        txtTitle.setText(title);
        txtTitle.setGravity(Gravity.START);
        addView(txtTitle, params);

        createTags(context, containerFacilities, params, data, 0);

        if (data.length > maxColumn * maxLines) {

            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            btnMoreFacilities = new HSZTextView(context);

            btnMoreFacilities.setGravity(Gravity.CENTER);
            btnMoreFacilities.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            btnMoreFacilities.setTextColor(colorTxtBlackGrey);
            // The button is created only here and is hidden with GONE after its first click, so
            // the extra items can be added at most once per update.
            btnMoreFacilities.setText(R.string.open);
            btnMoreFacilities.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_arrow_down_expand3, 0, 0, 0);
            btnMoreFacilities.setCompoundDrawablePadding(paddingLarge / 2);
            btnMoreFacilities
                    .setPadding(paddingLarge, 0, paddingLarge, paddingLarge);
            btnMoreFacilities.setOnClickListener(clickListener);
            addView(btnMoreFacilities, params);
        }
    }

    /**
     * On a click of the expand button, it hides the button and runs a second grid pass starting at
     * row 2, just under the two collapsed rows. It then records a statistics event tagged with the
     * poi id.
     */
    private final SyncOnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            if (v == btnMoreFacilities) {
                ViewTools.setViewVisibility(btnMoreFacilities, View.GONE);
                createTags(context, containerFacilities, null,
                        data.facilities, 2);

                StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.more_hotel_facilities,
                        "id", String.valueOf(poiId));
            }

        }
    };

    /**
     * Places facility labels in the container using absolute left and top margins. rows is 0 for
     * the first pass, which creates the container, and is the starting row for a later pass. Each
     * cell is one third of the screen width after 2 * paddingSuper; for example, (1080 - 60) / 3 =
     * 340 px wide and guide_collection_favor_item_height high.
     */
    private void createTags(Context context, FrameLayout container,
            LayoutParams groupContentParams, HotelFacility[] data, int rows) {
        final int paddingItem1 = 0;
        int groupWidth = context.getResources()
                .getDisplayMetrics().widthPixels
                - paddingSuper * 2;
        int groupHeight = 0;
        int height = context.getResources()
                .getDimensionPixelSize(R.dimen.guide_collection_favor_item_height);
        int width = (groupWidth + paddingItem1) / maxColumn;
        int cols = 0;

        int start = 0;
        int lines = data.length;
        boolean isFirst = rows == 0 ? true : false;

        // Only when there are more than 6 items is the range split: the first pass shows indices
        // [0, 6) and a later pass shows [6, length). With 6 or fewer items, a single pass shows
        // all of them. Here "lines" is the end index.
        if (data.length > maxColumn * maxLines) {
            start = isFirst ? 0 : maxColumn * maxLines;
            lines = isFirst ? maxColumn * maxLines : data.length;
        }

        for (int i = start; i < lines; i++) {
            HotelFacility item = data[i];

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    width, height);

            TextView txt = new HSZTextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
            txt.setTextColor(colorTxtBlackGrey);
            txt.setText(item.value);
            txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            txt.setCompoundDrawablePadding(paddingSmall);
            // A zero iconResId places no left drawable, so a facility with an unmapped id shows
            // only its text.
            txt.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);

            // cols counts cells in the current row, and the fourth cell wraps to column 0 of the
            // next row. For 8 items, the first pass fills rows 0 and 1 and ends with rows 1. The
            // second pass puts items 6 and 7 on row 2.
            if (cols < maxColumn) {
                params.leftMargin = (paddingItem1 + width) * cols;
                params.topMargin = (paddingItem1 + height) * rows;
                cols++;
            } else {
                cols = 0;
                rows++;
                params.leftMargin = (paddingItem1 + width) * cols;
                params.topMargin = (paddingItem1 + height) * rows;
                cols++;
            }

            container.addView(txt, params);
        }

        LayoutParams tabsParams;
        if (isFirst) {
            // Because paddingItem1 is 0, the height is height * (rows + 1). After the trace above,
            // that is 2 cell heights for the first pass and 3 after expanding.
            groupHeight = (height + paddingItem1) * (rows + 1) - paddingItem1;
            tabsParams = new LayoutParams(groupWidth,
                    groupHeight);
            tabsParams.leftMargin = paddingSuper;
            tabsParams.rightMargin = paddingSuper;
            tabsParams.bottomMargin = paddingLarge;
            addView(container, tabsParams);
        } else {
        	// The cast holds because the first pass added the container to this LinearLayout; a
        	// later pass only changes its height.
        	tabsParams = (LayoutParams) container.getLayoutParams();
            groupHeight = (height + paddingItem1) * (rows + 1) - paddingItem1;
            tabsParams.height = groupHeight;
            container.setLayoutParams(tabsParams);
        }
    }
}
