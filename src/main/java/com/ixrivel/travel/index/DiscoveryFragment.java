/*
 * Shows a paged discovery feed in a pull-to-refresh list, with a search bar and an optional
 * picture gallery at the top. The view tree is built once and kept in root, and onViewCreated
 * either restores the saved page state or asks for page 1. obtainMore sends the request; its
 * callbacks run off the UI path and only post messages to handler, and handleMessage applies the
 * page to the adapter. galleryData is written while page 1 is parsed and read by updateHeaderView
 * when that page's message arrives. The search panel is moved between two child positions of the
 * root container as the list scrolls.
 */
package com.ixrivel.travel.index;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.channel.ChannelActivityModule;
import com.ixrivel.travel.common.MultiplePictureTitleView;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.search.FullSearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment implements
		HSZSimpleListView.OnScrollListener {

	/**
	 * Generic list whose header rows are the search placeholder followed by the gallery header.
	 */
	HSZSimpleListView<?> list;
	View panelSearch;
	HSZFooterView viewFooter;
	DiscoverHeaderView viewHeader;
	SwipeRefreshLayout swipe;

	ViewGroup rootContainer;

	/**
	 * Created only when checkChannelActivity decides the channel activity must be shown, so it may
	 * stay null.
	 */
	private ChannelActivityModule moduleChannel;

	/** 搜索栏锚定在容器中 */
	private final int SEARCH_PANEL_DOCKED_INDEX = 0;
	/** 搜索栏浮动在容器 */
	private final int SEARCH_PANEL_FLOATING_INDEX = 1;

	final AdapterImpl adapter = new AdapterImpl();

	/**
	 * Width and height of the gallery picture in pixels, sent with each request and applied to the
	 * header.
	 */
	private final int[] pictureSize = new int[2];
	/**
	 * Square avatar size, sent with each request.
	 */
	private final int[] circlePicSize = new int[2];

	/** 0: 在滚动容器之上; 1: 浮动在滚动容器 */
	private int panelSearchIndexForContainer = SEARCH_PANEL_DOCKED_INDEX;

	private GalleryItem[] galleryData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		pictureSize[0] = dm.widthPixels;
		// Keeps a 640:340 ratio with integer division, e.g. a width of 1080 gives 1080*340/640 =
		// 573.
		pictureSize[1] = pictureSize[0] * 340
				/ 640;
		circlePicSize[0] = circlePicSize[1] = res
				.getDimensionPixelSize(R.dimen.avatar_size_micro);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When root survives from an earlier view creation, it is returned unchanged and nothing
		// is rebuilt or re-registered.
		if (root == null) {
			rootContainer = (ViewGroup) inflater.inflate(
					R.layout.discovery, container, false);
			root = rootContainer;
			final Resources res = host.getResources();
			// A blank row with the search bar's height, added as the first list header; it
			// reserves that space at the top of the list and opens search when tapped.
			final View panelSearchPlaceholder = new View(host);
			panelSearchPlaceholder
					.setOnClickListener(onSearchClickListener);
			panelSearchPlaceholder
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							res.getDimensionPixelSize(R.dimen.discovery_search_row_height)));
			panelSearch = root.findViewById(R.id.search_container);
			panelSearch.setOnClickListener(onSearchClickListener);

			viewHeader = new DiscoverHeaderView(host);
			viewHeader.setImageSize(pictureSize[0],
					pictureSize[1]);
			viewFooter = new HSZFooterView(container.getContext());
			viewFooter.setHideIfEmpty(true);

			{ // PINNED HEAD
			list = (HSZSimpleListView<?>) root
					.findViewById(R.id.list);
			list.addHeaderView(panelSearchPlaceholder);
			list.addHeaderView(viewHeader);
			list.addFooterView(viewFooter);
			list.setOnScrollListener(this);
			}

			swipe = (SwipeRefreshLayout) root
					.findViewById(R.id.swipe);
			swipe.setColorSchemeColors(res.getColor(R.color.main));
			swipe.setOnRefreshListener(onRefreshListener);

			// Runs only when the view is first built, not when an existing root is reused.
			checkChannelActivity();
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onSaveInstanceState always writes "data", so a bundle saved by this fragment always
		// holds the wrapper read here.
		if (savedInstanceState != null) {
			ListDataWrapper<IndexItem> wrapper = savedInstanceState
					.getParcelable("data");
			adapter.page = wrapper.page;
			adapter.nextPage = wrapper.nextPage;
			adapter.total = wrapper.total;
			adapter.clear();
			adapter.addAll(wrapper.data);

			Parcelable[] items = savedInstanceState.getParcelableArray("param1");
			if (items != null && items.length > 0) {
				galleryData = new GalleryItem[items.length];
				for (int i = 0; i < items.length; i++) {
					galleryData[i] = (GalleryItem) items[i];
				}
			}

			// Restores the swipe container's visibility, which stays hidden until a page has
			// arrived.
			int visibility = savedInstanceState.getInt("state");
			ViewTools.setViewVisibility(swipe, visibility);
		}

		list.setAdapter(adapter);
		viewFooter.setAdapter(adapter);
		viewFooter.update();

		updateHeaderView();

		// Only an empty adapter triggers a fetch, so restored or reused data is not downloaded
		// again.
		if (adapter.isEmpty()) {
			obtainMore(1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("data", new ListDataWrapper<IndexItem>(
				IndexItem.class.getName(), adapter.page, adapter.nextPage,
				adapter.total, false, adapter.getAll()));

		outState.putParcelableArray("param1", galleryData);

		outState.putInt("state", swipe.getVisibility());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(int offset) {
		// Offset 0 puts the panel back at child index 0 and a negative offset moves it to index 1;
		// positive offsets leave it where it is.
		if (offset == 0) {
			if (panelSearchIndexForContainer != SEARCH_PANEL_DOCKED_INDEX) {
				panelSearchIndexForContainer = SEARCH_PANEL_DOCKED_INDEX;
				// A view must be removed before it can be added at another index.
				rootContainer.removeView(panelSearch);
				rootContainer.addView(panelSearch,
						panelSearchIndexForContainer);
			}
		} else if (offset < 0) {
			if (panelSearchIndexForContainer != SEARCH_PANEL_FLOATING_INDEX) {
				panelSearchIndexForContainer = SEARCH_PANEL_FLOATING_INDEX;
				rootContainer.removeView(panelSearch);
				rootContainer.addView(panelSearch,
						panelSearchIndexForContainer);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after the fragment is detached are dropped.
		if (isDetached() || host == null) {
			return true;
		}
		// Message codes: 0 shows msg.obj as a toast, 1 carries a page of list data, -1 is the
		// token-invalid path, and 2 resets the footer, its loading flag and the refresh spinner
		// after a failed page (the offline path calls resetLoadingState directly).
		if (msg.what == 0) {
			showToast((String) msg.obj, Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			@SuppressWarnings("unchecked")
			ListDataWrapper<IndexItem> wrapper = (ListDataWrapper<IndexItem>) msg.obj;
			// getView is a synchronized method on the same adapter, so rows are never drawn while
			// the page data is being replaced.
			synchronized (adapter) {
				// On page 1, galleryData was already parsed before this message was posted, so the
				// header shows the new gallery.
				if (wrapper.page == 1) {
					updateHeaderView();
				}

				adapter.page = wrapper.page;
				adapter.nextPage = wrapper.nextPage;
				adapter.total = wrapper.total;
				// isClear is true only for page 1, so a refresh replaces the list and later pages
				// are appended.
				if (wrapper.isClear) {
					adapter.clear();
				}
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);

				// Stops the pull-to-refresh spinner once a page has been applied.
				if (swipe.isRefreshing()) {
					swipe.setRefreshing(false);
				}
			}

			ViewTools.setViewVisibility(swipe, View.VISIBLE);
		} else if (msg.what == -1) {
			LoginActivity.handleTokenInvalid();
		} else if (msg.what == 2) {
			resetLoadingState();
		}
		return true;
	}

	private void updateHeaderView() {
		// With no gallery data the header is removed; with data it is refreshed and re-added, so
		// exactly one copy comes after the search placeholder.
		if (galleryData != null && galleryData.length > 0) {
			ViewTools.setViewVisibility(viewHeader, View.VISIBLE);
			viewHeader.update(galleryData, true);

			if (list.getHeaderViewsCount() > 0) {
				list.removeHeaderView(viewHeader);
			}
			list.addHeaderView(viewHeader);

		} else {
			list.removeHeaderView(viewHeader);
		}
	}

	@Override
	public void onDestroyView() {
		// The channel module gets both teardown calls here because it lives no longer than this
		// view.
		if (moduleChannel != null) {
			moduleChannel.onDestroyView();
			moduleChannel.onDestroy();
		}
		if (viewHeader != null) {
			viewHeader.stopAutoPlay();
		}
		super.onDestroyView();
	}

	private void resetLoadingState() {
		// Clears the adapter's footer-loading flag so that a later footer load can request the
		// next page.
		adapter.onFooterLoadCompleted();
		viewFooter.setState(0);
		if (swipe.isRefreshing()) {
			swipe.setRefreshing(false);
		}
	}

	/** 渠道变化时展示渠道活动 */
	private void checkChannelActivity() {
		String channelConfig = Config.getChannel();
		final String channelCurrent = App.getChannel();
		// Shows the channel activity when no channel is stored yet or when the stored one differs
		// from the running app's channel.
		if (TextUtils.isEmpty(channelConfig)
				|| !channelConfig.equals(channelCurrent)) {
			moduleChannel = new ChannelActivityModule();
			moduleChannel.onCreate(host);
			moduleChannel.setOnShownListener(new HSZEventListener() {
				@Override
				public void onEvent(Object... params) {
					// Stores the channel only after the activity has been shown, so it is offered
					// again on the next launch if it never appeared.
					Config.setChannel(channelCurrent);
				}
			});
			moduleChannel.obtain();
		}
	}

	void obtainMore(final int page) {
		// Without a network the request is never sent, so the footer and spinner are reset at
		// once.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			resetLoadingState();
		} else {
			RequestParams params = HTTP.obtainDiscoveryData(
					App.SELF == null ? null : App.SELF.getToken(),
					page, pictureSize, circlePicSize);
			if (params != null) {
				App.http.newCall(params.toRequestBuilder().build()).enqueue(
						new JsonHttpResponse() {

							@Override
							protected void onComplete(Object objectData) {
								ELog.i(objectData.toString());
								try {
									JSONObject data = (JSONObject) objectData;

									// Gallery data arrives only with page 1, and it is parsed
									// before the message is posted so that handleMessage can read
									// it.
									if (page == 1) {//parse gallery data
										parseGalleryDataSource(data.optJSONArray("indexAdList"));
									}

									ArrayList<IndexItem> items = parseListDataSource(data
											.optJSONArray("list"));
									// The next page number comes from the response, and -1 stops
									// further footer loads.
									int nextPage = Tools.getInt(data, "nextPage");
									handler.sendMessage(handler
											.obtainMessage(
													1,
													new ListDataWrapper<IndexItem>(
															IndexItem.class
																	.getName(),
															page, nextPage, 0,
															page == 1, items)));
								} catch (Exception e) {
									ELog.e(e);
									e.printStackTrace();
									// Any parse failure resets the loading state first, then shows
									// a generic error toast unless the fragment is destroyed.
									handler.sendEmptyMessage(2);
									if (!isDestroyed) {
										handler.sendMessage(handler
												.obtainMessage(
														0,
														getString(R.string.err_obtain_data)));
									}
								}
							}

							@Override
							protected void onError(int errorCode,
									String errorMessage, Exception exception) {
								ELog.e("Error:" + errorCode + " Msg:"
										+ errorMessage + " Exception:"
										+ (exception == null ? null : exception.getMessage()));
								handler.sendEmptyMessage(2);
								// Code 10 goes to the token-invalid path, code -99998 shows no
								// toast, and any other code shows the server's message.
								if (errorCode == 10) {
									handler.sendEmptyMessage(-1);
								} else if (errorCode != -99998) {
									handler.sendMessage(handler.obtainMessage(
											0, errorMessage));
								}
							}

						});
			}
		}
	}

	private ArrayList<IndexItem> parseListDataSource(JSONArray array)
			throws JSONException {
		// A missing list array yields an empty page instead of an error.
		final int N = array == null ? 0 : array.length();
		ArrayList<IndexItem> data = new ArrayList<IndexItem>(N);
		for (int i = 0; i < N; i++) {
			// getJSONObject throws on a non-object entry, and the caller turns that into message
			// 2.
			IndexItem item = new IndexItem(array.getJSONObject(i));
			data.add(item);
		}
		return data;
	}

	private void parseGalleryDataSource(JSONArray array) throws JSONException {
		// An empty or missing array leaves the previous gallery in place.
		if (array == null || array.length() == 0) {
			return;
		}
		int N = array.length();
		galleryData = new GalleryItem[N];
		for  (int i = 0; i < N; i ++) {
			galleryData[i] = new GalleryItem(array.optJSONObject(i));
		}
	}

	private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads page 1, which clears the adapter when it arrives.
			obtainMore(1);
		}
	};

	private final View.OnClickListener onSearchClickListener = new SyncOnClickListener() {
		@Override
		public void handleEvent(View v) {
			if (host == null || isDetached()) {
					return;

			}
			host.startActivity(new Intent(v.getContext(),
					FullSearchActivity.class));

			StatisticsBuilder builder = StatisticsBuilder.getIntstance()
					.discoverySearch(v.getContext());
			StatisticsBackstageExecutor.submitBackstageTask(builder);
		}
	};

	/**
	 * Binds IndexItem rows to MultiplePictureTitleView and asks for the next page when the footer
	 * is reached.
	 */
	class AdapterImpl extends
			HSZAbstractListViewAdapter<IndexItem> {

		@Override
		public synchronized View getView(int position, View convertView,
				ViewGroup parent) {
			MultiplePictureTitleView view;
			// viewTypeCode is set only on new views, and recycled views keep it.
			if (convertView == null) {
				view = new MultiplePictureTitleView(parent
						.getContext());
				view.viewTypeCode = 1;
			} else {
				view = (MultiplePictureTitleView) convertView;
			}
			view.index = position;
			IndexItem item = get(position);
			view.update(item, position, getCount());
			return view;
		}

		@Override
		public void onFooterLoad() {
			// nextPage of -1 means there are no more pages; the footer shows state 2 while
			// loading, and success or failure sets it back to 0.
			if (nextPage != -1 && !isDestroyed ) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainMore(page + 1);
			}
		}

	}

}
