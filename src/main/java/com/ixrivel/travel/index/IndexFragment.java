/*
 * Builds the home screen: a title bar, a header fed by the journey and gallery groups, an
 * expandable list of the remaining groups, and a footer that links to the chosen country.
 * loadCustomization reads the user's saved preferences from the local cache, then obtainData
 * requests the index using the picture sizes computed in onCreate. The JSON array is parsed into
 * IndexGroup objects and posted to the handler as message 1, and handleMessage passes them to
 * update, which refills the adapter and expands every group. Taps open screens chosen by group
 * type, and each one also submits a statistics record.
 */
package com.ixrivel.travel.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.tehui.list.TehuiListActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.customization.Customization;
import com.ixrivel.travel.destination.CitiesActivity;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.destination.topics.TopicsActivity;
import com.ixrivel.travel.first.FirstActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.index.group.GroupItemView;
import com.ixrivel.travel.search.SearchActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class IndexFragment extends BaseFragment {

	/**
	 * Page name passed with every statistics record this fragment submits.
	 */
	public static final String STATISTICS_VIEW = "home";
	public static final String INTENT_ACTION = IndexFragment.class
			.getCanonicalName();

	/**
	 * 最多几栏
	 */
	public static final int MAX_COLUMNS = 3;
	/**
	 * Passed to LoginActivity.handleTokenInvalid when message -1 arrives.
	 */
	private final int REQUEST_CODE_LOGIN = 1;
	/**
	 * Sent when the request fails with code -99998; handleMessage has no case for it, so it only
	 * dismisses the loading layer.
	 */
	private final int HANDLER_CANCEL = 3;

	private ExpandableListView list;
	/**
	 * Public flag checked when the cached root view is reused; when true the customization is
	 * reloaded and the index fetched again with the loading layer shown.
	 */
	public boolean isRefresh;

	private IndexHeaderView viewHeader;
	private IndexFooterView viewFooter;

	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * Each array holds width then height in pixels; all three are filled in onCreate and sent with
	 * every index request.
	 */
	private final int[] bigPicSize = new int[2];
	private final int[] mediumPicSize = new int[2];
	private final int[] smallPicSize = new int[2];

	/**
	 * 首页自定义模块
	 */
	private Customization customization;
	private Button btnTitle;
	private ImageButton btnSplash;
	private ImageButton btnSearch;

	/**
	 * One listener serves all three title bar buttons and tells them apart by view identity.
	 */
	private final View.OnClickListener onTitleBarClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			// With no host attached the tap is ignored and no statistics record is sent.
			if (host != null) {
				if (v == btnTitle) {
					MainActivity main = (MainActivity) host;
					main.switchFragment(2, 1);

					StatisticsBuilder builder = StatisticsBuilder
							.getIntstance().statistics(
									host.getApplicationContext(),
									STATISTICS_VIEW, "destination",
									"",
									"",
									-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);

				} else if (v == btnSplash) {
					FirstActivity.start(host, 1,
							false);

					StatisticsBuilder builder = StatisticsBuilder.getIntstance()
							.statistics(host.getApplicationContext(),
									STATISTICS_VIEW, "logo",
									"",
									"",
									-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);

				} else if (v == btnSearch) {
					SearchActivity.start(host);

					StatisticsBuilder builder = StatisticsBuilder.getIntstance()
							.statistics(host.getApplicationContext(),
									STATISTICS_VIEW, "search",
									"",
									"",
									-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}
			}
		}
	};

	/**
	 * Footer destination tap: the country screen opens only for a positive country id, but the
	 * statistics record is submitted either way.
	 */
	private final View.OnClickListener onDestinationClickListener = new SyncOnClickListener() {

		@Override
		public void handleEvent(View v) {
			if (host != null) {
				if (customization != null && customization.getCountryId() > 0) {
					DestinationActivity.start(host,
							customization.getCountryId(), 0);
				}

				StatisticsBuilder builder = StatisticsBuilder.getIntstance()
						.statistics(host.getApplicationContext(),
								STATISTICS_VIEW, "destination_detail",
								"countryId",
								customization.getCountryId(),
								-1);
				StatisticsBackstageExecutor.submitBackstageTask(builder);

			}
		}
	};

	/**
	 * Listens on the application notification action and branches on the action_type extra.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("action_type");
			if ("elmevan.system.PhoneInfo.notification".equals(id)) {
				// The phone-info notification triggers a fetch only when nothing is loaded yet, so
				// data already on screen is not replaced.
				if (adapter.isEmpty()) {
					obtainData(true);
				}
			} else if (Customization.class.getCanonicalName().equals(id)) {
				// 偏好设置发生了变更
				loadCustomization(false);
			}
		}
	};

	/**
	 * Picture sizes are derived from the screen width. For example, width 1080 and padding 30 give
	 * a big picture of 1020 by 510, and a square medium picture of (1080 - 120) / 3 = 320. Small
	 * pictures use the avatar size. The receiver is registered here, before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		int screenWidth = res.getDisplayMetrics().widthPixels;
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		int avatarSize = res.getDimensionPixelSize(R.dimen.avatar_size_micro);
		bigPicSize[0] = screenWidth - padding * 2;
		bigPicSize[1] = bigPicSize[0] / 2;
		mediumPicSize[0] = mediumPicSize[1] = (screenWidth - padding * 4)
				/ MAX_COLUMNS;
		smallPicSize[0] = smallPicSize[1] = avatarSize;

		App.broadcast.registerReceiver(receiver, new IntentFilter(
			"elmevan.system.BaseApplication.Notifcation"));
	}

	@Override
	public void onDestroy() {
		// Balances the registration made in onCreate.
		App.broadcast.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Every adapter method is synchronized on the adapter, the same lock update takes while
	 * rebuilding dataSource, so list reads never see it half cleared. The adapter also handles
	 * group clicks.
	 */
	private class AdapterImpl extends BaseExpandableListAdapter implements
			ExpandableListView.OnGroupClickListener {

		private final ArrayList<IndexGroup> dataSource = new ArrayList<IndexGroup>();

		@Override
		public synchronized int getGroupCount() {
			return dataSource.size();
		}

		@Override
		public synchronized Object getGroup(int groupPosition) {
			return dataSource.get(groupPosition);
		}

		@Override
		public synchronized long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public synchronized View getGroupView(int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {
			// A recycled view is cast straight to GroupItemView, which holds because this adapter
			// only creates GroupItemView group rows.
			GroupItemView item;
			if (convertView == null) {
				item = new GroupItemView(parent.getContext());
			} else {
				item = (GroupItemView) convertView;
			}

			IndexGroup itemData = dataSource.get(groupPosition);
			item.update(itemData);
			return item;
		}

		@Override
		public synchronized int getChildrenCount(int groupPosition) {
			IndexGroup itemData = dataSource.get(groupPosition);
			// SHINES and CITIES groups render as a single child row holding all their items; other
			// types get one child per item. For example, a CITIES group with 6 items has 1 child,
			// and a TOPICS group with 4 items has 4.
			return IndexGroup.Type.SHINES.equals(itemData.type)
					|| IndexGroup.Type.CITIES.equals(itemData.type) ? 1
					: dataSource.get(groupPosition).items.size();
		}

		@Override
		public synchronized long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public synchronized Object getChild(int groupPosition, int childPosition) {
			return dataSource.get(groupPosition).items.get(childPosition);
		}

		@Override
		public synchronized View getChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ContainerItemView item;
			if (convertView == null) {
				item = new ContainerItemView(parent.getContext());
			} else {
				item = (ContainerItemView) convertView;
			}

			// The container gets the whole group plus the child position, so it can draw either a
			// single item or the combined SHINES or CITIES row.
			IndexGroup itemData = (IndexGroup) getGroup(groupPosition);
			item.update(childPosition, itemData);
			return item;
		}

		@Override
		public synchronized boolean hasStableIds() {
			return false;
		}

		@Override
		public synchronized boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return false;
		}

		@Override
		public synchronized boolean onGroupClick(ExpandableListView parent,
				View v, int groupPosition, long id) {
			IndexGroup itemData = dataSource.get(groupPosition);
			if (IndexGroup.Type.SHINES.equals(itemData.type)) {
				// 灵感
				if (host != null) {

					MainActivity main = (MainActivity) host;
					// Country id 0 means no destination is chosen, so the host switches page
					// instead of opening a country detail screen.
					if (customization.getCountryId() == 0) {
						main.switchFragment(
								1, 1);
					} else {
						InfoDetailActivity.start(host,
								customization.getCountryId(),
								"country");
					}

					StatisticsBuilder builder = StatisticsBuilder
							.getIntstance().statistics(
									host.getApplicationContext(),
									STATISTICS_VIEW,
									"recommendation_title_shine",
									"countryId",
									customization.getCountryId(),
									-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);

				}
			
			} else if (IndexGroup.Type.CITIES.equals(itemData.type)) {
				// 热门城市
				if(host!=null&&customization.getCountryId()>0){
					// Runs only with a chosen country; without one the tap does nothing and no
					// record is sent.
					CitiesActivity.start(host, customization.getCountryId(),null);
					
					StatisticsBuilder builder = StatisticsBuilder
							.getIntstance()
							.statistics(host.getApplicationContext(),STATISTICS_VIEW, "recommendation_title_city",
								"countryId",
								customization.getCountryId(),
								-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}

			} else if (IndexGroup.Type.TOPICS.equals(itemData.type)) {
				// 热门主题
				if (host != null) {
					TopicsActivity.start(host, customization.getCountryId(), 0,
							customization.getCountry());
					
					StatisticsBuilder builder = StatisticsBuilder
							.getIntstance()
							.statistics(host.getApplicationContext(),STATISTICS_VIEW, "recommendation_title_topic",
								"countryId",
								customization.getCountryId(),
								-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);
				}

			} else if (IndexGroup.Type.PRODUCT.equals(itemData.type)) {
				// 特惠
				if (host != null) {
					MainActivity main = (MainActivity) host;
					// A non-empty "tid" argument on the group wins; otherwise the customization
					// country id is used as text. For example, no tid and country 12 give "12",
					// and country 0 gives "0".
					String tehuiCountryId = null;
					if (itemData.arguments != null
							&& itemData.arguments.containsKey("tid")) {
						tehuiCountryId = itemData.arguments.getString("tid");
					}
					if (TextUtils.isEmpty(tehuiCountryId)) {
						tehuiCountryId = String
								.valueOf(customization.getCountryId());
					}
					TehuiListActivity.start(main, 0, tehuiCountryId);
					
					StatisticsBuilder builder = StatisticsBuilder
							.getIntstance()
							.statistics(host.getApplicationContext(),STATISTICS_VIEW, "recommendation_title_product",
								"countryId",
								customization.getCountryId(),
								-1);
					StatisticsBackstageExecutor.submitBackstageTask(builder);

				}
			}

			// Returning true consumes every group click, so the list never collapses or expands a
			// group itself; group rows act as links.
			return true;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// root is built once and kept, so later calls reuse the same views and skip building them
		// again.
		if (root == null) {
			int heightHomeTag = getResources().getDimensionPixelSize(
					R.dimen.home_tag_height);
			root = inflater.inflate(R.layout.index, container, false);

			btnTitle = (Button) root.findViewById(R.id.title);
			btnTitle.setOnClickListener(onTitleBarClickListener);

			btnSplash = (ImageButton) root.findViewById(R.id.splash);
			btnSplash.setOnClickListener(onTitleBarClickListener);
			btnSearch = (ImageButton) root.findViewById(R.id.search);
			btnSearch.setOnClickListener(onTitleBarClickListener);

			viewHeader = new IndexHeaderView(host);
			// The header stays hidden until the first update and the footer until a country is
			// set.
			viewHeader.setVisibility(View.GONE);
			viewFooter = new IndexFooterView(host);
			viewFooter.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, heightHomeTag));
			viewFooter
					.setOnDestinationClickListener(onDestinationClickListener);
			viewFooter.setVisibility(View.GONE);

			// 最后的空页面
			View placeholder = new View(host);
			placeholder.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, heightHomeTag));

			list = (ExpandableListView) root.findViewById(R.id.list);
			// Header and footer views are added before setAdapter, which older Android releases
			// require.
			list.addHeaderView(viewHeader);
			list.addFooterView(viewFooter);
			list.addFooterView(placeholder);
			list.setOnGroupClickListener(adapter);
			list.setAdapter(adapter);

			// 载入动画
			initLoading();
			// Returning true consumes every touch on the loading layer, so the list beneath cannot
			// be tapped while loading.
			layerLoading.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					NBSEventTrace.onTouchEvent(v, event);
					return true;
				}
			});

			// 得到国家
			loadCustomization(true);
		} else {

			if (savedInstanceState != null) {
				// These keys must match the ones written in onSaveInstanceState; update needs a
				// non-null customization.
				customization = savedInstanceState
						.getParcelable("param1");
				ArrayList<IndexGroup> dataSource = savedInstanceState
						.getParcelableArrayList("data");
				update(dataSource);
			}

			if (isRefresh) {
				// 当做是偏好设置改变了
				loadCustomization(true);
			}
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("param1", customization);
		// Saves the live adapter list so a recreated view can redraw without a new request.
		outState.putParcelableArrayList("data", adapter.dataSource);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the cache row keyed by "customization" and App.SELF. If the JSON fails to parse, the
	 * previous customization is kept. It then refreshes the footer text and fetches the index.
	 */
	private void loadCustomization(boolean isShowDialog) {
		Cache cache = Cache.<Cache> findById(
				Cache.getCacheId("customization",
						App.SELF), App.DB);
		if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
			try {
				JSONObject json = NBSJSONObjectInstrumentation.init(cache
						.getContent());
				customization = new Customization(json);
			} catch (JSONException e) {
				ELog.e(e);
				e.printStackTrace();
			}
		}

		// Falls back to a default so later getter calls always have an object.
		if (customization == null) {
			customization = new Customization();
		}

		// A country id of 0 clears the footer destination text.
		if (customization.getCountryId() == 0) {
			viewFooter.setDestinationText(null);
		} else {
			viewFooter.setDestinationText(customization.getCountry());
		}

		obtainData(isShowDialog);
	}

	/**
	 * Does nothing without a host. Otherwise it shows the title bar and splits the groups: JOURNEY
	 * and GALLARY go to the header, and all others go to the list in server order.
	 */
	private void update(List<IndexGroup> dataSource) {
		if (host != null) {

			// If the server sends two groups of the same type, the later one overwrites the
			// earlier.
			IndexGroup groupJourney = null, groupGallary = null;
			ViewTools.setViewVisibility(btnSplash, View.VISIBLE);
			ViewTools.setViewVisibility(btnSearch, View.VISIBLE);
			if (customization.getCountryId() > 0) {
				btnTitle.setText(customization.getCountry());
			} else {
				btnTitle.setText(R.string.index_default_destination);
			}
			ViewTools.setViewVisibility(btnTitle, View.VISIBLE);

			synchronized (adapter) {
				adapter.dataSource.clear();
				for (IndexGroup group : dataSource) {
					if (IndexGroup.Type.JOURNEY.equals(group.type)) {
						// 行程
						groupJourney = group;
					} else if (IndexGroup.Type.GALLARY.equals(group.type)) {
						// 精彩图片
						groupGallary = group;
					} else {
						adapter.dataSource.add(group);
					}
				}
				viewHeader.update(customization, groupJourney, groupGallary);
				viewHeader.setVisibility(View.VISIBLE);

				AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewFooter
						.getLayoutParams();
				// With a country chosen, the footer gets the tag height and becomes visible.
				// Otherwise its height shrinks to 1 pixel, so a footer shown earlier takes almost
				// no space.
				if (customization.getCountryId() > 0) {
					params.height = getResources().getDimensionPixelSize(
							R.dimen.home_tag_height);
					viewFooter.setVisibility(View.VISIBLE);
				} else {
					params.height = 1;
				}
				viewFooter.setLayoutParams(params);

				adapter.notifyDataSetChanged();
				// Groups are expanded after notifyDataSetChanged so the list knows the new group
				// count; since clicks are consumed, expansion happens only here.
				for (int i = 0, size = adapter.dataSource.size(); i < size; i++) {
					list.expandGroup(i, false);
				}
			}
		}
	}

	/**
	 * Without a network only a toast is shown and no request is made. Otherwise req is held until
	 * the response or error clears it.
	 */
	private void obtainData(boolean isShowDialog) {
		if (!App.PHONE.isNetworkAvailable()) {
			// 提示没有网络
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else if (customization != null) {
			// Dates are turned from milliseconds into seconds before the int cast; for example,
			// 1,700,000,000,000 ms becomes 1,700,000,000.
			req = HTTP.obtainIndex((int) (customization.getDepartDate() / 1000),
					(int) (customization.getBackDate() / 1000),
					customization.getDays(),
					customization.getTravelTypeIds(),
					customization.getCountryId(),
					customization.getCityIds(), bigPicSize, mediumPicSize,
					smallPicSize);
			if (req != null) {
				if (isShowDialog) {
					showLoading(req.url);
				}
				NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object dataObject) {
						String jsonString = dataObject.toString();
						ELog.i(jsonString);
						// The response body is treated as a JSON array of groups.
						List<IndexGroup> dataSource = processJsonData((JSONArray) dataObject);
						handler.sendMessage(handler.obtainMessage(1,
								dataSource));
						req = null;
					}

					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg
								+ " Exception:"
								+ (e == null ? null : e.getMessage()));
						// Code -99998 takes the cancel path with no toast; any other error posts
						// message 0 carrying its text.
						if (code == -99998) {
							handler.sendEmptyMessage(HANDLER_CANCEL);
						} else {
							handler.sendMessage(handler.obtainMessage(
									0, msg));
						}
						req = null;
					}
				});
			}
		}
	}

	/**
	 * Parsing stops at the first element that throws and keeps the groups before it. If element 3
	 * of 5 fails, groups 0 to 2 are returned; an empty array yields an empty list.
	 */
	private List<IndexGroup> processJsonData(JSONArray json) {
		List<IndexGroup> dataSource = new LinkedList<IndexGroup>();
		try {
			for (int i = 0, size = json.length(); i < size; i++) {
				JSONObject obj = json.getJSONObject(i);
				IndexGroup group = new IndexGroup(obj);
				dataSource.add(group);
			}
		} catch (JSONException e) {
			ELog.e(e);
			e.printStackTrace();
		}

		return dataSource;
	}

	/**
	 * With a host attached, the loading layer is dismissed for every message. Message 1 redraws
	 * the list, -1 starts the invalid-token login flow, and 0 shows its text if it is a String.
	 * Every message is reported as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (host != null) {
			dismissLoading();
			switch (msg.what) {
			case 1:
				update((List<IndexGroup>) msg.obj);
				break;

			case -1:
				LoginActivity.handleTokenInvalid(getBaseActivity(),
						REQUEST_CODE_LOGIN);
				break;

			case 0:
				if (msg.obj instanceof String) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
		}
		return true;
	}

}
