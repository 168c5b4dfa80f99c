/*
 * Shows journey lines for the options chosen on an earlier screen. onCreate reads the destination,
 * the country and city ids and the option list, then obtainData turns each option's selection into
 * a request parameter and enqueues the list request. Its callbacks post what-coded messages that
 * handleMessage turns into a toast, or into appended rows and an updated empty view. The data list
 * is shared by the adapter and handleMessage, and both lock on it. Tapping a row opens
 * JourneyActivity and records a statistic, and the title bar's left icon closes the screen.
 */
package com.ixrivel.travel.make;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Line;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists journey lines that match the chosen options. They are fetched once on a fresh start and
 * restored from saved state when the activity is recreated, or fetched again if none were saved.
 */
public class JourneyListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The adapter reads rows straight from data, so data must change only under its lock, followed
     * by a refresh.
     */
    protected final AdapterImpl adapter = new AdapterImpl();
    protected final ArrayList<Line> data = new ArrayList<Line>();
    
    protected ListView list;
    protected TitleBar barTitle;
    protected FrameLayout root;
    private DisplayImageOptions coverOptions,avatarOptions;
    protected ImageView emptyView;
    /**
     * itemSize is the side of the square cover; country and city ids are sent with every list
     * request.
     */
    protected int itemSize,fromDestinationId,countryId,cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journey_list);
        // Screen width minus the default padding on both sides, e.g. 1080 − 2 × 24 = 1032 px.
        itemSize = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
        coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
        avatarOptions = App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small));
        // dialogLoading, req and handler are not declared in this class; they are inherited from
        // BaseActivity.
        dialogLoading = new LoadingDialog(this,true,this);
        
        root = (FrameLayout) findViewById(R.id.root);
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        list = (ListView) findViewById(R.id.list);
        // Hidden until handleMessage finds the adapter empty after a successful load.
        emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result);
        emptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        root.addView(emptyView, params);
        
        if (savedInstanceState == null) {
            list.setAdapter(adapter);
            Intent intent = getIntent();
            // The "id" extra must hold the country id followed by the city id; if the array is
            // missing, reading it throws.
            fromDestinationId = intent.getIntExtra("pid",0);
            int []ids = intent.getIntArrayExtra("id");
            countryId = ids[0];
            cityId = ids[1];
            // obtainData iterates this list, so the "param2" extra must be present.
            ArrayList<Option> optionList = intent.getParcelableArrayListExtra("param2");
            obtainData(optionList);
        } else {
            fromDestinationId = savedInstanceState.getInt("pid");
            int []ids = savedInstanceState.getIntArray("id");
            countryId = ids[0];
            cityId = ids[1];
            ArrayList<Line> tmpList = savedInstanceState.getParcelableArrayList("data");
            // Only a non-empty saved list replaces data; otherwise data stays empty and triggers a
            // new fetch below.
            if (tmpList != null && tmpList.size() > 0) {
                data.clear();
                data.addAll(tmpList);
            }
            list.setAdapter(adapter);
            if (data.isEmpty()) {
                // The options are not saved in the bundle, so a refetch reads them from the intent
                // again.
                ArrayList<Option> optionList = getIntent().getParcelableArrayListExtra("param2");
                obtainData(optionList);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("pid",fromDestinationId);
        outState.putIntArray("id",new int[]{countryId,cityId});
        // Saving the rows lets recreation skip the network request.
        outState.putParcelableArrayList("data",data); 
        
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Builds one Line per array element. A non-object element throws and aborts the whole batch,
     * which the caller turns into an error message.
     */
    protected List<Line> json2data(JSONArray arr) throws JSONException {
        int length = arr.length();
        ArrayList<Line> list = new ArrayList<Line>(length);
        JSONObject json;
        
        for (int i = 0; i < length; i ++) {
            json = arr.getJSONObject(i);
            list.add(new Line(json));
        }
        return list;
    }
    
    /**
     * Adds one parameter per option key. If nothing is selected, or the first selected item's id
     * is "0", the value is "0". Otherwise it is the comma-joined ids of the selected items, unless
     * one of them has id "-1", in which case the value is that item's text with spaces removed.
     * For example, ids 3 and 5 give "3,5", while 3 followed by a "-1" item with text "Sea view"
     * gives "Seaview".
     */
    protected void obtainData(ArrayList<Option> data) {
        if (App.PHONE.isNetworkAvailable()) {
            StringBuilder buf = new StringBuilder();
            // Keys stay in sorted order, and a later option with the same key overwrites an
            // earlier one.
            TreeMap<String, String> params = new TreeMap<String, String>();
            for (Option option : data) {
                if (option.getSourceData().getselectedList().isEmpty() || "0".equals(((DefaultItemData) option.getSourceData().getListData().get(option.getSourceData().getselectedList().get(0))).getDataId())) {
                    params.put(option.getKey(), "0");
                } else {
                    // The buffer is shared across options, so it is emptied before each one.
                    buf.delete(0, buf.length());
                    List<Integer> selected = option.getSourceData().getselectedList();
                    for (int i : selected) {
                        OptionItem item = (OptionItem) option.getSourceData().getListData().get(i);
                        if ("-1".equals(item.getDataId())) {// 其它
                            params.put(option.getKey(), item.getText().replaceAll(" ", ""));
                            buf.delete(0, buf.length());
                            // Clearing the buffer before break stops the ids gathered so far from
                            // overwriting the text value below.
                            break;
                        } else {
                            buf.append(item.getDataId()).append(',');
                        }
                    }
                    if (buf.length() > 0) {
                        // Drops the trailing comma; e.g. "3,5," becomes "3,5".
                        buf.deleteCharAt(buf.length() - 1);
                        params.put(option.getKey(), buf.toString());
                    }
                }
            }
            
            dialogLoading.show();
            // req holds the pending call and is reset to null in every callback path.
            req = HTTP.getTravelMakeList(countryId, params,cityId);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {
                
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    JSONArray json = (JSONArray) data;
                    try {
                        List<Line> tmpList = json2data(json);
                        // what 1 carries the parsed list; what 0 carries the text to show in a
                        // toast.
                        handler.sendMessage(handler.obtainMessage(1, tmpList));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0,getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                
                @Override
                protected void onError(int statusCode,String statusMessage,Exception exception) {
                    ELog.e(new StringBuilder("Error:").append(statusCode)
                            .append(" Msg:").append(statusMessage)
                            .append(" Exception:").append(exception == null ? null : exception.getMessage()).toString());
                    // -99998: request canceled
                    if (statusCode != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, statusMessage));
                    }
                    req = null;
                }
            });
        } else {
            showToast(R.string.err_network,Toast.LENGTH_SHORT);
        }
    }
    
    @SuppressWarnings({"unchecked"})
    @Override
    public boolean handleMessage(Message msg) {
        // Both message kinds close the loading dialog opened in obtainData.
        if (msg.what == 0) {
            dismissLoadingDialog();
            showToast(msg.obj.toString(),Toast.LENGTH_SHORT);
        } else if (msg.what == 1) {
            dismissLoadingDialog();
            List<Line> tmpList = (List<Line>) msg.obj;
            synchronized (data) {
                // Results are appended, not swapped in, so a second fetch adds to the rows already
                // shown.
                data.addAll(tmpList);
                adapter.notifyDataSetChanged();
            }
            // The empty view is checked only after a successful load, so an error leaves it as it
            // was.
            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v instanceof JourneyLineItemView) {
            JourneyLineItemView itemView = (JourneyLineItemView) v;
            // data and index are read straight from the row's protected fields, set by its last
            // update.
            JourneyActivity.start(this,itemView.data.getId());
            App.BACKSTAGE.addStatistics(App.BACKSTAGE.statistics.customJourneyResultItem(getApplicationContext(), itemView.data.getId(), itemView.index));
        }
    }
    
    private class AdapterImpl extends BaseAdapter {

        @Override
        public int getCount() {
            synchronized (data) {
                return data.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (data) {
                return data.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            synchronized(data) {
                JourneyLineItemView item;
                // Options, click listener and cover size are set only on new views; recycled views
                // keep them, so update is the only per-row step.
                if (convertView == null) {
                    item = new JourneyLineItemView(parent.getContext());
                    item.setDisplayImageOptions(coverOptions,avatarOptions);
                    item.setOnClickListener(JourneyListActivity.this);
                    item.setImageSize(itemSize, itemSize);
                } else {
                    item = (JourneyLineItemView) convertView;
                }
                // The position becomes the row's index in its statistics.
                item.update(data.get(position),fromDestinationId,position);
                return item;
            }
        }
    }
}
