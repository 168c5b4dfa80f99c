/*
 * Shows one country's cities in a paged list and opens DestinationActivity for a tapped row.
 * onCreate picks where page 1 comes from. Offline files and network replies both pass through
 * processJsonData and json2data, which wrap the rows in a ListDataWrapper and post it to handler
 * as message 1; failures post message 0. handleMessage applies the wrapper to the adapter, and the
 * adapter's onFooterLoad asks the same source for page + 1. The adapter's page and nextPage are
 * shared by these paths: handleMessage and onFooterLoad both hold the adapter's lock while using
 * them.
 */
package com.ixrivel.travel.city;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.search.SearchActivity;

import elmevan.drawable.VerticalCenterImageSpan;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.util.FileTools;
import elmevan.util.Tools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cities of one country, 20-odd fields per row kept in City. Rows come from offline
 * files under the country's cityList folder when that folder is supported, otherwise from the
 * country's "citys" cache entry, otherwise from the network, one page at a time.
 */
public class CitiesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One object serves as list adapter, footer adapter and item click listener. Its monitor is
	 * the lock that handleMessage and its own synchronized methods share.
	 */
	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * These four values are set once in onCreate and handed to each ItemView that getView creates.
	 */
	private String rateTemplate;
	private int largeCoverHeight;
	private DisplayImageOptions options;
	private ImageSpan spanIcon;

	/**
	 * Selects the network request, the cache entry, the offline folder and the destination opened
	 * on a tap; it is restored from the saved bundle.
	 */
	private int countryId;

	private ImageView btnBack;
	private TextView txtTitle;
	private ImageView btnSearch;
	private HSZSimpleListView<?> list;
	private HSZFooterView viewFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cities);

		final Resources res = getResources();

		largeCoverHeight = res.getDimensionPixelSize(R.dimen.cities_item_cover_height);
		rateTemplate = res.getString(R.string.cities_item_tip_template);
		spanIcon = new VerticalCenterImageSpan(getApplicationContext(), R.drawable.icon_location_no_space);
		options = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;

		btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(this);

		btnSearch = (ImageView) findViewById(R.id.action);
		btnSearch.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.title);

		list = (HSZSimpleListView<?>) findViewById(R.id.list);
		list.setOnItemClickListener(adapter);

		// A full-width black strip, R.dimen.padding_large high, placed inside the footer.
		View divider = new View(this);
		divider.setBackgroundColor(res.getColor(R.color.black));

		viewFooter = new HSZFooterView(this);
		viewFooter.setBackgroundColor(res.getColor(R.color.white));
		viewFooter.setHideTheEnd(true);
		viewFooter.setHideIfEmpty(true);
		viewFooter.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.padding_large));
		list.addFooterView(viewFooter);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			countryId = intent.getIntExtra("id", 959);
			String title = intent.getStringExtra("title");
			txtTitle.setText(title);

			// This must run before isOfflineMode is read, because it sets that flag and
			// dirOffline, which later footer loads rely on.
			File fileOfflineData = initOfflineModule();

			if (isOfflineMode) {
				obtainOfflineData(fileOfflineData.getAbsolutePath(), 1, true);
			} else {
				// The cache entry is keyed by "citys", App.SELF and the country id. When it has
				// content, no request is made and the rows go straight into the adapter. This
				// happens before setAdapter below, so no change notice is needed.
				Cache cache = Cache.findById(Cache.getCacheId("citys", App.SELF, String.valueOf(countryId)), App.DB);
				if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
					try {
						JSONObject json = new JSONObject(cache.getContent());
						ListDataWrapper<City> wrapper = json2data(json, 1, false);

						adapter.page = 1;
						adapter.nextPage = wrapper.nextPage;
						adapter.total = adapter.total;
						adapter.addAll(wrapper.data);
					} catch (Exception e) {
						ELog.e(e);
						MobclickAgent.reportError(getApplicationContext(), e);
						e.printStackTrace();
					}
				} else {
					// The list stays hidden until handleMessage gets a non-empty page 1; if that
					// page is empty or fails, it stays hidden.
					list.setVisibility(View.GONE);
					obtainData(1, false);
				}
			}
		} else {
			// Only the country id and the rows survive a restore. The title is not in the bundle,
			// so it is read from the intent again, and page and nextPage keep the adapter's own values.
			countryId = savedInstanceState.getInt("id");
			txtTitle.setText(getIntent().getStringExtra("title"));
			@SuppressWarnings("unchecked")
			List<City> dataSource = savedInstanceState.getParcelableArrayList("data");
			adapter.addAll(dataSource);
		}

		list.setAdapter((ListAdapter) adapter);
		viewFooter.setAdapter(adapter);
	}

	/**
	 * Only the country id and the rows are saved, and the rows go in as Parcelable City objects.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", countryId);
		outState.putParcelableArrayList("data", adapter.getAll());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnSearch) {
			SearchActivity.start(this);
		}
	}

	/**
	 * Turns one page of JSON into a wrapper with total fixed at 0; for example, page 2 with
	 * "nextPage" 3 gives a wrapper with page 2 and nextPage 3. Any JSONException or other
	 * exception raised here is caught by the callers.
	 */
	private ListDataWrapper<City> json2data(JSONObject json, int page, boolean isClear) throws JSONException {
		int nextPage = Tools.getInt(json, "nextPage");

		JSONArray array = json.optJSONArray("list");
		int count = array.length();

		ArrayList<City> dataSource = new ArrayList<City>(count);
		for (int i = 0; i < count; i++) {
			dataSource.add(new City(array.getJSONObject(i)));
		}

		return new ListDataWrapper<City>(City.class.getName(), page, nextPage, 0, isClear, dataSource);
	}

	/**
	 * Runs on whatever thread delivers the JSON and hands the result on through handler instead of
	 * touching the adapter. The error text is only posted while the activity is not destroyed.
	 */
	protected void processJsonData(JSONObject json, int page, boolean isClear, String cacheString) {
		try {
			ListDataWrapper<City> wrapper = json2data(json, page, isClear);
			handler.sendMessage(handler.obtainMessage(1, wrapper));
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
			if (!isDestroyed) {
				handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
			}
		}
	}

	private void obtainData(final int page, final boolean isClear) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			// The message carries no text, so handleMessage resets the footer without a second
			// toast.
			handler.sendMessage(handler.obtainMessage(0));
		} else {
			showLoadingDialog();

			// req holds the call in progress and is set back to null once the reply has been
			// handled.
			req = HTTP.getCities(countryId, page);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {

				@Override
				protected void onComplete(Object dataObject) {
					String json = dataObject.toString();
					ELog.i(json);

					processJsonData((JSONObject) dataObject, page, isClear, json);
					req = null;
				}

				@Override
				protected void onError(int error, String msg, Exception e) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Error code -99998 sends no error text, so no toast is shown; the handler
					// still resets the footer.
					handler.sendMessage(handler.obtainMessage(0, error != -99998 ? msg : null));
					req = null;
				}

			});
		}
	}

	/**
	 * Does nothing once the activity is destroyed. Message 0 ends a load and shows its text if
	 * there is any. Message 1 stores page and nextPage, clears the rows if isClear is set, then
	 * appends the new ones. Both cases put the footer back to state 0 and call loaded.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (!isDestroyed) {
			if (msg.what == 0) {
				dismissLoadingDialog();
				synchronized (adapter) {
					adapter.loaded();
					viewFooter.setState(0);
				}
				if (msg.obj != null) {
					showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
				}
			} else if (msg.what == 1) {
				dismissLoadingDialog();

				ListDataWrapper<City> wrapper = (ListDataWrapper<City>) msg.obj;
				synchronized (adapter) {
					adapter.page = wrapper.page;
					adapter.nextPage = wrapper.nextPage;
					if (wrapper.isClear) {
						adapter.clear();
					}
					adapter.addAll(wrapper.data);
					adapter.notifyDataSetChanged();
					adapter.loaded();
					viewFooter.setState(0);

					if (wrapper.page == 1 && !adapter.isEmpty()) {
						list.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Uses folder <base>/<countryId>/cityList. For country 12, page 1 is
	 * .../12/cityList/list_1.json. Offline mode is on only if the folder exists and isSupport
	 * accepts that file. The page-1 file is returned even when offline mode is off.
	 */
	protected File initOfflineModule() {
		File dir = new File(getBaseOfflinePath() + '/' + countryId + "/cityList");
		File data = getOfflinePath(dir, 1);

		if (dir.exists()) {
			isOfflineMode = isSupport(data);
		} else {
			isOfflineMode = false;
		}

		if (isOfflineMode) {
			dirOffline = dir;
		} else {
			dirOffline = null;
		}
		return data;
	}

	/**
	 * For example, page 3 maps to list_3.json in the given folder.
	 */
	protected File getOfflinePath(File dir, int page) {
		return new File(dir, "list_" + page + ".json");
	}

	/**
	 * Reads a saved page file and unwraps it with JsonHttpResponse.handle, as if it were a network
	 * reply.
	 */
	private void obtainOfflineData(String offlinePath, int page, boolean isClear) {
		try {
			String offlineData = FileTools.readString(offlinePath);
			JSONObject root = new JSONObject(offlineData);
			JSONObject data = JsonHttpResponse.handle(getApplicationContext(), root);
			String json = data.toString();
			ELog.i(json);

			processJsonData(data, page, isClear, json);
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			// Any failure, such as a missing list_3.json or bad JSON, turns offline mode off. That
			// page and every later one then come from the network.
			cancelOfflineMode();
			obtainData(page, isClear);
		}
	}

	/**
	 * Nothing happens when context is null.
	 */
	public static void start(Context context, int countryId, String title) {
		if (context != null) {
			Intent intent = new Intent(context, CitiesActivity.class);
			intent.putExtra("id", countryId);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}

	/**
	 * Builds the rows, loads further pages when the footer asks, and opens the tapped city.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<City> implements AdapterView.OnItemClickListener {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView item;
			if (convertView == null) {
				// initialize runs only on a new view; a recycled view keeps its settings and is
				// just updated.
				item = new ItemView(CitiesActivity.this);
				item.initialize(options, largeCoverHeight, rateTemplate, spanIcon);
				item.setBackgroundResource(R.color.white);
			} else {
				item = (ItemView) convertView;
			}

			City itemData = get(position);
			item.update(itemData);
			return item;
		}

		@Override
		public synchronized void onFooterLoad() {
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);

				// The next page is always page + 1; nextPage only tells whether there is one.
				int nextPage = page + 1;
				if (isOfflineMode) {
					obtainOfflineData(getOfflinePath(dirOffline, nextPage).getAbsolutePath(), nextPage, false);
				} else {
					obtainData(nextPage, false);
				}
			}
		}

		@Override
		public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			City itemData = get(position);
			DestinationActivity.start(CitiesActivity.this, countryId, itemData.id);
		}

	}

}
