/*
 * Adapter for search results of QingyoujiItem: it binds recycled rows, loads result pages from the
 * server and opens a topic when a row is clicked. obtainData builds the request from the keyword
 * and a begin index, clears the list when begin is 1, and sets the footer to state 2. It then
 * parses the asynchronous response into a ListDataWrapper, which it posts to the base class's
 * handler with what -2, or it posts an error message with what -1. getView, onItemClick and the
 * clear in obtainData all lock this adapter, so the list is not emptied while one of them reads
 * it.
 */
package com.ixrivel.travel.index.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.topic.list.QingyoujiListActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class QingyoujiAdapter extends BaseSearchAdapter<QingyoujiItem> {

	QingyoujiAdapter(SearchTabsFragment host) {
		super(host);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		QingyoujiItemView view;

		if (convertView == null) {
			view = new QingyoujiItemView(parent.getContext());
			// Only new rows get their layout params: full width, with a height equal to the
			// picture-size dimension. Recycled rows keep the height they already have.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, host.getResources().getDimensionPixelSize(R.dimen.full_search_tabs_picture_size)));
		} else {
			view = (QingyoujiItemView) convertView;
		}

		view.update(position, get(position), keyword);

		return view;
	}

	@Override
	protected void obtainData(final int begin) {
		// If no user is signed in, the token is null. When the builder returns null params, the
		// method returns before it touches the list or the footer.
		RequestParams params = HTTP.searchQingyouji(App.SELF == null ? null : App.SELF.getToken(), keyword, begin, false);
		if (params == null) {
			return;
		}

		// A begin of 1 marks the first page: the old results are cleared, and the wrapper's
		// first-page flag below is also set.
		if (begin == 1) {
			synchronized (this) {
				clear();
			}
		}
		footerState = 2;
		viewFooter.setState(footerState);

		Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
		NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(Object data) {
				// The response can arrive after the fragment has been removed. Returning here
				// avoids calling getString on a detached host.
				if (host == null || !host.isAdded()) {
					return;
				}

				ELog.i(data.toString());
				try {
					JSONObject jo = (JSONObject) data;
					int preload = Tools.getInt(jo, "nextPage");
					int total = Tools.getInt(jo, "totalCount");
					// A missing "list" array gives an empty page, not an exception.
					JSONArray array = jo.optJSONArray("list");
					int length = array == null ? 0 : array.length();
					List<QingyoujiItem> result = new ArrayList<QingyoujiItem>(length);

					for (int i = 0; i < length; ++i) {
						result.add(new QingyoujiItem(array.getJSONObject(i)));
					}
					// The wrapper carries the begin index, the nextPage and totalCount values and
					// the first-page flag together with the parsed items.
					ListDataWrapper<QingyoujiItem> wrapper = new ListDataWrapper<QingyoujiItem>(QingyoujiItem.class.getName(), begin, preload, total, begin == 1, result);

					handler.sendMessage(handler.obtainMessage(-2, wrapper));
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1, host.getString(R.string.err_obtain_data)));
				}
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				// Errors with this code are only logged. Every other code posts the server's
				// message with what -1.
				if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(-1, msg));
				}
			}
		});
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// Clicks at positions at or past getCount() open nothing.
		if (position < getCount()) {
			QingyoujiItem data = get(position);
			QingyoujiListActivity.start(host.getActivity(), data.id);
		}
		NBSEventTraceEngine.onItemClickExit();
	}
}
