/*
 * Renders a titled list of related links for a journey. update fills the title from a string
 * template and adds one tappable text row per RecommendTopicData item into a container. Each row
 * stores its item as the view tag, and one shared click listener reads that tag back and picks
 * which screen to open from the item's type code. Rows are built in code by createItemView rather
 * than inflated, and the container is emptied on each update so rebinding replaces the rows.
 */
package com.ixrivel.travel.journey.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.journey.detail.model.JourneyDepthStrategy;
import com.ixrivel.travel.recommend.topic.RecommendTopicData;
import com.ixrivel.travel.rn.OrderActivity;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;
import com.ixrivel.travel.webbrowser.WebBrowserActivity;
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;

public class DepthStrategyItemView extends FrameLayout {

    /**
     * Shared by every row; it relies on the row's tag holding the RecommendTopicData set in
     * update, and returns quietly if the tag or the context is missing.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {

            RecommendTopicData data = (RecommendTopicData) v.getTag();

            Context context = DepthStrategyItemView.this.getContext();
            if (context == null || data == null) {
                return;
            }

            // Type codes 1 and 5 open a web page (1 also passes the id), 2 opens a list keyed by
            // the id, 3 a journey detail and 4 a product detail; any other code does nothing.
            if (data.type == 1) {
                WebBrowserTopicActivity.start(context, data.title, data.url, data.id, null);
            } else if (data.type == 5) {
                WebBrowserActivity.start(context, data.title, data.url, null, null);
            } else if (data.type == 2) {
                // The id must be a decimal integer string here, otherwise Integer.parseInt throws
                // NumberFormatException.
                QingyoujiListActivity.start(context, Integer.parseInt(data.id));
            } else if (data.type == 3) {
                JourneyDetailActivity.start(App.ACTIVITIES.getCurrent(), data.id);
            } else if (data.type == 4) {
                OrderActivity.startProductDetail(context, data.id, -1);
            }
        }
    };

    private LinearLayout container;
    private TextView txtTitle;
    private String tmplateTitle;

    public DepthStrategyItemView(Context context) {
        super(context);

        init(context);
    }

    public DepthStrategyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DepthStrategyItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.journey_detail_child_depth_strategy_item, this, true);

        // Read once here; update substitutes the literal "$1" in it with the strategy name.
        tmplateTitle = context.getString(R.string.travel_journey_detail_depth_strategy_title_tmplate);

        txtTitle = (TextView) findViewById(R.id.title);
        container = (LinearLayout) findViewById(R.id.container_more);
    }

    public void update(JourneyDepthStrategy data) {

        Context context = getContext();
        if (context == null || data == null) {
            return;
        }

        // String.replace throws NullPointerException if data.name is null, so callers must supply
        // a name.
        txtTitle.setText(tmplateTitle.replace("$1", data.name));

        // Clearing first keeps repeated updates from stacking rows from earlier data; a null or
        // empty items array leaves the list empty.
        container.removeAllViews();

        if (data.items != null && data.items.length > 0) {
            for (int i = 0; i < data.items.length; i++) {
                // Each element must be non-null, since its title is read directly.
                RecommendTopicData item = data.items[i];

                TextView txt = createItemView(context);
                txt.setText(item.title);
                txt.setTag(item);
                txt.setOnClickListener(onClickListener);

                container.addView(txt, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Builds one row: medium red text capped at two lines with an end ellipsis, a strategy icon on
     * the left, an arrow on the right and large vertical padding. Resources are looked up again on
     * every call.
     */
    private TextView createItemView(Context context) {
        Resources res = getResources();
        int txtSize = res.getDimensionPixelSize(R.dimen.text_medium);
        int colorTxt = ContextCompat.getColor(context, R.color.text_red);

        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);

        TextView txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txt.setTextColor(colorTxt);
        txt.setMaxLines(2);
        txt.setEllipsize(TextUtils.TruncateAt.END);
        txt.setCompoundDrawablePadding(paddingSmall);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_journey_detail_strategy, 0, R.drawable.icon_arrow_right2, 0);
        txt.setPadding(0, paddingLarge, 0, paddingLarge);
        txt.setGravity(Gravity.CENTER_VERTICAL);

        return txt;
    }
}
