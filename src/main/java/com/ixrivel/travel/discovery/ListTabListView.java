/*
 * Shows a pull-to-refresh, footer-paged list of discovery items for one tag, fetched over HTTP and
 * parsed into typed list items. startRequest attaches the adapter, adds a gallery header for
 * "index" tags when gallerys is set, and loads page 1. Swipe refresh also reloads page 1, and the
 * footer loads page + 1 until nextPage is -1. Network callbacks never touch views; they post
 * HANDLER_UPDATE or HANDLER_TOAST messages, and handleMessage applies the result, resets the
 * footer and stops the refresh spinner. nextTime is carried from each response into the next index
 * request.
 */
package com.ixrivel.travel.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.data.IDiscoverDataProvider;
import com.ixrivel.travel.discovery.data.LineListItem;
import com.ixrivel.travel.discovery.data.PlcardListItem;
import com.ixrivel.travel.discovery.data.ProductListItem;
import com.ixrivel.travel.discovery.data.QingyoujiListItem;
import com.ixrivel.travel.discovery.data.TopicListItem;
import com.ixrivel.travel.discovery.data.VideoListItem;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.GalleryItem;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTabListView extends DiscoverBaseView implements Handler.Callback {

	protected final int HANDLER_TOAST = 0;

	protected final int HANDLER_UPDATE = 1;

	/**
	 * Cursor read from every response's "nextTime" and sent with the next index request; it is
	 * reset to 0 whenever page 1 is requested.
	 */
	private int nextTime = 0;

	protected final DiscoveryListAdapter adapter = new DiscoveryListAdapter();

	/**
	 * Built without a Looper, so messages run on the thread that constructed this view.
	 */
	final Handler handler = new Handler(this);

	public TagItem tagItem;

	public GalleryItem[] gallerys;

	public HSZSimpleListView list;

	SwipeRefreshLayout swipe;

	private DiscoverHeaderView viewHeader;

	private HSZFooterView viewFooter;

	/**
	 * Pixel {width, height} pairs sent with every request so the server can size cover images.
	 */
	private int[] bigCoverSize;
	private int[] middCoverSize;

	public ListTabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListTabListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ListTabListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		int screenWidth = res.getDisplayMetrics().widthPixels;
		// Integer division truncates; for example, a 1080-pixel-wide screen gives 1080 * 340 / 640
		// = 573.
		int heightGallery = screenWidth * 340 / 640;
		bigCoverSize = new int[] { screenWidth, heightGallery };

		int smallSize = res.getDimensionPixelSize(R.dimen.avatar_size_small);
		middCoverSize = new int[] { smallSize, smallSize };

		int colorDivider = res.getColor(R.color.grey_lv5);
		viewFooter = new HSZFooterView(context);
		ImageView emptyView = HSZAbstractListViewAdapter
				.createImageDefaultEmptyView(context,
						R.drawable.result_default);
		viewFooter.setBackgroundColor(colorDivider);
		viewFooter.setEmptyView(emptyView);
		viewFooter.setAdapter(adapter);

		viewHeader = new DiscoverHeaderView(getContext());
		// The header gallery uses the same full-width size as bigCoverSize.
		viewHeader.setImageSize(getResources().getDisplayMetrics().widthPixels,
				heightGallery);

		list = new HSZSimpleListView(context);
		list.addFooterView(viewFooter);
		list.setSelector(android.R.color.transparent);
		list.setDivider(res.getDrawable(R.color.grey_lv5));
		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.padding_small));
		swipe = new SwipeRefreshLayout(context);
		swipe.setColorSchemeColors(res.getColor(R.color.main));
		swipe.setOnRefreshListener(onRefreshListener);
		swipe.addView(list);
		addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			ELog.e("onRefresh");

			// A refresh always restarts at page 1, so the adapter is cleared once non-empty
			// results arrive.
			obtainData(1);
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Messages are dropped if the context is not a BaseActivity or the activity is finishing,
		// so late replies never update a closing screen.
		Context context = getContext();
		if (context instanceof BaseActivity) {
			context = (BaseActivity) context;
		} else {
			context = null;
		}
		if (context == null || ((BaseActivity) context).isFinishing()) {
			return true;
		}
		// Dispatched for every message that passes the activity check, whether it is an update or
		// a toast.
		DiscoverEvent event = new DiscoverEvent(6, 2);
		BaseApplication.dispatchEvent(event);
		if (msg.what == HANDLER_UPDATE) {
			int page = msg.arg1;
			int nextPage = msg.arg2;
			@SuppressWarnings("unchecked")
			ArrayList<IDiscoverDataProvider> source = (ArrayList<IDiscoverDataProvider>) msg.obj;
			// A null or empty page leaves the list untouched, including its current page and
			// nextPage.
			if (source == null || source.size() == 0) {
				adapter.loaded();
				viewFooter.setState(0);
				swipe.setRefreshing(false);
				return true;
			}
			// Locks on the adapter, as isEmpty does, so a reader never sees it half-cleared.
			synchronized (adapter) {
				// Page 1 replaces the contents; any other page is appended after the existing
				// rows.
				if (page == 1) {
					adapter.clear();
				}
				adapter.page = page;
				adapter.nextPage = nextPage;
				adapter.addAll(source);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
				if (swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}
			// The list is made visible only after a non-empty update.
			ViewTools.setViewVisibility(swipe, View.VISIBLE);
		} else if (msg.what == HANDLER_TOAST) {
			// A null text, such as an error with no message, skips the toast but still resets the
			// footer and spinner.
			if (msg.obj != null) {
				((BaseActivity) context).showToast((String) msg.obj, Toast.LENGTH_SHORT);
			}
			adapter.loaded();
			viewFooter.setState(0);
			swipe.setRefreshing(false);
		}
		return true;
	}

	public void obtainData(final int page) {
		// When offline, only the network-error toast is posted and no request is made.
		if (!App.PHONE.isNetworkAvailable()) {
			handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getResources()
					.getString(R.string.err_network)));
			return;
		}
		if (tagItem != null) {
			RequestParams data = null;
			// Only "index" and "tag" types build a request; any other type leaves data null, and
			// nothing is sent or posted.
			if ("index".equals(tagItem.type)) {
				if (page == 1) {
					nextTime = 0;
				}
				data = HTTP.obtainDiscoveryIndexData(page, nextTime,
						bigCoverSize, middCoverSize);
			} else if ("tag".equals(tagItem.type)) {
				data = HTTP.obtainDiscoveryTopicData(page, tagItem.id,
						bigCoverSize, middCoverSize);
			}
			if (data != null) {
				// The response is handled asynchronously, so results reach the views only through
				// the handler.
				App.http.newCall(data.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object data) {
						ELog.i(data.toString());
						try {
							JSONObject response = (JSONObject) data;
							// Updated from every response, including "tag" responses, which never
							// send it back.
							nextTime = Tools.getInt(response, "nextTime");
							int nextPage = Tools
									.getInt(response, "nextPage");

							ArrayList<IDiscoverDataProvider> source = new ArrayList<>();

							// Each item records the adapter's count at response time (0 for page 1)
							// plus its index in the response list, e.g. 20 rows shown and i = 3
							// gives 23. Unknown types are skipped but still use up an index.
							int position = page == 1 ? 0 : adapter.getCount();
							// A missing or empty "list" gives an empty source, which handleMessage
							// treats as "nothing changed".
							JSONArray list = response.optJSONArray("list");
							if(list != null && list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject dataItem = list.optJSONObject(i);
									String type = dataItem.optString("type");
									int showType = Tools
											.getInt(dataItem, "showtype");
									// A "topic" with showtype 4 becomes a VideoListItem; any other
									// showtype becomes a TopicListItem.
									if ("topic".equals(type)) {
										if (4 == showType) {
											source.add(new VideoListItem(dataItem, tagItem.position,
													position + i));
										} else {
											source.add(new TopicListItem(dataItem, tagItem.position,
													position + i));
										}
									} else if ("shTopic".equals(type)) {
										source.add(new QingyoujiListItem(dataItem, tagItem.position,
												position + i));
									} else if ("indexImg".equals(type)) {
										source.add(new PlcardListItem(dataItem, tagItem.position,
												position + i));
									} else if ("product".equals(type)) {
										source.add(new ProductListItem(dataItem, tagItem.position,
												position + i));
									} else if ("line".equals(type)) {
										source.add(new LineListItem(dataItem, tagItem.position,
												position + i));
									}
								}
							}

							// The requested page goes in arg1 so handleMessage knows whether to
							// clear the list first.
							handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, page, nextPage, source));
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler
									.sendMessage(handler.obtainMessage(HANDLER_TOAST, getResources()
											.getString(R.string.err_obtain_data)));
						}
					}

					@Override
					protected void onError(int error, String msg, Exception e) {
						ELog.e("Error:" + error + " Msg:" + msg
								+ " Exception:" + (e == null ? null : e.getMessage()));
						// Error -99998 returns without posting anything, so the footer and spinner
						// are left as they are.
						if (error == -99998) {
							return;
						}
						handler
								.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					}
				});
			}
		}
	}

	/**
	 * Rows reuse a DiscoveryItemModule through the recycled view's tag; page and nextPage are
	 * inherited fields set by handleMessage.
	 */
	public class DiscoveryListAdapter extends
			HSZAbstractListViewAdapter<IDiscoverDataProvider> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscoveryItemModule module;
			if (convertView == null) {
				module = new DiscoveryItemModule(parent.getContext());
			} else {
				// The cast expects the recycled view's tag to hold its DiscoveryItemModule.
				module = (DiscoveryItemModule) convertView.getTag();
			}
			module.setData(get(position));
			return module.root;
		}

		@Override
		public void onFooterLoad() {
			// nextPage comes from the last non-empty response; -1 stops paging, so no further page
			// is requested.
			if (nextPage == -1) {
				// 无更多的时候
				return;
			}
			super.onFooterLoad();
			// The footer stays in state 2 until handleMessage sets it back to 0.
			viewFooter.setState(2);
			obtainData(page + 1);
		}
	}

	@Override
	public void startRequest(Object... params) {
		if (tagItem != null) {
			if ("index".equals(tagItem.type)) {
				if (gallerys != null) {
					viewHeader.update(gallerys);
					// The header check stops repeated startRequest calls from adding the gallery
					// header twice.
					if (list.getHeaderViewsCount() == 0) {
						list.addHeaderView(viewHeader);
					}
				}
			}
			list.setAdapter(adapter);
			obtainData(1);
		}
	}

	/**
	 * Does nothing, so requests already in flight still post their results to the handler.
	 */
	@Override
	public void cancelRequest(Object... params) {
	}

	@Override
	public boolean isEmpty() {
		synchronized (adapter) {
			return adapter.isEmpty();
		}
	}

	@Override
	public void toTop() {
		list.setSelection(0);
	}
}
