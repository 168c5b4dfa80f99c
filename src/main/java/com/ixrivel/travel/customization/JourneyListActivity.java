/*
 * Shows the journey lines that match the options a user picked, fetched from the server as one
 * list. onCreate reads the country, departure city and destination ids from the intent, or from
 * the saved bundle on restore, and obtainData turns the Option list into sorted request parameters
 * and sends the request. The response callback posts messages to the handler: an error text, the
 * tip range for the wait animation, or the parsed lines. handleMessage applies them to the wait
 * view, the shared data list and the empty view, and AdapterImpl renders each line with a
 * JourneyLineItemView whose taps come back to onClick to open the journey detail and log the tap.
 */
package com.ixrivel.travel.customization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.Utils;
import com.ixrivel.travel.data.Line;
import com.ixrivel.travel.data.make.Option;
import com.ixrivel.travel.data.make.OptionItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.JourneyDetailActivity;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.Tools;
import elmevan.widget.TitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes used with handler: 0 carries an error text, 1 carries parsed lines, and this
	 * one carries the tip range in arg1 and arg2.
	 */
	protected final int HANDLER_UPDATE_TIP = 10;
	protected int fromDestinationId;
	protected int countryId;
	protected int fromCityId;
	protected TitleBar barTitle;
	protected ListView list;
	protected int itemSize;
	protected ImageView emptyView;
	protected FrameLayout root;
	
	/**
	 * 加载等待动画view
	 */
	private CustomizationResultAnimationView viewWait;
	private DisplayImageOptions coverOptions, avatarOptions;
    protected final AdapterImpl adapter = new AdapterImpl();
    /**
     * Read and appended only inside synchronized (data) blocks in handleMessage and AdapterImpl.
     */
    protected final ArrayList<Line> data = new ArrayList<Line>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_list);
		// Screen width minus default padding on both sides, used as both cover width and height;
		// e.g. 1080 - 2 * 24 = 1032.
		itemSize = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
		coverOptions = App.IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS;
		avatarOptions = App.createRoundImageOptions(getResources().getDimensionPixelSize(R.dimen.radius_small));
		
		initLoading();
		
		root = (FrameLayout) findViewById(R.id.root);
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.list);
		
		emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(this, R.drawable.result);
		emptyView.setVisibility(View.GONE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Centered over the list and hidden until a lines message leaves the adapter empty.
		root.addView(emptyView, layoutParams);
		
		//加载waitView
		viewWait = new CustomizationResultAnimationView(this);
		FrameLayout.LayoutParams viewWaitLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
		// Added last and at full size so the wait animation covers the list while loading.
		root.addView(viewWait, viewWaitLayout);
		
		// On a fresh start everything comes from the intent and the request is sent. On restore
		// the saved state is used, and the request is sent again if it was still loading.
		if(savedInstanceState == null){
			list.setAdapter(adapter);
			Intent intent = getIntent();
			fromDestinationId = intent.getIntExtra("pid", 0);
			// The array must hold at least two entries, country then departure city; a missing
			// extra leaves it null and indexing throws.
			int[] ids = intent.getIntArrayExtra("id");
			countryId = ids[0];
			fromCityId = ids[1];
			// A non-positive city means none was chosen, so the user's chosen city for the current
			// location is used; a non-numeric id would throw NumberFormatException.
			if(fromCityId <= 0){
				DefaultItemData itemData = Utils.getUserChooseCityData(this, App.getLocation());
				String index = itemData.getDataId();
				fromCityId = Integer.valueOf(index);
			}
			ArrayList<com.ixrivel.travel.data.make.Option> optionDatas = intent.getParcelableArrayListExtra("param2");
			obtainData(optionDatas);
		}
		else {
			fromDestinationId = savedInstanceState.getInt("pid");
			int j = savedInstanceState.getInt("param1");
			// The saved int is one of the View visibility constants written by
			// onSaveInstanceState.
			viewWait.setVisibility(j);
			if(viewWait.getVisibility() == View.VISIBLE){
				viewWait.onRestoreInstanceState(savedInstanceState);
				viewWait.restoreView();
			}
			int[] ids = savedInstanceState.getIntArray("id");
			countryId = ids[0];
			fromCityId = ids[1];
			java.util.ArrayList<Line> array = savedInstanceState.getParcelableArrayList("data");
			// Restored lines replace the list only when there are some; otherwise the list stays
			// empty.
			if(array != null && array.size() > 0){
				data.clear();
				data.addAll(array);
			}
			list.setAdapter(adapter);
			// The request is resent only if the animation was still showing and nothing had
			// loaded, using the option list from the original intent.
			if(viewWait.getVisibility() == View.VISIBLE && data.isEmpty()){
				ArrayList<com.ixrivel.travel.data.make.Option> optionDatas = getIntent().getParcelableArrayListExtra("param2");
				obtainData(optionDatas);
			}
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Keys here must match the ones read in onCreate's restore branch; "param1" holds the wait
    	// view's visibility.
    	outState.putInt("pid", fromDestinationId);
    	outState.putIntArray("id", new int[]{countryId,fromCityId});
    	outState.putParcelableArrayList("data", data);
    	outState.putInt("param1",viewWait.getVisibility());
    	if(viewWait.getVisibility() == View.VISIBLE){
    		viewWait.onSaveInstanceState(outState);
    	}
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Builds one Line per array element in order; a null array throws, which the response callback
     * catches and reports as a load error.
     */
    protected List<Line> json2data(JSONArray json) throws JSONException {
    	final int _size = json.length();
		ArrayList<Line> tmp = new ArrayList<Line>(_size);
		for(int i = 0;i < _size;i++){
			tmp.add(new Line(json.getJSONObject(i)));
		}
		return tmp;
	}
    
    /**
     * Without a network only a toast is shown, so no loading indicator or request starts.
     */
    protected void obtainData(ArrayList<com.ixrivel.travel.data.make.Option> data){
    	if (App.PHONE.isNetworkAvailable()) {
    		StringBuilder buf = new StringBuilder();
    		TreeMap<String, String> params = new TreeMap<String, String>();
    		params.put("id", String.valueOf(countryId));
    		if(fromCityId > 0){
    			params.put("fromCity", String.valueOf(fromCityId));
    		}
    		for(com.ixrivel.travel.data.make.Option j : data){
    			// The two dayLine entries name the minimum and maximum parameters: the minimum
    			// sends the first entry's data id and the maximum sends the first selected index
    			// as text. With nothing selected or not exactly two entries, no day parameter is
    			// sent.
    			if(j.getKey().equals("dayLine")){
    				if(!j.getSourceData().getselectedList().isEmpty() && j.getSourceData().getListData().size() == 2){//天数
    					DefaultItemData itemMin = (DefaultItemData) j.getSourceData().getListData().get(0);
    					DefaultItemData itemMax = (DefaultItemData) j.getSourceData().getListData().get(1);
        				params.put(itemMin.getText(), itemMin.getDataId());
    					if(j.getSourceData().getselectedList().isEmpty()){
        					params.put(itemMax.getText(), itemMin.getDataId());
    					}
    					else {
    						int index = j.getSourceData().getselectedList().get(0);
    						params.put(itemMax.getText(), String.valueOf(index));
    					}
    				}
    			}
    			else {
					// For other options, no selection, or a first selected item whose id is "0",
					// sends "0" for the option's key.
					if(!j.getSourceData().getselectedList().isEmpty()){
						String dataId = ((DefaultItemData)j.getSourceData().getListData().get(j.getSourceData().getselectedList().get(0))).getDataId();
						if("0".equals(dataId)){
							params.put(j.getKey(), "0");
							continue;
						}
					}
					else {
						params.put(j.getKey(), "0");
						continue;
					}
    				// The buffer is shared across options, so it is emptied before collecting this
    				// option's ids.
    				buf.delete(0, buf.length());
    				boolean special = false;
    				List<Integer> selected = j.getSourceData().getselectedList();
						// Selected ids are joined with commas, e.g. ids 3 and 7 give "3,7" once
						// the trailing comma is removed. An item with id "-1" stops the loop and
						// sends its text without spaces instead.
						for(int k : selected){
							OptionItem item1 = (OptionItem) j.getSourceData().getListData().get(k);
							if("-1".equals(item1.getDataId())){
								//不去临近城市 比较特殊
								params.put(j.getKey(), item1.getText().replaceAll(" ", ""));
								special = true;
								break;
							}
							buf.append(item1.getDataId()).append(',');
						}
						if (special) {
							continue;
						}
    						if (buf.length() > 0) {
    							buf.deleteCharAt(buf.length() - 1);
    							params.put(j.getKey(), buf.toString());
    						}
    						else {
    							params.put(j.getKey(), "0");
							}
					}
    		}
    		// The loading indicator shown here is dismissed by handleMessage on every message it
    		// receives.
    		showLoading();
			req = HTTP.getTravelMakeList(params);
			NBSOkHttp2Instrumentation.newCall(App.http, req.request).enqueue(new JsonHttpResponse() {
				
				@Override
				protected void onError(int error, String msg, Exception e) {
					ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// -99998: 请求已取消
					if (error != -99998) {
						// Any other error posts code 0 so handleMessage shows its text as a toast;
						// req is cleared on every outcome.
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req = null;
				}
				

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						JSONObject obj = (JSONObject) data;
						JSONObject tipObj = obj.optJSONObject("bubbleTips");
						int min = Tools.getInt(tipObj, "min");
						int max = Tools.getInt(tipObj, "max");
						// The tip range is posted before the lines, so the wait view updates
						// first.
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_TIP, min, max));
						JSONArray json = obj.optJSONArray("lines");
						List<Line> tmp = json2data(json);
						handler.sendMessage(handler.obtainMessage(1, tmp));
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						// Any parsing failure, including a missing lines array, becomes the
						// generic load error toast.
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}
			});
		} else {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
    	dismissLoading();
		if(msg.what == 0){
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		}
		else if(msg.what == HANDLER_UPDATE_TIP){
			int min = msg.arg1;
			int max = msg.arg2;
			// arg1 carries min and arg2 max; the wait view takes them in max, min order.
			viewWait.update(max, min);
		}
		else if(msg.what == 1){
			List<Line> tmp = (List<Line>) msg.obj;
			synchronized (data) {
				// Lines are appended, not replaced, so a second successful request adds to those
				// already shown.
				data.addAll(tmp);
				adapter.notifyDataSetChanged();
			}
			// The empty view is toggled only after a lines message, never after an error or tip.
			if(adapter.isEmpty()){
				emptyView.setVisibility(View.VISIBLE);
			}
			else {
				emptyView.setVisibility(View.GONE);
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		if(view == barTitle.getLeftImageView()){
			finish();
		}
		else if(view instanceof JourneyLineItemView){
			JourneyLineItemView item = (JourneyLineItemView) view;
			// data and index are read straight from the row, as set by its last update call.
			JourneyDetailActivity.start(this, item.data.getId(), 0);
			StatisticsBuilder builder = StatisticsBuilder.getIntstance().customJourneyResultItem(getApplicationContext(), item.data.getId(), item.index);
			StatisticsBackstageExecutor.submitBackstageTask(builder);
		}
	}
	
	private class AdapterImpl extends BaseAdapter{

		@Override
		public int getCount() {
			synchronized (data) {
				return data.size();
			}
		}

		@Override
		public Object getItem(int position) {
			synchronized (data) {
				return data.get(position);
			}
		}

		@Override
		public long getItemId(int id) {
			// The row id is just its position.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			synchronized (data) {
				JourneyLineItemView item;
				// Only new rows get options, click listener and square size; recycled rows are
				// rebound by update alone.
				if(view == null){
					item = new JourneyLineItemView(group.getContext());
					item.setDisplayImageOptions(coverOptions, avatarOptions);
					item.setOnClickListener(JourneyListActivity.this);
					item.setImageSize(itemSize, itemSize);
				}
				else {
					item = (JourneyLineItemView) view;
				}
				item.update(data.get(position), fromDestinationId, position);
				return item;
			}
		}
		
	}
}
