/*
 * Drives the "my consulting" screen for a CustomizationJourneyActivity host. initialize inflates
 * the layout and wires a swipe-to-refresh container, a designer header and a paging footer around
 * one list adapter. obtainData requests a page over OkHttp, the callback parses the JSON into
 * ListDataWrapper objects and posts them to a Handler, and handleMessage applies them to the
 * adapter and header. initialize must run before initializeData, onRestoreInstanceState or any
 * refresh, since those use the footer and header created there. Loaded items, paging fields and
 * the initialized flag are carried through onSaveInstanceState and onRestoreInstanceState.
 */
package com.ixrivel.travel.account.center.customization.consulting;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.center.customization.CustomizationJourneyActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultingController implements Handler.Callback {

	private View root;
	private SwipeRefreshLayout containerSwipe;

	private HSZSimpleListView<?> list;
	private ConsultingHeaderView viewHeader;
	private HSZFooterView viewFooter;
	private final AdapterImpl adapter;

	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptions;

	private String templeteQuestion;
	private String templeteAnswer;
	private ForegroundColorSpan spanTextGrey;

	/**
	 * Message codes for handleMessage: HANDLER_UPDATE carries a page of items and
	 * HANDLER_UPDATE_DESIGNER carries the designer list.
	 */
	private final int HANDLER_TOKEN_INVALID = -1;

	private final int HANDLER_TOAST = 0;
	private final int HANDLER_UPDATE = 1;
	private final int HANDLER_UPDATE_DESIGNER = 2;

	/**
	 * Set once a response has been parsed. initializeData skips fetching while it is true, and it
	 * is saved with the instance state.
	 */
	private boolean isDataInitialized = false;

	private final String KEY_DATA = "consulting_data", KEY_DATA_INITIALIZED = "initialized_data";

	/**
	 * Created without a Looper, so it binds to the thread that constructs this controller, and
	 * handleMessage runs on that thread.
	 */
	private final Handler handler = new Handler(this);

	private final CustomizationJourneyActivity host;

	public MyConsultingController(CustomizationJourneyActivity host) {
		this.host = host;
		adapter = new AdapterImpl();
	}

	private void initResources(Resources res) {
		templeteQuestion = res.getString(R.string.my_consulting_question);
		templeteAnswer = res.getString(R.string.my_consulting_answer);
		spanTextGrey = new ForegroundColorSpan(res.getColor(R.color.text_grey_dark));
		avatarOptions = App.createRoundImageOptions(res.getDimensionPixelSize(R.dimen.radius_small));
		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS;
	}

	public void initialize() {
		root = View.inflate(host, R.layout.my_consulting, null);
		Resources res = root.getResources();
		initResources(res);

		containerSwipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
		containerSwipe.setColorSchemeColors(res.getColor(R.color.main));
		containerSwipe.setSize(SwipeRefreshLayout.LARGE);
		containerSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is hidden at once, and the reload of page 1 replaces the list when
				// its response arrives.
				containerSwipe.setRefreshing(false);
				obtainData(1, true);
			}
		});

		ImageView empty = new ImageView(host);
		empty.setImageResource(R.drawable.result_default);

		// The header starts 1px tall and only expands once a designer list with entries arrives.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
		viewHeader = new ConsultingHeaderView(host);
		viewHeader.setLayoutParams(params);
		viewHeader.avatarOptions = avatarOptions;

		viewFooter = new HSZFooterView(host);
		viewFooter.setEmptyView(empty);
		// The empty image stays hidden until the first update, which sets this back to false.
		viewFooter.setHideIfEmpty(true);
		viewFooter.setAdapter(adapter);
		viewFooter.update();

		list = (HSZSimpleListView<?>) root.findViewById(R.id.list);
		list.addHeaderView(viewHeader);
		list.addFooterView(viewFooter);
		list.setAdapter((ListAdapter) adapter);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		isDataInitialized = savedInstanceState.getBoolean(KEY_DATA_INITIALIZED);
		// Restores items and paging state without a request. With isDataInitialized restored as
		// true, initializeData then does nothing.
		ListDataWrapper<ConsultingGroup> wrapper = (ListDataWrapper<ConsultingGroup>) savedInstanceState.getParcelable(KEY_DATA);
		adapter.addAll(wrapper.data);
		adapter.page = wrapper.page;
		adapter.nextPage = wrapper.nextPage;
		adapter.total = wrapper.total;
		adapter.notifyDataSetChanged();
		viewFooter.update();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_DATA_INITIALIZED, isDataInitialized);
		outState.putParcelable(KEY_DATA, new ListDataWrapper<ConsultingGroup>(ConsultingGroup.class.getName(), adapter.page, adapter.nextPage, adapter.total, adapter.getAll()));
	}

	/**
	 * Back is consumed only while the loading view is showing, which it then dismisses.
	 */
	public boolean onBackPressed() {
		if (host.isShownLoading()) {
			host.dismissLoading();
			return true;
		}
		return false;
	}

	public View getView() {
		return root;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_TOAST) {

		} else if (msg.what == HANDLER_UPDATE) {
			ListDataWrapper<ConsultingGroup> wrapper = (ListDataWrapper<ConsultingGroup>) msg.obj;
			synchronized (adapter) {
				// isClear is true for page 1 loads (first load and refresh), so the old rows are
				// dropped, while footer loads append.
				if (wrapper.isClear) {
					adapter.clear();
				}
				adapter.addAll(wrapper.data);
				adapter.page = wrapper.page;
				adapter.nextPage = wrapper.nextPage;
				adapter.notifyDataSetChanged();
				adapter.loaded();
				// From the first result on, an empty list shows the empty image.
				viewFooter.setHideIfEmpty(false);
				viewFooter.setState(0);
			}
		} else if (msg.what == HANDLER_UPDATE_DESIGNER) {
			ListDataWrapper<BaseUser> wrapper = (ListDataWrapper<BaseUser>) msg.obj;
			synchronized (viewHeader.dataSource) {
				viewHeader.dataSource.clear();
				viewHeader.dataSource.addAll(wrapper.data);
				viewHeader.notifyDataSetChanged();
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewHeader.getLayoutParams();
				// collapse the header when there are no designers
				if (wrapper.data.isEmpty()) {
					params.height = 1;
				} else {
					params.height = AbsListView.LayoutParams.WRAP_CONTENT;
				}
				viewHeader.setLayoutParams(params);
			}
		} else if (msg.what == HANDLER_TOKEN_INVALID) {

		}
		// Returns true for every code, so the Handler does no further dispatch.
		return true;
	}

	public void initializeData() {
		if (isDataInitialized) {
			return;
		}
		obtainData(1, true);
	}

	private void obtainData(final int page, final boolean isClear) {
		// A null RequestParams ends the call with no request and no message, leaving the list as
		// it is.
		RequestParams params = HTTP.obtainMyConsultings(App.SELF.getToken(), page);
		if (params == null) {
			return;
		}
		OkHttpClient http = App.http;
		Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
		NBSOkHttp2Instrumentation.newCall(http, request).enqueue(new JsonHttpResponse() {
			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());
				JSONObject json = (JSONObject) data;
				try {
					// Only page 1 carries the designer header. It is posted before the item page,
					// so the same Handler applies the header first.
					if (page == 1) {
						ListDataWrapper<BaseUser> dataWrapper = json2designers(json);
						Message msg = handler.obtainMessage(HANDLER_UPDATE_DESIGNER, dataWrapper);
						handler.sendMessage(msg);
					}
					ListDataWrapper<ConsultingGroup> dataWrapper = json2data(page, isClear, json);
					Message msg = handler.obtainMessage(HANDLER_UPDATE, dataWrapper);
					handler.sendMessage(msg);
					// Set only after both messages are posted. If parsing throws, it stays false
					// and a later initializeData tries again.
					isDataInitialized = true;
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
				}
			}

			@Override
			protected void onError(int code, String msg, Exception exception) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));
				// Code 10 posts the token-invalid message and -99998 is only logged. Any other
				// code posts the server message with HANDLER_TOAST.
				if (code == 10) {
					handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
				} else if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
				}
			}
		});
	}

	private ListDataWrapper<BaseUser> json2designers(JSONObject json) throws JSONException {
		JSONArray lineArray = json.optJSONArray("designerList");
		if (lineArray == null) {
			// A missing designerList yields an empty wrapper, which collapses the header. Its
			// paging fields are all zero.
			return new BaseUser.BaseUserListDataWrapper(0, 0, 0, false, new ArrayList<BaseUser>(0));
		} else {
			int size = lineArray.length();
			List<BaseUser> dataSource = new ArrayList<BaseUser>(size);
			for (int i = 0; i < size; i++) {
				JSONObject data = lineArray.getJSONObject(i);
				dataSource.add(new BaseUser(data));
			}
			return new BaseUser.BaseUserListDataWrapper(0, 0, 0, false, dataSource);
		}
	}

	private ListDataWrapper<ConsultingGroup> json2data(final int page, final boolean isClear, JSONObject json) throws JSONException {
		int nextPage = Tools.getInt(json, "nextPage");
		JSONArray lineArray = json.optJSONArray("line");
		if (lineArray == null) {
			// A missing "line" array still keeps page, nextPage and isClear, so a refresh that
			// returns no items empties the list. total is 0 on both paths.
			return new ConsultingGroup.ConsultingGroupListDataWrapper(page, nextPage, 0, isClear, new ArrayList<ConsultingGroup>(0));
		} else {
			int size = lineArray.length();
			List<ConsultingGroup> dataSource = new ArrayList<ConsultingGroup>(size);
			for (int i = 0; i < size; i++) {
				JSONObject data = lineArray.getJSONObject(i);
				dataSource.add(new ConsultingGroup(data));
			}
			return new ConsultingGroup.ConsultingGroupListDataWrapper(page, nextPage, 0, isClear, dataSource);
		}
	}

	private class AdapterImpl extends HSZAbstractListViewAdapter<ConsultingGroup> {

		/**
		 * Synchronized on the adapter, the same lock handleMessage holds while it replaces the
		 * data.
		 */
		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			ConsultingItemView view = null;
			// Only newly created rows get init with the shared options, templates and span.
			// Recycled rows already have them and are only rebound.
			if (convertView == null) {
				view = new ConsultingItemView(parent.getContext());
				view.init(avatarOptions, coverOptions, templeteQuestion, templeteAnswer, spanTextGrey);
			} else {
				view = (ConsultingItemView) convertView;
			}
			ConsultingGroup itemData = get(position);
			view.update(itemData);
			return view;
		}

		@Override
		public void onFooterLoad() {
			// A nextPage of -1, read from the response, means no further page is requested.
			if (nextPage == -1) {
				return;
			}
			super.onFooterLoad();
			viewFooter.setState(2);
			// Appends the following page: after page 2 is loaded it requests page 3 with isClear
			// false, and handleMessage resets the footer state to 0 when that page lands.
			obtainData(page + 1, false);
		}
	}
}
