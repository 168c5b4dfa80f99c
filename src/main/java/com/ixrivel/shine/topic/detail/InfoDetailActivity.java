/*
 * Shows a detail screen for one topic, picked by an integer id and a type string, with a header at
 * the top and a two-column grid of items split into two tabs. onCreate or onNewIntent reads the
 * id, type and tab, builds a pair of list adapters and calls updateTab, which shows the chosen
 * adapter and fetches page 1 if it is empty. obtainData sends the page request; the callback turns
 * the JSON into a DataWrapper through json2data and posts it to the handler, and handleMessage
 * applies it to the adapter on the main thread. Scrolling to the footer asks for page + 1 until
 * nextPage is -1. A login-success broadcast reloads the current tab, and the share button appears
 * once the header reports its data.
 */
package com.ixrivel.shine.topic.detail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.shine.topic.Info;
import com.ixrivel.shine.topic.InfoHeaderView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.SharePanelView;
import com.ixrivel.widget.RowItemView;
import com.ixrivel.widget.controller.AlphaTitleBarController;

import elmevan.drawable.BorderDrawable;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.HSZEventListener;
import elmevan.widget.TitleBar;
import elmevan.widget.layer.BottomLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, and onClick tells the buttons apart by
 * comparing the view against the stored button fields.
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Passed as the view type both to the share statistics event and to ShareController.setFrom,
	 * so the two are recorded under one key.
	 */
	private final String STATISTIC_VIEW_TYPE = "ixrivel_shine";

	/**
	 * Built in onCreate with a rounded displayer and a rounded placeholder, then handed with
	 * coverOptionsSmall to each full-list row.
	 */
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptionsLarge;
	private DisplayImageOptions coverOptionsSmall;

	private TitleBar barTitle;
	private ImageView btnBack;
	private ImageView btnShare;
	private Button btnNew;
	private Button btnHot;

	/**
	 * One drawable, shared by both tab buttons, with only one of its four edges drawn; updateTab
	 * moves it to whichever tab is selected.
	 */
	private BorderDrawable drawableBorder;

	private InfoHeaderView viewHeader;
	private HSZFooterView viewFooter;

	private HSZSimpleListView<?> lst;

	private AlphaTitleBarController controllerTitleBar;
	private SharePanelView viewSharePanel;
	private ShareController controllerShare;

	private BottomLayerView layerShare;

	/**
	 * The id and type come from intent extras, a view URI or the saved state. The type picks both
	 * the request in obtainData and the item classes in json2data.
	 */
	private int id;
	private String type;

	/**
	 * These values also index listAdapters, and updateTab tests for the literal 0 when it styles
	 * the buttons.
	 */
	private final int TAB_NEW = 0;
	private final int TAB_HOT = 1;

	/**
	 * Saved and restored under the key "state", the same key initData reads from the intent.
	 */
	private int tab;

	/**
	 * Holds two adapters indexed by tab. onNewIntent replaces the whole array, and handleMessage
	 * compares array identity to drop stale responses.
	 */
	private HSZAbstractListViewAdapter<?>[] listAdapters;

	/**
	 * Two columns plus three paddings fill the screen width: with width 1080 and padding 30,
	 * coverWidth is (1080 - 90) / 2 = 495.
	 */
	private int coverWidth;

	private int padding;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Resources res = getResources();
		// Half the micro avatar size, so the placeholder and the loaded avatar are rounded into
		// the same circle.
		int radiusAvatar = res.getDimensionPixelSize(R.dimen.avatar_size_micro) / 2;
		RoundedBitmapDisplayer.RoundedDrawable drawableRounded = new RoundedBitmapDisplayer.RoundedDrawable(NBSBitmapFactoryInstrumentation.decodeResource(res, R.drawable.default_square_small), radiusAvatar, 0);
		avatarOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).delayBeforeLoading(0).displayer(new RoundedBitmapDisplayer(radiusAvatar)).showImageForEmptyUri(drawableRounded).showImageOnFail(drawableRounded).showImageOnLoading(drawableRounded).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
		coverOptionsLarge = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
		coverOptionsSmall = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;

		drawableBorder = new BorderDrawable();
		drawableBorder.setDraw(false, false, false, true);
		drawableBorder.setColor(res.getColor(R.color.background));
		drawableBorder.setWidth(res.getDimensionPixelSize(R.dimen.selected_line_height));

		int width = res.getDisplayMetrics().widthPixels;
		// The header image keeps a 6:5 ratio; a 1080 px wide screen gives 900 px.
		int height = width * 5 / 6;
		padding = res.getDimensionPixelSize(R.dimen.padding_large);
		coverWidth = (width - padding * 3) / 2;

		setContentView(R.layout.topic_detail);
		initLoading();
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.setOnTouchListener(this);
		btnBack = barTitle.getLeftImageView();
		btnBack.setOnClickListener(this);
		btnShare = barTitle.getRightImageView();
		btnShare.setOnClickListener(this);
		btnShare.setVisibility(View.GONE);

		// A fresh launch reads the intent; a recreated activity restores the three values written
		// by onSaveInstanceState.
		if (savedInstanceState == null) {
			initData(getIntent());
		} else {
			id = savedInstanceState.getInt("id");
			type = savedInstanceState.getString("type");
			tab = savedInstanceState.getInt("state");
		}

		// Country and city topics use a square-cover grid on the hot tab. Every other type uses
		// the full row layout on both tabs.
		if (Info.InfoType.COUNTRY.type().equals(type) || Info.InfoType.CITY.type().equals(type)) {
			listAdapters = new HSZAbstractListViewAdapter[] { new FullListAdapterImpl(), new SimpleListAdapterImpl() };
		} else {
			listAdapters = new HSZAbstractListViewAdapter[] { new FullListAdapterImpl(), new FullListAdapterImpl() };
		}
		// The header fills the top width × height area, and the tabs sit at the bottom of a
		// container made tabsHeight taller, so they appear as a strip just under the image.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		FrameLayout headerContainer = new FrameLayout(this);
		viewHeader = new InfoHeaderView(this);
		viewHeader.setInfoType(type);
		viewHeader.setImageSize(width, height);
		viewHeader.setDisplayImageOptions(coverOptionsLarge);
		viewHeader.setListener(headerListener);
		headerContainer.addView(viewHeader, params);

		View divider = new View(this);
		divider.setBackgroundColor(res.getColor(R.color.divider));
		headerContainer.addView(divider, new FrameLayout.LayoutParams(width, 1, Gravity.BOTTOM));

		int tabsHeight = res.getDimensionPixelSize(R.dimen.long_item_height);
		FrameLayout.LayoutParams tabsParams = new FrameLayout.LayoutParams(width, tabsHeight, Gravity.BOTTOM);
		View containerTabs = createTabViews();
		headerContainer.addView(containerTabs, tabsParams);

		headerContainer.setLayoutParams(new AbsListView.LayoutParams(width, height + tabsHeight));
		ImageView viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
		// The footer and the list get the same adapter, so the footer's load and empty state
		// follow the list that is shown.
		lst = (HSZSimpleListView<?>) findViewById(R.id.list);
		viewFooter = new HSZFooterView(this);
		viewFooter.setAdapter(listAdapters[tab]);
		viewFooter.setEmptyView(viewEmpty);
		lst.addHeaderView(headerContainer);
		lst.addFooterView(viewFooter);
		lst.setAdapter(listAdapters[tab]);

		// The header fetches its own topic data, separately from the list pages, and reports back
		// through headerListener.
		viewHeader.obtainData(id, type);

		// initShare must run before controllerShare.registerReceiver below, and initScrollAlpha
		// needs lst and btnShare, which are set above.
		initShare();
		initScrollAlpha();

		// The screen opens on the tab from the intent's "state" or the saved state.
		updateTab(tab);

		// Unregistered in onDestroy, together with the share controller's receiver.
		App.broadcast.registerReceiver(receiver, new IntentFilter("elmevan.system.BaseApplication.Notifcation"));
		controllerShare.registerReceiver();
	}

	/**
	 * With no action it reads the "id" and "type" extras. With ACTION_VIEW it reads the URI query
	 * parameters "id" and "case"; a missing URI or an id that is not a number returns early. Any
	 * other action returns at once. An early return leaves id, type and tab as they were and skips
	 * reading "state".
	 */
	private void initData(final Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			id = intent.getIntExtra("id", 0);
			type = intent.getStringExtra("type");
		} else if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri == null) {
				return;
			}
			try {
				id = Integer.valueOf(uri.getQueryParameter("id"));
			} catch (NumberFormatException e) {
				return;
			}
			type = uri.getQueryParameter("case");
		} else {
			return;
		}
		tab = intent.getIntExtra("state", TAB_NEW);
	}

	/**
	 * Reacts only when the app-wide notification carries the login-success action type, then
	 * reloads so the list is fetched again with the new session token.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("elmevan.system.BaseApplication.Notifcation".equals(action)) {
				String type = intent.getStringExtra("action_type");
				if ("com.ixrivel.travel.account.LoginActivity.Success".equals(type)) {
					resetData();
				}
			}
		}
	};

	/**
	 * Asks for page 1 with isClear true, so the rows already shown are replaced, not appended,
	 * when the response arrives.
	 */
	private void resetData() {
		viewFooter.setHideIfEmpty(true);
		viewFooter.update();
		obtainData(id, type, tab, 1, true);
	}

	@Override
	protected void onDestroy() {
		App.broadcast.unregisterReceiver(receiver);
		controllerShare.unregisterReceiver();

		super.onDestroy();
	}

	/**
	 * Reuses the existing views but builds a new adapter array, so responses still in flight for
	 * the previous topic fail the identity check in handleMessage. The new adapters start empty,
	 * so updateTab fetches page 1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);

		if (Info.InfoType.COUNTRY.type().equals(type) || Info.InfoType.CITY.type().equals(type)) {
			listAdapters = new HSZAbstractListViewAdapter[] { new FullListAdapterImpl(), new SimpleListAdapterImpl() };
		} else {
			listAdapters = new HSZAbstractListViewAdapter[] { new FullListAdapterImpl(), new FullListAdapterImpl() };
		}
		viewHeader.setInfoType(type);
		// Set here directly because updateTab only swaps adapters when the tab index changes, and
		// the index may be the same as before.
		viewFooter.setAdapter(listAdapters[tab]);
		lst.setAdapter(listAdapters[tab]);
		viewHeader.obtainData(id, type);

		updateTab(tab);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", id);
		outState.putString("type", type);
		outState.putInt("state", tab);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// While the share layer is animating, back falls through to the default behavior and does
		// not start hiding the layer.
		if (layerShare.getVisibility() == View.VISIBLE && !layerShare.isPlaying()) {
			hideLayer(layerShare);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the share controller receives results here; the superclass is not called.
		controllerShare.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	private View createTabViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The tab buttons are read as the first and third children of the inflated layout, so that
		// order must hold in the layout.
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.topic_detail_tabs, null);
		btnNew = (Button) container.getChildAt(0);
		btnNew.setOnClickListener(this);
		btnHot = (Button) container.getChildAt(2);
		btnHot.setOnClickListener(this);
		return container;
	}

	/**
	 * Styles the selected button, swaps the adapter only if the tab changed, then fetches page 1
	 * if that adapter is still empty. From onCreate this.tab already equals tab, so the adapter
	 * set there stays.
	 */
	private void updateTab(final int tab) {
		if (tab == 0) {
			btnNew.setBackgroundDrawable(drawableBorder);
			btnNew.setTextColor(getResources().getColor(R.color.background));
			btnHot.setBackgroundColor(0);
			btnHot.setTextColor(getResources().getColor(R.color.text_black));
		} else {
			btnNew.setBackgroundColor(0);
			btnNew.setTextColor(getResources().getColor(R.color.text_black));
			btnHot.setBackgroundDrawable(drawableBorder);
			btnHot.setTextColor(getResources().getColor(R.color.background));
		}

		@SuppressWarnings("unchecked")
		HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> adapter = (HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>>) listAdapters[tab];
		if (this.tab != tab) {
			lst.setAdapter(adapter);
			viewFooter.setAdapter(adapter);
		}

		this.tab = tab;
		// An empty adapter is fetched with hide-if-empty on, so the empty view does not flash
		// before data arrives.
		if (adapter.isEmpty()) {
			viewFooter.setHideIfEmpty(true);
			viewFooter.update();
			obtainData(id, type, tab, 1, true);
		} else {
			viewFooter.update();
			viewFooter.setHideIfEmpty(true);
		}
	}

	@SuppressWarnings("unchecked")
	private DataWrapper json2data(final JSONObject json, final String type, final int page, final int tab, final boolean isClear) throws Exception {
		Info.InfoType topicType = Info.translateType(type);
		if (topicType == null) {
			return null;
		}

		int nextPage = Integer.parseInt(json.getString("nextPage"));
		JSONArray jsonArray = json.getJSONArray("list");
		final int length = jsonArray.length();
		ArrayList<IDetailInfo> tmpList = new ArrayList<IDetailInfo>(length);

		for (int i = 0; i < length; i++) {
			Constructor<IDetailInfo> constructor = (Constructor<IDetailInfo>) (tab == 0 ? topicType.newsClass() : topicType.hotsClass()).getConstructor(new Class[] { JSONObject.class });
			IDetailInfo tmp = constructor.newInstance(new Object[] { jsonArray.getJSONObject(i) });
			tmpList.add(tmp);
		}

		return new DataWrapper(tab, page, nextPage, isClear, tmpList);
	}

	@SuppressWarnings("unchecked")
	public void obtainData(final int id, final String type, final int tab, final int page, final boolean isClear) {
		if (!App.PHONE.isNetworkAvailable()) {
			listAdapters[tab].loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			if (page == 1) {
				showLoading();
			}
			// The array is captured now, so a response that arrives after onNewIntent can be
			// recognised as belonging to the old topic.
			final HSZAbstractListViewAdapter<?>[] adapters = listAdapters;
			JsonHttpResponse response = new JsonHttpResponse() {

				@Override
				protected void onComplete(Object dataObject) {
					ELog.i(dataObject.toString());
					try {
						JSONObject jsonData = (JSONObject) dataObject;
						DataWrapper tmp = json2data(jsonData, type, page, tab, isClear);

						if (tmp == null) {
							handler.sendMessage(handler.obtainMessage(0, tab, 0, getString(R.string.err_unknown_data_type)));
						} else {
							tmp.adapters = adapters;
							handler.sendMessage(handler.obtainMessage(1, tmp));
						}
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, tab, 0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 is sent on as message 10 for LoginActivity to handle. Code -99998
					// shows no toast at all, and any other code toasts the server's message.
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, tab, 0, msg));
					}
					req = null;
				}
			};
			// Asks the server for square covers sized to one grid column.
			int[] coverSizeMedium = new int[] { coverWidth, coverWidth };
			if (Info.InfoType.COUNTRY.type().equals(type)) {
				req = HTTP.obtainShineCountries(App.SELF == null ? null : App.SELF.getToken(), id, page, tab == TAB_NEW, coverSizeMedium);
				OkHttpClient http = App.http;
				Request request = req.request;
				(http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(response);
			} else if (Info.InfoType.CITY.type().equals(type)) {
				req = HTTP.obtainShineCities(App.SELF == null ? null : App.SELF.getToken(), id, page, tab == TAB_NEW, coverSizeMedium);
				OkHttpClient http = App.http;
				Request request = req.request;
				(http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(response);
			} else if (Info.InfoType.POI.type().equals(type)) {
				req = HTTP.obtainShinePois(App.SELF == null ? null : App.SELF.getToken(), id, page, tab == TAB_NEW, coverSizeMedium);
				OkHttpClient http = App.http;
				Request request = req.request;
				(http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(response);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(final Message msg) {
		dismissLoading();
		if (msg.what == 0) {
			listAdapters[msg.arg1].loaded();
			viewFooter.setState(0);
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1) {
			DataWrapper wrapper = (DataWrapper) msg.obj;
			// Pages requested for a topic that has since been replaced are dropped.
			if (wrapper.adapters != listAdapters) return true;
			HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> adapter = (HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>>) listAdapters[wrapper.tab];
			synchronized (adapter) {
				// The stored page feeds page + 1 in onFooterLoad, and a nextPage of -1 stops
				// further loads.
				adapter.page = wrapper.page;
				adapter.nextPage = wrapper.nextPage;
				if (wrapper.isClear) {
					adapter.clear();
				}
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				// Hide-if-empty is switched on before each page-1 fetch and off again here, once
				// real data has been applied.
				viewFooter.setHideIfEmpty(false);
				viewFooter.setState(0);
			}
		} else if (msg.what == 10) {
			LoginActivity.handleTokenInvalid();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == btnBack) {
			finish();
		} else if (view == btnShare) {
			share();
			// Records a share event under the view type and sends it to run in the background.
			StatisticsBuilder build = StatisticsBuilder.getIntstance().statistics(getApplicationContext(), STATISTIC_VIEW_TYPE, "share", "", "", -1);
			StatisticsBackstageExecutor.submitBackstageTask(build);
		} else if (view == btnNew) {
			updateTab(TAB_NEW);
		} else if (view == btnHot) {
			updateTab(TAB_HOT);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		NBSEventTrace.onTouchEvent(view, event);
		return view == barTitle;
	}

	/**
	 * The share layer is a full-screen overlay added above the content and kept hidden until
	 * share() shows it. The panel and the layer each keep a reference to the other.
	 */
	private void initShare() {
		controllerShare = new ShareController(this);
		viewSharePanel = new SharePanelView(this);
		viewSharePanel.setController(controllerShare);

		layerShare = new BottomLayerView(this);
		layerShare.setBackgroundResource(R.color.transparent_black_50p);
		layerShare.setPlayAnimation(true);
		layerShare.setVisibility(View.GONE);
		layerShare.setTargetView(viewSharePanel);
		addContentView(layerShare, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewSharePanel.setLayerView(layerShare);
	}

	/**
	 * Reads the header's data; the share button is shown only after the header reports data.
	 * Titles and contents fill "$1" in the string templates with the topic name, and the last
	 * share target gets the content as its title as well.
	 */
	private void share() {
		final Info data = viewHeader.getData();
		String coverUrl = data.getCoverUrl();
		File imgFile = ImageLoader.getInstance().getDiskCache().get(coverUrl);

		String tmp = getResources().getString(R.string.share_template_info_detail_title);
		String title = tmp.replace("$1", data.getName());
		tmp = getResources().getString(R.string.share_template_info_detail_content);
		String content = tmp.replace("$1", data.getName());
		String url = data.getShareUrl();
		// Uses the cached cover file's path when it exists on disk, else the remote URL.
		coverUrl = !imgFile.exists() ? coverUrl : imgFile.getAbsolutePath();

		controllerShare.setFrom(STATISTIC_VIEW_TYPE, String.valueOf(id), "shineworld");
		controllerShare.addWeiboData(title, content, url, coverUrl);
		controllerShare.addQQSessionData(title, content, url, coverUrl, 0);
		controllerShare.addQZoneData(title, content, url, coverUrl, 0);
		controllerShare.addWeixinSessionData(title, content, url, coverUrl, 0);
		controllerShare.addWeixinCircleData(content, content, url, coverUrl, 0);
		showLayer(layerShare);

	}

	/**
	 * Uses the screen width as the scroll boundary. The controller then switches the back and
	 * share icons between the two drawables given for each as the list scrolls.
	 */
	private void initScrollAlpha() {
		int boundary = getResources().getDisplayMetrics().widthPixels;
		controllerTitleBar = new AlphaTitleBarController(getResources(), barTitle, boundary, barTitle.getTitleView(), btnBack, new int[] { R.drawable.icon_back_white, R.drawable.icon_back_grey }, btnShare, new int[] { R.drawable.icon_share2, R.drawable.icon_share1 });
		lst.setOnScrollListener(controllerTitleBar);
	}

	/**
	 * Ignores events with no first parameter, so the share button appears only once the header has
	 * real data.
	 */
	private final HSZEventListener headerListener = new HSZEventListener() {

		@Override
		public void onEvent(Object... params) {
			if (params == null || params.length == 0 || params[0] == null) {
				return;
			}
			btnShare.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Carries one parsed page from the network callback to handleMessage, already grouped into
	 * rows.
	 */
	private class DataWrapper {

		ArrayList<RowItemView.IRowData<IDetailInfo>> data = new ArrayList<RowItemView.IRowData<IDetailInfo>>();

		int tab;
		int page;
		int nextPage;
		boolean isClear;
		HSZAbstractListViewAdapter<?>[] adapters;

		public DataWrapper(final int tab, final int page, final int nextPage, final boolean isClear, final List<IDetailInfo> dataSource) {
			this.tab = tab;
			this.page = page;
			this.nextPage = nextPage;
			this.isClear = isClear;

			// group the items into rows of two
			InfoRowData rowData = null;
			// For example, 5 items give the rows [0,1], [2,3] and [4], and the last row holds a
			// single item.
			for (int i = 0; i < dataSource.size(); i++) {
				if (i % 2 == 0) {
					rowData = new InfoRowData();
					data.add(rowData);
				}
				rowData.data.add(dataSource.get(i));
			}
		}
	}

	/**
	 * Must match the two items per row built in DataWrapper.
	 */
	private static final int COLUMNS = 2;

	/**
	 * Rows that show an avatar and a cover of wrapped height. Used for the new tab of every type
	 * and for the hot tab of types other than country and city.
	 */
	private class FullListAdapterImpl extends HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> {

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			RowItemView<IDetailInfo> item;
			if (convertView == null) {
				item = new InfoNewRowView(parent.getContext());
				item.setColumnSize(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				item.setColumns(COLUMNS);
				item.setGap(padding);
				item.createItemViews(avatarOptions, coverOptionsSmall);
			} else {
				item = (RowItemView<IDetailInfo>) convertView;
			}

			RowItemView.IRowData<IDetailInfo> itemData = get(position);
			item.update(itemData);
			return item;
		}

		@Override
		public void onFooterLoad() {
			// Stops once nextPage is -1. Otherwise it puts the footer into state 2 and appends
			// page + 1 for the activity's current tab, with isClear false.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(id, type, tab, page + 1, false);
			}
		}
	}

	/**
	 * Rows of square covers without avatars, used only on the hot tab of country and city topics.
	 */
	private class SimpleListAdapterImpl extends HSZAbstractListViewAdapter<RowItemView.IRowData<IDetailInfo>> {

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			RowItemView<IDetailInfo> item;
			if (convertView == null) {
				item = new InfoHotRowView(parent.getContext());
				item.setColumnSize(coverWidth, coverWidth);
				item.setColumns(COLUMNS);
				item.setGap(padding);
				item.createItemViews(coverOptionsSmall);
			} else {
				item = (RowItemView<IDetailInfo>) convertView;
			}

			RowItemView.IRowData<IDetailInfo> itemData = get(position);
			item.update(itemData);
			return item;
		}

		@Override
		public void onFooterLoad() {
			// Same paging rule as the full adapter: page + 1 is appended until the server returns
			// -1.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(id, type, tab, page + 1, false);
			}
		}
	}

	/**
	 * Sends no action, so initData reads the extras, and since no "state" extra is sent the screen
	 * opens on TAB_NEW. A null context is ignored.
	 */
	public static void start(final Context context, final int id, final String type) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, InfoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
