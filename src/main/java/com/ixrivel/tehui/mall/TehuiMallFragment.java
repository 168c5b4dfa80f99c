/*
 * Shows the discount mall home screen: a header with a gallery, labels and hot items sits above a
 * list of journeys that loads from the server one page at a time. obtainData sends the request,
 * and its callback parses the JSON with json2data. On page 1, json2data also refills the three
 * header lists. The callback then posts message 1 with the parsed page, or message 0 with an error
 * text, to handleMessage, which refreshes the header on page 1 and merges the rows through
 * updateListData. The adapter is the lock shared by list updates, state saving and item clicks,
 * and scrolling to the footer asks for the next page until nextPage is -1.
 */
package com.ixrivel.tehui.mall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.product.detail.ProductDetailActivity;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.travel.App;
import com.ixrivel.travel.FragmentWrapperActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.http.RequestParams;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特惠商城
 */
public class TehuiMallFragment extends BaseFragment {

	/**
	 * Page and event names passed to the statistics builder: the page name goes with the
	 * custom-order button event, or with the hot-product event plus the tapped item's id and
	 * position.
	 */
	private final String STATISTIC_VIEW = "mall_home";
	private final String STATISTIC_ORDER = "reservation";
	private final String STATISTIC_ITEM = "hot_product";
	
	private HSZSimpleListView<SimpleTehuiJourney> listView;
	private HSZFooterView viewFooter;
	
	private final AdapterImpl adapter = new AdapterImpl();
	
	/**
	 * Header content, refilled by json2data from a page 1 response or restored from saved state,
	 * and saved as-is in onSaveInstanceState.
	 */
	private final ArrayList<TehuiMallGalleryData> galleryData = new ArrayList<TehuiMallGalleryData>();
	private final ArrayList<TehuiMallLabel> labelData = new ArrayList<TehuiMallLabel>();
	private final ArrayList<TehuiMallHotData> hotData = new ArrayList<TehuiMallHotData>();
	
	private TehuiMallHeaderView viewHeader;
	/**
	 * 定制
	 */
	private TextView btnLeft;
	
	/**
	 * Image options handed to each row's update; they are set from the app-wide horizontal cover
	 * options when the view is first built.
	 */
	protected DisplayImageOptions coverOptions;
	
	public TehuiMallFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is built once and kept in root, so a later call returns the same views and
		// only the data steps below run again.
		if (root == null) {
			root = inflater.inflate(R.layout.tehui_mall_fragment, container, false);
			
			coverOptions = App.IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS;
			initLoading();
			
			HSZTitleBar barTitle = (HSZTitleBar) root.findViewById(R.id.title_bar);
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				// Text button added at the left of the title bar; clickListener tells it apart
				// from rows by comparing the clicked view with this field.
				btnLeft = new HSZTextView(host);
				btnLeft.setGravity(Gravity.CENTER);
				btnLeft.setText(R.string.tehui_home_order);
				btnLeft.setTextColor(getResources().getColor(R.color.text_black));
				btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
				btnLeft.setOnClickListener(clickListener);
				barTitle.addView(btnLeft, params);
			}
			
			
			{
				viewHeader = new TehuiMallHeaderView(host);
				
				// The footer is padded by the tab height and shows an image when the adapter has
				// no rows; it shares the list's adapter so that it can trigger onFooterLoad.
				viewFooter = new HSZFooterView(host);
				viewFooter.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.home_tag_height));
				ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result);
				viewFooter.setEmptyView(emptyView);
				viewFooter.setAdapter(adapter);
			}
			
			listView = (HSZSimpleListView<SimpleTehuiJourney>) root.findViewById(R.id.listview);
			listView.addHeaderView(viewHeader);
			listView.addFooterView(viewFooter);
			listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.padding_large));
			listView.setHeaderDividersEnabled(false);
			listView.setAdapter(adapter);
		}
		
		// A fresh start fetches page 1; otherwise the header lists and rows come back from the
		// keys written in onSaveInstanceState, and nothing is requested.
		if (savedInstanceState == null) {
			obtainData(1);
		}
		else {
			ArrayList<Parcelable> arrayList = savedInstanceState.getParcelableArrayList("param1");
			if (arrayList != null) {
				galleryData.clear();
				for (int i=0; i<arrayList.size(); i++) {
					galleryData.add((TehuiMallGalleryData) arrayList.get(i));
				}
			}
			
			arrayList = savedInstanceState.getParcelableArrayList("param2");
			if (arrayList != null) {
				labelData.clear();
				for (int i=0; i<arrayList.size(); i++) {
					labelData.add((TehuiMallLabel) arrayList.get(i));
				}
			}
			
			arrayList = savedInstanceState.getParcelableArrayList("param3");
			if (arrayList != null) {
				hotData.clear();
				for (int i=0; i<arrayList.size(); i++) {
					hotData.add((TehuiMallHotData) arrayList.get(i));
				}
			}
			
			// The header is redrawn before the rows, so restored gallery, label and hot entries
			// show even when no list data was saved.
			updataHeader();
			
			ListDataWrapper<SimpleTehuiJourney> wrapper = savedInstanceState.getParcelable("data");
			if (wrapper != null) {
				updateListData(wrapper);
			}
		}
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("param1", galleryData);
		outState.putParcelableArrayList("param2", labelData);
		outState.putParcelableArrayList("param3", hotData);
		
		// isClear is true only when page is 1, so restoring page 1 clears the adapter first; after
		// pages 1 and 2 have loaded, page is 2, and the restored rows are appended to whatever the
		// adapter holds.
		synchronized (adapter) {
			ListDataWrapper<SimpleTehuiJourney> wrapper = new ListDataWrapper<SimpleTehuiJourney>(SimpleTehuiJourney.class.getName(), adapter.page, adapter.nextPage, adapter.total, adapter.page == 1 ? true : false, adapter.copyDataSource());
			outState.putParcelable("data", wrapper);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The null check covers a fragment whose view was never created; gallery auto play is
		// stopped before the view goes away.
		if (viewHeader != null) {
			viewHeader.stopAutoPlay();
		}
		super.onDestroyView();
	}
	
	/**
	 * Only non-empty lists are pushed to the header, so an empty list leaves what the header
	 * showed before; the hot product state is set to true on every call.
	 */
	private void updataHeader() {
		if (galleryData.size() > 0) {
			viewHeader.updateGallery(galleryData);
		}
		if (labelData.size() > 0) {
			viewHeader.updateLabels(labelData);
		}
		if (hotData.size() > 0) {
			viewHeader.updateHots(hotData);
		}
		viewHeader.updateHotProductState(true);
	}
	
	/**
	 * Copies the paging counters from the wrapper, then either replaces the rows and scrolls to
	 * the top when isClear is set, or appends them otherwise; in both cases loaded() is called and
	 * the footer is reset to state 0, as in the no-network path of obtainData.
	 */
	private void updateListData(ListDataWrapper<SimpleTehuiJourney> wrapper) {
		synchronized (adapter) {
			adapter.page = wrapper.page;
			adapter.nextPage = wrapper.nextPage;
			adapter.total = wrapper.total;
			if (wrapper.isClear) {
				adapter.clear();
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
			}
			else {
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
			}
			
			adapter.loaded();
			viewFooter.setState(0);
		}
	}
	
	/**
	 * Each row is an ItemView reused through convertView, and its tag holds the row position that
	 * clickListener reads back.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<SimpleTehuiJourney> {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView item;
			if (convertView == null) {
				item = new ItemView(parent.getContext());
				item.setOnClickListener(clickListener);
			}
			else {
				item = (ItemView) convertView;
			}
			
			SimpleTehuiJourney itemData = get(position);
			// The tag is reset on every bind because a recycled view may still carry an older
			// position.
			item.setTag(Integer.valueOf(position));
			item.update(itemData, coverOptions);
			return item;
		}
		
		@Override
		public void onFooterLoad() {
			// A nextPage of -1 stops paging; otherwise the footer shows state 2 and the following
			// page is requested, so after page 3 this calls obtainData(4).
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(page+1);
			}
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the loading view that was opened for page 1.
		dismissLoading();
		
		switch (msg.what) {
			// Message 0 carries an error text from the request callback, or no string at all; the
			// footer is reset so that loading can be tried again.
			case 0: {
				viewFooter.setState(0);
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			}
			case 1: {
				@SuppressWarnings("unchecked")
				ListDataWrapper<SimpleTehuiJourney> wrapper = (ListDataWrapper<SimpleTehuiJourney>) msg.obj;
				if (wrapper != null) {
					// json2data refills the header lists only for page 1, so the header needs
					// redrawing only then.
					if (wrapper.page == 1) {
						updataHeader();
					}
					updateListData(wrapper);
				}
				break;
			}
		}
		return true;
	}
	
	private void obtainData(final int page) {
		// With no network this shows a toast and resets the footer so a later scroll can load
		// again. No message is posted.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			adapter.loaded();
			viewFooter.setState(0);
			return;
		}
		if (host == null) {
			return;
		}
		
		RequestParams params = HTTP.obtainTehuiMallData(page, ItemView.getCoverSize(host));
		if (params == null) {
			return;
		}
		
		Request.Builder builder = params.toRequestBuilder();
		Request request = (builder instanceof Request.Builder) ? NBSOkHttp2Instrumentation.build(builder) : builder.build();
		// Only the first page shows the full-screen loading view, keyed by the request tag; later
		// pages rely on the footer state.
		if (page == 1) {
			showLoading(request.tag().toString());
		}
		// OkHttp client calls go through the instrumentation wrapper; the request runs
		// asynchronously and reports to the JsonHttpResponse below.
		Call call = App.http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(App.http, request) : App.http.newCall(request);
		call.enqueue(new JsonHttpResponse() {
			
			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());
				try {
					// Any parse error, including a failed cast when data is not a JSONObject,
					// posts message 0 with a generic text, but only while the fragment still has a
					// host and is attached.
					ListDataWrapper<SimpleTehuiJourney> wrapper = json2data(page, (JSONObject) data);
					handler.sendMessage(handler.obtainMessage(1, wrapper));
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
				// Errors with code -99998 post no message, so handleMessage does not run for them.
				if (code == -99998) {
					return;
				}
				
				handler.sendMessage(handler.obtainMessage(0, msg));
			}
			
		});
	}
	
	/**
	 * Turns one response into a wrapper for updateListData. Page 1 responses also carry the header
	 * arrays and nest paging under a "list" object, while later pages have nextPage, total and
	 * line at the top level. Each header list is cleared and refilled only when its array is
	 * present, and every entry keeps its array index.
	 */
	private ListDataWrapper<SimpleTehuiJourney> json2data(int page, JSONObject json) throws JSONException {
		ListDataWrapper<SimpleTehuiJourney> wrapper = null;
		if (page == 1) {
			JSONArray array = json.optJSONArray("typeList");
			if (array != null) {
				labelData.clear();
				for (int i=0; i<array.length(); i++) {
					labelData.add(new TehuiMallLabel(array.optJSONObject(i), i));
				}
			}
			
			array = json.optJSONArray("adList");
			if (array != null) {
				hotData.clear();
				for (int i=0; i<array.length(); i++) {
					hotData.add(new TehuiMallHotData(array.optJSONObject(i), i));
				}
			}
			
			array = json.optJSONArray("indexAdList");
			if (array != null) {
				galleryData.clear();
				for (int i=0; i<array.length(); i++) {
					galleryData.add(new TehuiMallGalleryData(array.optJSONObject(i), i));
				}
			}
			
			final ArrayList<SimpleTehuiJourney> list = new ArrayList<SimpleTehuiJourney>();
			JSONObject obj = json.optJSONObject("list");
			// optInt gives 0 for a missing key, so an absent nextPage reads as 0, not -1.
			int nextPage = obj.optInt("nextPage");
			int total = obj.optInt("total");
			
			array = obj.optJSONArray("line");
			if (array != null) {
				for (int i=0; i<array.length(); i++) {
					list.add(new SimpleTehuiJourney(array.optJSONObject(i)));
				}
			}
			
			wrapper = new ListDataWrapper<SimpleTehuiJourney>(SimpleTehuiJourney.class.getName(), page, nextPage, total, page == 1 ? true : false, list);
		}
		else {
			final ArrayList<SimpleTehuiJourney> list = new ArrayList<SimpleTehuiJourney>();
			
			int nextPage = json.optInt("nextPage");
			int total = json.optInt("total");
			
			JSONArray array = json.optJSONArray("line");
			if (array != null) {
				for (int i=0; i<array.length(); i++) {
					list.add(new SimpleTehuiJourney(array.optJSONObject(i)));
				}
			}
			
			wrapper = new ListDataWrapper<SimpleTehuiJourney>(SimpleTehuiJourney.class.getName(), page, nextPage, total, page == 1 ? true : false, list);
		}
		return wrapper;
	}
	
	/**
	 * The title bar button and every row share this listener, and SyncOnClickListener routes their
	 * clicks to handleEvent.
	 */
	private final View.OnClickListener clickListener = new SyncOnClickListener() {
		
		@Override
		public void handleEvent(View v) {
			if (host == null) {
				return;
			}
			
			if (v == btnLeft) {
				// With no logged-in user the button shows a prompt and opens login; otherwise it
				// opens MakeCustomFragment inside FragmentWrapperActivity with code 1 and logs the
				// order event.
				if (App.SELF == null) {
					showToast(R.string.please_login, Toast.LENGTH_SHORT);
					LoginActivity.start(App.getAliveActivity(host));
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putInt("code", 1);
					Intent intent = new Intent(host, FragmentWrapperActivity.class);
					intent.putExtra("fragment", MakeCustomFragment.class.getName());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(host, STATISTIC_VIEW, STATISTIC_ORDER, "", "", -1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			}
			else if (v instanceof ItemView) {
				// The row is read under the adapter lock so that the tagged position matches the
				// rows that updateListData may be changing.
				synchronized (adapter) {
					int position = (Integer) v.getTag();
					
					SimpleTehuiJourney itemData = adapter.get(position);
					if (itemData == null || TextUtils.isEmpty(itemData.id)) {
						return;
					}
					
					// Type 2 opens the detail screen in mode 2, and types 0 and 1 open it in mode
					// 1; any other type opens nothing but is still logged, so type 3 only submits
					// the hot-product event.
					if (itemData.type == 2) {
						ProductDetailActivity.start(host, itemData.id, 2);
					}
					else if (itemData.type == 0 || itemData.type == 1) {
						ProductDetailActivity.start(host, itemData.id, 1);
					}
					
					StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(host, STATISTIC_VIEW, STATISTIC_ITEM, "id", itemData.id, position);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			}
		}
	};
	
}
