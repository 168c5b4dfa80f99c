/*
 * Shows a paged list of points of interest for a country, city and tag, loaded either over the
 * network or from per-page JSON files in an offline folder. On first launch onCreate reads the ids
 * from the Intent, decides between offline and online via initOfflineModule, and loads page 1.
 * Both loaders turn JSON into a PoiListDataWrapper and post it to the handler as message 1 (errors
 * as message 0); handleMessage passes results to update, which replaces or appends adapter items.
 * Scrolling to the footer requests page + 1 from the same source until nextPage is -1. Saved state
 * keeps the ids, paging and items so recreation needs no reload.
 */
package com.ixrivel.travel.poi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiTagListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A null context does nothing; the extra keys match those read in onCreate, with the tag id
	 * stored under "type".
	 */
	public static final void start(Context context, String title, int countryId, int cityId, int tagId) {

		if (context != null) {
			Intent i = new Intent(context, PoiTagListActivity.class);
			i.putExtra("title", title);
			i.putExtra("country_id", countryId);
			i.putExtra("city_id", cityId);
			i.putExtra("type", tagId);
			context.startActivity(i);
		}
	}

	private TitleBar barTitle;
	private HSZSimpleListView<Poi> list;

	private AdapterImpl adapter;
	protected HSZFooterView viewFooter;

	private String title;
	private int countryId;
	private int cityId;
	private int tagId;

	public PoiTagListActivity() {
		adapter = new AdapterImpl();
		countryId = cityId = -1;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		FrameLayout root = new FrameLayout(this);
		setContentView(root);

		final int titlebarHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
		final int paddingLarge = getResources().getDimensionPixelSize(R.dimen.padding_large);

		initLoading();
		barTitle = new TitleBar(this);
		barTitle.setBackgroundColor(getResources().getColor(R.color.title_bar_background));
		barTitle.getTitleView().setTextColor(getResources().getColor(R.color.text_black));
		barTitle.getLeftImageView().setBackgroundResource(R.drawable.icon_back_grey);
		barTitle.getLeftImageView().setOnClickListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titlebarHeight);
		root.addView(barTitle, params);

		viewFooter = new HSZFooterView(this);
		ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
		viewFooter.setEmptyView(emptyView);
		viewFooter.setAdapter(adapter);
		list = new HSZSimpleListView<Poi>(this);
		list.setDivider(new ColorDrawable(0));
		list.setDividerHeight(paddingLarge);
		list.setFooterDividersEnabled(false);
		list.setHeaderDividersEnabled(true);
		// The empty header, with header dividers on, puts one paddingLarge gap above the first
		// row.
		list.addHeaderView(new View(this));
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = titlebarHeight;
		params.leftMargin = params.rightMargin = paddingLarge;
		root.addView(list, params);

		// Added last, so this one-pixel divider is drawn over the list's top edge just under the
		// title bar.
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.divider));
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
		params.topMargin = titlebarHeight;
		root.addView(view, params);

		if (icicle == null) {
			Intent i = getIntent();
			title = i.getStringExtra("title");
			countryId = i.getIntExtra("country_id", -1);
			cityId = i.getIntExtra("city_id", -1);
			tagId = i.getIntExtra("type", -1);

			// Must run after countryId is read, because getBaseOfflinePath builds the offline
			// folder from it; it also sets isOfflineMode and dirOffline.
			File fileOfflineData = initOfflineModule();
			if (isOfflineMode)
				obtainOfflineData(fileOfflineData.getAbsolutePath(), 1);
			else
				obtainData(1);
		} else {
			title = icicle.getString("title");
			countryId = icicle.getInt("country_id");
			cityId = icicle.getInt("city_id");
			tagId = icicle.getInt("type");

			// Restores items and paging from saved state instead of fetching again.
			Poi.PoiListDataWrapper data = icicle.getParcelable("data");
			update(data);
		}

		barTitle.getTitleView().setText(title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", title);
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		outState.putInt("type", tagId);

		// Stores the adapter's current page, nextPage and a copy of its items; the third and
		// fourth arguments are fixed at 0 and false.
		Poi.PoiListDataWrapper data = new Poi.PoiListDataWrapper(adapter.page, adapter.nextPage, 0, false, adapter.copyDataSource());
		outState.putParcelable("data", data);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == barTitle.getLeftImageView()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Failure: stop the loading indicator, end the footer's loading state and toast the
		// message text.
		case 0:
			dismissLoading();
			adapter.loaded();
			viewFooter.setState(0);
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		case 1:
			dismissLoading();
			Poi.PoiListDataWrapper data = (Poi.PoiListDataWrapper) msg.obj;
			update(data);
			break;
		}
		return true;
	}

	/**
	 * A null wrapper, as json2data returns when "type" or "list" is missing, leaves the list
	 * unchanged.
	 */
	private void update(Poi.PoiListDataWrapper data) {
		if (data != null) {
			List<Poi> tempData = data.data;
			int page = data.page;
			int nextPage = data.nextPage;

			synchronized (adapter) {
				// Page 1 replaces the list, later pages append; e.g. 20 items from page 1 plus 20
				// from page 2 give 40.
				if (page == 1)
					adapter.clear();
				adapter.addAll(tempData);
				adapter.page = page;
				adapter.nextPage = nextPage;
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
			}
		}
	}

	private void obtainData(final int page) {
		// Without a network, the footer load is ended and a toast shown; no request is made.
		if (!App.PHONE.isNetworkAvailable()) {
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}

		// Only the first page shows the full loading indicator; later pages show progress in the
		// footer.
		if (page == 1)
			showLoading();

		// Passes -2 as the third filter and InterestItemView's cover size, which match the views
		// AdapterImpl creates.
		req = HTTP.getPoiList(countryId, cityId, -2, tagId, page, InterestItemView.getCoverSize(this));
		OkHttpClient http = App.http;
		Request request = req.request;
		(!(http instanceof OkHttpClient) ? http.newCall(request) : NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());

				try {
					// A parse error becomes message 0 with the err_obtain_data text.
					Poi.PoiListDataWrapper tempData = json2data((JSONObject) data, page, null);
					handler.sendMessage(handler.obtainMessage(1, tempData));
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
				}
				req = null;
			}

			@Override
			protected void onError(int code, String msg, Exception e) {
				ELog.e(new StringBuilder("Error:").append(code).append(" Msg:").append(msg).append(" Exception:").append(e == null ? null : e.getMessage()).toString());
				// Error code -99998 is logged but shows no toast.
				if (code != -99998)
					handler.sendMessage(handler.obtainMessage(0, msg));
				req = null;
			}

		});
	}

	private Poi.PoiListDataWrapper json2data(JSONObject json, final int page, String offlineDirPath) throws Exception {
		// Requires both "type" and "list"; a missing "nextPage" throws from getInt, which each
		// caller catches.
		if (json.has("type") && json.has("list")) {
			List<Poi> tempData = new ArrayList<Poi>();
			int nextPage = json.getInt("nextPage");
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
				tempData.add(new Poi(list.getJSONObject(i), offlineDirPath));
			// offlineDirPath is null for network data and the country's offline base path for file
			// data.
			return new Poi.PoiListDataWrapper(page, nextPage, 0, false, tempData);
		} else
			return null;
	}

	protected File initOfflineModule() {
		// Offline mode needs both the folder and a first-page file that isSupport accepts;
		// otherwise dirOffline is null and loading goes to the network.
		File dirOfflineData = new File(getBaseOfflinePath() + "/countryPark");
		File fileOfflineData = getOfflinePathByPage(dirOfflineData, 1);
		if (dirOfflineData.exists())
			isOfflineMode = isSupport(fileOfflineData);
		else
			isOfflineMode = false;
		if (isOfflineMode)
			dirOffline = dirOfflineData;
		else
			dirOffline = null;
		return fileOfflineData;
	}

	protected File getOfflinePathByPage(File base, final int page) {
		// Page 3 maps to "list_3.json" in the given folder.
		return new File(base, "list_" + page + ".json");
	}

	private void obtainOfflineData(final String offlinePath, final int page) {
		try {
			String raw = FileTools.readString(offlinePath);
			JSONObject root = NBSJSONObjectInstrumentation.init(raw);
			// The file's root object passes through JsonHttpResponse.handle before parsing, the
			// same as network JSON.
			JSONObject data = JsonHttpResponse.handle(getApplicationContext(), root);

			ELog.i(!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data));

			Poi.PoiListDataWrapper tempData = json2data(data, page, getBaseOfflinePath());
			handler.sendMessage(handler.obtainMessage(1, tempData));
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			// Any read or parse failure reports the error, leaves offline mode and fetches the
			// same page over the network.
			cancelOfflineMode();
			obtainData(page);
		}
	}

	@Override
	protected String getBaseOfflinePath() {
		// Adds the country id to the base path, e.g. country 12 gives base + "/12", so its offline
		// folder is base/12/countryPark.
		return new StringBuilder(String.valueOf(super.getBaseOfflinePath())).append("/").append(countryId).toString();
	}

	private class AdapterImpl extends HSZAbstractListViewAdapter<Poi> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InterestItemView view;
			if (convertView == null) {
				view = new InterestItemView(PoiTagListActivity.this);
				view.setActivity(PoiTagListActivity.this);
			} else
				view = (InterestItemView) convertView;

			view.update(get(position));
			return view;
		}

		@Override
		public void onFooterLoad() {
			// nextPage of -1 marks the last page, so no further load starts.
			if (nextPage != -1) {
				super.onFooterLoad();
				viewFooter.setState(2);
				// Counts from the loaded page, not from the server's nextPage; after page 2 this
				// requests page 3 from the offline file or the network.
				int nextPage = page + 1;
				if (isOfflineMode)
					obtainOfflineData(getOfflinePathByPage(dirOffline, nextPage).getAbsolutePath(), nextPage);
				else
					obtainData(nextPage);
			}
		}

	}

}
