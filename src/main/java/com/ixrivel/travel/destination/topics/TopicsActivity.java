/*
 * Shows a paged list of topics for a country or a city, with each page loaded either from an
 * offline JSON file or by an HTTP request. Both sources send their JSON through processJsonData,
 * which posts either a data wrapper (message 1) or an error text (message 0) to the handler.
 * handleMessage then updates the adapter and footer on the handler's thread. Further pages are
 * requested by the adapter's onFooterLoad until nextPage is -1, and a failed offline read drops
 * offline mode and retries the same page over the network. Saved state keeps the ids and the
 * loaded items, so recreation shows them without a new request.
 */
package com.ixrivel.travel.destination.topics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Call;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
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
 * Destination > Topics
 * 
 */
public class TopicsActivity extends BaseActivity implements View.OnClickListener{

	private int countryId;
	/**
	 * A zero cityId (the intent default) makes isCountry() true, so the offline directory is keyed
	 * by countryId instead.
	 */
	private int cityId;

	private DisplayImageOptions coverHorizontalOptions;
	private DisplayImageOptions avatarOptions;

	private View btnBack;
	private TextView txtTitle;
	
	private HSZSimpleListView<?> list;
	private HSZFooterView viewFooter;
	
	/**
	 * The adapter instance is also the lock shared by the synchronized block in handleMessage and
	 * the synchronized onFooterLoad.
	 */
	private final AdapterImpl adapter = new AdapterImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.items_template);
		
		final Resources res = getResources();
		
		initLoading();
		
		coverHorizontalOptions = App.IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS;
		avatarOptions = App.createRoundImageOptions(res.getDimensionPixelSize(R.dimen.home_item_avatar_radius));
		
		btnBack = findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.title);
		
		list = (HSZSimpleListView<?>) findViewById(R.id.list);
		final ImageView empty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result_default);
		viewFooter = new HSZFooterView(this);
		viewFooter.setEmptyView(empty);
		// The footer and its empty image stay hidden until the first result arrives, so no empty
		// placeholder shows while page 1 loads.
		viewFooter.setHideIfEmpty(true);
		list.addFooterView(viewFooter);
		
		// A fresh start reads the ids from the intent and loads page 1, while a restore reuses the
		// saved items and sends no request.
		if(null == savedInstanceState){
			
			final Intent intent = getIntent();
			countryId = intent.getIntExtra("country_id", 0);
			cityId = intent.getIntExtra("city_id", 0);
			
			final String title = intent.getStringExtra("title");
			
			txtTitle.setText(title);
			
			// This must run after the ids are set, because getBaseOfflinePath builds the directory
			// from them.
			final File offlineData = initOfflineModule();
			if(isOfflineMode){
				obtainOfflineData(offlineData.getAbsolutePath(), 1, true);
			}else{
				obtainData(1, false);
			}
			
		}else{
			
			countryId = savedInstanceState.getInt("country_id");
			cityId = savedInstanceState.getInt("city_id");
			// The title is not part of the saved state, so it is read again from the intent.
			txtTitle.setText(getIntent().getStringExtra("title"));
			final List<TopicItem> dataSource = savedInstanceState.getParcelableArrayList("data");
			adapter.addAll(dataSource);
			
		}
		
		list.setAdapter(adapter);
		viewFooter.setAdapter(adapter);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("country_id", countryId);
		outState.putInt("city_id", cityId);
		outState.putParcelableArrayList("data", adapter.getAll());
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * For a response whose "list" holds 3 objects and whose nextPage is 2, this returns a wrapper
	 * with 3 items and nextPage 2. If "list" is missing, optJSONArray gives null and the resulting
	 * exception is caught in processJsonData.
	 */
	private ListDataWrapper<TopicItem> json2data(JSONObject json, final int page, final boolean isClear, String offlineDirPath) throws JSONException{
		final int nextPage = Tools.getInt(json, "nextPage");
		final JSONArray array = json.optJSONArray("list");
		final int count = array.length();
		final List<TopicItem> dataSource = new ArrayList<TopicItem>(count);
		for(int i = 0; i < count; i++){
			dataSource.add(new TopicItem(array.getJSONObject(i), offlineDirPath));
		}
		
		return new ListDataWrapper<TopicItem>(TopicItem.class.getName(), page, nextPage, 0, isClear, dataSource);
	}
	
	
	/**
	 * This can be called off the main thread from the HTTP callback, so results reach the views
	 * only through the handler.
	 */
	protected void processJsonData(JSONObject json, int page, boolean isClear, String offlineDirPath){
		try{
			
			final ListDataWrapper<TopicItem> wrapper = json2data(json, page, isClear, offlineDirPath);
			
			handler.sendMessage(handler.obtainMessage(1, wrapper));
			
		}catch(Exception e){
			
			ELog.e(e);
			e.printStackTrace();
			
			// No error message is posted once the activity is destroyed.
			if(!isDestroyed)handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
			
		}
	}
	
	private void obtainData(final int page, final boolean isClear){
		// Without a network the footer is reset, a toast is shown and no request is made.
		if(!App.PHONE.isNetworkAvailable()){
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else{
			// Only page 1 shows the loading dialog; later pages rely on the footer's loading state
			// set in onFooterLoad.
			if(1 == page)showLoading();
			// req holds the pending request, and both callbacks set it back to null when the
			// request ends.
			req = HTTP.obtainTopics(countryId, cityId, page);
			Call call = NBSOkHttp2Instrumentation.newCall(App.http, req.request);
			call.enqueue(new JsonHttpResponse(){
				@Override
				protected void onComplete(Object dataObject) {

					String jsonStr = dataObject.toString();

					ELog.i(jsonStr);

					processJsonData((JSONObject)dataObject, page, isClear, null);
					req = null;
				}
				@Override
				protected void onError(int what, String msg, Exception e) {
					ELog.e("Error:" + what + " Msg:" + msg + " Exception:" + (null == e ? null : e.getMessage()));
					// For error code -99998 no message is posted, so the loading dialog and footer
					// keep their current state.
					if(-99998 != what){
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
			});
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(!isDestroyed){
			// Message 0 carries an error text and message 1 carries a ListDataWrapper built by
			// json2data.
			if(0 == msg.what){
				dismissLoading();
				adapter.loaded();
				viewFooter.setState(0);
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			}else if(1 == msg.what){
				dismissLoading();
				final ListDataWrapper<TopicItem> wrapper = (ListDataWrapper<TopicItem>) msg.obj;
				synchronized (adapter) {
					adapter.page = wrapper.page;
					adapter.nextPage = wrapper.nextPage;
					// When isClear is set the new page replaces the list; otherwise it is
					// appended.
					if(wrapper.isClear)adapter.clear();
					adapter.addAll(wrapper.data);
					adapter.notifyDataSetChanged();
					adapter.loaded();
					// After the first successful load the footer may show its empty image, for
					// example when page 1 has no items.
					viewFooter.setHideIfEmpty(false);
					viewFooter.setState(0);
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		
		NBSEventTrace.onClickEvent(v);
		
		if(v == btnBack) finish();
	}
	
	private final class AdapterImpl extends HSZAbstractListViewAdapter<TopicItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemView item;
			
			// A recycled row is reused and only refreshed by update, so its image options are set
			// once, at creation.
			if(null == convertView){
				
				item = new ItemView(TopicsActivity.this);
				item.setDisplayImageOptions(coverHorizontalOptions, avatarOptions);
				
			}else item = (ItemView) convertView;
			
			item.update((Item)get(position), position);
			
			return item;
		}
		
		@Override
		public synchronized void onFooterLoad(){
			// A nextPage of -1 means the last page has been loaded, so no request is started.
			if(-1 == nextPage) return;
			super.onFooterLoad();
			viewFooter.setState(2);
			
			// The next page is the last loaded page plus one; for example, after page 2 the
			// offline path is list_3.json.
			final int nextPage = page + 1;
			if(isOfflineMode){
				obtainOfflineData(getOfflinePathByPage(dirOffline, nextPage).getAbsolutePath(), nextPage, false);
			}else{
				obtainData(nextPage, false);
			}
		}
		
	}

	protected File initOfflineModule() {
		final File dir = new File(getBaseOfflinePath());
		final File data = getOfflinePathByPage(dir, 1);
		// Offline mode needs the directory to exist and isSupport to accept its first page file.
		if(dir.exists())isOfflineMode = isSupport(data);
		else isOfflineMode = false;
		// dirOffline is null outside offline mode, and obtainOfflineData reads its path when
		// building items.
		if(isOfflineMode)dirOffline = dir;
		else dirOffline = null;
		return data;
	}
	
	@Override
	protected String getBaseOfflinePath(){
		// For example, with cityId 0 and countryId 12 this gives the base path followed by "/12".
		String path = super.getBaseOfflinePath() + "/";
		if(isCountry()) path += countryId;
		else path += cityId;
		return path;
	}

	protected File getOfflinePathByPage(File dir, int page) {
		return new File(dir, "list_" + page + ".json");
	}
	
	private void obtainOfflineData(final String offlinePath, final int page, final boolean isClear){
		try{
			JSONObject json = NBSJSONObjectInstrumentation.init(FileTools.readString(offlinePath));
			// File data passes through the same response handling as network data before it is
			// converted.
			json = JsonHttpResponse.handle(getApplicationContext(), json);
			ELog.i(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
			processJsonData(json, page, isClear, dirOffline.getAbsolutePath());
		}catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			// After any read or parse failure offline mode is turned off and the same page is
			// requested online.
			cancelOfflineMode();
			obtainData(page, isClear);
		}
	}
	
	private boolean isCountry(){
		return 0 == cityId;
	}
	
	public static void start(Context context, int countryId, int cityId, String title){
		// A null context is ignored and nothing is started.
		if(null != context){
			final Intent intent = new Intent(context, TopicsActivity.class);
			intent.putExtra("country_id", countryId);
			intent.putExtra("city_id", cityId);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}
}
