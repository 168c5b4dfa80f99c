/*
 * Lets the user pick a topic for a post. A main list shows cached hot topics under a header that
 * holds the recently used topics and a create-topic entry. A second list shows paged server search
 * results with the keywords highlighted. Only one list is visible at a time: a successful search
 * switches to the results list, and which list is visible is saved as a boolean across recreation.
 * Choosing a topic opens PublishActivity with it as type 1, and each create entry opens
 * CreateTopicActivity with the view's tag as the suggested title. Search responses post what-codes
 * 1, 0 and 10 to handleMessage(), which also stores page and nextPage on the search adapter for
 * footer paging.
 */
package com.ixrivel.shine.topic.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.shine.post.publish.PublishActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择话题页面 */
public class CreateTopicListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView btnCancel;
	private EditText inputSearch;
	private ImageView btnSearch;

	private HSZSimpleListView<TopicItem> listView, listViewSearch;
	private CreateTopicListHeadView viewHeader;
	private CreateTopicListSearchEmptyHeadView emptyHeader;
	private HSZFooterView viewFooter;

	/**
	 * The search adapter is also given to the footer view, so footer loading reaches its
	 * onFooterLoad().
	 */
	private final AdapterImpe adapter = new AdapterImpe();
	private final SearchAdapterImpe adapterSearch = new SearchAdapterImpe();

	private List<TopicItem> usedTopics;

	/**
	 * Holds the keywords of the last accepted search. They are reused to highlight rows, to load
	 * later pages and to name the create entry shown when there are no results.
	 */
	private String inputStr;
	/**
	 * One builder and one span are shared by every search row through initialize().
	 */
	private SpannableStringBuilder builder;// 用于关键字变色
	private AbsoluteSizeSpan spanHighLight;// 设置关键字字体大小

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search();
			}
			// Returning false lets the editor's default handling still run after the search
			// starts.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_create_topic_list_activity);

		// The list must exist before getUsedTopicsData() fills it and the header reads it.
		usedTopics = new ArrayList<TopicItem>();

		// 初始化颜色
		final Resources res = getResources();
		// The span enlarges the matched keyword and recolours it with R.color.background when it
		// is drawn.
		spanHighLight = new AbsoluteSizeSpan(
				res.getDimensionPixelSize(R.dimen.text_pretty)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.background));
			}
		};
		builder = new SpannableStringBuilder();

		initLoading();

		btnCancel = (TextView) findViewById(R.id.cancel);
		btnCancel.setOnClickListener(this);

		inputSearch = (EditText) findViewById(R.id.input);
		inputSearch.setOnEditorActionListener(editorActionListener);

		btnSearch = (ImageView) findViewById(R.id.search);
		btnSearch.setOnClickListener(this);

		/** 最近使用的话题 */
		getUsedTopicsData();

		// head view
		viewHeader = new CreateTopicListHeadView(this);
		viewHeader.getCreateTopicView().setOnClickListener(this);
		// The header is built from usedTopics only once. The recent topics shown are whatever the
		// config held when the activity was created.
		viewHeader.addUsedTopicView(usedTopics, this);
		// create Topic view
		emptyHeader = new CreateTopicListSearchEmptyHeadView(this);
		emptyHeader.getCreateTopicView().setOnClickListener(this);

		listView = (HSZSimpleListView<TopicItem>) findViewById(R.id.listview);
		listView.addHeaderView(viewHeader);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);

		// 搜索
		viewFooter = new HSZFooterView(this);
		viewFooter.setPadding(0, 0, 0,
				getResources().getDimensionPixelSize(R.dimen.home_tag_height));
		// When the search adapter has no rows, the footer shows emptyHeader, which offers to
		// create a topic from the keywords.
		viewFooter.setEmptyView(emptyHeader);
		viewFooter.setAdapter(adapterSearch);

		listViewSearch = (HSZSimpleListView<TopicItem>) findViewById(R.id.search_listview);
		listViewSearch.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		listViewSearch.setDividerHeight(1);
		listViewSearch.addFooterView(viewFooter);
		listViewSearch.setFooterDividersEnabled(false);

		listViewSearch.setAdapter(adapterSearch);
		// The search list starts hidden, and the hot list stays visible until a search returns.
		listViewSearch.setVisibility(View.GONE);

		/** 没有搜索的时候，显示热门话题 */
		final List<TopicItem> data = getHotData();
		if (data.size() > 0) {
			adapter.addAll(data);
		}
		adapter.notifyDataSetChanged();

		// 横竖屏切换
		if (savedInstanceState != null) {
			final boolean b = savedInstanceState.getBoolean("state");
			if (b) {
				listView.setVisibility(View.VISIBLE);
				listViewSearch.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				listViewSearch.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// true means the hot-topic list was showing.
		outState.putBoolean("state", (listView.getVisibility() == View.VISIBLE));
		super.onSaveInstanceState(outState);
	}

	/** 获得热门话题的缓存 */
	private List<TopicItem> getHotData() {
		final List<TopicItem> list = new ArrayList<TopicItem>();
		// Reads the "topic" array of the cached "shine_tags_topics" entry. A missing cache returns
		// an empty list. A missing array or a parse error ends in the catch, which keeps any items
		// already added.
		final Cache cache = Cache.findById(
				Cache.getCacheId("shine_tags_topics", null), App.DB);
		try {
			if (cache != null) {
				final JSONObject obj = new JSONObject(cache.getContent());
				final JSONArray array = obj.optJSONArray("topic");// 热门话题
				final int length = array.length();
				for (int i = 0; i < length; i++) {
					list.add(new TopicItem(array.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ELog.e(e);
		}
		return list;
	}

	/** 搜索 */
	private boolean search() {
		final InputMethodManager imm = (InputMethodManager) inputSearch
				.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the input is checked, so it closes even when the input is
		// empty.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软件盘

		final String tmpStr = inputSearch.getText().toString();
		if (TextUtils.isEmpty(tmpStr)) {
			showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
		} else {
			// inputStr is replaced only by non-empty input. Each new search asks for page 1, which
			// makes handleMessage clear the old results.
			inputStr = tmpStr;
			obtainSearchData(inputStr, 1);
		}
		return false;
	}

	/** 获得最近使用话题的data */
	private void getUsedTopicsData() {
		// The config string is a JSON array of topic objects. null means there are no recent
		// topics, and a parse error keeps the items added before it.
		String cache = Config.getLatelyUsedTopics();
		try {
			if (cache != null) {
				JSONArray array = new JSONArray(cache);
				for (int i = 0; i < array.length(); i++) {
					usedTopics.add(new TopicItem(array.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ELog.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		} else if (v == btnSearch) {
			search();
		} else if (v == viewHeader.getCreateTopicView()
				|| v == emptyHeader.getCreateTopicView()) {// 创建话题
			// The tag becomes the "title" extra. If it is null, CreateTopicActivity pre-fills
			// nothing.
			final String input = (String) v.getTag();
			CreateTopicActivity.start(this, input);
			App.backstage.addStatistics(statistics());
		} else if (v instanceof TextView || v instanceof CreateTopicListItem) {
			final TopicItem data = (TopicItem) v.getTag();
			if (data != null) {
				Intent intent = new Intent(this, PublishActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", 1);
				intent.putExtra("result", data);
				startActivity(intent);
			}
		}
	}

	/** 适配器 */
	private class AdapterImpe extends HSZAbstractListViewAdapter<TopicItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem data = get(position);
			CreateTopicListItem item;
			// Recycled rows keep the click listener set at creation; only the tag and content are
			// refreshed.
			if (convertView == null) {
				item = new CreateTopicListItem(CreateTopicListActivity.this);
				item.setOnClickListener(CreateTopicListActivity.this);
			} else {
				item = (CreateTopicListItem) convertView;
			}
			item.setTag(data);
			item.update(data);
			return item;
		}
	}

	/** 搜索数据 */
	private class SearchAdapterImpe extends HSZAbstractListViewAdapter<TopicItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem data = get(position);
			CreateTopicListItem item;
			if (convertView == null) {
				item = new CreateTopicListItem(CreateTopicListActivity.this);
				// initialize() runs once for each new row and gives it the shared builder and
				// highlight span.
				item.initialize(builder, spanHighLight);
				item.setOnClickListener(CreateTopicListActivity.this);
			} else {
				item = (CreateTopicListItem) convertView;
			}
			item.setTag(data);
			item.update(data, inputStr);
			return item;
		}

		@Override
		public void onFooterLoad() {
			// nextPage is -1 on the last page, because obtainSearchData maps the server's 0 to -1,
			// so no further request is sent.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainSearchData(inputStr, page + 1);
			}
		}
	}

	private void obtainSearchData(final String keywords, final int page) {
		// Only the first page shows the full loading view.
		if (page == 1)
			showLoading();
		final RequestWrapper req = HTTP.obtainSearchTopic(
				(App.SELF == null) ? null : App.SELF.getToken(), keywords, page);
		App.http.newCall(req.request).enqueue(new JsonHttpResponse(
				getApplicationContext()) {

			@Override
			protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				try {
					// A response that is not a JSON object is treated as an empty last page with
					// nextPage -1.
					if (dataObject instanceof JSONObject) {
						final JSONObject obj = (JSONObject) dataObject;
						final List<TopicItem> list = json2data(obj
								.optJSONArray("list"));
						int nextPage = Tools.getInt(obj, "nextPage");
						// For example, a response with nextPage 3 stores 3, while nextPage 0
						// becomes -1 and stops footer paging.
						nextPage = (nextPage == 0) ? -1 : nextPage;
						handler.sendMessage(handler.obtainMessage(1, page,
								nextPage, list));
					} else
						handler.sendMessage(handler.obtainMessage(1, page, -1,
								new ArrayList<TopicItem>()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:"
						+ ((e == null) ? null : e.getMessage()));
				if (code == 10) {
					handler.sendEmptyMessage(10);
				} else {
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
			}
		});
	}

	private List<TopicItem> json2data(final JSONArray array)
			throws JSONException {
		final List<TopicItem> list = new ArrayList<TopicItem>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new TopicItem(array.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissLoading();
		switch (msg.what) {
		case 1:
			// arg1 is the page just loaded, and arg2 is the next page or -1.
			final List<TopicItem> list = (List<TopicItem>) msg.obj;
			final int page = msg.arg1;
			final int nextPage = msg.arg2;
			if (list != null) {
				listViewSearch.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				// Page 1 replaces the previous results, and later pages are appended. loaded() and
				// setState(0) run after every successful response.
				synchronized (adapterSearch) {
					adapterSearch.page = page;
					adapterSearch.nextPage = nextPage;

					if (page == 1)
						adapterSearch.clear();
					adapterSearch.addAll(list);
					adapterSearch.notifyDataSetChanged();
					adapterSearch.loaded();
					// With no results, the empty header takes the current keywords, so its create
					// entry suggests them.
					if (adapterSearch.isEmpty()) {
						emptyHeader.updateTopicName(inputStr);
					}
					viewFooter.setState(0);
				}
			}
			break;
		case 0:
			// On error the adapter and footer are reset the same way as after a success, and a
			// non-empty message is shown as a toast.
			adapterSearch.loaded();
			viewFooter.setState(0);
			final String msg0 = (String) msg.obj;
			if (!TextUtils.isEmpty(msg0)) {
				showToast(msg0, Toast.LENGTH_SHORT);
			}
			break;
		case 10:// Token invalid.
			LoginActivity.handleTokenInvalid(this);
			break;
		}
		return true;
	}

	/** 统计 */
	public StatisticsBuilder statistics() {
		// Builds the statistics event that onClick records when a create-topic entry is tapped.
		final StatisticsBuilder builder = App.backstage.statistics.statistics(
				this, "shine_publish", "create_topic", "", "", -1);
		return builder;
	}

	/**
	 * The caller's request code is passed to startActivityForResult.
	 */
	public static void Start(Activity activity, int requestCode) {
		final Intent intent = new Intent(activity, CreateTopicListActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
