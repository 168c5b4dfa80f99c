/*
 * Shows the plan's preference options as a three-column grid of square pictures and lets the user
 * toggle any number of them. When the host's isReloadPreferenceOptions flag is set, obtainData
 * requests the options for the host's selected cities. The response is posted to the handler, and
 * handleMessage copies it into both host.preferences and the adapter. Otherwise the cached
 * host.preferences list is shown. The host's action button reads isSelected back through
 * host.preferences, requires at least one selection, advances or submits, and reports the chosen
 * ids and positions to statistics.
 */
package com.ixrivel.travel.plan;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.list.SynchronAdapter;
import elmevan.widget.picture.LoadingImageView;
import elmevan.widget.picture.TextPictureView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:选择偏好Fragment
 */
public class PreferencePhaseFragment extends PhaseFragment
{
    /**
     * Used as a lock in onViewCreated and handleMessage; since getView and onItemClick are
     * synchronized instance methods of this same object, those blocks also exclude rendering and
     * taps.
     */
    final AdapterImpl adapter = new AdapterImpl();
    GridView grid;
    private int pictureSize;//图片尺寸
    private int progressSize;//环型进度条尺寸

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int dividerWidth = res.getDimensionPixelSize(R.dimen.divider);
        // Three cells share the width minus the two dividers between them, with integer division;
        // e.g. 1080 px wide with a 2 px divider gives (1080 - 4) / 3 = 358.
        pictureSize = (screenWidth - dividerWidth * 2) / 3;
        progressSize = res.getDimensionPixelSize(R.dimen.circle_progress_size_medium);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.divider);
        // The layout is built in code, and root must be set because it is the view returned to the
        // framework.
        FrameLayout rootContaner = new FrameLayout(host);
        root = rootContaner;
        grid = new GridView(host);
        grid.setVerticalSpacing(dividerWidth);
        grid.setHorizontalSpacing(dividerWidth);
        grid.setNumColumns(3);
        grid.setSelector(android.R.color.transparent);
        grid.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        // Column width and spacing use the same pictureSize and divider as onCreate, so three
        // cells fill the row.
        grid.setColumnWidth(pictureSize);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter);
        rootContaner.addView(grid, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        host.initLoading();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        PlanActivity host = (PlanActivity) this.host;
        if (host != null)
        {
            // The flag is cleared only by a successful load in handleMessage, so a failed or
            // skipped fetch leaves it set and the next view creation tries again.
            if (host.isReloadPreferenceOptions)
            {
                obtainData();
            }
            else
            {
                synchronized (adapter)
                {
                    adapter.clear();
                    adapter.addAll(host.preferences);
                }
            }
            updateHostActivity();
        }
    }

    /**
     * Sets up the host's shared title, phase bar and action button for this phase. The button is
     * labelled "next" in new-build mode and "build" otherwise, and is wired to
     * onHostClickListener.
     */
    void updateHostActivity()
    {
        PlanActivity host = getPlanActivity();
        if (host != null)
        {
            ViewTools.setViewVisibility(host.barTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtTitle, View.VISIBLE);
            ViewTools.setViewVisibility(host.txtSubTitle, View.GONE);
            ViewTools.setViewVisibility(host.btnSkip, View.GONE);
            // The hidden skip button is also unwired so that a listener left by another phase
            // cannot fire.
            host.btnSkip.setOnClickListener(null);
            ViewTools.setViewVisibility(host.btnAction, View.VISIBLE);
            host.btnAction.setTextColor(getResources().getColor(R.color.white));
            host.btnAction.setBackgroundResource(R.color.main);
            host.btnAction.setOnClickListener(onHostClickListener);
            host.btnAction.setText(host.isNewBuildMode() ? R.string.plan_action_next : R.string.plan_build_action);
            ViewTools.setViewVisibility(host.barPhase, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase1, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase2, View.VISIBLE);
            ViewTools.setViewVisibility(host.viewPhase3, View.VISIBLE);
            host.setPhaseName(R.string.plan_select_preference, R.id.phase_3);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // A reply can arrive after the fragment has detached; it is then dropped, but it is still
        // reported as handled.
        if (!isDetached() && host != null)
        {
            // Loading is dismissed for every message type, so both errors and success end the
            // spinner.
            host.dismissLoading();
            switch (msg.what)
            {
                case 0:
                    showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    PlanActivity host = getPlanActivity();
                    ArrayList<PlanPreference> dataSource = (ArrayList<PlanPreference>) msg.obj;
                    // The host list and the adapter are refilled under two separate locks, one
                    // after the other, never nested.
                    synchronized (host.preferences)
                    {
                        host.preferences.clear();
                        host.preferences.addAll(dataSource);
                    }
                    synchronized (adapter)
                    {
                        adapter.clear();
                        adapter.addAll(dataSource);
                        adapter.notifyDataSetChanged();
                    }
                    host.isReloadPreferenceOptions = false;
                    break;
                // A message with what -1 is treated as an invalid login token.
                case -1:
                    LoginActivity.handleTokenInvalid();
                    break;
            }
        }
        return true;
    }

    /**
     * 获取偏好列表
     */
    private void obtainData()
    {
        // Returns before showLoading, so no spinner is left open when offline.
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        PlanActivity host = getPlanActivity();
        if (host == null)
        {
            return;
        }
        // Ids are in the iteration order of host.selectedCities; an empty selection sends an empty
        // array.
        int[] cityIds = new int[host.selectedCities.size()];
        int x = 0;
        for (PlanCity item : host.selectedCities)
        {
            cityIds[x++] = item.cityId;
        }
        // Pictures are requested at the grid cell size. A null result builds no request and shows
        // no message.
        RequestParams params = HTTP.obtainPreferences(cityIds, new int[]{pictureSize, pictureSize});
        if (params != null)
        {
            Request request = params.toRequestBuilder().build();
            host.showLoading(request.tag().toString());
            App.http.newCall(request).enqueue(new JsonHttpResponse()
            {
                // Only builds the list here and posts it with what 1, so host.preferences and the
                // adapter are changed only inside handleMessage. Any exception, such as a reply
                // that is not a JSONObject or a malformed item, is posted instead as what 0 with
                // the error text.
                @Override
                protected void onComplete(Object dataObject)
                {
                    ELog.i(dataObject.toString());
                    try
                    {
                        JSONObject jsonData = (JSONObject) dataObject;
                        // A missing "travelType" array yields an empty list, which still counts as
                        // success and empties both lists.
                        ArrayList<PlanPreference> dataSource = json2data(jsonData.optJSONArray("travelType"));
                        handler.sendMessage(handler.obtainMessage(1, dataSource));
                    }
                    catch (Exception e)
                    {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
                }

                @Override
                protected void onError(int errorCode, String errorMsg, Exception e)
                {
                    ELog.e("Error:" + errorCode + " Msg:" + errorMsg + " Exception:" + (e == null ? null : e.getMessage()));
                    // For error code -99998, or when the fragment or host is gone, nothing is
                    // posted, so this fragment neither shows a toast nor dismisses loading.
                    if (errorCode == -99998 || isDetached() || host.isDestroy()) {
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                }
            });
        }
    }

    /**
     * JSON数据转ArrayList
     */
    private ArrayList<PlanPreference> json2data(JSONArray array) throws Exception
    {
        // A null array becomes an empty list. A non-object element makes getJSONObject throw,
        // which fails the whole conversion.
        int size = array == null ? 0 : array.length();
        ArrayList<PlanPreference> dataSource = new ArrayList<PlanPreference>(size);
        for (int i = 0; i < size; i++)
        {
            dataSource.add(new PlanPreference(array.getJSONObject(i)));
        }
        return dataSource;
    }

    /**
     * 下一步事件监听
     */
    private final View.OnClickListener onHostClickListener = new SyncOnClickListener()
    {
        @Override
        public void handleEvent(View v)
        {
            PlanActivity host = getPlanActivity();
            if (host != null)
            {
                // One pass records the position of every selected item; isSelected is true exactly
                // when at least one position was added.
                LinkedList<Integer> indexs = new LinkedList<Integer>();
                int index = 0;
                boolean isSelected = false;
                for (PlanPreference i : host.preferences)
                {
                    if (i.isSelected)
                    {
                        isSelected = true;
                        indexs.add(index);
                    }
                    index++;
                }
                if (!isSelected)
                {
                    showToast(R.string.plan_build_no_preference_tip, Toast.LENGTH_SHORT);
                    return;
                }
                // New-build mode moves to phase 8; otherwise the plan is submitted directly.
                // Statistics are reported after either branch.
                if (host.isNewBuildMode())
                {
                    host.setPhase(8);
                }
                else
                {
                    host.submit(null, 0L);
                }
                /**
                 *上报统计信息 planPreferenceSelectResult(Context mContext,int viewTpye,int[][] paramArray)
                 * 0：偏好ID  ，1：偏好在列表页中的位置
                 */
                int[][] idsAndIndexs = new int[indexs.size()][2];
                // Each row is {id, position}; e.g. selections at positions 1 and 4 with ids 12 and
                // 30 give {{12, 1}, {30, 4}}.
                index = 0;
                for (Integer i : indexs)
                {
                    PlanPreference itemData = host.preferences.get(i);
                    idsAndIndexs[index][0] = itemData.id;
                    idsAndIndexs[index++][1] = i;
                }
                StatisticsBuilder builder = StatisticsBuilder.getIntstance().planPreferenceSelectResult(host.getApplicationContext(), viewType, idsAndIndexs);
                StatisticsBackstageExecutor.submitBackstageTask(builder);
            }
        }
    };

    //适配器
    private class AdapterImpl extends SynchronAdapter<PlanPreference> implements AdapterView.OnItemClickListener
    {
        /**
         * New cells are fully configured once, with size, progress, shade, text and select views.
         * Recycled cells are only rebound to the item's name, selection and picture.
         */
        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent)
        {
            TextPictureView itemView;
            if (convertView == null)
            {
                itemView = new TextPictureView(parent.getContext());
                itemView.imageLoadingListener = LoadingImageView.createDefaultImageLoadingListener();
                itemView.options = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
                itemView.createProgressView(progressSize, progressSize);
                itemView.setImageSize(pictureSize, pictureSize);
                itemView.addShadeView();
                itemView.addTextView();
                itemView.addSelectView(R.drawable.icon_select6, R.drawable.icon_select6_selected);
                itemView.setLayoutParams(new AbsListView.LayoutParams(pictureSize, pictureSize));
            }
            else
            {
                itemView = (TextPictureView) convertView;
            }
            PlanPreference itemData = get(position);
            itemView.setText(itemData.name);
            itemView.setSelected(itemData.isSelected);
            itemView.update(itemData.pictureUrl);
            return itemView;
        }
        /**
         * Flips the item's flag and updates just the tapped cell, without notifying the adapter.
         * The instanceof check skips views that are not picture cells.
         */
        @Override
        public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (view instanceof TextPictureView)
            {
                PlanPreference itemData = get(position);
                itemData.isSelected = !itemData.isSelected;
                TextPictureView itemView = (TextPictureView) view;
                itemView.setSelected(itemData.isSelected);
            }
        }
    }
}
