/*
 * Shows the signed-in user's own topics as a paged list, with a header that holds a create-topic
 * entry and the recently used topics read from Config, and opens the post publisher for whichever
 * topic is tapped. onCreate builds the header, the footer and the list, then requests page 1.
 * obtainData's callback posts a message that handleMessage turns into adapter updates. The
 * adapter's page and nextPage fields hold the paging state: onFooterLoad asks for page + 1 only
 * while nextPage is not -1, and a page-1 result replaces the list instead of appending to it.
 */
package com.ixrivel.travel.shine.topic.select;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.publish.PublishPostActivity;
import com.ixrivel.travel.shine.topic.create.CreateTopicActivity;
import com.ixrivel.travel.shine.topic.create.CreateTopicListItem;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedTopicListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by the list view and the footer, and used as the lock around the page and footer
	 * state changes in handleMessage and obtainData.
	 */
	private final AdapterImpe adapter = new AdapterImpe();

	/**
	 * Filled by getUsedTopicsData before the header receives it, which is why that call comes
	 * first in onCreate.
	 */
	private List<TopicItem> usedTopics = new ArrayList<TopicItem>();

	private TitleBar barTitle;
	private HSZSimpleListView<TopicItem> listView;
	private TopicListHeadView viewHeader;
	private HSZFooterView viewFooter;

	public SelectedTopicListActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_select_topic_list_activity);
		initLoading();

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		getUsedTopicsData();

		viewHeader = new TopicListHeadView(this);
		viewHeader.getCreateTopicView().setOnClickListener(this);
		viewHeader.addUsedTopicView(usedTopics,this);

		final Resources res = getResources();
		int paddingLarge = res.getDimensionPixelSize(R.dimen.padding_large);
		// Handed to the footer as its empty view, padded on all sides and at least ten lines tall.
		TextView txtEmpty = new HSZTextView(this);
		txtEmpty.setBackgroundResource(R.drawable.rect_white_bg_grey_border);
		txtEmpty.setTextColor(res.getColor(R.color.text_grey_dark));
		txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
		txtEmpty.setText(res.getString(R.string.shine_none_created_topic_tip));
		txtEmpty.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
		txtEmpty.setMinLines(10);

		viewFooter = new HSZFooterView(this);
		viewFooter.setEmptyView(txtEmpty);
		viewFooter.setAdapter(adapter);

		listView = (HSZSimpleListView<TopicItem>) findViewById(R.id.listview);
		// The divider and selector are transparent, so the 1px divider height only adds spacing
		// between rows.
		listView.setDivider(new ColorDrawable(0x00000000));
		listView.setDividerHeight(1);
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setHeaderDividersEnabled(true);
		listView.addHeaderView(viewHeader);
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(viewFooter);
		listView.setAdapter(adapter);

		// Page 1 is requested on every create, including a recreated activity.
		obtainData(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The create view is checked before the instanceof branch, so it never reaches the topic path.
	 * Any TextView or CreateTopicListItem tagged with a TopicItem opens the publisher with that
	 * topic; a view without a tag does nothing.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if (view == barTitle.getLeftImageView()) {
			finish();
		} else if (viewHeader != null && view == viewHeader.getCreateTopicView()) {
			CreateTopicActivity.start(this,1);
			StatisticsBuilder builder = StatisticsBuilder.getIntstance().statistics(getApplicationContext(), "shine_publish", "create_topic", "", "", -1);
			StatisticsBackstageExecutor.submitBackstageTask(builder);
		} else if (view instanceof TextView || view instanceof CreateTopicListItem) {
			TopicItem data = (TopicItem) view.getTag();
			if (data != null) {
				final Intent topic = new Intent(this, PublishPostActivity.class);
				// CLEAR_TOP reuses a PublishPostActivity already in the task and closes anything
				// above it.
				topic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				topic.putExtra("type",1);
				topic.putExtra("result",data);
				startActivity(topic);
			}
		}
	}

	/**
	 * what 0 carries error text in obj to toast. what 1 carries the list in obj, the requested
	 * page in arg1 and the next page in arg2, with -1 meaning none. what 10 resets login and
	 * closes the screen. Messages arriving after destruction are dropped.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (isDestroy()) {
			return true;
		}

		dismissLoading();
		if (msg.what == 0) {
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			synchronized (adapter) {
				adapter.loaded();
				viewFooter.setState(0);
			}
		} else if (msg.what == 1) {
			@SuppressWarnings("unchecked")
			List<TopicItem> list = (List<TopicItem>) msg.obj;
			int page = msg.arg1;
			int nextPage = msg.arg2;

			if (list == null) {
				return true;
			}

			synchronized (adapter) {
				adapter.page = page;
				adapter.nextPage = nextPage;
				// Page 1 replaces the rows so a reload does not stack duplicates. Example: page 1
				// with 10 items, then page 2 with 5, leaves 15 rows.
				if (page == 1) {
					adapter.clear();
				}
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
				// Ends the footer's loading state, which onFooterLoad set to 2 before requesting
				// the page.
				adapter.loaded();
				viewFooter.setState(0);
			}
		} else if (msg.what == 10) {
			LoginActivity.handleTokenInvalid();
			finish();
		}

		return true;
	}

	/**
	 * Expects a JSON array of topic objects. A parse error is logged, and the topics added before
	 * it stay in the list.
	 */
	private void getUsedTopicsData(){
		String useds = Config.getLatelyUsedTopics();
		try {
			if(useds!=null){
				JSONArray array = new JSONArray(useds);
				for(int i=0;i<array.length();i++)
					usedTopics.add(new TopicItem(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ELog.e(e);
		}
	}

	/**
	 * Without network it only shows a toast. For pages above 1 it also ends the footer's loading
	 * state so a later scroll can retry; page 1 needs no reset because showLoading has not yet
	 * run. Without a signed-in user it opens login instead.
	 */
	protected void obtainData(final int page) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			if (page > 1) {
				synchronized (adapter) {
					adapter.loaded();
					viewFooter.setState(0);
				}
			}
			return;
		}

		if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(SelectedTopicListActivity.this, LoginActivity.class));
		} else {
			if (page == 1) {
				showLoading();
			}
			req = HTTP.obtainUserTopic(App.SELF.getToken(), page);
			NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object _data) {
					ELog.i(_data.toString());
					List<TopicItem> list = null;
					int nextPage = -1;

					try {
						if (_data instanceof JSONObject) {
							JSONObject data = (JSONObject) _data;
							list = json2data(data.optJSONArray("list"));
							nextPage = Tools.getInt(data, "nextPage");
							// A nextPage of 0 is mapped to -1, the adapter's value for no further
							// pages.
							if (nextPage == 0) {
								nextPage = -1;
							}
							handler.sendMessage(handler.obtainMessage(1, page, nextPage, list));
						}else{
							// A non-object response still sends an empty list so loading ends; for
							// page 1 this also clears the rows.
							handler.sendMessage(handler.obtainMessage(1, page, -1, new ArrayList<TopicItem>()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(1, page, -1, new ArrayList<TopicItem>()));
					}
				}

				@Override
				protected void onError(int errorCode, String error, Exception e) {
					ELog.e("Error:" + errorCode + " Msg:" + error + " Exception:" + (e == null ? null : e.getMessage()));
					// Code 10 takes the token-invalid path, and -99998 posts nothing, not even a
					// loading reset. Every other code posts its message as what 0.
					if (errorCode == 10) {
						handler.sendEmptyMessage(10);
					} else if (errorCode != -99998) {
						handler.sendMessage(handler.obtainMessage(0, error));
					}
					req = null;
				}
			});
		}
	}

	/**
	 * A null array yields an empty list; a non-object element throws, and the caller handles it.
	 */
	private List<TopicItem> json2data(JSONArray array) throws JSONException {
		List<TopicItem> topics = new ArrayList<TopicItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			topics.add(new TopicItem(array.getJSONObject(i)));
		}
		return topics;
	}

	private class AdapterImpe extends HSZAbstractListViewAdapter<TopicItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem data = get(position);

			CreateTopicListItem item;
			// The activity is set as the click listener only when a row is created. A recycled row
			// keeps that listener and just gets a new tag and content.
			if (convertView == null) {
				item = new CreateTopicListItem(parent.getContext());
				item.setOnClickListener(SelectedTopicListActivity.this);
			} else {
				item = (CreateTopicListItem) convertView;
			}

			item.setTag(data);
			item.update(data);

			return item;
		}

		/**
		 * Does nothing once nextPage is -1. Otherwise it shows the footer as loading (state 2) and
		 * requests page + 1, for example page 3 after page 2.
		 */
		@Override
		public void onFooterLoad() {
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(page + 1);
			}
		}
	}
}
