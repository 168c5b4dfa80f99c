/*
 * Builds the search recommendation screen as one vertical LinearLayout made in code: a
 * recent-search group from cached keywords, then a grid of hot countries. Keywords are read from
 * the cache as one comma-joined string in onCreateView and written back newest first by
 * updateCacheKeyword. Hot countries come from the saved instance state when present. Otherwise
 * obtainHotCountries requests them, and its callback passes the parsed list to handleMessage,
 * which builds the grid. The history group is added first and the hot group is appended after it,
 * so history views fill the first historyViewsCount children, which the clear action relies on.
 */
package com.ixrivel.travel.index.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索推荐页
 */
public class SearchRecommendFragment extends BaseFragment {

    private int itemPaddingHorizontal, itemPaddingVertical, itemHeight;   // item属性
    private int dividerMarginHorizontal, dividerVerticalHeight, dividerStrokeWidth; // 分割线边距
    private int gap;    // 组间distance
    private int sizeTextTitle, sizeTextItem;    // 字体大小
    private int colorText, colorGreyText, colorHighlightText;   // 字体颜色

    private LinearLayout rootContainer; // 根容器
    private final int HISTORY_DEFAULT = 3,  // 默认历史记录条目个数
            HISTORY_MAX = 6;    // 最大历史记录条目个数
    /**
     * Kept equal to the number of leading rootContainer children that belong to history, so the
     * clear action can remove exactly that prefix; it is reset to 0 once cleared.
     */
    private int historyViewsCount;  // 历史记录View数量(包括 标题/分割线/更多/条目)
    private final char CACHE_SPLIT_SYMBOL = ',';    // 缓存字符串分割符
    /**
     * Ordered newest first and capped at HISTORY_MAX by updateCacheKeyword; each history item
     * view's tag is an index into this list.
     */
    private final LinkedList<String> cacheKeywords = new LinkedList<>();    // 缓存的搜索关键字
    private final ArrayList<HotCountry> hotCountriesDataSource = new ArrayList<>(); // 热门国家地区数据源


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every size is resolved once to pixels here, which is why the text sizes are later
        // applied with COMPLEX_UNIT_PX rather than as sp.
        Resources res = getResources();
        itemPaddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_super);
        itemPaddingVertical = res.getDimensionPixelSize(R.dimen.padding_small);
        itemHeight = res.getDimensionPixelSize(R.dimen.long_item_height);
        dividerMarginHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);
        dividerVerticalHeight = res.getDimensionPixelSize(R.dimen.full_search_recommend_vertical_divider_height);
        dividerStrokeWidth = res.getDimensionPixelSize(R.dimen.divider);
        gap = res.getDimensionPixelSize(R.dimen.padding_large);
        sizeTextTitle = sizeTextItem = res.getDimensionPixelSize(R.dimen.text_pretty);
        colorText = res.getColor(R.color.text_black);
        colorGreyText = res.getColor(R.color.text_grey_dark);
        colorHighlightText = res.getColor(R.color.text_highlight2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();
        root = rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        // Rebuilt from the cache each time the view is created; an empty or missing cache string
        // leaves the list empty and no history group is drawn.
        cacheKeywords.clear();
        String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_SEARCH_KEYWORD);
        if (!TextUtils.isEmpty(cacheStr)) {
            String[] keywords = cacheStr.split(String.valueOf(CACHE_SPLIT_SYMBOL));
            for (String keyword : keywords)
                cacheKeywords.add(keyword);
        }

        // Hot countries saved by onSaveInstanceState are restored here, so a recreated fragment
        // rebuilds the grid without a new request.
        if (savedInstanceState != null) {
            ArrayList<HotCountry> dataSource = savedInstanceState.getParcelableArrayList("data");
            hotCountriesDataSource.clear();
            hotCountriesDataSource.addAll(dataSource);
        }

        // History is built before the hot group so it sits at the top of rootContainer; the hot
        // group built later by handleMessage is appended below it.
        if (!cacheKeywords.isEmpty())
            createHistoryGroupView(context);
        if (hotCountriesDataSource.isEmpty())
            obtainHotCountries();
        else
            createHotGroupView(context);

        return rootContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is stored as a Parcelable array list under "data", the same key onCreateView
        // reads back.
        outState.putParcelableArrayList("data", hotCountriesDataSource);
        super.onSaveInstanceState(outState);
    }

    private View createDividerView(Context context) {
        View view = new View(context);
        view.setBackgroundResource(R.color.divider);
        return view;
    }

    //region 历史记录
    private void createHistoryGroupView(Context context) {
        // 标题
        rootContainer.addView(createHistoryTitleView(context), LayoutParams.MATCH_PARENT, itemHeight);
        // Each history row is followed by a divider, so with n keywords (n ≤ 3) the group is
        // title, divider, then n item/divider pairs: 2 keywords give 6 views.
        rootContainer.addView(createDividerView(context), -1, dividerStrokeWidth);
        // 前3条历史记录
        for (int i = 0; i < cacheKeywords.size() && i < HISTORY_DEFAULT; i++) {
            TextView itemView = createHistoryItemView(context, i, cacheKeywords.get(i));
            rootContainer.addView(itemView, LayoutParams.MATCH_PARENT, itemHeight);
            rootContainer.addView(createDividerView(context), LayoutParams.MATCH_PARENT, dividerStrokeWidth);   // 分割线
        }
        // 超过3条历史记录要显示"更多"
        if (cacheKeywords.size() > HISTORY_DEFAULT)
            rootContainer.addView(createHistoryExpandView(context), LayoutParams.MATCH_PARENT, itemHeight);
        // Read right after the history views are added, while they are still the only children.
        // For example, 5 keywords give title, divider, 3 pairs and "more", which is 9 views, so
        // the gap goes on index 8.
        historyViewsCount = rootContainer.getChildCount();
        addHistoryGroupBottomGap(historyViewsCount - 1);
    }

    private FrameLayout createHistoryTitleView(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundResource(R.color.white);
        // 搜索历史
        TextView historyTitle = new HSZTextView(context);
        historyTitle.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        historyTitle.setGravity(Gravity.CENTER_VERTICAL);
        historyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextTitle);
        historyTitle.setTextColor(colorGreyText);
        historyTitle.setText(R.string.full_search_recommend_recent);
        view.addView(historyTitle, new FrameLayout.LayoutParams(-2, itemHeight, Gravity.START | Gravity.CENTER_VERTICAL));
        // 清除
        TextView clearText = new HSZTextView(context);
        // The id lets the shared history click listener tell the clear action apart from item and
        // "more" clicks.
        clearText.setId(R.id.clean);
        clearText.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        clearText.setGravity(Gravity.CENTER_VERTICAL);
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextTitle);
        clearText.setTextColor(colorHighlightText);
        clearText.setText(R.string.full_search_recommend_clear);
        clearText.setOnClickListener(onHistoryClickListener);
        view.addView(clearText, new FrameLayout.LayoutParams(-2, itemHeight, Gravity.END | Gravity.CENTER_VERTICAL));

        return view;
    }

    private TextView createHistoryItemView(Context context, int index, CharSequence text) {
        TextView view = new HSZTextView(context);
        view.setBackgroundResource(R.color.white);
        view.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextItem);
        view.setTextColor(colorText);
        view.setText(text);
        // The tag holds the keyword's position in cacheKeywords; a click looks the keyword up
        // again by this index.
        view.setTag(index);
        view.setOnClickListener(onHistoryClickListener);
        return view;
    }

    private TextView createHistoryExpandView(Context context) {
        TextView view = new HSZTextView(context);
        view.setId(R.id.more);
        view.setBackgroundResource(R.color.white);
        view.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextTitle);
        view.setTextColor(colorGreyText);
        view.setText(R.string.more);
        view.setOnClickListener(onHistoryClickListener);
        return view;
    }

    /**
     * Puts a bottom margin on the last history view to separate the group from whatever follows.
     * The cast holds because children added to a LinearLayout with width and height get
     * LinearLayout.LayoutParams.
     */
    private void addHistoryGroupBottomGap(int lastIndex) {
        View lastView = rootContainer.getChildAt(lastIndex);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastView.getLayoutParams();
        layoutParams.bottomMargin = gap;
        lastView.setLayoutParams(layoutParams);
    }

    private final View.OnClickListener onHistoryClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // Clicks that arrive after the fragment is detached are ignored.
            if (isDetached())
                return;

            int id = v.getId();
            if (id == R.id.more) {
                Context context = v.getContext();
                synchronized (rootContainer) {
                    int i, size = rootContainer.getChildCount();
                    View child;
                    // Scans for the "more" view, which is then replaced in place by the hidden
                    // keywords. With 5 keywords, "more" at index 8 is removed, and items 3 and 4
                    // with their dividers are inserted at 8 to 11.
                    for (i = 1; i < size; i++) {
                        child = rootContainer.getChildAt(i);
                        if (child.getId() != R.id.more)
                            continue;

                        rootContainer.removeViewAt(i);    // 移除"更多", 在其位置插入剩余的历史记录
                        synchronized (cacheKeywords) {
                            for (int j = HISTORY_DEFAULT; j < cacheKeywords.size(); j++, i += 2) {
                                child = createHistoryItemView(context, j, cacheKeywords.get(j));
                                rootContainer.addView(child, i, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
                                rootContainer.addView(createDividerView(context), i + 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerStrokeWidth));
                            }
                            // Title and divider plus one item/divider pair per keyword: 5 keywords
                            // give (5 + 1) * 2 = 12. The margin set earlier on "more" is removed
                            // with it, so the gap moves to the new last divider.
                            historyViewsCount = (cacheKeywords.size() + 1) * 2; // 更新历史记录view总数(标题+分割线+条目)
                        }
                        addHistoryGroupBottomGap(historyViewsCount - 1);
                        break;
                    }
                }
            } else if (id == R.id.clean) {
                synchronized (cacheKeywords) {
                    cacheKeywords.clear();
                }
                synchronized (rootContainer) {
                    // Removes the leading history views (title, dividers, items and "more" if
                    // shown); the hot group below stays in place. The cache entry is deleted as
                    // well, so the history does not return on the next onCreateView.
                    rootContainer.removeViews(0, historyViewsCount);
                    historyViewsCount = 0;
                }
                CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_SEARCH_KEYWORD);
            } else {
                // Any other view is a history item. Its tagged index is used to pick the keyword,
                // which is put into the host activity's editor for a search.
                FullSearchActivity context = (FullSearchActivity) host;
                if (context != null) {
                    synchronized (cacheKeywords) {
                        int index = (Integer) v.getTag();
                        String keyword = cacheKeywords.get(index);
                        context.setEditorAndSearch(keyword);
                    }
                }
            }
        }
    };
    //endregion

    //region 热门国家
    private void createHotGroupView(Context context) {
        // 标题
        rootContainer.addView(createHotTitleView(context), LayoutParams.MATCH_PARENT, itemHeight);
        rootContainer.addView(createDividerView(context), LayoutParams.MATCH_PARENT, dividerStrokeWidth);
        // 条目
        int i, size = Math.round((hotCountriesDataSource.size() - 1) / 3);
        for (i = 0; i <= size; i++) {
            View child = createHotRowView(context, i);
            rootContainer.addView(child, LayoutParams.MATCH_PARENT, itemHeight);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerStrokeWidth);   // 分割线
            // Dividers between rows are inset by dividerMarginHorizontal on both sides. The
            // divider after the last row (i == size) spans the full width.
            if (i <= size - 1)  // 最后一个分割线不要自定义边距
                layoutParams.leftMargin = layoutParams.rightMargin = dividerMarginHorizontal;
            rootContainer.addView(createDividerView(context), layoutParams);
        }
    }

    private TextView createHotTitleView(Context context) {
        TextView view = new HSZTextView(context);
        view.setId(R.id.more);
        view.setBackgroundResource(R.color.white);
        view.setPadding(itemPaddingHorizontal, 0, itemPaddingHorizontal, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextTitle);
        view.setTextColor(colorGreyText);
        view.setText(R.string.full_search_recommend_hot);
        return view;
    }

    private LinearLayout createHotRowView(Context context, int row) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setBackgroundResource(R.color.white);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each of the three buttons takes a third of the screen width; row r shows data indexes 3r
        // to 3r+2.
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        HotCountry itemData;
        Button itemView;
        for (int i = 0, index = row * 3; i < 3; i++, index++) {
            // Slots past the end of the data still get a button, with null text; the click
            // listener drops them through its index check.
            itemData = index < hotCountriesDataSource.size() ? hotCountriesDataSource.get(index) : null;
            itemView = new HSZButton(context);
            itemView.setPadding(0, itemPaddingVertical, 0, itemPaddingVertical);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextItem);
            itemView.setTextColor(colorText);
            itemView.setText(itemData == null ? null : itemData.name);
            itemView.setTag(index);
            itemView.setOnClickListener(onHotCountryClickListener);
            rowLayout.addView(itemView, layoutParams);
        }
        layoutParams = new LinearLayout.LayoutParams(dividerStrokeWidth, dividerVerticalHeight);   // 竖向分割线
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Inserting at 1 and then 3 gives the order button, divider, button, divider, button; the
        // second insert's index counts the first divider.
        rowLayout.addView(createDividerView(context), 1, layoutParams);
        rowLayout.addView(createDividerView(context), 3, layoutParams);

        return rowLayout;
    }

    private final View.OnClickListener onHotCountryClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            // The tag is the data index set in createHotRowView. Indexes beyond the current list,
            // from empty trailing slots, do nothing.
            int index = (Integer) v.getTag();
            if (index < hotCountriesDataSource.size()) {
                HotCountry itemData = hotCountriesDataSource.get(index);
                if (itemData != null) {
                    // Opens the destination screen for the country's id, then logs a statistics
                    // event with the id and the tapped position.
                    DestinationActivity.start(host, itemData.id, 0);
                    StatisticsUtil.statistics(StatisticsBuilder.Search.hot_country_item, "id", String.valueOf(itemData.id), index);
                }
            }
        }
    };
    //endregion

    /**
     * 更新数据缓存
     */
    void updateCacheKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;

        synchronized (cacheKeywords) {
            // A repeated keyword is moved to the front instead of added twice. Only a new keyword,
            // when the list already holds HISTORY_MAX entries, evicts the oldest (last) one.
            boolean isChanged = cacheKeywords.remove(keyword);  // 重复则删除
            if (!isChanged && cacheKeywords.size() >= HISTORY_MAX)  // 超过上限则删除最早的记录
                cacheKeywords.removeLast();

            cacheKeywords.addFirst(keyword);    // 新添加的放到首位

            // 拼缓存数据数据
            StringBuilder builder = new StringBuilder();
            // Joins entries with CACHE_SPLIT_SYMBOL and drops the trailing separator: [b, a, c]
            // becomes "b,a,c". onCreateView splits this string back into the list.
            for (String text : cacheKeywords)
                builder.append(text).append(CACHE_SPLIT_SYMBOL);
            if (builder.length() > 0)
                builder.deleteCharAt(builder.length() - 1);

            CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_SEARCH_KEYWORD, builder.toString());
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returns without touching views once the fragment is detached or has no host.
        if (isDetached() || host == null)
            return true;

        // The loading indicator shown by obtainHotCountries is dismissed on both error and success
        // messages.
        dismissLoading();
        switch (msg.what) {
            // Code 0 carries a CharSequence to show as a toast; code 1 carries the parsed
            // HotCountry list.
            case 0:
                showToast((CharSequence) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 1:
                //noinspection unchecked
                ArrayList<HotCountry> dataSource = (ArrayList<HotCountry>) msg.obj;
                synchronized (hotCountriesDataSource) {
                    hotCountriesDataSource.clear();
                    hotCountriesDataSource.addAll(dataSource);
                }
                // An empty result replaces the data but adds no hot group views.
                if (!hotCountriesDataSource.isEmpty())
                    createHotGroupView(host);
                break;
        }
        return true;
    }

    /**
     * 获取热门国家
     */
    private void obtainHotCountries() {
        // Without a network, or when no request parameters are returned, nothing is requested, no
        // loading is shown, and the hot group is not built.
        if (!App.PHONE.isNetworkAvailable())
            return;

        RequestParams params = HTTP.obtainHotCountries();
        if (params == null)
            return;

        Call call = App.http.newCall(params.toRequestBuilder().build());
        // The request's tag string is passed to showLoading along with the call.
        showLoading(params.toRequestBuilder().build().tag().toString());
        call.enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    JSONObject jsonData = (JSONObject) dataObject;
                    // A missing "hotPlaces" array is treated as size 0, which ends up as an empty
                    // list sent with code 1.
                    JSONArray jsonArray = jsonData.optJSONArray("hotPlaces");
                    int i, size = jsonArray == null ? 0 : jsonArray.length();
                    ArrayList<HotCountry> data = new ArrayList<>(size);
                    for (i = 0; i < size; i++)
                        data.add(new HotCountry(jsonArray.getJSONObject(i)));
                    // Parsed results go through the message codes that handleMessage switches on,
                    // rather than building views in this callback. Any parse or cast failure sends
                    // code 0 with the generic error text.
                    handler.sendMessage(handler.obtainMessage(1, data));
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                // Every error is logged, but only codes other than -99998 send the server message
                // on as a toast.
                if (code != -99998)
                    handler.sendMessage(handler.obtainMessage(0, msg));
            }
        });
    }
}
