/*
 * Stacks a TopicCreateBar above a pull-to-refresh list of topic items that are loaded from the
 * server one page at a time. obtainData builds a request with HTTP.obtainShineTopics and enqueues
 * it on App.http. The response callbacks touch no views: they parse the JSON into
 * BaseQingyoujiItem objects and post message -1, -2 or -3 to the Handler. handleMessage then
 * updates the adapter's page counters and items, the footer state, the refresh spinner and the
 * loading events. The adapter starts the follow-up loads: a swipe reloads page 1 and clears the
 * list, and a footer load appends the next page.
 */
package com.ixrivel.travel.shine.topic;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.model.BaseUser;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.Shine;
import com.ixrivel.travel.shine.ShineTab;
import com.ixrivel.travel.shine.event.ShineTabLoadingEvent;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicTabListView extends LinearLayout implements ShineTab, Handler.Callback {
	
	HSZSimpleListView<Shine> list;
	
	HSZFooterView footer;
	
	/**
	 * The adapter is created at field time, so init can register it as the refresh listener, the
	 * footer adapter and the list adapter.
	 */
	final AdapterImpl adapter = new AdapterImpl();
	
	SwipeRefreshLayout swipe;
	
	/**
	 * Handler(this) uses the Looper of the thread that builds the view. Replies from the HTTP
	 * callbacks reach handleMessage through it.
	 */
	final Handler handler = new Handler(this);
	
	private int[] autherSize;
	private int[] coverSize;
	
	public TopicTabListView(Context context) {
		
		super(context);
		
		init(context);
	}
	
	public TopicTabListView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init(context);
	}
	
	public TopicTabListView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	protected void init(Context context) {
		
		Resources res = context.getResources();
		
		int autherImgSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		int coverWidth = res.getDimensionPixelSize(R.dimen.shine_topic_pic_size);
		int barHeight = res.getDimensionPixelSize(R.dimen.long_item_height);
		
		int colorMain = res.getColor(R.color.main);
		
		// Both image sizes are square, as {width, height}, and are sent with every page request.
		autherSize = new int[] { autherImgSize, autherImgSize };
		coverSize = new int[] { coverWidth, coverWidth };
		
		setOrientation(LinearLayout.VERTICAL);
		
		TopicCreateBar barTopicCreate = new TopicCreateBar(context);
		addView(barTopicCreate, ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
		
		swipe = new SwipeRefreshLayout(context);
		swipe.setColorSchemeColors(colorMain);
		swipe.setOnRefreshListener(adapter);
		addView(swipe, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		footer = new HSZFooterView(context);
		// The loading footer starts GONE. The footer states 2 and 0 are set in onFooterLoad and
		// handleMessage.
		footer.setVisibility(View.GONE);
		footer.setAdapter(adapter);
		
		View footerEmpty = new View(context);
		// This blank spacer footer is home_tag_height pixels tall and is added after the loading
		// footer, so it stays the last row.
		footerEmpty.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_tag_height)));
		
		list = new HSZSimpleListView<Shine>(context);
		list.addFooterView(footer, null, true);
		list.addFooterView(footerEmpty, null, true);
		list.setAdapter((ListAdapter) adapter);
		swipe.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void initialize() {
		
	}

	@Override
	public void startRequest(int code, Object... params) {
		
		// Only code -1 starts a load. It fetches page 1 and clears the existing items.
		if (code == -1) {
			
			obtainData(1, true);
		}
	}
	
	@Override
	public void cancelRequest(int code, Object... params) {
		
		
	}

	@Override
	public void onLogin(boolean currentTab) {
		
		
	}

	@Override
	public void onLogout(boolean currentTab) {
		
		
	}
	
	/**
	 * Returns true only when a request was enqueued. It returns false when there is no network,
	 * after posting err_network as message -1, or when obtainShineTopics returns null, in which
	 * case nothing is posted.
	 */
	public boolean obtainData(int page, boolean isClear) {
		
		if (!App.PHONE.isNetworkAvailable()) {
			
			handler.sendMessage(handler.obtainMessage(-1, getResources().getString(R.string.err_network)));
			
		} else {
			
			JsonHttpResponse response = new JsonHttpResponse() {
				
				@Override
				protected void onComplete(Object o) {
					
					ELog.i(o.toString());
					
					try {
						
						JSONObject json = (JSONObject)o;
						JSONArray array = json.getJSONArray("res");
						
						List<BaseQingyoujiItem> data = json2data(array);
						
						// A nextPage of -1 makes onFooterLoad stop asking for more pages.
						int nextPage = Tools.getInt(json, "nextPage");
						int total = Tools.getInt(json, "totalCount");
						
						ListDataWrapper<BaseQingyoujiItem> wrapper = new ListDataWrapper<BaseQingyoujiItem>(
								BaseQingyoujiItem.class.getName(), page, nextPage, total, isClear, data);
						handler.sendMessage(handler.obtainMessage(-2, wrapper));
						
					} catch (Exception e) {
						
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1, getResources().getString(R.string.err_obtain_data)));
					}
				}
				
				@Override
				protected void onError(int code, String msg, Exception e) {
					
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					
					// Error code 10 becomes message -3, which is handled as an invalid token. Code
					// -99998 posts nothing, and every other code shows msg as a toast.
					if (code == 10) {
						
						handler.sendEmptyMessage(-3);
						
					} else if (code != -99998) {
						
						handler.sendMessage(handler.obtainMessage(-1, msg));
					}
				}
			};
			
			// The token is null when no user is stored in App.SELF.
			RequestParams params = HTTP.obtainShineTopics(App.SELF == null ? null : App.SELF.getToken(), page, coverSize, 
					autherSize);
			
			if (params == null) {
				
				return false;
				
			} else {
				
				Request req = params.toRequestBuilder().build();
				
				// The loading event is sent only for page 1 and only when no swipe refresh is
				// running. It carries the request tag as its string.
				if (page == 1 && !swipe.isRefreshing()) {
					
					showLoading(req.tag().toString());
				}
				
				App.http.newCall(req).enqueue(response);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Keeps the array order. Each element becomes an anonymous BaseQingyoujiItem whose parse
	 * override reads the topic fields.
	 */
	private List<BaseQingyoujiItem> json2data(JSONArray array) throws JSONException {
		
		List<BaseQingyoujiItem> tmp = new LinkedList<BaseQingyoujiItem>();
		
		for (int i = 0, j = array.length(); i < j; i++) {
			
			tmp.add(new BaseQingyoujiItem(array.getJSONObject(i)) {
				
				@Override
				protected void parse(JSONObject json) throws JSONException {
					
					id = Tools.getInt(json, "id");
					name = json.optString("name");
					description = json.optString("desc");
					type = json.optString("type");
					
					isFavorite = Tools.getBoolean(json, "isFollow");
					isTop = Tools.getBoolean(json, "isTop");
					isOfficial = Tools.getBoolean(json, "isofficial");
					isQuality = Tools.getBoolean(json, "isbest");
					
					picturesTotal = Tools.getInt(json, "picCount");
					favoursTotal = Tools.getInt(json, "chanCount");
					viewsTotal = Tools.getInt(json, "views");
					
					int creatorId = Tools.getInt(json, "memberId");
					String creatorName = json.optString("nickName");
					String creatorAvatarUrl = json.optString("avatar");
					
					// The creator is set only when memberId is positive; otherwise it keeps its
					// default value.
					if (creatorId > 0) {
						
						creator = new BaseUser(creatorId, creatorName, creatorAvatarUrl, null, 0);
					}
					
					JSONArray array = json.optJSONArray("list");
					// A missing "list" array counts as length 0, so the item gets no pictures.
					int length = array == null ? 0 : array.length();
					for (int i = 0; i < length; i++) {
						
						pictures.add(new TopicPicture(array.getJSONObject(i)));
					}
				}
			});
		}
		
		return tmp;
	}
	
	private class AdapterImpl extends HSZAbstractListViewAdapter<BaseQingyoujiItem> implements SwipeRefreshLayout.OnRefreshListener {
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {

			BaseQingyoujiItemView view = null;
			
			if (v == null) {
				
				view = new BaseQingyoujiItemView(parent.getContext());
				
			} else {
				
				view = (BaseQingyoujiItemView)v;
			}
			
			BaseQingyoujiItem data = get(position);
			
			view.update(position, data);
			
			return view;
		}
		
		@Override
		public void onFooterLoad() {
			
			// nextPage is -1 once the server reports no further page, and then the footer load
			// does nothing.
			if (nextPage == -1) {
				
				return;
			}
			
			super.onFooterLoad();
			footer.setState(2);
			
			// this.page is the last page stored by handleMessage. If page 3 was loaded, this
			// requests page 4 and appends it.
			int page = this.page + 1;
			boolean isClear = false;
			obtainData(page, isClear);
		}

		@Override
		public void onRefresh() {
			
			int page = 1;
			boolean isClear = true;
			obtainData(page, isClear);
		}
	}

	// -1: error message, -2: data loaded, -3: token invalid
	@Override
	public boolean handleMessage(Message msg) {
		
		Context context = getContext();
		
		BaseActivity activity = context instanceof BaseActivity ? (BaseActivity)context : null;
		// Messages are consumed and ignored when the context is not a BaseActivity or has been
		// destroyed, so views are not updated after the screen closes.
		if (activity == null || activity.isDestroy()) {
			
			return true;
		}
		
		// The refresh spinner is stopped for every message type, including -3.
		swipe.setRefreshing(false);
		
		if (msg.what == -1) {
			
			dismissLoading();
			adapter.loaded();
			footer.setState(0);
			BaseActivity.showToast(context, msg.obj.toString(), Toast.LENGTH_SHORT);
			
		} else if (msg.what == -2) {
			
			dismissLoading();
			
			@SuppressWarnings("unchecked")
			ListDataWrapper<BaseQingyoujiItem> wrapper = (ListDataWrapper<BaseQingyoujiItem>)msg.obj;
			
			// The adapter lock is shared with isEmpty, so a reader never sees the page counters
			// and items half updated.
			synchronized (adapter) {
				
				adapter.nextPage = wrapper.nextPage;
				adapter.page = wrapper.page;
				adapter.total = wrapper.total;
				
				// isClear is true for page 1 loads from onRefresh and startRequest, so those loads
				// replace the items instead of appending to them.
				if (wrapper.isClear) {
					
					adapter.clear();
				}
				
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				
				// After page 1 is loaded the list jumps back to its first row.
				if (wrapper.page == 1) {
					
					list.setSelection(0);
				}
			}
			
			footer.setState(0);
			
		} else if (msg.what == -3) {

			dismissLoading();
			// Unlike -1 and -2, the -3 branch does not call adapter.loaded() or reset the footer.
			LoginActivity.handleTokenInvalid();
		}
		
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		
		synchronized (adapter) {
			
			return adapter.isEmpty();
		}
	}

	@Override
	public void notifyDataSetChanged(int code, Object... params) {
		
		
	}

	@Override
	public void toTop() {
		
		// Scrolls to the first row after any header views.
		list.setSelectionAfterHeaderView();
	}
	
	private void showLoading(String url) {
		
		// showLoading and dismissLoading both dispatch an application-wide ShineTabLoadingEvent
		// with the arguments 5 and 6. Every message that handleMessage handles calls
		// dismissLoading.
		ShineTabLoadingEvent e = new ShineTabLoadingEvent(5, 2, url);
		BaseApplication.dispatchEvent(e);
	}
	
	private void dismissLoading() {
		
		ShineTabLoadingEvent e = new ShineTabLoadingEvent(6, 2, null);
		BaseApplication.dispatchEvent(e);
	}
}
