/*
 * Shows the destination tab of the discovery screen: a list of destination groups fetched from the
 * server, with a header row of recently clicked destinations and a footer shown once data arrives.
 * Construction builds the header, footer and list, then loads up to three saved history entries
 * from the cache. startRequest refreshes the history row and fetches data; the network callback
 * parses the response into groups and posts them to a Handler, whose handleMessage fills the
 * adapter or shows a toast. Clicks inside group rows add destinations to the history, which is
 * saved back to the cache after each change.
 */
package com.ixrivel.travel.discovery.dest;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.discovery.DiscoverBaseView;
import com.ixrivel.travel.discovery.DiscoverEvent;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestTabListView extends DiscoverBaseView implements Handler.Callback {
    /**
     * Message codes for the handler: a toast message carries a String, an update message carries
     * an ArrayList of groups.
     */
    protected final int HANDLER_TOAST = 0;
    protected final int HANDLER_UPDATE = 1;
    /**
     * Sets the length of historyDests and txtHistoryDestViews; index 0 holds the most recent
     * destination.
     */
    private final int MAX_HISTORY_COUNT = 3; //历史目的地记录最大数目
    public TagItem tagItem;
    public HSZSimpleListView<DestGroupItem> list;
    private FrameLayout viewTheEnd;
    /**
     * Width and height in pixels of a square cover image, sent with the data request so the server
     * can size images.
     */
    private int[] middCoverSize;

    //被点击过的目的地历史记录
    private TextView[] txtHistoryDestViews;
    /**
     * Holds up to three entries, newest first, with null in unused slots; each slot i is shown by
     * txtHistoryDestViews[i].
     */
    private DestItem[] historyDests = new DestItem[MAX_HISTORY_COUNT];
    /**
     * Height of the header row when it has history to show; with no history the row is squeezed to
     * 1 pixel instead.
     */
    private int heightHistory;
    private LinearLayout containerHistory;
    private final DiscoveryListAdapter adapter = new DiscoveryListAdapter();
    /**
     * Built with this view as its callback, so handleMessage runs on the looper of the thread that
     * created the view, and network results reach the adapter on that thread.
     */
    private final Handler handler = new Handler(this);
    /**
     * Passed to each DestGroupView; a click on a destination inside a group is recorded in the
     * history row.
     */
    private final DestItemView.OnClickCallBack onClickCallBack = new DestItemView.OnClickCallBack() {
        @Override
        public void onDestClick(DestItem dest) {
            if (null != dest) {
                boolean isExist = false;
                // The loop does not stop at a match; a destination already in the history leaves
                // the history unchanged and is not moved to the front.
                for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
                    final DestItem eachDest = historyDests[i];
                    if (null != eachDest && eachDest.id == dest.id) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    // Order matters: the array is shifted first, then the views are redrawn from
                    // it, then the new array is saved to the cache.
                    updateHistoryData(dest);
                    updateHistoryViewState();
                    updateHistoryDestsCache();
                }
            }

        }
    };

    /**
     * Handles taps on the history row views, reading the destination from the tag set in
     * updateHistoryViewState.
     */
    private final View.OnClickListener onClickListener = new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            final Context context = getContext();
            final DestItem data = (DestItem) v.getTag();
            if (context != null && data != null) {
                // A city opens with its id as the third argument, a country with its id as the
                // second; any other type opens nothing, but the statistics event below is still
                // logged.
                if ("city".equals(data.type)) {
                    DestinationActivity.start(context, 0, data.id);
                } else if ("country".equals(data.type)) {
                    DestinationActivity.start(context, data.id, 0);
                }
                StatisticsUtil.statistics(StatisticsBuilder.Discovery.recent_place, "id", String.valueOf(data.id));
            }
        }
    };

    public DestTabListView(Context context) {
        super(context);
        init(context);
    }

    public DestTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DestTabListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final Resources res = getResources();

        int padding = res.getDimensionPixelSize(R.dimen.padding_super);
        int padding_small= res.getDimensionPixelSize(R.dimen.padding_small);
        // Three covers fit across the screen after removing both outer and inner padding, e.g.
        // width 1080, padding_super 30 and padding_small 10 give (1080 - 60 - 20) / 3 = 333
        // pixels.
        int size = (res.getDisplayMetrics().widthPixels - padding * 2 - padding_small * 2) / 3;
        middCoverSize = new int[]{size, size};

        //添加目的地最近浏览记录的容器
        initHistoryView();

        viewTheEnd = new FrameLayout(context);
        viewTheEnd.setBackgroundColor(getResources().getColor(
                R.color.grey_lv6));
        // The footer stays hidden until the first successful update in handleMessage.
        ViewTools.setViewVisibility(viewTheEnd, GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        HSZTextView txt = new HSZTextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
        txt.setTextColor(res.getColor(R.color.text_grey_dark));
        txt.setText(R.string.index_discover_dest_footer);
        txt.setPadding(0, padding, 0, padding);
        txt.setGravity(Gravity.CENTER);
        viewTheEnd.addView(txt, params);

        list = new HSZSimpleListView<>(context);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);

        list.addHeaderView(containerHistory);
        list.addFooterView(viewTheEnd);

        list.setSelector(android.R.color.transparent);
        list.setDivider(res.getDrawable(R.color.grey_lv6));
        list.setDividerHeight(res.getDimensionPixelSize(R.dimen.padding_small));
        // Image loading pauses while the list scrolls or flings.
        list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        list.setAdapter(adapter);
        addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only fills historyDests; the history views are not redrawn until startRequest calls
        // updateHistoryViewState.
        initHistoryDests();

        // A list header needs AbsListView layout params; a height of 1 pixel makes the empty
        // header appear as a thin grey divider until history is shown.
        AbsListView.LayoutParams paramsContainer = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 1);
        containerHistory.setLayoutParams(paramsContainer);
    }

    /**
     * 添加目的地最近浏览记录的容器
     */
    private void initHistoryView() {
        Context context = getContext();
        if (null == context) {
            // Returning here would leave containerHistory null, and init would then pass null to
            // addHeaderView.
            return;
        }
        final Resources res = getResources();

        // 注意，下面的字体大小变量目前都表示像素值。
        final int sizeTxtPretty = res.getDimensionPixelOffset(R.dimen.text_pretty);
        final int colorTxtBlack = res.getColor(R.color.text_black);
        final int colorTxtGrey = res.getColor(R.color.text_grey_dark);
        final int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_super);
        final int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
        final int paddingMicro = res.getDimensionPixelSize(R.dimen.padding_micro);
        final int heightTxt = res.getDimensionPixelOffset(R.dimen.discover_dest_item_txt_height);
        // Row height is the text height plus half the large padding, e.g. 60 + 30 / 2 = 75 pixels.
        heightHistory = heightTxt + paddingLarge / 2;
        final int colorBg = res.getColor(R.color.grey_lv6);

        // 容器
        containerHistory = new LinearLayout(context);
        containerHistory.setOrientation(LinearLayout.HORIZONTAL);
        containerHistory.setBackgroundColor(colorBg);
        // These params belong to the tip label only; the container's own params are set as
        // AbsListView params in init and updateHistoryViewState.
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, heightHistory);
        paramsLayout.setMargins(paddingSmall, 0, paddingLarge, 0);

        // 提示文字
        TextView txtTip = new HSZTextView(context);
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtPretty);
        txtTip.setTextColor(colorTxtGrey);
        txtTip.setText(R.string.index_discover_dest_look_history);
        txtTip.setGravity(Gravity.CENTER);
        containerHistory.addView(txtTip, paramsLayout);

        // 目的地历史
        txtHistoryDestViews = new TextView[MAX_HISTORY_COUNT];
        for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = paddingLarge;

            txtHistoryDestViews[i] = new HSZTextView(context);
            txtHistoryDestViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTxtPretty);
            txtHistoryDestViews[i].setTextColor(colorTxtBlack);
            txtHistoryDestViews[i].setBackgroundResource(R.drawable.round_rect_micro_radius_white_bg_with);
            txtHistoryDestViews[i].setPadding(paddingLarge, paddingMicro, paddingLarge, paddingMicro);
            txtHistoryDestViews[i].setOnClickListener(onClickListener);
            // Each slot starts hidden and is shown only when its history entry is non-null.
            ViewTools.setViewVisibility(txtHistoryDestViews[i], GONE);
            containerHistory.addView(txtHistoryDestViews[i], params);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only a BaseActivity that is not finishing gets updates or toasts; any other context
        // drops the message.
        Context context = getContext();
        if (context instanceof BaseActivity)
            context = (BaseActivity) context;
        else
            context = null;

        if (context == null || ((BaseActivity) context).isFinishing())
            return true;

        // Dispatched for every message that gets this far, success or failure, before the message
        // code is checked.
        DiscoverEvent event = new DiscoverEvent(6, 2);
        BaseApplication.dispatchEvent(event);

        if (msg.what == HANDLER_UPDATE) {
            // Locks the adapter, the same lock isEmpty uses, while its contents are replaced.
            synchronized (adapter) {
                adapter.clear();
                // The new list replaces the old contents rather than adding to them, so repeated
                // requests do not duplicate groups.
                adapter.addAll((ArrayList<DestGroupItem>) msg.obj);
                adapter.notifyDataSetChanged();
            }

            ViewTools.setViewVisibility(viewTheEnd, VISIBLE);
        } else if (msg.what == HANDLER_TOAST && msg.obj != null) {
            ((BaseActivity) context).showToast((String) msg.obj, Toast.LENGTH_SHORT);
        }
        return true;
    }

    public void obtainData() {
        if (!App.PHONE.isNetworkAvailable()) {
            // With no network, the request is skipped and only a toast is posted.
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                    getResources().getString(R.string.err_network)));
            return;
        }

        RequestParams params = HTTP.obtainDiscoveryDestData(middCoverSize);
        // A null params object ends the request without any message to the user.
        if (params == null)
            return;
        OkHttpClient http = App.http;
        Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
        NBSOkHttp2Instrumentation.newCall(http, request).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object objectData) {

                ELog.i(objectData.toString());
                try {
                    final JSONObject jsonData = (JSONObject) objectData;
                    JSONObject itemJson;
                    JSONArray array;

                    // Groups are added in this order: hot, then visa-free, then one group per
                    // entry of countryList.
                    itemJson = jsonData.optJSONObject("hot");
                    array = itemJson.optJSONArray("list");
                    final ArrayList<DestGroupItem> dests = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        // The hot and visa-free groups are built with true and only when their
                        // list is non-empty; the group position falls back to 1 when no tag is
                        // set.
                        DestGroupItem destGroupItem = new DestGroupItem(itemJson, true, tagItem == null ? 1 : tagItem.position);
                        dests.add(destGroupItem);
                    }

                    itemJson = jsonData.optJSONObject("visaFree");
                    array = itemJson.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        DestGroupItem destGroupEntryItem = new DestGroupItem(itemJson, true, tagItem == null ? 1 : tagItem.position);
                        dests.add(destGroupEntryItem);
                    }

                    array = jsonData.optJSONArray("countryList");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each country group is built with false, unlike the two groups above.
                            DestGroupItem destGroupItem = new DestGroupItem(array.optJSONObject(i), false, tagItem == null ? 1 : tagItem.position);
                            dests.add(destGroupItem);
                        }
                    }

                    // Even an empty group list is posted, which clears the adapter and shows the
                    // footer.
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, dests));
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                            getResources().getString(R.string.err_obtain_data)));
                }

            }

            @Override
            protected void onError(int errorCode, String errorMessage, Exception e) {
                ELog.e("Error:" + errorCode + " Msg:" + errorMessage + " Exception:" +
                        (e == null ? null : e.getMessage()));
                // Every error code except -99998 shows its message as a toast; that code is only
                // logged.
                if (errorCode != -99998)
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                            errorMessage));
            }
        });
    }

    /**
     * Shifts every entry one slot toward the end and puts the new one at index 0, e.g. [A, B, C]
     * plus D gives [D, A, B]; the oldest entry drops off.
     */
    private void updateHistoryData(DestItem dest) {
        for (int i = MAX_HISTORY_COUNT - 1; i >= 0; i--) {
            if (i == 0) {
                historyDests[i] = dest;
            } else {
                historyDests[i] = historyDests[i - 1];
            }
        }
    }

    /**
     * Redraws the history row from historyDests and sets each view's tag, which the click listener
     * later reads.
     */
    private void updateHistoryViewState() {
        if (null != historyDests && historyDests.length > 0) {
            boolean isHaveData = false;
            for (int i = 0; i < MAX_HISTORY_COUNT; i++) {
                DestItem destItem = historyDests[i];
                if (null != destItem) {
                    isHaveData = true;
                    ViewTools.setViewVisibility(txtHistoryDestViews[i], View.VISIBLE);
                    txtHistoryDestViews[i].setText(destItem.name);
                    txtHistoryDestViews[i].setTag(destItem);
                } else {
                    ViewTools.setViewVisibility(txtHistoryDestViews[i], GONE);
                }
            }
            ViewTools.setViewVisibility(containerHistory, View.VISIBLE);
            //没有历史数据时，底图灰色横线间隔条
            if (isHaveData) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, heightHistory);
                containerHistory.setLayoutParams(params);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 1);
                containerHistory.setLayoutParams(params);
            }
        }
    }

    private void initHistoryDests() {
        try {
            // The cache holds a JSON array written by updateHistoryDestsCache, newest first.
            String cacheDest = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_HISTORY_DESTINATION);
            if(!TextUtils.isEmpty(cacheDest)) {
                JSONArray dests =  NBSJSONArrayInstrumentation.init(cacheDest);
                if(dests.length() > 0) {
                    // Reads at most MAX_HISTORY_COUNT entries, so a longer cached array cannot
                    // overflow historyDests.
                    int max = MAX_HISTORY_COUNT;
                    if(dests.length() < max) max = dests.length();
                    for(int i = 0; i < max; i++) {
                        historyDests[i] = new DestItem(dests.optJSONObject(i), -1, 1);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed cache is only logged, and the history starts empty.
            e.printStackTrace();
        }
    }

    private void updateHistoryDestsCache() {
        if (null != historyDests && historyDests.length > 0) {
            JSONArray array = new JSONArray();
            // Only non-null entries are written, in array order, so reading them back keeps newest
            // first.
            for(int i = 0; i < historyDests.length; i++) {
                DestItem item = historyDests[i];
                if(item != null)
                    array.put(item.data2Json());
            }
            CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_HISTORY_DESTINATION,
                    NBSJSONArrayInstrumentation.toString(array));
        }
    }

    @Override
    public void startRequest(Object... parms) {
        // Redraws the history first, so cached entries appear before the network data arrives.
        updateHistoryViewState();
        obtainData();
    }

    @Override
    public void cancelRequest(Object... parms) {

    }

    @Override
    public boolean isEmpty() {
        // Uses the adapter lock, so it does not read while handleMessage is replacing the
        // contents.
        synchronized (adapter) {
            return adapter.isEmpty();
        }
    }

    @Override
    public void toTop() {
        // Position 0 is the history header, so this scrolls to the very top of the list.
        list.setSelection(0);
    }

    public class DiscoveryListAdapter extends HSZAbstractListViewAdapter<DestGroupItem> {

        /**
         * Reused rows keep the click callback set when they were first created; every row must be
         * a DestGroupView for the cast to hold.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DestGroupView item;
            if (convertView == null) {
                item = new DestGroupView(parent.getContext());
                item.setOnClickCallBack(onClickCallBack);
            } else {
                item = (DestGroupView) convertView;
            }
            DestGroupItem itemData = get(position);
            item.update(itemData);
            return item;
        }
    }

}
