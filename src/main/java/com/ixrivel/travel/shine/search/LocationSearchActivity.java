/*
 * Lets the user pick a location and returns it to the caller as the "data" extra with RESULT_OK,
 * or RESULT_CANCELED on back. One list shows cached recent picks and, when a starting location was
 * passed in, a paged list of nearby places; the other list shows text search results, and the text
 * box decides which of the two is visible. Network callbacks do not touch views: they post
 * messages whose what codes handleMessage reads, and handleMessage updates the adapters on the UI
 * side. The adapters, the paging fields and the last query are saved in onSaveInstanceState and
 * read back in onCreate under the same keys.
 */
package com.ixrivel.travel.shine.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.custom.AddPoiActivity;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现在位置列表界面
 * 
 */
public class LocationSearchActivity extends BaseActivity implements OnClickListener {

	/** 最近搜索保留条数 */
	public static final int RECENTLY_MAX = 3;

	/**
	 * Request code for AddPoiActivity; onActivityResult only accepts a result that carries this
	 * code and RESULT_OK.
	 */
	private final int REQUEST_CODE_ADD_POI = 1;

	private View btnBack;
	private EditText edtInput;
	private View btnSearch;
	private LinearLayout containerCompositeHeader;
	private TextView txtRecentlyLabel;
	private TextView txtRecommendLabel;
	private HSZSimpleListView<?> listComposite;
	private HSZFooterView viewFooterComposite;
	private TextView txtResultLabel;
	private HSZSimpleListView<?> listSearch;
	private TextView txtAddLocation;

	/**
	 * Holds a "$1" placeholder that handleMessage replaces with the trimmed query text.
	 */
	private String addLocationTemplate;// 提示增加地址文字模板
	/**
	 * Pixel height given to every label and row built in this class, so headers, footers and list
	 * items line up.
	 */
	private int heightItem;

	private final DestinationAdapterImpl adapterSearch = new DestinationAdapterImpl();
	/**
	 * Filled only from the cache or from saved state; nothing in this class adds a newly selected
	 * place to it.
	 */
	private final ArrayList<DestinationSearchResult> dataSourceRecently = new ArrayList<>(RECENTLY_MAX);
	private final NearAdapterImpl adapterRecommend = new NearAdapterImpl();

	/**
	 * Origin for the nearby request and extra passed on to AddPoiActivity; when it is null, no
	 * nearby list is loaded and the nearby label stays hidden.
	 */
	private DestinationSearchResult location;
	/**
	 * Read from the "type" extra (-1 if absent); a value of 1 makes the nearby label use the
	 * recommend text, any other value the near text.
	 */
	private int geoFrom;// 目的地搜索来源
	/**
	 * Query of the last search that succeeded; it is set only in the success callback, so a failed
	 * search keeps the previous value for AddPoiActivity.
	 */
	private String condition;

	/**
	 * Message codes for handleMessage; what 0 means an error whose obj is the text to show in a
	 * toast.
	 */
	private final int HANDLER_UPDATE_NEARS = 2;
	private final int HANDLER_UPDATE_SEARCH = 3;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shine_location_search);

		Resources res = getResources();
		heightItem = res.getDimensionPixelSize(R.dimen.shine_search_destination_item_height);
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		addLocationTemplate = res.getString(R.string.shine_location_search_add_template);

		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		edtInput = (EditText) findViewById(R.id.input);
		edtInput.addTextChangedListener(textInputListener);
		edtInput.setOnEditorActionListener(textActionListener);

		btnSearch = findViewById(R.id.search);
		btnSearch.setOnClickListener(this);

		// 最近和附近
		containerCompositeHeader = new LinearLayout(this);
		containerCompositeHeader.setOrientation(LinearLayout.VERTICAL);

		txtRecentlyLabel = createGroupTitleView();
		txtRecentlyLabel.setText(R.string.shine_location_search_recent);
		containerCompositeHeader.addView(txtRecentlyLabel, LayoutParams.MATCH_PARENT, heightItem);

		txtRecommendLabel = createGroupTitleView();
		// These AbsListView params are replaced by the LinearLayout params that addView builds
		// from the width and height on the next line.
		txtRecommendLabel.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, heightItem));
		containerCompositeHeader.addView(txtRecommendLabel, LayoutParams.MATCH_PARENT, heightItem);

		View viewEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);

		viewFooterComposite = new HSZFooterView(this);
		viewFooterComposite.setEmptyView(viewEmpty);
		viewFooterComposite.setAdapter(adapterRecommend);

		listComposite = (HSZSimpleListView<?>) findViewById(R.id.list1);
		listComposite.addHeaderView(containerCompositeHeader);
		listComposite.addFooterView(viewFooterComposite);
		listComposite.setAdapter((ListAdapter) adapterRecommend);

		// 搜索
		txtResultLabel = createGroupTitleView();
		txtResultLabel.setText(R.string.shine_location_search_result);
		txtResultLabel.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, heightItem));
		txtResultLabel.setVisibility(View.GONE);

		// The add-location row is wrapped in a padded FrameLayout so it sits inset inside the
		// search list footer.
		LinearLayout footer = new LinearLayout(this);
		footer.setOrientation(LinearLayout.VERTICAL);

		FrameLayout container = new FrameLayout(this);
		container.setPadding(padding, padding, padding, padding);

		txtAddLocation = createGroupTitleView();
		txtAddLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location1, 0, 0, 0);
		txtAddLocation.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.padding_micro));
		txtAddLocation.setVisibility(View.GONE);
		txtAddLocation.setOnClickListener(this);
		container.addView(txtAddLocation, LayoutParams.MATCH_PARENT, heightItem);

		footer.addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		listSearch = (HSZSimpleListView<?>) findViewById(R.id.list2);
		listSearch.addHeaderView(txtResultLabel);
		listSearch.addFooterView(footer);
		listSearch.setAdapter((ListAdapter) adapterSearch);

		initLoading();

		// A fresh start reads the launch extras and the cache; a restart reads the bundle written
		// by onSaveInstanceState.
		if (savedInstanceState == null) {
			loadRecentlyCache();
			updateRecentlyItemViews();

			Intent intent = getIntent();
			geoFrom = intent.getIntExtra("type", -1);
			location = intent.getParcelableExtra("location");
			if (location != null) {
				// Page 1 clears the nearby adapter and shows the loading view when its result
				// arrives.
				obtainNears(1);
			}

		} else {// from savedInstanceState
			geoFrom = savedInstanceState.getInt("type");
			location = savedInstanceState.getParcelable("location");

			ArrayList<DestinationSearchResult> dataSource = savedInstanceState
					.getParcelableArrayList("param1");
			dataSourceRecently.addAll(dataSource);
			updateRecentlyItemViews();

			ListDataWrapper<DestinationSearchResult> wrapper = savedInstanceState.getParcelable("param2");
			// Restores the paging state so that scrolling to the footer continues from the saved
			// page instead of page 1.
			adapterRecommend.page = wrapper.page;
			adapterRecommend.nextPage = wrapper.nextPage;
			adapterRecommend.total = wrapper.total;
			adapterRecommend.addAll(wrapper.data);
			adapterRecommend.notifyDataSetChanged();
			// Resets the footer, because a page request that was in flight when the state was
			// saved is not restarted.
			viewFooterComposite.setState(0);

			dataSource = savedInstanceState.getParcelableArrayList("param3");
			adapterSearch.addAll(dataSource);
			adapterSearch.notifyDataSetChanged();

			condition = savedInstanceState.getString("param4");
			// The add-location row only has meaning after a search has succeeded, which is the
			// only case where condition is set.
			if (TextUtils.isEmpty(condition)) {
				ViewTools.setViewVisibility(txtAddLocation, View.GONE);
			} else {
				ViewTools.setViewVisibility(txtAddLocation, View.VISIBLE);
			}
		}

		// With no location there is nothing nearby to show, so the screen opens ready for typing
		// and raises the keyboard after a one-second delay.
		if (location == null) {
			ViewTools.setViewVisibility(txtRecommendLabel, View.GONE);
			handler.postDelayed(new Runnable() {

				@Override public void run() {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.showSoftInput(edtInput, InputMethodManager.SHOW_FORCED);
				}
			}, 1000);

		} else {
			txtRecommendLabel.setText(geoFrom == 1 ? R.string.shine_location_search_recommend
					: R.string.shine_location_search_near);
			ViewTools.setViewVisibility(txtRecommendLabel, View.VISIBLE);
		}

	}

	/**
	 * Keys must match those read in the restore branch of onCreate: "param1" recent items,
	 * "param2" nearby page data, "param3" search results, "param4" last query.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("type", geoFrom);
		outState.putParcelable("location", location);
		outState.putParcelableArrayList("param1", dataSourceRecently);

		ListDataWrapper<DestinationSearchResult> wrapper = new ListDataWrapper<>(DestinationSearchResult.class.getName(), adapterRecommend.page,
				adapterRecommend.nextPage, adapterRecommend.total, true, adapterRecommend.getAll());
		outState.putParcelable("param2", wrapper);

		ArrayList<DestinationSearchResult> dataSource = adapterSearch.getAll();
		outState.putParcelableArrayList("param3", dataSource);

		outState.putString("param4", condition);

		super.onSaveInstanceState(outState);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_POI) {
			// The place made in AddPoiActivity is returned to this screen's caller straight away,
			// with no further step here.
			DestinationSearchResult result = data.getParcelableExtra("result");
			select(result);
		}
	}

	/**
	 * Shared styling for the group labels and the add-location row: horizontal padding, group
	 * background, vertical centring and text size in raw pixels.
	 */
	private TextView createGroupTitleView() {
		Resources res = getResources();
		int paddingHorizontal = res.getDimensionPixelSize(R.dimen.padding_large);

		HSZTextView item = new HSZTextView(this);
		item.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
		item.setBackgroundResource(R.color.search_group_background);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_pretty));
		item.setTextColor(res.getColor(R.color.text_black));
		return item;
	}

	private void loadRecentlyCache() {
		// Reads every cache row whose id starts with the history_location id, parsing each one's
		// content as a JSON place.
		List<Cache> caches = Cache.findsByIdPrefix(Cache.getCacheId("history_location", App.SELF), App.DB);
		if (!caches.isEmpty()) {
			for (Cache cache : caches) {
				try {
					dataSourceRecently.add(new DestinationSearchResult(new JSONObject(cache.getContent())));

				} catch (Exception e) {
					// A row that fails to parse is logged and reported, then skipped, so the
					// remaining rows still load.
					ELog.e(e);
					MobclickAgent.reportError(getApplicationContext(), e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inserts a row for each recent place between the recent label and the nearby label, all
	 * sharing adapterRecommend as click listener.
	 */
	private void updateRecentlyItemViews() {
		if (dataSourceRecently.isEmpty()) {
			ViewTools.setViewVisibility(txtRecentlyLabel, View.GONE);

		} else {
			LocationSearchItemView itemView = null;
			int count = dataSourceRecently.size();
			DestinationSearchResult itemData;

			for (int i = 0; i < count; i++) {
				itemData = dataSourceRecently.get(i);
				int index = i + 1;
				// Row i belongs at child index i + 1; the last child is the nearby label. On the
				// first fill the header has 2 children, so i = 0 gives 1 >= 1 and a new row at
				// index 1, then i = 1 gives 2 >= 2 and another new row.
				if (index >= containerCompositeHeader.getChildCount() - 1) {
					itemView = new LocationSearchItemView(this);
					itemView.setOnClickListener(adapterRecommend);

					containerCompositeHeader.addView(itemView, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightItem));
				} else {
					itemView = (LocationSearchItemView) containerCompositeHeader.getChildAt(i);
				}
				itemView.update(itemData);
			}
		}
	}

	/**
	 * Ends the screen with the chosen place; recent rows, nearby rows, search rows and new places
	 * from AddPoiActivity all finish here.
	 */
	private void select(DestinationSearchResult itemData) {
		Intent intent = new Intent();
		intent.putExtra("data", itemData);

		setResult(RESULT_OK, intent);
		finish();
	}

	private void obtainNears(final int page) {
		// Later pages show only the footer's loading state, which onFooterLoad sets.
		if (page == 1) {
			showLoading();
		}

		// Coordinates default to 0, 0 if location is null.
		double lat = 0;
		double lng = 0;

		if (location != null) {
			lat = location.latitude;
			lng = location.longitude;
		}

		req = HTTP.search("shineloc", lat, lng, null, "distance", 5, page, 15);
		Call call = App.http.newCall(req.request);

		call.enqueue(new JsonHttpResponse() {

			@Override protected void onComplete(Object dataObject) {
				ELog.i(dataObject.toString());
				try {
					JSONObject jsonData = (JSONObject) dataObject;

					// nextPage arrives as a string and is parsed; NearAdapterImpl reads a value of
					// -1 as no further pages.
					int nextPage = Integer.parseInt(jsonData.getString("nextPage"));
					JSONArray jsonArray = jsonData.optJSONArray("res");

					List<DestinationSearchResult> tmp = new LinkedList<>();
					if (jsonArray != null) {
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							tmp.add(new DestinationSearchResult(jsonArray.getJSONObject(i)));
						}
					}

					// Total is given as 0; the clear flag is set only for page 1, so later pages
					// are appended to the list already shown.
					ListDataWrapper<DestinationSearchResult> wrapper = new ListDataWrapper<>(DestinationSearchResult.class.getName(), page,
							nextPage, 0, page == 1, tmp);
					Message msg = handler.obtainMessage(HANDLER_UPDATE_NEARS, wrapper);
					handler.sendMessage(msg);

					req = null;

				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();

					// arg1 = 1 marks the error as coming from the nearby request, so handleMessage
					// also resets its footer and loading flag.
					handler.sendMessage(handler.obtainMessage(0, 1, 0, getString(R.string.err_obtain_data)));
					req = null;
				}
			}

			@Override protected void onError(int code, String msg, Exception e) {
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				// An error with code -99998 sends no message at all; only req is cleared.
				if (code != -99998) {
					handler.sendMessage(handler.obtainMessage(0, 1, 0, msg));
				}
				req = null;
			}
		});

	}

	/**
	 * Switches to the search list before any check, so it is shown even when the request is
	 * refused for no network or empty input.
	 */
	public void search() {
		ViewTools.setViewVisibility(listComposite, View.GONE);
		ViewTools.setViewVisibility(listSearch, View.VISIBLE);

		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			final String input = edtInput.getText().toString().trim();
			if (TextUtils.isEmpty(input)) {
				showToast(R.string.err_input_empty_search, Toast.LENGTH_SHORT);
			} else {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);

				showLoading();

				// Always asks for page 1; search results are not paged, and each reply replaces
				// the previous list.
				req = HTTP.obtainShineSearch(input, false, 1);
				Call call = App.http.newCall(req.request);

				call.enqueue(new JsonHttpResponse() {

					@Override protected void onComplete(Object dataObject) {
						ELog.i(dataObject.toString());
						try {
							JSONObject jsonData = (JSONObject) dataObject;
							JSONArray jsonArray = jsonData.optJSONArray("res");

							List<SearchResult> tmp = new LinkedList<>();
							if (jsonArray != null) {
								int length = jsonArray.length();
								for (int i = 0; i < length; i++) {
									tmp.add(new DestinationSearchResult(jsonArray.getJSONObject(i)));
								}
							}

							// The query is captured in the final local input, not reread from the
							// text box, so it matches the results even if the user kept typing.
							condition = input;
							handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_SEARCH, tmp));

							req = null;

						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();

							// No arg1 is set here, so a failed search only shows the toast and
							// leaves the nearby footer alone.
							handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
							req = null;
						}
					}

					@Override protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						if (code != -99998) {
							handler.sendMessage(handler.obtainMessage(0, msg));
						}
						req = null;
					}
				});
			}
		}
	}

	@Override public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			dismissLoading();
			// arg1 1 marks a failed nearby page: its footer and loading flag are reset.
			if (msg.arg1 == 1) {
				adapterRecommend.loaded();
				viewFooterComposite.setState(0);
			}
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);

		} else if (msg.what == HANDLER_UPDATE_NEARS) {
			dismissLoading();

			ListDataWrapper<DestinationSearchResult> wrapper = (ListDataWrapper<DestinationSearchResult>) msg.obj;
			// getView in the adapter is synchronized on the same adapter object, so rows are not
			// built while the data is being replaced.
			synchronized (adapterRecommend) {
				adapterRecommend.page = wrapper.page;
				adapterRecommend.nextPage = wrapper.nextPage;
				// A page-1 reply replaces the list; any later page is added after the rows already
				// there.
				if (wrapper.isClear) {
					adapterRecommend.clear();
				}
				adapterRecommend.addAll(wrapper.data);
				adapterRecommend.notifyDataSetChanged();
				adapterRecommend.loaded();
				viewFooterComposite.setState(0);
			}

		} else if (msg.what == HANDLER_UPDATE_SEARCH) {
			dismissLoading();
			List<DestinationSearchResult> tmp = (List<DestinationSearchResult>) msg.obj;
			synchronized (adapterSearch) {
				adapterSearch.clear();
				adapterSearch.addAll(tmp);
				adapterSearch.notifyDataSetChanged();
				adapterSearch.loaded();

				if (adapterSearch.isEmpty()) {
					setResultLabelVisibility(View.GONE);
				} else {
					setResultLabelVisibility(View.VISIBLE);
				}

				// Uses the text box at the time the reply is handled; for example, if the template
				// were "Add $1" and the box held " Park ", the row would read "Add Park".
				txtAddLocation.setText(addLocationTemplate.replace("$1", edtInput.getText().toString().trim()));
				txtAddLocation.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	/**
	 * Hiding shrinks the header to a 1-pixel layout height as well as changing its visibility;
	 * showing restores heightItem.
	 */
	private void setResultLabelVisibility(int visibility) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) txtResultLabel.getLayoutParams();
		if (visibility == View.VISIBLE) {
			params.height = heightItem;
		} else {
			params.height = 1;
		}
		txtResultLabel.setLayoutParams(params);
		ViewTools.setViewVisibility(txtResultLabel, visibility);
	}

	@Override public void onClick(View view) {
		if (view == btnBack) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (view == btnSearch) {
			search();

		} else if (view == txtAddLocation) {
			// Passes the last successful query and the origin; the new place comes back through
			// onActivityResult.
			Intent intent = new Intent(getApplicationContext(), AddPoiActivity.class);
			intent.putExtra("param1", condition);
			intent.putExtra("location", location);
			startActivityForResult(intent, REQUEST_CODE_ADD_POI);
		}
	}

	/**
	 * Launcher for this screen; the "type" and "location" extras are the ones onCreate reads on a
	 * fresh start.
	 */
	public static void start(BaseActivity host, int requestCode, int geoFrom, DestinationSearchResult location) {
		Intent intent = new Intent(host, LocationSearchActivity.class);
		intent.putExtra("type", geoFrom);
		intent.putExtra("location", location);
		host.startActivityForResult(intent, requestCode);
	}

	/**
	 * 目的地搜索
	 */
	private class DestinationAdapterImpl extends HSZAbstractListViewAdapter<DestinationSearchResult> implements OnClickListener {

		/**
		 * Reuses the recycled row when one is given; each new row gets this adapter as click
		 * listener and the shared item height.
		 */
		@Override public synchronized View getView(int position, View convertView, ViewGroup parent) {
			LocationSearchItemView item = null;
			if (convertView == null) {
				item = new LocationSearchItemView(parent.getContext());
				item.setOnClickListener(this);
				item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, heightItem));
			} else {
				item = (LocationSearchItemView) convertView;
			}
			DestinationSearchResult itemData = get(position);
			item.update(itemData);
			return item;
		}

		/**
		 * Each row keeps its own place in data, so a click needs no position lookup.
		 */
		@Override public void onClick(View view) {
			LocationSearchItemView item = (LocationSearchItemView) view;
			select(item.data);
		}

	}

	/**
	 * Adds paging to the row adapter for the nearby list; as the inherited click listener, it also
	 * handles taps on the recent rows in the header.
	 */
	private class NearAdapterImpl extends DestinationAdapterImpl {

		@Override public void onFooterLoad() {
			// Does nothing once the server has reported no next page (-1) or the activity is
			// destroyed; otherwise the footer shows state 2 until handleMessage sets it back to 0.
			if (nextPage != -1 && !isDestroyed) {
				super.onFooterLoad();
				viewFooterComposite.setState(2);
				obtainNears(page + 1);
			}

		}
	}

	private final TextWatcher textInputListener = new TextWatcher() {

		// Clearing the box brings the recent and nearby list back; typing alone never runs a
		// search, which waits for the button or the keyboard's search key.
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(s)) {
				ViewTools.setViewVisibility(listComposite, View.VISIBLE);
				ViewTools.setViewVisibility(listSearch, View.GONE);
			}
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override public void afterTextChanged(Editable s) {
		}
	};

	private final TextView.OnEditorActionListener textActionListener = new TextView.OnEditorActionListener() {

		// Only the IME search action is consumed; any other action is left to the default
		// handling.
		@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean consumed = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search();
				consumed = true;
			}
			return consumed;
		}
	};
}
