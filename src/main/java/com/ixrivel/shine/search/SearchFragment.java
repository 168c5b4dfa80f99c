/*
 * Runs a search screen with a destination tab and a user tab, each backed by its own list adapter
 * that keeps its last query in condition along with its paging state. The tab switcher, the search
 * button and the keyboard's search action all call obtainData, which sends a paged request and
 * tracks it in reqDestination or reqUser. The HTTP callback posts a ResultWrapper or an error
 * string through handler, and handleMessage then updates the matching adapter and the shared
 * footer. Only the newest request per tab is delivered, and page 1 replaces a tab's rows while
 * later pages append.
 */
package com.ixrivel.shine.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.shine.topic.detail.InfoDetailActivity;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.shine.search.DestinationSearchResult;
import com.ixrivel.travel.shine.search.SearchResult;
import com.ixrivel.travel.shine.topic.list.ShineTopicsActivity;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key: KIND_OF_DESTINATION hides the tabs and locks the screen to destination search;
	 * any other value shows both tabs.
	 */
	public static final String KEY_KIND_OF = "kindof";
	/** @see #KEY_KIND_OF */
	public static final int KIND_OF_ALL = 0;
	/** @see #KEY_KIND_OF */
	public static final int KIND_OF_DESTINATION = 1;
	/**
	 * Argument key: EVENT_BACK makes a destination tap return the item to the caller; any other
	 * value opens a detail screen instead.
	 */
	public static final String KEY_EVENT = "event";
	/** @see #KEY_EVENT */
	public static final int EVENT_OPEN = 0;
	/** @see #KEY_EVENT */
	public static final int EVENT_BACK = 1;

	/**
	 * Tab ids, also carried as ResultWrapper.type and as arg1 of error messages, so handleMessage
	 * can route a result to the right adapter.
	 */
	public final int TYPE_DESTINATION = 0;
	public final int TYPE_USER = 1;
	private final int REQUEST_CODE_ADD_POI = 1;

	/**
	 * The fragment synchronizes on each adapter while swapping or refilling it, and the adapters'
	 * synchronized getView uses the same monitor.
	 */
	private final DestinationAdapterImpl adapterDest = new DestinationAdapterImpl();
	private final UserAdapterImpl adapterUser = new UserAdapterImpl();

	private DisplayImageOptions avatarOptions;

	private TextView btnCancel;
	private ImageView btnSearch;
	private EditText edtInput;
	private int colorTabNormal, colorTabHighlight;
	private TextView txtDestType;
	private TextView txtUserType;
	private View viewSelectedLine;
	private HSZSimpleListView<?> lst;
	private HSZFooterView viewFooter;
	/** 用户搜索结果为空时的视图 */
	private View viewEmpty;
	/** 普通搜索结果为空 */
	private LinearLayout containerEmpty;
	/** 目的地中为空的图片资源 */
	private View imgEmpty;
	private int tabWidth, itemHorizontalPadding;
	private RequestWrapper reqDestination, reqUser;
	/**
	 * Stays false until the first user results arrive; until then the user tab's footer hides its
	 * empty view instead of showing it.
	 */
	private boolean isSearchUsersData;
	private int kindOf = KIND_OF_ALL;
	private int event = EVENT_OPEN;
	/**
	 * Value -1 means no tab is bound yet, which always differs from both tab ids, so the first
	 * switchTab call is never skipped.
	 */
	private int type = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Round avatar options with the small radius, using the same placeholder for an empty URL,
		// a failed load and a load in progress.
		avatarOptions = new DisplayImageOptions.Builder().cloneFrom(App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small)))
		.showImageForEmptyUri(R.drawable.default_square_small)
		.showImageOnFail(R.drawable.default_square_small)
		.showImageOnLoading(R.drawable.default_square_small)
		.build();
		colorTabNormal = getResources().getColor(R.color.text_black);
		colorTabHighlight = getResources().getColor(R.color.background);
		// Each tab takes half the screen: on a 1080 px wide display both tab labels and the
		// selection line are 540 px wide.
		tabWidth = getResources().getDisplayMetrics().widthPixels / 2;
		itemHorizontalPadding = getResources().getDimensionPixelSize(R.dimen.padding_large);
		// Arguments are read only on a fresh start; after recreation the saved bundle supplies the
		// kind, event, active tab and both queries.
		if(savedInstanceState == null) {
			Bundle args = getArguments();
			if(args != null) {
				if(args.containsKey(KEY_KIND_OF))
					kindOf = args.getInt(KEY_KIND_OF);
				if(args.containsKey(KEY_EVENT))
					event = args.getInt(KEY_EVENT);
			}
		} else {
			kindOf = savedInstanceState.getInt(KEY_KIND_OF);
			event = savedInstanceState.getInt(KEY_EVENT);
			type = savedInstanceState.getInt("type");
			adapterDest.condition = savedInstanceState.getString("param1");
			adapterUser.condition = savedInstanceState.getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root;
		// A root kept from an earlier call is returned as is, so the views, listeners and adapter
		// bindings are set up only once.
		if(this.root != null) {
			root = this.root;
		} else {
			this.root = inflater.inflate(R.layout.shine_search_fragment, container, false);
			initLoading();
			btnCancel = (TextView)this.root.findViewById(R.id.cancel);
			btnCancel.setOnClickListener(this);
			edtInput = (EditText)this.root.findViewById(R.id.input);
			// On a fresh start type is still -1, so this picks the user query; for
			// destination-only mode the text is not reset later.
			edtInput.setText(type == TYPE_DESTINATION ? adapterDest.condition : adapterUser.condition);
			edtInput.setOnEditorActionListener(textActionListener);
			btnSearch = (ImageView)this.root.findViewById(R.id.search);
			btnSearch.setOnClickListener(this);
			viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result_default);//不要添加到结构中

			//普通搜索空数据提醒
			containerEmpty = new LinearLayout(host);
			containerEmpty.setOrientation(LinearLayout.VERTICAL);
			imgEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result_default);
			imgEmpty.setVisibility(View.GONE);
			containerEmpty.addView(imgEmpty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			lst = (HSZSimpleListView<?>)this.root.findViewById(R.id.list);
			viewFooter = new HSZFooterView(host);
			viewFooter.getTip().setOnClickListener(this);
			// The footer starts on the destination adapter; switchTab rebinds it whenever the tab
			// changes.
			viewFooter.setAdapter(adapterDest);
			viewFooter.setHideTheEnd(true);
			lst.addFooterView(viewFooter);
			lst.setAdapter((ListAdapter)adapterDest);
			lst.setOnItemClickListener(this);
			if(kindOf == KIND_OF_DESTINATION) {//仅仅支持目的地搜索
				View tabs = this.root.findViewById(R.id.tabs);
				tabs.setVisibility(View.GONE);
				View divider = this.root.findViewById(R.id.divider);
				divider.setVisibility(View.GONE);
				edtInput.setHint(R.string.shine_search_destination);
				viewFooter.setEmptyView(containerEmpty);
				viewFooter.update();
				// Destination-only mode sets type directly without calling switchTab, because the
				// tab views it updates are never looked up here.
				type = 0;
			} else {
				txtDestType = (TextView)this.root.findViewById(R.id.button1);
				txtDestType.setOnClickListener(this);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)txtDestType.getLayoutParams();
				params.width = tabWidth;
				txtDestType.setLayoutParams(params);
				txtUserType = (TextView)this.root.findViewById(R.id.button2);
				txtUserType.setOnClickListener(this);
				params = (FrameLayout.LayoutParams)txtUserType.getLayoutParams();
				params.width = tabWidth;
				txtUserType.setLayoutParams(params);
				viewSelectedLine = this.root.findViewById(R.id.selected_line);
				params = (FrameLayout.LayoutParams)viewSelectedLine.getLayoutParams();
				params.width = tabWidth;
				viewSelectedLine.setLayoutParams(params);
				// Also binds the restored tab's adapter, its empty view and the search hint.
				int restoredType = type;
				// Forcing type back to -1 defeats switchTab's "already selected" check, so a
				// restored tab 1 is rebound instead of skipped.
				type = -1;
				switchTab(restoredType == TYPE_USER ? TYPE_USER : TYPE_DESTINATION);
			}
			root = this.root;
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(KEY_KIND_OF, kindOf);
		outState.putInt(KEY_EVENT, event);
		outState.putInt("type", type);
		outState.putString("param1", adapterDest.condition);
		outState.putString("param2", adapterUser.condition);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		resetRequest(TYPE_DESTINATION);
		resetRequest(TYPE_USER);
		super.onDestroy();
	}

	/**
	 * Only the IME search action starts a search, always at page 1 of the current tab; returning
	 * true consumes that action, and every other action is passed on.
	 */
	private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean result = false;
			if(actionId == EditorInfo.IME_ACTION_SEARCH) {
				obtainData(type, 1);
				result = true;
			}
			return result;
		}
	};

	/**
	 * Does nothing if the tab is already active; otherwise it moves the selection line, swaps the
	 * tab colours, restores that tab's last query into the box, and rebinds the list and footer to
	 * that tab's adapter and empty view.
	 */
	private void switchTab(int type)
	{
		if(this.type != type) {
			this.type = type;
			if(type == TYPE_DESTINATION) {//标准的destination数据结构
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewSelectedLine.getLayoutParams();
				params.width = tabWidth;
				params.leftMargin = 0;
				viewSelectedLine.setLayoutParams(params);
				txtDestType.setTextColor(colorTabHighlight);
				txtUserType.setTextColor(colorTabNormal);
				edtInput.setText(adapterDest.condition);
				edtInput.setHint(R.string.shine_search_destination);
				synchronized(adapterDest) {
					lst.setAdapter((ListAdapter)adapterDest);
					viewFooter.setEmptyView(containerEmpty);
					viewFooter.setAdapter(adapterDest);
					viewFooter.update();
				}
			} else if(type == TYPE_USER) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewSelectedLine.getLayoutParams();
				// The user tab's line starts 2 px past the first tab, for example at 542 px when
				// tabWidth is 540.
				params.leftMargin = tabWidth + 2;
				viewSelectedLine.setLayoutParams(params);
				txtDestType.setTextColor(colorTabNormal);
				txtUserType.setTextColor(colorTabHighlight);
				edtInput.setText(adapterUser.condition);
				edtInput.setHint(R.string.shine_search_user);
				synchronized(adapterUser) {
					lst.setAdapter((ListAdapter)adapterUser);
					if(!isSearchUsersData)//首次搜索用户的时候，不显示空数据提示
						viewFooter.setHideIfEmpty(true);//直接让footer视图隐藏掉
					viewFooter.setEmptyView(viewEmpty);
					viewFooter.setAdapter(adapterUser);
					viewFooter.update();
				}
			}
		}
	}

	public void obtainData(final int type, final int page)
	{
		// Without a network no request is sent: the tab's adapter is marked loaded and the footer
		// is reset, so a footer load can be tried again later.
		if(!App.PHONE.isNetworkAvailable()) {
			(type == TYPE_DESTINATION ? adapterDest : adapterUser).loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			// Page 1 reads the current box text and stores it as the tab's condition; later pages
			// reuse the tab's stored condition.
			final String input = page == 1 ? edtInput.getText().toString().trim() : (type == TYPE_DESTINATION ? adapterDest.condition : adapterUser.condition);
			// An empty query, for example only spaces on page 1, shows a toast and sends nothing,
			// leaving the current rows untouched.
			if(TextUtils.isEmpty(input)) {
				showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
			} else {
				InputMethodManager inputmanger = (InputMethodManager)host.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
				// Only a fresh search shows the loading overlay; footer paging relies on the
				// footer's own state instead.
				if(page == 1)//第一页搜索需要从头开始搜索
					showLoading();
				final RequestWrapper req;
				if(type == TYPE_DESTINATION) {
					// The query is stored before the request returns, so the next footer page and
					// a later tab switch both see it.
					adapterDest.condition = input;
					// Assigning the field makes this request the current one; a response to any
					// earlier request for this tab then fails isCurrent and is dropped.
					reqDestination = HTTP.obtainShineSearch(input, false, page);
					req = reqDestination;
				} else {
					adapterUser.condition = input;
					reqUser = HTTP.obtainShineSearch(input, true, page);
					req = reqUser;
				}
				// The callback touches no views and passes its outcome to handleMessage through
				// handler, as what 1 with a ResultWrapper or what 0 with an error text.
				App.http.newCall(req.request).enqueue(new JsonHttpResponse() {

					@Override
					protected void onComplete(Object dataObject)
					{
						ELog.i(dataObject.toString());
						try {
							JSONObject jsonData = (JSONObject)dataObject;
							// A missing or non-numeric nextPage throws here and ends in the catch
							// block, which reports err_obtain_data rather than showing a partial
							// result.
							int nextPage = Integer.parseInt(jsonData.getString("nextPage"));
							// A missing "res" array yields an empty list, which is still
							// delivered; on page 1 this clears the tab's earlier rows.
							JSONArray jsonArray = jsonData.optJSONArray("res");
							List<SearchResult> tmp = new LinkedList<SearchResult>();
							if(jsonArray != null) {
								for(int i = 0, length = jsonArray.length(); i < length; i++) {
									if(type == TYPE_USER)
										tmp.add(new UserSearchResult(jsonArray.getJSONObject(i)));
									else
										tmp.add(new DestinationSearchResult(jsonArray.getJSONObject(i)));
								}
							}
							ResultWrapper wrapper = new ResultWrapper(page, nextPage, type, tmp);
							// Stale responses are parsed but never posted; after posting, the
							// tab's request field is cleared so no later response can count as
							// current.
							if(isCurrent(type, req)) {
								handler.sendMessage(handler.obtainMessage(1, wrapper));
								resetRequest(type);
							}
						} catch(Exception e) {
							ELog.e(e);
							e.printStackTrace();
							if(isCurrent(type, req))
								resetRequest(type);
							// The error text comes from host's resources, so without a host no
							// message is posted and the loading overlay is left as it is.
							if(host != null)
								handler.sendMessage(handler.obtainMessage(0, type, 0, host.getString(R.string.err_obtain_data)));
						}
					}

					@Override
					protected void onError(int code, String msg, Exception e)
					{
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + ((e == null) ? null : e.getMessage()));
						if(code != -99998)//否则为取消请求操作
							handler.sendMessage(handler.obtainMessage(0, type, 0, msg));
						if(isCurrent(type, req))
							resetRequest(type);
					}
				});
			}
		}
	}

	/**
	 * Compares by reference, so a request counts as current only while it is the exact object
	 * stored for that tab.
	 */
	private boolean isCurrent(int type, RequestWrapper req)
	{
		return req == (type == TYPE_DESTINATION ? reqDestination : reqUser);
	}

	/**
	 * Cancels by the request's tag and clears the field only when a request is stored; calling it
	 * for an idle tab has no effect.
	 */
	private void resetRequest(int type)
	{
		if(type == TYPE_DESTINATION) {
			if(reqDestination != null && reqDestination.request != null) {
				App.http.cancel(reqDestination.request.tag());
				reqDestination = null;
			}
		} else {
			if(reqUser != null && reqUser.request != null) {
				App.http.cancel(reqUser.request.tag());
				reqUser = null;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Error path: arg1 names the failed tab, and obj holds the text for the toast.
		if(msg.what == 0) {
			dismissLoading();
			// arg1 is the tab whose request failed: its loading flag and the footer are reset.
			(msg.arg1 == TYPE_DESTINATION ? adapterDest : adapterUser).loaded();
			viewFooter.setState(0);
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if(msg.what == 1) {
			dismissLoading();
			ResultWrapper wrapper = (ResultWrapper)msg.obj;
			// Type 0 is TYPE_DESTINATION; any other value is treated as a user result.
			if(wrapper.type == 0) {
				synchronized(adapterDest) {
					adapterDest.page = wrapper.page;
					adapterDest.nextPage = wrapper.nextPage;
					if(adapterDest.page == 1)//根据分页参数，确定是否需要删除本地旧的数据
						adapterDest.clear();
					adapterDest.addAll((List)wrapper.dataSource);
					adapterDest.notifyDataSetChanged();
					adapterDest.loaded();
					// The destination empty picture is shown only when the tab has no rows after
					// this page; for example, a page 1 reply with an empty "res" shows it.
					if(adapterDest.isEmpty()) {
						imgEmpty.setVisibility(View.VISIBLE);
					} else {
						imgEmpty.setVisibility(View.GONE);
					}
				}
			} else {
				synchronized(adapterUser) {
					adapterUser.page = wrapper.page;
					adapterUser.nextPage = wrapper.nextPage;
					if(adapterUser.page == 1)//根据分页参数，确定是否需要删除本地旧的数据
						adapterUser.clear();
					adapterUser.addAll((List)wrapper.dataSource);
					adapterUser.notifyDataSetChanged();
					adapterUser.loaded();

					if(!isSearchUsersData) {//首次获得用户搜索结果后，才显示空数据提示
						isSearchUsersData = true;
						viewFooter.setHideIfEmpty(false);
					}
				}
			}
			// The footer is set back to state 0 after either tab's results; onFooterLoad sets
			// state 2 before requesting the next page.
			viewFooter.setState(0);
		}
		return true;
	}

	@Override
	public void onClick(View view)
	{
		NBSEventTrace.onClickEvent(view);
		// Cancel closes the host activity with RESULT_CANCELED, and does nothing if the fragment
		// is detached.
		if(view == btnCancel) {
			if(host != null) {
				host.setResult(Activity.RESULT_CANCELED);
				host.finish();
			}
		} else if(view == txtDestType) {
			switchTab(0);
		} else if(view == txtUserType) {
			switchTab(1);
		} else if(view == btnSearch) {
			obtainData(type, 1);
		} else if(view == viewFooter.getTip()) {//点击footer脚，重试上一次获取数据
			// Footer retry asks for page + 1 of the current tab: with page 2 and nextPage 3 it
			// requests page 3, and with nextPage -1 it does nothing.
			int nextPage = type == TYPE_USER ? adapterUser.nextPage : adapterDest.nextPage;
			int page = type == TYPE_USER ? adapterUser.page : adapterDest.page;
			if(nextPage != -1)//nextPage有可能为-1，表示已经到底了，不需要重复搜索数据
				obtainData(type, page + 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A successful REQUEST_CODE_ADD_POI result appends the returned destination to the end of
		// the destination list; other results are ignored.
		if(requestCode == REQUEST_CODE_ADD_POI && resultCode == Activity.RESULT_OK) {
			DestinationSearchResult result = data.getParcelableExtra("result");
			synchronized(adapterDest) {
				adapterDest.add(result);
				adapterDest.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(host != null) {
			// Destination rows are TextViews carrying their DestinationSearchResult as the tag;
			// user rows expose their data through getData.
			if(view instanceof TextView) {
				DestinationSearchResult itemData = (DestinationSearchResult)view.getTag();
				// In back mode the tapped destination is returned under "data" with RESULT_OK and
				// the screen closes; otherwise a "topic" item opens the topic list and any other
				// type opens the info detail with that type.
				if(event == EVENT_BACK) {
					Intent data = new Intent();
					data.putExtra("data", itemData);
					host.setResult(Activity.RESULT_OK, data);
					host.finish();
				} else {
					if("topic".equals(itemData.type))
						ShineTopicsActivity.start(host, itemData.id);
					else
						InfoDetailActivity.start(host, itemData.id, itemData.type);
				}
			} else if(view instanceof UserItemView) {
				UserItemView item = (UserItemView)view;
				UserSearchResult itemData = item.getData();
				if(itemData != null)
					UserProfileActivity.start(host, itemData.id);
			}
		}//host为否直接抛弃
	}

	/**
	 * Immutable hand-off from the HTTP callback to handleMessage: the requested page, the server's
	 * nextPage, the tab id and the parsed rows.
	 */
	private class ResultWrapper {
		final int page;
		final int nextPage;
		final int type;
		final Object dataSource;

		private ResultWrapper(int page, int nextPage, int type, List<SearchResult> dataSource)
		{
			this.page = page;
			this.nextPage = nextPage;
			this.type = type;
			this.dataSource = dataSource;
		}
	}

	/**
	 * Destination list rows are single text lines that hold the item as their tag, which
	 * onItemClick reads.
	 */
	private class DestinationAdapterImpl extends HSZAbstractListViewAdapter<DestinationSearchResult> {

		private String condition;

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent)
		{
			// With no host the passed convertView is returned unchanged, which may be null.
			if(host != null) {
				DestinationSearchResult itemData = get(position);
				TextView item;
				// New rows are built once with padding, text size, colour and a fixed height;
				// recycled rows only get new text and a new tag.
				if(convertView == null) {
					item = new HSZTextView(host);
					item.setPadding(itemHorizontalPadding, 0, itemHorizontalPadding, 0);
					item.setGravity(Gravity.CENTER_VERTICAL);
					item.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.getResources().getDimensionPixelSize(R.dimen.text_pretty));
					item.setTextColor(host.getResources().getColor(R.color.text_black));
					item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, host.getResources().getDimensionPixelSize(R.dimen.shine_search_item_height)));
				} else {
					item = (TextView)convertView;
				}
				item.setText(itemData.text);
				item.setTag(itemData);
				convertView = item;
			}
			return convertView;
		}

		@Override
		public void onFooterLoad()
		{
			// Footer paging loads page + 1 only while nextPage is not -1 and a host is attached,
			// marking the footer state 2 before the request.
			if(nextPage != -1 && host != null) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(TYPE_DESTINATION, page + 1);
			}
		}
	}

	/**
	 * User list rows are UserItemView instances, recycled through convertView and refilled by
	 * update for each position.
	 */
	private class UserAdapterImpl extends HSZAbstractListViewAdapter<UserSearchResult> {

		private String condition;

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent)
		{
			UserSearchResult itemData = get(position);
			UserItemView item;
			if(convertView == null) {
				item = new UserItemView(parent.getContext());
				item.setDisplayImageOptions(avatarOptions);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				item = (UserItemView)convertView;
			}
			item.update(itemData);
			return item;
		}

		@Override
		public void onFooterLoad()
		{
			// Unlike the destination adapter, this one loads the next page without checking host.
			if(nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(TYPE_USER, page + 1);
			}
		}
	}
}
