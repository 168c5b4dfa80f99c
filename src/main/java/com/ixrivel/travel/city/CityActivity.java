/*
 * Shows a country's cities in a paged list, with an optional target id sent along with each
 * request. onCreate either fetches page 1 or rebuilds the rows from a saved wrapper. The request
 * callback posts a CityListDataWrapper as message 1, or an error as message 0, and handleMessage
 * applies it to the adapter under its lock. Further pages load from the footer while fewer rows
 * are shown than the reply's "total".
 */
package com.ixrivel.travel.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.City;
import com.ixrivel.travel.data.City.CityListDataWrapper;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a country's cities, optionally with a target id sent as "param1". Rows are
 * com.ixrivel.travel.data.City, not the City class in this package.
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Its monitor guards page, nextPage and total, which handleMessage and onFooterLoad both use.
	 */
	private final AdapterImpl adapter = new AdapterImpl();

	/**
	 * topId stays 0 unless the intent carries "param1". It is sent with every page request and
	 * saved across restores.
	 */
	private int countryId, topId;

	private TitleBar barTitle;
	private HSZSimpleListView<City> list;
	private HSZFooterView viewFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);

		// The dialog is shown only for page 1 and dismissed by handleMessage.
		dialogLoading = new LoadingDialog(this, true, this);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		viewFooter = new HSZFooterView(this);
		viewFooter.setAdapter(adapter);

		list = (HSZSimpleListView<City>) findViewById(R.id.list);
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);

		if (savedInstanceState == null) {
			countryId = getIntent().getIntExtra("id", 0);
			if (getIntent().hasExtra("param1")) {
				topId = getIntent().getIntExtra("param1", 0);
			}
			barTitle.getTitleView().setText(getIntent().getStringExtra("title"));

			// A fresh start always fetches page 1 with isClear set, so it replaces any rows.
			obtainData(1, true);
		} else {
			countryId = savedInstanceState.getInt("id");
			topId = savedInstanceState.getInt("param1");
			barTitle.getTitleView().setText(savedInstanceState.getString("title"));

			// The rows, page and total come from the saved wrapper. nextPage is set to 0, the same
			// value each reply stores.
			ListDataWrapper<City> wrapper = (ListDataWrapper<City>) savedInstanceState.getParcelable("data");
			synchronized (adapter) {
				adapter.nextPage = 0;
				adapter.page = wrapper.page;
				adapter.total = wrapper.total;
				adapter.clear();
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				viewFooter.update();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("id", countryId);
		outState.putInt("param1", topId);
		outState.putString("title", barTitle.getTitleView().getText().toString());
		// The wrapper is saved with isClear true, and the title is saved from the view itself.
		outState.putParcelable("data", new CityListDataWrapper(adapter.page, adapter.nextPage, adapter.total, true,
				adapter.getAll()));
		super.onSaveInstanceState(outState);
	}

	private void obtainData(final int page, final boolean isClear) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			// With no network, the footer is reset here directly and handler is not used.
			synchronized (adapter) {
				adapter.loaded();
				viewFooter.setState(0);
			}
		} else {
			if (page == 1) {
				dialogLoading.show();
			}

			// The cover size from CityItemView is sent with the request.
			int[] coverSize = CityItemView.getCoverSize(this);
			req = HTTP.getCityList(countryId, topId, page, coverSize);
			App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()) {

				@Override
				protected void onComplete(Object data) {
					JSONObject json = (JSONObject) data;
					ELog.i(data.toString());
					try {
						int total = Tools.getInt(json, "total");

						JSONArray array = json.optJSONArray("cityList");
						// A missing "cityList" gives a page with no rows.
						int length = array == null ? 0 : array.length();

						ArrayList<City> dataSource = new ArrayList<City>();
						for (int i = 0; i < length; i++) {
							// Each row is built with this country's id.
							dataSource.add(new City(array.getJSONObject(i), countryId));
						}

						// nextPage is always 0 here. Paging ends on "total" instead, as checked in
						// onFooterLoad.
						ListDataWrapper<City> wrapper = new CityListDataWrapper(page, 0, total, isClear, dataSource);

						handler.sendMessage(handler.obtainMessage(1, wrapper));
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0,
								getString(R.string.err_obtain_data)));
					}
				}

				@Override
				protected void onError(int error, String msg, Exception e) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// For error -99998 no message is sent, so handleMessage does not run for this
					// failure.
					if (error != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 calls toString on its text, so every sender of it passes a message object.
		if (msg.what == 0) {
			dismissLoadingDialog();
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			synchronized (adapter) {
				adapter.loaded();
				viewFooter.setState(0);
			}
		} else if (msg.what == 1) {
			dismissLoadingDialog();

			ListDataWrapper<City> wrapper = (ListDataWrapper<City>) msg.obj;
			synchronized (adapter) {
				adapter.nextPage = wrapper.nextPage;
				adapter.page = wrapper.page;
				adapter.total = wrapper.total;
				if (wrapper.isClear) {
					adapter.clear();
				}
				adapter.addAll(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == barTitle.getLeftImageView())
			finish();
	}

	public static void start(Context context, int id, String title, int targetId) {
		if (context != null) {
			Intent intent = new Intent(context, CityActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			// A targetId of 0 is not put in the intent, and the started activity then keeps topId
			// at 0.
			if (targetId != 0) {
				intent.putExtra("param1", targetId);
			}
			context.startActivity(intent);
		}
	}

	private class AdapterImpl extends HSZAbstractListViewAdapter<City> {

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			CityItemView item;
			if (convertView == null) {
				item = new CityItemView(CityActivity.this);
				// The cover options are set only when a view is created; recycled views keep them.
				item.coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
			} else {
				item = (CityItemView) convertView;
			}

			City itemData = get(position);
			item.update(itemData);
			return item;
		}

		@Override
		public synchronized void onFooterLoad() {
			// Loads only while fewer rows are shown than total. For example, 40 rows with total 45
			// loads page + 1, while 45 rows loads nothing.
			if (getCount() < total) {
				super.onFooterLoad();
				viewFooter.setState(2);
				obtainData(page + 1, false);
			}
		}

	}

}
