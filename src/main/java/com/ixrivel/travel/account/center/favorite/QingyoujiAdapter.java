/*
 * Feeds the favorite topics list with the same flow as the point adapter, but requests favorites
 * of kind "shtopic" and builds QingyoujiItem objects. Page counters, dataSource and
 * isRequestComplated are inherited and shared between the async callback and the save/restore
 * pair. Parsed pages reach the inherited handler as a ListDataWrapper under code -2, and failures
 * go under code -1 with a message. getView recycles QingyoujiItemView rows at a height of
 * pictureSize[0].
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class QingyoujiAdapter extends BaseFavoriteAdapter<QingyoujiItem> {

	QingyoujiAdapter(BaseFavoriteFragment host, String itemType) {
		super(host, itemType);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The class-name prefix keeps these keys apart from other adapters saving into the same
		// Bundle.
		final String className = getClass().getName();
		outState.putParcelable(className + "_data",
				new ListDataWrapper<QingyoujiItem>(QingyoujiItem.class.getName(), page,
						nextPage, total, false, dataSource));
		outState.putBoolean(className + "_state", isRequestComplated);
	}

	/**
	 * Expects the entry written by onSaveInstanceState; the loaded list is replaced by the saved
	 * items.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		final String className = getClass().getName();
		final ListDataWrapper<QingyoujiItem> data = savedInstanceState
				.getParcelable(className + "_data");
		page = data.page;
		nextPage = data.nextPage;
		total = data.total;
		dataSource.clear();
		dataSource.addAll(data.data);
		isRequestComplated = savedInstanceState.getBoolean(className + "_state");
	}

	/**
	 * Shares the adapter lock with the clear in obtainData, so binding never overlaps emptying the
	 * list.
	 */
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		QingyoujiItemView view;
		if (null == convertView) {
			view = new QingyoujiItemView(parent.getContext());
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, pictureSize[0]));
		} else {
			view = (QingyoujiItemView) convertView;
		}
		view.update(position, get(position));
		return view;
	}

	@Override
	protected void obtainData(final int page) {
		MyFavoriteActivity activity = host.getMyFavoriteActivity();
		if (null != activity) {
			if (!App.PHONE.isNetworkAvailable()) {
				BaseActivity.showToast(host.getActivity(),
						R.string.err_network, Toast.LENGTH_SHORT);
			} else if (null == App.SELF) {
				BaseActivity.showToast(host.getActivity(),
						R.string.please_login, Toast.LENGTH_SHORT);
				host.startActivity(new Intent(host.getActivity(),
						LoginActivity.class));
			} else {
				RequestParams request = HTTP.obtainMyFavorites(
						App.SELF.getToken(), page, activity.cityId, "shtopic");
				if (null != request) {
					// Only a first-page request clears the list; later pages keep what is already
					// loaded.
					if (page == 1) {
						synchronized (this) {
							clear();
						}
					}
					host.viewFooter.setState(2);
					NBSOkHttp2Instrumentation.newCall(App.http,
							NBSOkHttp2Instrumentation.build(request.toRequestBuilder())).enqueue(new JsonHttpResponse() {

						@Override
						protected void onComplete(Object response) {
							// A reply for a detached fragment is ignored entirely, including the
							// completion flag.
							if (null != host && !host.isDetached()) {
								ELog.i(response.toString());
								isRequestComplated = true;
								try {
									JSONObject data = (JSONObject) response;
									int nextPage = Tools.getInt(data,
											"nextPage");
									int total = Tools.getInt(data, "totalCount");
									JSONArray array = data
											.optJSONArray("list");
									// A missing "list" array is treated as zero items.
									final int size = null == array ? 0 : array
											.length();
									List<QingyoujiItem> dataSource = new ArrayList<QingyoujiItem>(
											size);
									for (int i = 0; i < size; i++) {
										JSONObject json = array
												.getJSONObject(i);
										QingyoujiItem item = new QingyoujiItem(json);
										dataSource.add(item);
									}
									ListDataWrapper<QingyoujiItem> wrapper = new ListDataWrapper<QingyoujiItem>(
											QingyoujiItem.class.getName(), page,
											nextPage, total, (page == 1),
											dataSource);
									handler.sendMessage(handler.obtainMessage(
											-2,
											wrapper));
								} catch (Exception e) {
									ELog.e(e);
									e.printStackTrace();
									// Any cast or per-item parse failure replaces the whole page
									// with a generic error message.
									handler.sendMessage(handler.obtainMessage(
											-1, host
													.getString(R.string.err_obtain_data)));
								}
							}
						}

						@Override
						protected void onError(int errorCode, String message,
								Exception exception) {
							ELog.e("Error:" + errorCode + " Msg:" + message + " Exception:" + (null == exception?null:exception.getMessage()));
							// This code is logged only and not forwarded to the handler.
							if (-99998 != errorCode) {
								handler.sendMessage(handler.obtainMessage(
										-1,
										message));
							}
						}
					});
				}
			}
		}
	}

}
