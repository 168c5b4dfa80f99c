/*
 * Shows cities from a locally cached JSON array as an expanded, grouped list, lets the user tap
 * one, and sends it to the server as the user's city. On a fresh start, onCreate parses the cache
 * on App.THREAD and posts the groups to the handler, and handleMessage swaps them into the shared
 * data list. After recreation, the groups are restored from the saved bundle instead. A child tap
 * moves the check mark and calls save, which enqueues an update request whose callbacks report
 * through handler codes 0 and 1. On success the callback stores the returned user and closes the
 * screen.
 */
package com.ixrivel.travel.account.setting.city;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.setting.city.SideBar.OnTouchingLetterChangedListener;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message code for the cache-load result; the save callbacks use the literal codes 0 (error
	 * text) and 1 (saved).
	 */
	private final int HANDLER_ADD_ALL_DATA =2;
	private TitleBar barTitle;
	private String title;
	/**
	 * City id taken from the "index" extra; it is passed to each CitiesGroup constructor when the
	 * cache is parsed.
	 */
	private String selectedCityId;
	private TextView txtTip;
	private ExpandableListView listView;
	private SideBar sideBar;
	private final AdapterImpl adapter =new AdapterImpl();
	/**
	 * Shared by the handler, click and side-bar code, which each lock on it; the worker thread
	 * builds its own list and never touches this one.
	 */
	private final ArrayList<CitiesGroup> data =new ArrayList<CitiesGroup>();
	/**
	 * The city that currently shows the check mark; onClick clears its flag before marking the
	 * tapped city.
	 */
	private DefaultItemData selectedItemData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		
        initLoading();
		barTitle =(TitleBar)findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		barTitle.getRightImageView().setVisibility(View.GONE);
		listView =(ExpandableListView)findViewById(R.id.list);
		// Expand arrows are hidden because notifyDataSetChanged keeps every group expanded.
		listView.setGroupIndicator(null);
		listView.setDrawSelectorOnTop(true);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setChildDivider(getResources().getDrawable(R.color.divider));		
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		txtTip =(TextView)findViewById(R.id.tip);
		txtTip.setVisibility(View.GONE);
		sideBar =(SideBar)findViewById(R.id.sidebar);
		sideBar.setTextView(txtTip);
		sideBar.setOnTouchingLetterChangedListener(changeListener);
		// When restoring, the groups come from the bundle and the cache is not read again.
		if(savedInstanceState !=null){
			title =savedInstanceState.getString("title");
			selectedCityId =savedInstanceState.getString("index");
			selectedItemData =savedInstanceState.getParcelable("param1");
			List<Parcelable> tmp =savedInstanceState.getParcelableArrayList("data");
			data.clear();
			// The loop points selectedItemData at the flagged instance inside data, so a later tap
			// clears the flag the list actually draws.
			for(int i=0;i<tmp.size();i++){
				CitiesGroup group =(CitiesGroup)tmp.get(i);
				data.add(group);
				for(DefaultItemData city : group.getCities()){
					if(city.isSelected()){
						selectedItemData =city;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}else{
			final Intent intent =getIntent();
			title =intent.getStringExtra("title");
			selectedCityId =intent.getStringExtra("index");
			showLoading();
			// Cache lookup and JSON parsing run off the UI thread; the result, which may be null,
			// is posted as HANDLER_ADD_ALL_DATA.
			App.THREAD.execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<CitiesGroup> tmp =getCacheData();
					handler.sendMessage(handler.obtainMessage(HANDLER_ADD_ALL_DATA, tmp));
				}
			});
		}
		// Runs in both branches, so the title also survives recreation through the bundle.
		barTitle.getTitleView().setText(title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", title);
		outState.putString("index", selectedCityId);
		// The whole group list is saved, so recreation skips the background cache load.
		outState.putParcelableArrayList("data", data);
		outState.putParcelable("param1", selectedItemData);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Every message, including the cache result, hides the loading indicator, because
		// showLoading is called before each of these.
		dismissLoading();
		switch(msg.what){
		case 0:
			// Here obj is the error text supplied by the save callbacks.
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		case 1:
			showToast(R.string.save_success, Toast.LENGTH_SHORT);
			break;
		case HANDLER_ADD_ALL_DATA:
			ArrayList<CitiesGroup> tmp =(ArrayList<CitiesGroup>)msg.obj;
			// Null means there was no cache entry or the JSON failed, so the current list is left
			// as it is.
			if(tmp!=null){
				synchronized(data){
					data.clear();
					data.addAll(tmp);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Reads the cache entry keyed "cond_fromcity_new" as a JSON array of group objects. Returns
	 * null when there is no entry or the JSON is invalid. Otherwise it keeps only groups with at
	 * least one city, so an array of three groups whose second is empty yields two. It also sets
	 * selectedItemData to the last city flagged as selected.
	 */
	private ArrayList<CitiesGroup> getCacheData(){
    	Cache cache =Cache.findById(Cache.getCacheId("cond_fromcity_new", null), App.DB);
    	try{
	    	if(cache!=null){
		    	JSONArray array =NBSJSONArrayInstrumentation.init(cache.getContent());
		    	int len =array.length();
		    	ArrayList<CitiesGroup> list =new ArrayList<CitiesGroup>(len);
		    	for(int i=0;i<len;i++){
		    		JSONObject object =array.optJSONObject(i);
		    		CitiesGroup item =new CitiesGroup(object, selectedCityId);
		    		// Skipping null or empty groups keeps the adapter's getCities().size() calls
		    		// from meeting a null list.
		    		if(item.getCities()!=null && item.getCities().size()>0){
		    			list.add(item);
		    			for(int j=0;j<item.getCities().size();j++){
		    				DefaultItemData itemData =item.getCities().get(j);
		    				if(itemData.isSelected()){
		    					selectedItemData =itemData;
		    				}
		    			}
		    		}
		    	}
		    	return list;
	    	}
    	}catch(JSONException e){
			e.printStackTrace();
		}
    	return null;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if(v==barTitle.getLeftImageView()){
			finish();
		}else if(v instanceof TextView){
			DefaultItemData tmp =(DefaultItemData)v.getTag();
			if(tmp!=null){
				synchronized(data){
					// The old flag is cleared first and the list is redrawn before save, so the
					// new mark shows even when save stops on the network or login checks.
					if(selectedItemData!=null){
						selectedItemData.setSelected(false);
					}
					tmp.setSelected(true);
					adapter.notifyDataSetChanged();
					selectedItemData =tmp;
					save(tmp.getDataId());
				}
			}
		}
	}
	
	/**
	 * Three outcomes are possible: no network shows a toast, no signed-in user opens
	 * LoginActivity, and otherwise an update request carrying only the city id is enqueued.
	 */
	private void save(String cityId){
		if(!App.PHONE.isNetworkAvailable()){
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else if(App.SELF==null){
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			// The token is kept before the request because copyFrom may replace it with the
			// server's value; it is put back after the copy.
			final String currentToken =App.SELF==null ? null : App.SELF.getToken();
			JsonHttpResponse response =new JsonHttpResponse() {
				@Override
				protected void onComplete(Object data) {
					JSONObject json =(JSONObject)data;
					ELog.i(data.toString());
					try{
						User user =new User(json);
						// The server's user is merged into the shared App.SELF, the token is
						// restored, and the result is cached under "self" before the screen
						// closes.
						App.SELF.copyFrom(user);
						App.SELF.setToken(currentToken);
						handler.sendEmptyMessage(1);
						Cache cache =new Cache("self", User.getUserJson(App.SELF), System.currentTimeMillis());
						Cache.insert(cache, App.DB);
						finish();
					}catch(Exception e){
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e==null ? null : e.getMessage()));
					// Code 10 posts message 10, which handleMessage only uses to hide loading;
					// code -99998 posts no toast.
					if(code==10){
						handler.sendEmptyMessage(10);
					}else if(code!=-99998){
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
					req =null;
				}
			};
			String token =null;
			if(App.SELF!=null){
				token =App.SELF.getToken();
			}
			req =HTTP.updateUserInfo(token, null, null, null, cityId, null, null, null, null);
			OkHttpClient http =App.http;
			Request request =req.request;
			(http instanceof OkHttpClient ? NBSOkHttp2Instrumentation.newCall(http, request) : http.newCall(request)).enqueue(response);
			// The indicator shown here is hidden by whichever handler message the callbacks send.
			showLoading();
		}
	}

	/**
	 * The extra keys match those read in onCreate; a null context does nothing.
	 */
	public static void start(Context context, String title, String cityid){
		if(context!=null){
			Intent intent =new Intent(context, SelectCityActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("index", cityid);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Reads straight from the activity's data list, so it must be refreshed whenever that list
	 * changes.
	 */
	public class AdapterImpl extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return data.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).getCities().size();
		}

		@Override
		public CitiesGroup getGroup(int groupPosition) {
			return data.get(groupPosition);
		}

		@Override
		public DefaultItemData getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).getCities().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// For example, group 2, child 5 gives id 205.
			return groupPosition*100+childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView item;
			// Group headers are built in code once and then recycled through convertView.
			if(convertView==null){
				int padding =getResources().getDimensionPixelSize(R.dimen.padding_medium);
				item =new HSZTextView(parent.getContext());
				item.setPadding(padding, padding/2, padding, padding/2);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.color.background_grey);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(getResources().getColor(R.color.text_black));
			}else{
				item =(TextView)convertView;
			}
			item.setText(getGroup(groupPosition).getTitle());
			return item;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView item;
			if(convertView==null){
				int padding =getResources().getDimensionPixelSize(R.dimen.padding_super);
				item =new TextView(parent.getContext());
				item.setPadding(padding, padding/2, padding, padding/2);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.color.white);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_pretty));
				item.setTextColor(getResources().getColor(R.color.text_black_lv1));
				// The listener is set only when the view is created; recycled views keep it, and
				// the tag is rebound on every call.
				item.setOnClickListener(SelectCityActivity.this);
			}else{
				item =(TextView)convertView;
			}
			DefaultItemData data =getChild(groupPosition, childPosition);
			item.setTag(data);
			item.setText(data.getText());
			// Only the selected city gets the right-hand check icon; setting 0 clears it on
			// recycled views.
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.isSelected() ? R.drawable.icon_checked1 : 0, 0);
			return item;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Only the selected city reports itself selectable; taps are handled by the row's own
			// click listener.
			return data.get(groupPosition).getCities().get(childPosition).isSelected();
		}
		
		/**
		 * Every refresh re-expands all groups, so no group header ever appears collapsed.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			synchronized(data){
				for(int i = 0; i < getGroupCount(); i++){
					listView.expandGroup(i);
				}
			}
		}
		
	}
	
	/**
	 * Compares the touched letter with each group title and scrolls to a match; with several
	 * matches the last one wins, and with none nothing moves.
	 */
	private final OnTouchingLetterChangedListener changeListener =new OnTouchingLetterChangedListener(){
		@Override
		public void onTouchingLetterChanged(String title) {
			synchronized(data){
				for(int i=0;i<data.size();i++){
					String item =data.get(i).getTitle();
					if(item.equals(title)){
						listView.setSelectedGroup(i);
					}
				}
			}
		}
	};
	
}
