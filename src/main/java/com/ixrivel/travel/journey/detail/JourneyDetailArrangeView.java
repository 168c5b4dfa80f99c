/*
 * Builds a vertical journey-detail block from a JourneyDetail each time update is called, after
 * first removing whatever the previous call added. If lines are present, it adds a three-band
 * separator, a title, and a grid of day cells with up to seven per row. If cities are present, it
 * adds a legend that wraps onto new rows, with a coloured circle and name for each city. It always
 * ends with a bottom divider. Tapping a day cell sends a JourneyEvent through BaseApplication,
 * with the cell's day number stored in a Bundle under "data". The constructors must run init
 * first, because the builders rely on the paddings it caches.
 */
package com.ixrivel.travel.journey.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.event.JourneyEvent;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

/**
 * 详情-我的行程视图
 */
public class JourneyDetailArrangeView extends LinearLayout {

    /**
     * Set to a new title view only by an update whose lines are non-empty; it stays null until
     * then.
     */
    public TextView txtTitle;

    /**
     * Pixel sizes are read once in init and shared by both row builders. update declares a local
     * paddingSuper with the same value, which hides this field inside that method.
     */
    private int paddingLarge, paddingSuper;
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Only day cells react to clicks. Their tag is set in createCityDaysLabel, which is
            // why the cast to Integer here matches.
            if (v instanceof CityGeneralItemView) {
                int selectedDays = (Integer) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("data", selectedDays);
                JourneyEvent event = new JourneyEvent(5, 1, bundle);
                BaseApplication.dispatchEvent(event);
            }
        }
    };

    public JourneyDetailArrangeView(Context context) {
        super(context);
        init(context);
    }

    public JourneyDetailArrangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JourneyDetailArrangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so orientation and the cached paddings are in place before
     * any update.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
    }

    /**
     * 更新视图
     *
     * @param data 接口数据
     */
    public void update(JourneyDetail data) {
        Context context = getContext();
        // Returns without clearing, so the views from an earlier call stay on screen.
        if (context == null || data == null) {
            return;
        }

        Resources res = getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);

        // Clearing first means repeated calls replace the content instead of stacking another copy
        // below it.
        removeAllViews();

        int heightDivider = res.getDimensionPixelSize(R.dimen.divider);
        int colorDivider = res.getColor(R.color.divider);

        // 顶
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        // With no lines, the header and the day grid are skipped, but the city legend and the
        // bottom divider are still added.
        if (data.lines != null && data.lines.length > 0) {
            // 行程安排（Arrange)
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightDivider);
            View divider = new View(context);
            divider.setBackgroundColor(colorDivider);
            addView(divider, params);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, paddingSmall);
            divider = new View(context);
            divider.setBackgroundColor(res.getColor(R.color.account_background_grey));
            addView(divider, params);

            params = new LayoutParams(LayoutParams.MATCH_PARENT, heightDivider);
            divider = new View(context);
            divider.setBackgroundColor(colorDivider);
            addView(divider, params);

            // 我的行程
            LayoutParams txtParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtParams.gravity = Gravity.CENTER_VERTICAL;
            txtTitle = new HSZTextView(context);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_large));
            txtTitle.setTextColor(res.getColor(R.color.text_black));
            txtTitle.setText(R.string.travel_journey_schedule);
            txtTitle.setBackgroundResource(R.drawable.icon_journey_detail_map_bg);
            txtTitle.setGravity(Gravity.CENTER_VERTICAL);
            txtTitle.setPadding(paddingSuper, 0, 0, 0);
            addView(txtTitle, txtParams);

            // cities
            createCityDaysLabel(data.lines);
        }

        // 中
        // cities tip
        if (data.cities != null && data.cities.length > 0) {
            createCitiesTipLabels(context, data.cities);
        }

        // 底：布局结束
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, heightDivider);
        // Integer arithmetic. For example, a paddingLarge of 10 gives a margin of 50 / 2 = 25
        // pixels.
        params.topMargin = paddingLarge * 5 / 2;
        View divider = new View(context);
        divider.setBackgroundColor(colorDivider);
        addView(divider, params);
    }

    private void createCitiesTipLabels(Context context, JourneyDetail.City[] data) {
        Resources res = getResources();
        // Row width is the screen width minus the left margin that rootParams gives each row. It
        // does not use this view's measured width.
        int width = res.getDisplayMetrics().widthPixels - paddingSuper;
        int textSize = res.getDimensionPixelSize(R.dimen.text_pretty);
        int colorText = res.getColor(R.color.text_black);
        int txtPadding = res.getDimensionPixelSize(R.dimen.padding_micro);
        // Integer division, so a paddingLarge of 10 gives 2.
        int txtPaddingSmall = paddingLarge / 4;
        int circleSize = res.getDimensionPixelSize(R.dimen.padding_large);

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Starting remainWidth equal to width is what lets the check below spot the first item and
        // create the first row.
        int remainWidth = width;

        // The same LayoutParams object is reused by every row container.
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(paddingSuper, 0, 0, 0);

        LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout childContainer = null;
        for (int i = 0; i < data.length; ++i) {
            JourneyDetail.City itemData = data[i];

            LinearLayout itemRoot = new LinearLayout(context);
            itemRoot.setOrientation(HORIZONTAL);

            CityCircleView viewCircle = new CityCircleView(context);
            viewCircle.setCircleState(true, 0);
            viewCircle.setCircleColor(itemData.color);
            LayoutParams itemRootParams = new LayoutParams(circleSize, circleSize);
            itemRootParams.gravity = Gravity.CENTER_VERTICAL;
            itemRoot.addView(viewCircle, itemRootParams);

            TextView txt = new HSZTextView(context);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txt.setText(itemData.chineseName);
            txt.setPadding(txtPadding, txtPaddingSmall, paddingSuper, txtPaddingSmall);
            txt.setTextColor(colorText);
            txt.setSingleLine();
            itemRootParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemRoot.addView(txt, itemRootParams);

            // Estimated item width is the measured text, plus the text's right padding
            // (paddingSuper), its left padding, and the circle. For example, 60 + 30 + 4 + 20 =
            // 114.
            int itemWidth = (int) paint.measureText(itemData.chineseName) + paddingSuper + txtPadding + circleSize;
            // The first item always opens a row, so childContainer is non-null from here on.
            if (remainWidth == width) { // 首次
                childContainer = new LinearLayout(context);
                childContainer.setOrientation(HORIZONTAL);
                addView(childContainer, rootParams);
            } else {
                // A new row starts when the remainder is too small for this item (which
                // includes an item wider than a whole row).
                if (null != childContainer && remainWidth < itemWidth) {
                    remainWidth = width;
                    childContainer = new LinearLayout(context);
                    childContainer.setOrientation(HORIZONTAL);
                    addView(childContainer, rootParams);
                }
            }

            // Items are added in data order to whichever row is current.
            childContainer.addView(itemRoot, childParams);

            // For example, with a width of 700 and items of 114, six items leave 16. The seventh
            // item then fails the fit test and starts a new row.
            remainWidth = remainWidth - itemWidth;
        }
    }

    private void createCityDaysLabel(JourneyLine[] data) {
        Context context = getContext();
        if (null == context) {
            return;
        }

        Resources res = getResources();

        // There are seven columns with no gap, so cells touch. cellWidth is an integer share of
        // the width, for example 1020 / 7 = 145, and cells are square.
        int columnMax = 7;
        int gap = 0;
        int width = res.getDisplayMetrics().widthPixels - paddingSuper * 2;
        int cellWidth = (width + gap) / columnMax;
        int cellHeight = cellWidth;

        FrameLayout root = new FrameLayout(context);
        // color starts at 0, so the first cell counts as the same city only when its own color is
        // 0.
        int rows = 0, color = 0;
        int columns = 0;
        for (int i = 0; i < data.length; ++i) {
            JourneyLine itemData = data[i];

            CityGeneralItemView itemView = new CityGeneralItemView(context);
            itemView.setOnClickListener(onClickListener);
            // Each line is compared with the previous line's color. A change of city gives the
            // cell a 1-pixel left padding.
            itemView.update(itemData, itemData.color == color);
            // The click listener reads this tag back as the day number for the event.
            itemView.setTag(itemData.days);

            color = itemData.color;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
            // Cells are placed row by row. When columns reaches 7, it resets to 0 and rows grows.
            // For example, the eighth cell lands at left 0 and top cellHeight.
            if (columns < columnMax) {
                params.leftMargin = (gap + cellWidth) * columns;
                params.topMargin = (gap + cellHeight) * rows;
            } else {
                columns = 0;
                ++rows;

                params.leftMargin = (gap + cellWidth) * columns;
                params.topMargin = (gap + cellHeight) * rows;
            }
            ++columns;
            root.addView(itemView, params);
        }
        // The children's margins are offset inside this padding, which is why the height below
        // adds paddingLarge four times.
        root.setPadding(paddingSuper, paddingLarge * 2, paddingSuper, paddingLarge * 2);
        // Height covers rows + 1 cell rows plus the top and bottom padding. For example, ten lines
        // give rows = 1, so the height is 2 * cellHeight + 4 * paddingLarge.
        int tabsHeight = (cellHeight + gap) * (rows + 1) - gap + paddingLarge * 4;
        LayoutParams tabsParams = new LayoutParams(LayoutParams.MATCH_PARENT, tabsHeight);
        addView(root, tabsParams);
    }

    /**
     * A grid cell: a centred white label filling the frame, with the frame's padding leaving thin
     * uncoloured edges.
     */
    private class CityGeneralItemView extends FrameLayout {

        protected TextView txt;

        public CityGeneralItemView(Context context) {
            super(context);
            init(context);
        }

        public CityGeneralItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CityGeneralItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            Resources res = getResources();
            LayoutParams params;

            // layout general
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            txt = new HSZTextView(context);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_medium));
            txt.setTextColor(res.getColor(R.color.white));
            addView(txt, params);
        }

        public void update(JourneyLine data, boolean isSameCityAsBefore) {
            if (null == data) {
                return;
            }

            // The padding is in raw pixels. The top and bottom are always 1, and the left is 1
            // only where the city changes from the previous cell.
            setPadding(isSameCityAsBefore ? 0 : 1, 1, 0, 1);
            txt.setBackgroundColor(data.color);
            // The label is "D" followed by the day number, for example days 3 shows "D3".
            txt.setText("D" + data.days);
        }
    }
}
