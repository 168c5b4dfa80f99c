/*
 * Draws one filter as a block: a label built from the filter's title on the left and, beside it,
 * the filter's options as clickable tags packed into horizontal rows that fit a width taken from
 * the screen. Each tag stores its filter and index, so a click toggles that option in the shared
 * CalenderFilterData. The click then recolours every tag in the block to show the new pick and
 * dispatches a TehuiEvent carrying the data. update must be called to fill the view.
 */
package com.ixrivel.product.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivel.tehui.list.event.TehuiEvent;
import com.ixrivel.travel.R;

import elmevan.system.BaseApplication;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class CalenderFilterItemView extends RelativeLayout {
    private TextView txtName;
    private LinearLayout container;
    private int textColor;
    private int textColorSelected;
    private int containerWidth;

    public CalenderFilterItemView(Context context) {
        super(context);
        init(context);
    }

    public CalenderFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalenderFilterItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        int tagWidth = resources.getDimensionPixelSize(R.dimen.product_detail_calender_tag_width);
        int padding = resources.getDimensionPixelSize(R.dimen.padding_large);
        // The tag area is the screen width less the label width and a large padding on each side,
        // for example 1080 - 200 - 2 * 30 = 820 pixels.
        containerWidth = resources.getDisplayMetrics().widthPixels - tagWidth - (padding << 1);

        setPadding(0, padding, 0, padding);
        textColor = resources.getColor(R.color.text_black);
        textColorSelected = resources.getColor(R.color.white);

        RelativeLayout.LayoutParams params = new LayoutParams(tagWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The label gets the id R.id.name so that the container's RIGHT_OF rule below can place
        // the container beside it.
        txtName = new HSZTextView(context);
        txtName.setId(R.id.name);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_pretty));
        txtName.setTextColor(resources.getColor(R.color.text_black));
        txtName.setGravity(Gravity.END);
        addView(txtName, params);

        RelativeLayout.LayoutParams params2 = new LayoutParams(containerWidth, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // RIGHT_OF anchors the container to the label, and ALIGN_PARENT_RIGHT with the fixed width
        // makes it take the rest of the row.
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.name);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, params2);
    }

    public void update(CalenderFilterData data) {
        if (data != null) {
            // The title replaces the "$1" placeholder in the string resource; a null data argument
            // leaves the view as it was.
            String text = getResources().getString(R.string.product_detail_calender_tag_tmplate).replace("$1",
                    data.title);
            txtName.setText(text);

            // Old tags are removed first so that repeated updates do not stack extra rows.
            container.removeAllViews();
            createTags(getContext(), container, containerWidth, data);
        }
    }

    /**
     * Builds one TextView per option and packs them left to right into horizontal rows, starting a
     * new row when the remaining capacity cannot hold the next tag.
     */
    private void createTags(Context context, LinearLayout root, int width, CalenderFilterData data) {
        Resources resources = getResources();
        int textSize = resources.getDimensionPixelSize(R.dimen.text_small);
        int paddingLarge2 = resources.getDimensionPixelSize(R.dimen.padding_large);
        int paddingLeft = paddingLarge2;
        int paddingTop = paddingLarge2 / 4;
        int paddingRight = paddingLarge2;
        int paddingBottom = paddingTop;
        Paint mPaint = new Paint();
        int capacity = width;

        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tagParams.setMargins(0, 0, paddingLarge2, 0);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, paddingLarge2, 0, paddingLarge2);

        LinearLayout currentContainer = null;

        String selected = data.selected;
        for (int i = 0; i < data.source.size(); i++) {
            String sourceSelect = data.source.get(i);

            TextView textView = null;
            int textWidth = 0;

            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The click listener reads this pair back as the filter and the option index.
            textView.setTag(new Object[] { data, i });
            textView.setOnClickListener(clickListener);

            textView.setText(sourceSelect);
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            // An option is drawn as picked only when the filter has a non-empty pick equal to its
            // text, so options with equal labels are all highlighted.
            if (!TextUtils.isEmpty(selected) && sourceSelect.equals(selected)) {
                textView.setBackgroundResource(R.drawable.round_rect_default_bg);
                textView.setTextColor(textColorSelected);
            } else {
                textView.setTextColor(textColor);
                textView.setBackgroundResource(R.drawable.round_rect_micro_radius_border_grey_lv5_bg);
            }

            mPaint.setTextSize(textView.getTextSize());
            textWidth = (int) mPaint.measureText(sourceSelect);
            // Estimated space for one tag: its right margin, plus the measured text width, plus
            // the left and right padding (paddingLeft is doubled because the right padding is the
            // same size).
            int itemWidth = paddingLarge2 + textWidth + (paddingLeft << 1);

            // Row choice, traced with width 600 and three tags of 250: the first sees capacity ==
            // width and opens a row, leaving 350; the second fits, leaving 100; the third finds
            // 100 < 250, so capacity resets to 600 and a new row opens, leaving 350. A tag wider
            // than the whole width goes into a row alone, and the negative capacity it leaves
            // forces the next tag onto a new row.
            if (capacity == width) {
                currentContainer = new LinearLayout(context);
                currentContainer.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(currentContainer, rowParams);
            } else if (currentContainer != null && capacity < itemWidth) {
                capacity = width;
                currentContainer = new LinearLayout(context);
                currentContainer.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(currentContainer, rowParams);
            } else if (itemWidth > width) {
                capacity = width;
                currentContainer = new LinearLayout(context);
                currentContainer.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(currentContainer, rowParams);
            }

            // currentContainer is not null here, because the first pass always takes the capacity
            // == width branch and creates a row.
            currentContainer.addView(textView, tagParams);
            capacity -= itemWidth;
        }
    }

    /**
     * Shared by all tags of this view; it relies on the layout built by createTags, where each tag
     * sits inside a row and each row sits inside the vertical container.
     */
    private View.OnClickListener clickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Object tag = v.getTag();
            Object[] param = (Object[]) tag;
            if (param != null && param.length == 2) {
                CalenderFilterData calenderFilterData = (CalenderFilterData) param[0];
                int position = (Integer) param[1];

                String oldSelect = calenderFilterData.selected;
                String newSelect = calenderFilterData.getOnePositionData(position);
                // Clicking the picked option clears the pick; clicking any other option replaces
                // it.
                if (newSelect.equals(oldSelect)) {
                    calenderFilterData.clearSelctedState();
                } else {
                    calenderFilterData.setSelected(position);
                }

                String parmasValue = calenderFilterData.selected;

                // The tag's parent is its row and the row's parent is the vertical container, so
                // this walk visits every tag of this filter and no others.
                LinearLayout rootContainer = (LinearLayout) v.getParent().getParent();
                for (int i = 0; i < rootContainer.getChildCount(); i++) {
                    LinearLayout itemContainer = (LinearLayout) rootContainer.getChildAt(i);
                    if (itemContainer == null) {
                        return;
                    }
                    for (int j = 0; j < itemContainer.getChildCount(); j++) {
                        TextView item = (TextView) itemContainer.getChildAt(j);
                        if (item == null) {
                            break;
                        }

                        String itemText = item.getText().toString();
                        // Tags are matched against the new pick by their text; when the pick was
                        // cleared it is null, so every tag goes back to the unpicked look.
                        if (itemText.equals(parmasValue)) {
                            item.setBackgroundResource(R.drawable.round_rect_default_bg);
                            item.setTextColor(textColorSelected);
                        } else {
                            item.setTextColor(textColor);
                            item.setBackgroundResource(R.drawable.round_rect_micro_radius_border_grey_lv5_bg);
                        }
                    }
                }
                // 更新赛选数据源，并刷新数据
                TehuiEvent refreshTag = new TehuiEvent(9, 4, calenderFilterData);
                // The event carries the updated filter data after the colours have been changed.
                BaseApplication.dispatchEvent(refreshTag);
            }
        }
    };

}
