/*
 * Shows the signed-in user's notifications in a pull-to-refresh list that loads further pages from
 * its footer. Each request goes out on the shared OkHttp client. Its callback turns the JSON into
 * a page wrapper and sends it to the handler. handleMessage then applies the page on what 1,
 * reports an error on what 0, and sends the user to log in again on what 10. The adapter holds the
 * current page and next-page values. A refresh asks for page 1 and clears the list, while footer
 * loading asks for page + 1 and appends. The adapter's items go into the saved-state bundle and
 * are restored from it instead of being fetched again.
 */
package com.ixrivel.travel.account.center.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.push.PushMessageHandler;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.list.HSZSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {

	/**
	 * Wraps the list for pull-to-refresh; handleMessage stops its spinner on both the success and
	 * the error paths.
	 */
	private HSZSwipeListView<NotifyMessage> swipe;
	/**
	 * Besides the items, holds the page and nextPage values that onFooterLoad uses to pick the
	 * next request.
	 */
	private final AdapterImpl adapter = new AdapterImpl();
	/**
	 * List footer that shows the empty image, using states 0 and 2 set in this class.
	 */
	private HSZFooterView viewFooter;
	private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// A pull reloads from page 1 with isClear set, so the reply replaces the current items
			// instead of being appended.
			obtainData(1, true);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view was already built, the same tree is returned, keeping the list and its
		// scroll state.
		if (root != null) {
			return root;
		}
		
		FrameLayout view = new FrameLayout(host);
		
		ImageView empty = new ImageView(host);
		empty.setImageResource(R.drawable.result_default);
		
		viewFooter = new HSZFooterView(host);
		viewFooter.setEmptyView(empty);
		// Stays hidden until the first successful load turns this off, so the empty image shows
		// only once a reply has arrived.
		viewFooter.setHideIfEmpty(true);
		viewFooter.setAdapter(adapter);
		
		HSZSimpleListView<NotifyMessage> list = new HSZSimpleListView<NotifyMessage>(host);
		list.setDividerHeight(0);
		list.addFooterView(viewFooter);
		list.setFooterDividersEnabled(false);
		list.setAdapter(adapter);
		// A transparent selector, so rows get no pressed highlight.
		list.setSelector(new ColorDrawable(0));
		
		swipe = new HSZSwipeListView<NotifyMessage>(host);
		swipe.setReference(list);
		swipe.setColorSchemeColors(host.getResources().getColor(R.color.main));
		swipe.setOnRefreshListener(refreshListener);
		
		// -1 is MATCH_PARENT for both width and height.
		view.addView(swipe, -1, -1);
		
		root = view;
		
		initLoading();
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The items are written before the superclass state, under the adapter's own key.
		adapter.saveInstanceState(outState);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// A fresh start fetches page 1, while a restored one refills the adapter from the bundle
		// without a network call.
		if (savedInstanceState == null) {
			showLoading();

			obtainData(1, true);
		} else {
			adapter.restoreInstanceState(savedInstanceState);
			adapter.notifyDataSetChanged();
			viewFooter.update();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// With no host, the message is dropped, but it still counts as handled.
		if (host != null) {
			dismissLoading();
			
			switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
					}
					
					if (swipe.isRefreshing()) {
						swipe.setRefreshing(false);
					}
					// Called on failure as well as on success, so the adapter's load cycle ends
					// either way.
					adapter.loaded();
					viewFooter.setState(0);
					
					break;
					
				case 1:
					if (swipe.isRefreshing()) {
						swipe.setRefreshing(false);
					}
					
					// msg.obj is the wrapper built by json2data for this what code.
					ListDataWrapper<NotifyMessage> wrapper = (ListDataWrapper<NotifyMessage>) msg.obj;
					
					// the first page replaces everything, so pending push notifications are cleared
					if (wrapper.page == 1) {
						PushMessageHandler.clearAll(host);
					}
					
					synchronized (adapter) {
						// isClear is true for page-1 loads and false for footer loads, so appended
						// pages keep the earlier items.
						if (wrapper.isClear) {
							adapter.clear();
						}
						adapter.addAll(wrapper.data);
						
						// Copying the paging values here lets the next footer load ask for page +
						// 1 and stop when nextPage is -1.
						adapter.page = wrapper.page;
						adapter.nextPage = wrapper.nextPage;
						adapter.notifyDataSetChanged();
						adapter.loaded();
						
						viewFooter.setHideIfEmpty(false);
						viewFooter.setState(0);
					}
					
					break;
					
				case 10:
					// After the token is handled, the hosting activity is closed.
					LoginActivity.handleTokenInvalid();
					
					host.finish();
					
					break;
			}
		}
		
		return true;
	}
	
	/**
	 * page and isClear are captured by the callback and carried through json2data into the
	 * wrapper.
	 */
	private void obtainData(final int page, final boolean isClear) {
		if (host != null) {
			// Without a network or a logged-in user, no request is made and an empty message 0
			// reaches handleMessage, so dismissLoading is still called on these paths.
			if (!App.PHONE.isNetworkAvailable()) {
				showToast(R.string.err_network, Toast.LENGTH_SHORT);
				handler.sendEmptyMessage(0);
				
			} else {
				if (App.SELF == null) {
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					handler.sendEmptyMessage(0);
					
					if (host == null) {
						host = (BaseActivity) App.ACTIVITIES.getCurrent();
					}
					
					startActivity(new Intent(host, LoginActivity.class));
					
				} else {
					// The request is built from the user's token and the page; when it is null,
					// nothing is sent.
					RequestParams req = HTTP.getNotificationData(App.SELF.getToken(), false, page);
					
					if (req != null) {
						OkHttpClient http = App.http;
						
						NBSOkHttp2Instrumentation.newCall(http, NBSOkHttp2Instrumentation.build(req.toRequestBuilder())).enqueue(new JsonHttpResponse() {
							
							@Override
							protected void onComplete(Object data) {
								ELog.i(data.toString());
								
								try {
									ListDataWrapper<NotifyMessage> tmp = json2data(
											(JSONObject) data,
											page,
											isClear
											);
									
									handler.sendMessage(handler.obtainMessage(1, tmp));
								} catch (Exception e) {
									ELog.e(e);
									e.printStackTrace();
									
									if (host != null && !isDetached()) {
										handler.sendMessage(handler.obtainMessage(0, host.getString(R.string.err_obtain_data)));
									}
								}
							}

							@Override
							protected void onError(int code, String msg, Exception e) {
								ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
								
								// Code 10 becomes message 10, and any other code except -99998
								// becomes message 0 with the server's text. -99998 sends no
								// message at all.
								if (code == 10) {
									handler.sendEmptyMessage(10);
								} else if (code != -99998) {
									handler.sendMessage(handler.obtainMessage(0, msg));
								}
							}
							
						});
					}
				}
			}
		}
	}

	private ListDataWrapper<NotifyMessage> json2data(JSONObject obj, final int page, final boolean isClear) throws Exception {
		// A value of -1 tells onFooterLoad that there are no more pages.
		final int nextPage = Tools.getInt(obj, "nextPage");
		
		JSONArray array = obj.optJSONArray("list");
		List<NotifyMessage> tmp = new ArrayList<NotifyMessage>();

		// A missing or empty "list" still yields a wrapper, so a refresh with no items still
		// clears the list.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); ++i) {
				tmp.add(new NotifyMessage(array.getJSONObject(i)));
			}
			
		}
		
		// The total passed is always 0.
		return new NotifyMessage.MessageListDataWrapper(page, nextPage, 0, isClear, tmp);
	}

	/**
	 * Binds items to reused NotificationItem rows and loads the next page from the footer.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<NotifyMessage> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationItem item;
			
			if (convertView == null) {
				item = new NotificationItem(host);
			} else {
				// The cast holds because this adapter only ever creates NotificationItem rows.
				item = (NotificationItem) convertView;
			}
			
			item.update(get(position));
			
			return item;
		}
		
		@Override
		public void onFooterLoad() {
			// For example, after page 2 with nextPage 3, the footer enters state 2 and page 3 is
			// requested with isClear false.
			if (nextPage != -1) {
				super.onFooterLoad();

				viewFooter.setState(2);
				obtainData(page + 1, false);
			}
		}

		@Override
		public void saveInstanceState(Bundle outState, Object... params) {
			super.saveInstanceState(outState, params);
			
			// The items are stored as a parcelable list, so NotifyMessage must stay Parcelable.
			outState.putParcelableArrayList(getSavedDataSourceKey(), getAll());
		}
		
		@Override
		public void restoreInstanceState(Bundle inputState, Object... params) {
			super.restoreInstanceState(inputState, params);
			
			ArrayList<NotifyMessage> dataSource = inputState.getParcelableArrayList(getSavedDataSourceKey());
			
			// The restored items are appended to whatever the adapter already holds.
			addAll(dataSource);
		}
		
	}
}
