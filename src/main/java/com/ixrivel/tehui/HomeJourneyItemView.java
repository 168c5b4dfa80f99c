/*
 * A vertical list row holding two children, a journey card and a group-title strip. Each bind
 * shows exactly one of them. init builds both with the same top and side margins and hides the
 * strip. update reads the journey's lineId to decide whether the row is a real journey, passed on
 * to the card, or the recommended-group divider. Because the strip starts hidden, a new row never
 * shows both children before its first update.
 */
package com.ixrivel.tehui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.travel.R;

import elmevan.widget.HSZTextView;

/**
 * 首页-推荐界面，旅行线路展示子项
 * 
 */
public class HomeJourneyItemView extends LinearLayout {

    /**
     * Protected so classes in this package, such as the list adapter, can tag the card with its
     * bound data.
     */
    protected JourneyItemView viewProductItem;
    // 推荐分组标题
    protected TextView txtGroupDivider;

    public HomeJourneyItemView(Context context) {
        this(context, null);
    }

    public HomeJourneyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeJourneyItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        final int padding = context.getResources().getDimensionPixelSize(
                R.dimen.padding_default);

        // Each child gets its own LayoutParams: full width, padding_default on top, left and
        // right, and no bottom margin.
        LayoutParams child = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        child.topMargin = padding;
        child.rightMargin = padding;
        child.leftMargin = padding;
        viewProductItem = new JourneyItemView(context);
        addView(viewProductItem, child);

        child = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        child.topMargin = padding;
        child.rightMargin = padding;
        child.leftMargin = padding;
        txtGroupDivider = new HSZTextView(context);
        txtGroupDivider.setBackgroundColor(getResources().getColor(R.color.background_grey));
        txtGroupDivider.setGravity(Gravity.CENTER_VERTICAL);
        // The resource value is already in pixels, so the PX unit keeps it from being scaled
        // again.
        txtGroupDivider.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
        txtGroupDivider.setTextColor(Color.BLACK);
        txtGroupDivider.setText(R.string.home_recommend_group);
        // The divider starts hidden and only appears when update sees a placeholder journey.
        txtGroupDivider.setVisibility(View.GONE);
        addView(txtGroupDivider, child);
    }

    /**
     * 更新UI
     * 
     * @param theme
     *            主题数据，不要传入null，特殊状态是拿theme中的字段来标识的
     * @param code
     *            查看类型
     * @param position
     *            位置
     * @param options
     *            显示图片的options
     */
    public void update(SimpleJourney theme, String code, String type,
            int position, DisplayImageOptions options) {
        // theme must be non-null, or reading lineId throws. An empty or "0" lineId marks a
        // placeholder. For example, lineId "0" hides the card and shows the fixed group title,
        // while lineId "12" binds and shows the card.
        if (TextUtils.isEmpty(theme.lineId) || theme.lineId.equals("0")) {
            viewProductItem.setVisibility(View.GONE);
            txtGroupDivider.setVisibility(View.VISIBLE);
        } else {
            // Recycled rows that last showed the divider switch back to the card here, so both
            // visibilities are reset on every bind.
            viewProductItem.update(theme, code, type, position, options);
            viewProductItem.setVisibility(View.VISIBLE);
            txtGroupDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Only the journey card receives the listener. The divider strip and the row itself get none.
     */
    public void setLongClickListener(OnLongClickListener longListener) {
        viewProductItem.setOnLongClickListener(longListener);
    }
}
