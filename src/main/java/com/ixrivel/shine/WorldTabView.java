/*
 * Shows pages of topic Info items in a tab. obtainData fetches a page over HTTP, json2data turns
 * the "res" array into items, and the callbacks pass either a data wrapper or error text to the
 * inherited handler. getView draws each row as a SimpleTopicView with square cover options, and
 * getDataWrapper snapshots the adapter's paging state and items.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.shine.topic.SimpleTopicView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.ELog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldTabView extends AbsTabView<Info> {

	private DisplayImageOptions coverOptions;
	
	public WorldTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WorldTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorldTabView(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
	}

	@Override
	protected List<Info> json2data(JSONArray ja) throws JSONException {
		LinkedList<Info> tmp = new LinkedList<Info>();
        Info item;

        for (int i = 0, len = ja.length(); i < len; i++) {
            item = new Info(ja.getJSONObject(i));
            tmp.add(item);
        }

        return tmp;
	}

	@Override
	public boolean obtainData(final int page, final boolean isClear) {
		
		// When offline, the error text goes to the handler with code 0 and false is returned
		// without sending a request.
		if (!App.PHONE.isNetworkAvailable()) {
    		handler.sendMessage(handler.obtainMessage(0,
    				getResources().getString(R.string.err_network)));
			return false;
		}
		
		isForceUpdate = false;
		
		// The first page shows the loading layer only when the parent SwipeListView is not already
		// refreshing, so a pull shows a single indicator.
		if (page == 1) {
			SwipeListView<Parcelable> swipeListView = (SwipeListView<Parcelable>) getParent();
			if (!swipeListView.isRefreshing()) showLoading();
		}
        
        // Logged-out users send a null token; coverSize is inherited from the base view.
        req = HTTP.obtainShineWorlds(App.SELF == null ? null : App.SELF.getToken(), page, coverSize);
        // Each callback clears req only if it still holds this request, so a newer request started
        // in the meantime is kept.
        final RequestWrapper sent = req;
        JsonHttpResponse response = new JsonHttpResponse() {

            @Override
            protected void onComplete(Object dataObject) {
                ELog.i(dataObject.toString());
                try {
                    JSONObject jo = (JSONObject) dataObject;
                    List<Info> data = json2data(jo.getJSONArray("res"));
                    // nextPage arrives as a string. A non-numeric value falls into the catch and
                    // reports a fetch error. For example, page 1 with nextPage "2" yields a
                    // wrapper of (1, 2, 0, isClear, items), sent with code 1.
                    int nextPage = Integer.parseInt(jo.getString("nextPage"));
                    Info.InfoListDataWrapper dw = new Info.InfoListDataWrapper(page, nextPage, 0, isClear, data);
                    handler.sendMessage(handler.obtainMessage(1, dw));
                    if (req == sent) req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0,
                    		getResources().getString(R.string.err_obtain_data)));
                    if (req == sent) req = null;
                }
            }

            @Override
            protected void onError(int statusCode, String msg, Exception exception) {
                ELog.e("Error:" + statusCode + " Msg:" + msg + " Exception:"
                        + (exception == null ? null : exception.getMessage()));
                // Status 10 sends code -1, status -99998 sends nothing, and any other status sends
                // msg with code 0.
                if (statusCode == 10) {
                    handler.sendEmptyMessage(-1);
                } else if (statusCode != -99998) {
                    handler.sendMessage(handler.obtainMessage(0, msg));
                }
                if (req == sent) req = null;
            }
        };
        
        App.http.newCall(req.request).enqueue(response);
        return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleTopicView view;
		Info item = adapter.get(position);
		
        // Rows are recycled, and the cover options are set only when a row view is first created.
        if (convertView == null) {
        	view = new SimpleTopicView(getContext());
        	view.setDisplayImageOptions(coverOptions);
        } else {
        	view = (SimpleTopicView) convertView;
        }

        // The second argument is true only for the last row.
        view.update(item, position == adapter.getCount() - 1);
        return view;
	}

	@Override
	public ListDataWrapper<Info> getDataWrapper() {
		// isClear is false and the third field is 0, matching what obtainData sends.
		return new Info.InfoListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.getAll());
	}
	
}
