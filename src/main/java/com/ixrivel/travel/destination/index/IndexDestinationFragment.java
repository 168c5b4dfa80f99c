/*
 * Builds the destination tab: a list with a search header, a history header, grouped destination
 * rows and an end-of-list footer. obtainData reads cached JSON on a background thread and also
 * requests fresh JSON over HTTP. Both paths parse through json2data into dests while holding the
 * adapter lock, then post message 1, which handleMessage uses to copy dests into the adapter.
 * responseLoaded stops late cache data from overwriting network data. A location module reports
 * the current local condition, which controls whether the local button shows and which
 * switchFragment arguments it sends.
 */
package com.ixrivel.travel.destination.index;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.discovery.dest.DestGroupItem;
import com.ixrivel.travel.discovery.dest.DestGroupView;
import com.ixrivel.travel.discovery.dest.DestItem;
import com.ixrivel.travel.discovery.dest.DestItemView;
import com.ixrivel.travel.discovery.tag.TagItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.in.LocalCondition;
import com.ixrivel.travel.plantrip.search.PlanSearchDestinationActivity;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZTitleBar;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-目的地
 * */
public class IndexDestinationFragment extends BaseFragment{

	/**
	 * Backing data shared by the cache thread, the HTTP callback and handleMessage; every write
	 * and copy of it happens while holding the adapter lock. It is also what onSaveInstanceState
	 * stores.
	 */
	private ArrayList<DestGroupItem>	dests	= new ArrayList<DestGroupItem>();
	
	// Set once the network response has filled dests, so older cached data does not replace it.
	private volatile boolean responseLoaded;
	
	/**
	 * Only its position is read, and it is passed to every DestGroupItem built in json2data; when
	 * it is null, 1 is used instead.
	 */
	public	TagItem	tagItem;

	/**
	 * Nothing in this class assigns it, yet onCreateView adds it as the second list header and
	 * sets its layout params, so it must be non-null once the history module's setup calls return.
	 */
	public LinearLayout containerHistory;
	
	public HSZSimpleListView list;
	
	/**
	 * List footer, kept GONE until the first data reaches the adapter.
	 */
	private FrameLayout viewTheEnd;
	/**
	 * Also serves as the lock object that orders parsing into dests against copying dests into the
	 * adapter.
	 */
	private final DiscoveryListAdapter adapter = new DiscoveryListAdapter();
	
	private IndexDestHistoryModule moduleHistory = new IndexDestHistoryModule();
	private IndexLocationModule moduleLocation = new IndexLocationModule();
	
	public TextView btnLocal;
	
	/**
	 * Square cover size {width, height} in pixels, sent with the data request; obtainData relies
	 * on onCreateView having set it.
	 */
	private	int[]	middCoverSize;
	private TextView btnSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view tree is built only once and reused when the fragment's view is recreated; the
		// location callback below is registered again every time.
		if (root == null) {
			root = inflater.inflate(R.layout.index_destination, container, false);
			Resources res = getResources();
		
			int padding_super = res.getDimensionPixelSize(R.dimen.padding_super);
			int padding_large = res.getDimensionPixelSize(R.dimen.padding_large);
			int padding_small = res.getDimensionPixelSize(R.dimen.padding_small);
			int padding_micro = res.getDimensionPixelSize(R.dimen.padding_micro);
			
			DisplayMetrics dm = res.getDisplayMetrics();
			// Three covers share the width left after the outer and inner padding, e.g. (1080 -
			// 2*30 - 2*10) / 3 = 333 px on each side.
			int middCoverWidth = (dm.widthPixels - padding_super * 2 - padding_small * 2) / 3;
			int middCoverHeight = middCoverWidth;
			middCoverSize	= new int[]{middCoverWidth, middCoverHeight};
			
			int colorTextTitle = ContextCompat.getColor(host, R.color.text_black);
			int colorTextGrey = ContextCompat.getColor(host, R.color.text_grey_dark);
			
			int txtSizePretty = res.getDimensionPixelSize(R.dimen.text_pretty);
			int txtSizeSmall = res.getDimensionPixelSize(R.dimen.account_text_small);
			
			HSZTitleBar titleBar = (HSZTitleBar) root.findViewById(R.id.bar_title);
			titleBar.setBackgroundColor(ContextCompat.getColor(host, R.color.title_bar_background));
			
			titleBar.getTitleView().setTextColor(colorTextTitle);
			titleBar.getTitleView().setText(R.string.destination);
			
			btnLocal = new HSZTextView(host);
			btnLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizePretty);
			btnLocal.setTextColor(colorTextTitle);
			btnLocal.setText(R.string.local);
			btnLocal.setGravity(Gravity.CENTER);
			btnLocal.setOnClickListener(onClickListener);
			btnLocal.setPadding(padding_large, padding_large, padding_large, padding_large);
			// Stays hidden until the location module reports a condition with a positive id.
			ViewTools.setViewVisibility(btnLocal, View.GONE);
			
			RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			
			titleBar.addView(btnLocal, paramsTitle);
			
			
			FrameLayout contaienrSearch = new FrameLayout(host);
			contaienrSearch.setBackgroundColor(ContextCompat.getColor(host, R.color.grey_lv6));
			
			FrameLayout.LayoutParams paramsSearch = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			paramsSearch.setMargins(padding_super, padding_large, padding_super, padding_small);
			paramsSearch.gravity = Gravity.CENTER;
			
			btnSearch = new HSZTextView(host);
			btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeSmall);
			btnSearch.setTextColor(colorTextGrey);
			btnSearch.setText(R.string.search_destination);
			btnSearch.setCompoundDrawablePadding(padding_small);
			btnSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_grey, 0, 0, 0);
			btnSearch.setGravity(Gravity.CENTER_VERTICAL);
			btnSearch.setPadding(padding_large, padding_micro / 2, padding_large, padding_micro / 2);
			btnSearch.setBackgroundResource(R.drawable.round_rect_white_bg_grey_border_micro);
			btnSearch.setOnClickListener(onClickListener);
			contaienrSearch.addView(btnSearch, paramsSearch);
			
			// Must run before the list headers are added, because containerHistory is used as a
			// header further down.
			moduleHistory.onCreate(this);
			moduleHistory.initHistoryView();
			
			
			viewTheEnd = new FrameLayout(host);
			viewTheEnd.setBackgroundColor(getResources().getColor(R.color.grey_lv6));
			ViewTools.setViewVisibility(viewTheEnd, View.GONE);
			
			FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			footerParams.gravity = Gravity.CENTER;
			
			TextView txt = new HSZTextView(host);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.text_small));
			txt.setTextColor(res.getColor(R.color.text_grey_dark));
			txt.setText(R.string.index_discover_dest_footer);
			txt.setPadding(0, padding_super, 0, padding_super);
			txt.setGravity(Gravity.CENTER);
			
			viewTheEnd.addView(txt, footerParams);
			
			list = (HSZSimpleListView)root.findViewById(R.id.list);
			
			// Header order fixes row positions: search box first, history second, then adapter
			// rows, then the footer.
			list.addHeaderView(contaienrSearch);
			list.addHeaderView(containerHistory);
			list.addFooterView(viewTheEnd);
			
			list.setSelector(android.R.color.transparent);
			list.setDivider(res.getDrawable(R.color.grey_lv6));
			list.setDividerHeight(padding_small);
			list.setHeaderDividersEnabled(true);
			list.setFooterDividersEnabled(false);
			
			// Pauses image loading while the list scrolls or flings, which keeps scrolling smooth.
			list.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			list.setAdapter(adapter);
			
			// The history header starts 1 px high.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
			containerHistory.setLayoutParams(params);
			
			initLoading();
		}
		
		// The callback is set before the module's onCreate so any result it reports already has a
		// receiver.
		moduleLocation.setObtainDataCallback(obtainDataCallback);
		moduleLocation.onCreate(this);
		
		return root;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		moduleHistory.initHistory();
		moduleLocation.init();
		
		// On a fresh start, data is fetched only if the adapter is empty; a reused root with a
		// full adapter only needs a redraw.
		if (savedInstanceState == null) {
			if (adapter.isEmpty()) {
		    	obtainData();
		    }else{
		    	adapter.notifyDataSetChanged();
		    }
		}else{
			// Restores the saved groups without any network call. If the saved list is missing or
			// empty, nothing is loaded here.
			ArrayList<Parcelable> tmp = savedInstanceState.getParcelableArrayList("data");
			if (tmp != null && tmp.size() > 0) {
				dests.clear();
				for (int i = 0; i < tmp.size(); i ++) {
					dests.add((DestGroupItem)tmp.get(i));
				}
				// Takes the same lock as the background parsers so the copy cannot interleave with
				// json2data clearing dests.
				synchronized (adapter) {
					adapter.clear();
					adapter.addAll(dests);
					adapter.notifyDataSetChanged();
				}
				ViewTools.setViewVisibility(viewTheEnd, View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the grouped data is saved, under the key that onViewCreated reads back.
		outState.putParcelableArrayList("data", dests);
	}
	
	@Override
	public void onDestroy() {
		moduleLocation.onDestroy();
		super.onDestroy();
	}
	
    private final IndexLocationModule.ObtainDataCallback obtainDataCallback = new IndexLocationModule.ObtainDataCallback() {
    	
		@Override
		public void onGetCache(LocalCondition conditionLocal) {
			
		}
		
		@Override
		public void onSuccess(LocalCondition conditionLocal) {
			// The module processes the result first; after that, the button is shown only for a
			// condition with a positive id.
			moduleLocation.dealCallBack();
			
			if(conditionLocal!=null&&conditionLocal.id>0){
				ViewTools.setViewVisibility(btnLocal, View.VISIBLE);
			}else{
				ViewTools.setViewVisibility(btnLocal, View.GONE);
			}
		}

		@Override
		public void onDialogOkClick() {
			// Uses the same navigation as the local button: when the type is 2 the id goes in the
			// third argument, otherwise in the second.
			if(moduleLocation.conditionCurrent!=null){
				if(host instanceof MainActivity){
					MainActivity activity = (MainActivity)host;
					if(moduleLocation.conditionCurrent.type==2){
						activity.switchFragment(6, 0, moduleLocation.conditionCurrent.id);
					}else{
						activity.switchFragment(6, moduleLocation.conditionCurrent.id, 0);
					}	
				}
			}
		}
    };
	
	@Override
	public boolean handleMessage(Message msg) {
		// Drops the message, still returning true, when the context is not a BaseActivity or the
		// activity is finishing, because the views and toast need a live activity.
		Context context = getContext();
		if(context instanceof BaseActivity)context = (BaseActivity)context;
		else context = null;
		
		if(context==null||((BaseActivity)context).isFinishing())return true;
		
		// Both outcomes end the loading state before the list or the error is shown.
		dismissLoading();
		// Message 1 means dests holds fresh parsed data: it is copied into the adapter under the
		// lock and the footer is shown.
		if (msg.what == 1) {
			synchronized (adapter) {
				adapter.clear();
				adapter.addAll(dests);
				adapter.notifyDataSetChanged();
			}
			ViewTools.setViewVisibility(viewTheEnd, View.VISIBLE);
		}else if (msg.what == 0) {
			// Message 0 carries an optional error text; a null obj gives no toast.
			if(msg.obj!=null)((BaseActivity)context).showToast((String)msg.obj, Toast.LENGTH_SHORT);
		}
		
		return true;
	}
	
    /**
     * Every destination tapped in a row is added to the history module.
     */
    private final DestItemView.OnClickCallBack onClickCallBack = new DestItemView.OnClickCallBack() {
		@Override
		public void onDestClick(DestItem dest) {
			if(dest!=null){
				moduleHistory.addOneDest(dest);
			}
		}
	};
    
	public void obtainData() {
    	// Cleared first so this call's cache read may fill the list until the network response
    	// lands.
    	responseLoaded = false;
    	App.THREAD.execute(new Runnable() {
			@Override
			public void run() {
				// The cache is read on a worker thread, which keeps disk access off the UI thread.
				String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_INDEX_DESTINATION);
				if (!TextUtils.isEmpty(cacheStr)) {
					try {
						synchronized (adapter) {
							// Checked while holding the same lock the network path uses to set the
							// flag, so stale cache never replaces data that has already been
							// fetched.
							if (responseLoaded) return;
							json2data(new JSONObject(cacheStr));
						}
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
						// A cache entry that fails to parse is deleted so later reads do not fail
						// on it again.
						CacheUtil.delete(CacheUtil.CacheType.CACHE_ID_INDEX_DESTINATION);
					}
				}
			}
		});
    	
    	// With no network only the error is posted; the cache task above was already queued and
    	// can still fill the list.
    	if(!App.PHONE.isNetworkAvailable()){
    		handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_network)));
    	}else{
    		showLoading();
        	
        	RequestParams params = HTTP.obtainDiscoveryDestData(middCoverSize);
        	if (params != null) {
    			App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
    				
    				@Override 
    				protected void onComplete(Object objectData) {
    					ELog.i(objectData.toString());
    					
    					try {
    						// The flag is set only after a successful parse, so a bad response
    						// leaves cache data free to load.
    						synchronized (adapter) {
    							json2data((JSONObject) objectData);
    							responseLoaded = true;
    						}
    						
    						// Only a response that parsed is cached, which keeps the next cache
    						// read parsable.
    						CacheUtil.insert(CacheUtil.CacheType.CACHE_ID_INDEX_DESTINATION, objectData.toString());
    						
    						handler.sendEmptyMessage(1);
    					} catch (Exception e) {
    						ELog.e(e);
    						e.printStackTrace();
    						handler.sendMessage(handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)));
    					}
    				}
    				
    				@Override
    				protected void onError(int code, String msg, Exception e) {
    					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
    					// This code is dropped with only a log line; no message is posted.
    					if (code == -99998) {
    						return;
    					}
    					handler.sendMessage(handler.obtainMessage(0, msg));
    				}
    			});
    		}
    	}
    }
	
	/**
	 * Rebuilds dests in a fixed order: the hot group, then the visa-free group, then one group per
	 * country. For example, hot with 5 entries, an empty visaFree list and 3 countries gives 4
	 * groups. The caller must hold the adapter lock.
	 */
	private void json2data(JSONObject jsonData) throws JSONException {
		
		JSONObject itemJson = jsonData.optJSONObject("hot");
		JSONArray array = itemJson.optJSONArray("list");
		
		dests.clear();
		if (array != null && array.length() > 0) {
			// The two featured groups are built with true, country groups with false; a featured
			// group with an empty or missing list is skipped.
			DestGroupItem hot = new DestGroupItem(itemJson, true, tagItem==null?1:tagItem.position);
			dests.add(hot);
		}
		
		itemJson = jsonData.optJSONObject("visaFree");
		array = itemJson.optJSONArray("list");
		if (array != null && array.length() > 0) {
			DestGroupItem free = new DestGroupItem(itemJson, true, tagItem==null?1:tagItem.position);
			dests.add(free);
		}
		
		array = jsonData.optJSONArray("countryList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				dests.add(new DestGroupItem(array.optJSONObject(i), false, tagItem==null?1:tagItem.position));
			}
		}
	}
	
	/**
	 * Rows reuse DestGroupView; only newly created views get the click callback, and recycled ones
	 * keep the callback they were given earlier.
	 */
	public class DiscoveryListAdapter extends HSZAbstractListViewAdapter<DestGroupItem> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DestGroupView item = null;
			if (convertView != null && convertView instanceof DestGroupView) {
				item = (DestGroupView) convertView;
			} else {
				item = new DestGroupView(parent.getContext());
				item.setOnClickCallBack(onClickCallBack);
			}
			DestGroupItem itemData = get(position);
			item.update(itemData);
			
			return item;
		}
	}
	
	private final View.OnClickListener onClickListener=new SyncOnClickListener() {
		@Override
		public void handleEvent(View view) {
			// Branches on view identity, since one listener serves both the local and the search
			// buttons.
			if(view==btnLocal){
				if(moduleLocation.conditionCurrent!=null){
					if(host instanceof MainActivity){
						MainActivity activity = (MainActivity)host;
						if(moduleLocation.conditionCurrent.type==2){
							activity.switchFragment(6, 0, moduleLocation.conditionCurrent.id);
						}else{
							activity.switchFragment(6, moduleLocation.conditionCurrent.id, 0);
						}	
					}
				}
			}else if(view==btnSearch){
				// Opens destination search with fixed mode and source values.
				PlanSearchDestinationActivity.start(host, 2, "discovery",  "whither_whither");
			}
		}
	};
	
}
