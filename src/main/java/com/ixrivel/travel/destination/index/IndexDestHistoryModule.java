/*
 * Shows up to three recently viewed destinations as tappable labels in a horizontal strip,
 * host.containerHistory, which the hosting fragment holds. initHistoryView builds the strip and
 * its labels, and it must have run with a context before initHistory or addOneDest, because both
 * write into those views. initHistory fills the slots from a cached JSON array. addOneDest pushes
 * a new destination to the front, refreshes the labels and writes the slots back to the cache.
 * Tapping a label opens the destination by city or country id and records a statistic.
 */
package com.ixrivel.travel.destination.index;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.dest.DestItem;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.CacheUtil.CacheType;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.system.Module;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于处理与历史目的地相关的逻辑
 */
public class IndexDestHistoryModule extends Module<IndexDestinationFragment> {

    /** 显示最多的历史记录条目数 */
    public static final int MAX_HISTORY_COUNT = 3;

    /**
     * Full strip height, read in initHistoryView; updateHistoryViewState uses it when at least one
     * slot is filled.
     */
    private int heightHistory;

    /** 历史目的地的View */
    public TextView[] txtHistoryDestViews;

    /** 历史的3个目的地 */
    private DestItem[] historyDests = new DestItem[MAX_HISTORY_COUNT];


    @Override
    public void onCreate(IndexDestinationFragment host) {
        super.onCreate(host);
    }

    /**
     * 用于初始化历史目的地的View
     */
    public void initHistoryView() {
        // With no context nothing is built, so txtHistoryDestViews and the container stay unset
        // for the update methods.
        Context context = host.getContext();
        if (context != null) {
            Resources res = host.getResources();
            final int txtPretty = res.getDimensionPixelOffset(R.dimen.text_pretty);
            final int colorTxtBlack = res.getColor(R.color.text_black);
            final int colorTxtGrey = res.getColor(R.color.text_grey_dark);
            final int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
            final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
            final int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
            heightHistory = res.getDimensionPixelOffset(R.dimen.discover_dest_item_txt_height);
            int colorGrey = res.getColor(R.color.grey_lv6);

            // A new container replaces any earlier one on each call; the fragment places it in its
            // layout.
            host.containerHistory = new LinearLayout(context);
            host.containerHistory.setOrientation(LinearLayout.HORIZONTAL);
            host.containerHistory.setBackgroundColor(colorGrey);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, heightHistory);
            // The leading tip label takes the full strip height, with a wider left margin than
            // right.
            lp.setMargins(paddingSuper, 0, paddingLarge, 0);
            TextView txtTip = new HSZTextView(context);
            txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPretty);
            txtTip.setTextColor(colorTxtGrey);
            txtTip.setText(R.string.index_discover_dest_look_history);
            txtTip.setGravity(Gravity.CENTER);
            host.containerHistory.addView(txtTip, lp);

            // Label i always shows historyDests[i]; every label starts GONE until
            // updateHistoryViewState fills it.
            txtHistoryDestViews = new TextView[MAX_HISTORY_COUNT];
            for (int i=0; i<MAX_HISTORY_COUNT; i++) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER_VERTICAL;
                p.rightMargin = paddingLarge;
                txtHistoryDestViews[i] = new HSZTextView(context);
                txtHistoryDestViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPretty);
                txtHistoryDestViews[i].setTextColor(colorTxtBlack);
                txtHistoryDestViews[i].setBackgroundResource(R.drawable.round_rect_micro_radius_white_bg_with);
                txtHistoryDestViews[i].setPadding(paddingLarge, paddingMicro,
                        paddingLarge, paddingMicro);
                // One shared listener for all labels; it finds the clicked destination through the
                // view tag.
                txtHistoryDestViews[i].setOnClickListener(onClickListener);
                ViewTools.setViewVisibility(txtHistoryDestViews[i], View.GONE);
                host.containerHistory.addView(txtHistoryDestViews[i], p);
            }
        }
    }

    private final View.OnClickListener onClickListener = new SyncOnClickListener() {

        @Override
        public void handleEvent(View v) {
            Context context = host.getContext();
            // The tag is set only when a slot is shown, so a label that was never filled gives
            // null and the click is ignored.
            DestItem item = (DestItem) v.getTag();
            if (context != null && item != null) {
                // A city passes its id as the third argument with 0 second, and a country the
                // reverse. Other types open nothing, but the statistic is still recorded.
                if ("city".equals(item.type)) {
                    DestinationActivity.start(context, 0, item.id);
                } else if ("country".equals(item.type)) {
                    DestinationActivity.start(context, item.id, 0);
                }
                StatisticsUtil.statistics(StatisticsBuilder.Discovery.recent_place,
                        "id", String.valueOf(item.id));
            }
        }
    };

    /**
     * 初始化历史目的地数据
     */
    public void initHistory() {
        try {
            // Holds the JSON array written by updateHistoryDestsCache, newest destination first.
            String result = CacheUtil.getCacheData(CacheType.CACHE_ID_HISTORY_DESTINATION);
            if (!TextUtils.isEmpty(result)) {
                JSONArray array = new JSONArray(result);
                if (array.length() > 0) {
                    // count is the smaller of the array length and 3. For example, 5 cached
                    // entries fill slots 0 to 2, and 2 entries fill slots 0 and 1, leaving slot 2
                    // as it was.
                    int count = MAX_HISTORY_COUNT;
                    if (array.length() < MAX_HISTORY_COUNT) {
                        count = array.length();
                    }

                    for (int i = 0; i < count; i++) {
                        // optJSONObject yields null for an entry that is not an object, and that
                        // null is passed to DestItem.
                        historyDests[i] = new DestItem(array.optJSONObject(i), -1, 1);
                    }
                }
            }
            // Also runs when the cache is empty, so the strip collapses; a JSONException thrown
            // above skips this refresh.
            updateHistoryViewState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于更新历史目的地View的显示状态
     */
    private void updateHistoryViewState() {
        if (historyDests != null && historyDests.length > 0) {
            boolean hasData = false;
            for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
                DestItem item = historyDests[i];
                if (item != null) {
                    hasData = true;
                    ViewTools.setViewVisibility(txtHistoryDestViews[i], View.VISIBLE);
                    txtHistoryDestViews[i].setText(item.name);
                    txtHistoryDestViews[i].setTag(item);
                } else {
                    ViewTools.setViewVisibility(txtHistoryDestViews[i], View.GONE);
                }
            }
            // The container stays VISIBLE even when every slot is empty; it is hidden by a 1px
            // height instead of GONE.
            ViewTools.setViewVisibility(host.containerHistory, View.VISIBLE);
            // 有历史目的地数据则显示正常高度 无则显示1px
            if (hasData) {
                // AbsListView parameters are used because the container sits inside a list view.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightHistory);
                host.containerHistory.setLayoutParams(lp);
            } else {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                host.containerHistory.setLayoutParams(lp);
            }
        }
    }

    /**
     * 记录一条历史目的地 并更新到缓存 由外部调用
     */
    public void addOneDest(DestItem dest) {
        // Matches by id only. A destination already in the slots changes nothing, not even its
        // position.
        boolean hasHistory = false;
        for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
            DestItem item = historyDests[i];
            if (item != null) {
                if (item.id == dest.id) {
                    hasHistory = true;
                }
            }
        }

        if (!hasHistory) {
            updateHistoryData(dest);
            updateHistoryViewState();
            updateHistoryDestsCache();
        }
    }

    /**
     * 更新最新的目的地数据 更新的时候插入到头部
     */
    private void updateHistoryData(DestItem dest) {
        // Shifts the slots right from the last one, then puts dest in slot 0. For example, [A,B,C]
        // plus D gives slot 2 = B, slot 1 = A, slot 0 = D, so the result is [D,A,B] and C is
        // dropped.
        final int count = MAX_HISTORY_COUNT - 1;
        for (int i = count; i >= 0; i--) {
            if (i == 0) {
                historyDests[i] = dest;
            } else {
                historyDests[i] = historyDests[i - 1];
            }
        }
    }

    /**
     * 用于缓存历史的3个目的地 以便下次进来的时候显示
     */
    private void updateHistoryDestsCache() {
        // Empty slots are skipped, so the stored array has no gaps and stays in slot order, which
        // initHistory reads back newest first.
        if (historyDests != null && historyDests.length > 0) {
            JSONArray array = new JSONArray();
            for (int i=0; i<historyDests.length; i++) {
                DestItem dest = historyDests[i];
                if (dest != null) {
                    array.put(dest.data2Json());
                }
            }
            // Overwrites the previous cached list as a whole.
            CacheUtil.insert(CacheType.CACHE_ID_HISTORY_DESTINATION, array.toString());
        }
    }
}
