/*
 * Shows a paged list of points of interest inside a PoiListMainActivity, where the filter module,
 * the location bar and row taps all trigger a reload. obtainData builds request parameters from
 * the activity's selected type, location, city and nearby id, and enqueues the call. The callback
 * applies nothing directly: it posts messages, and handleMessage fills the adapter, resets the
 * footer and asks FavorCheckController for favourite flags. That controller's callback marks rows
 * and posts a refresh. The adapter is the shared state, and the bulk reads and writes on it run
 * inside synchronized(adapter). onCreateView has to run first because it assigns activity, which
 * every later step dereferences.
 */
package com.ixrivel.travel.poi.list;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.edit.FavorCheckController;
import com.ixrivel.travel.journey.edit.addpoi.BasePoiSearchFragment;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;
import com.ixrivel.travel.poi.list.filter.PoiListFilterModule;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.platform.ShareData;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.SyncOnClickListener;
import elmevan.util.Tools;
import elmevan.util.ViewTools;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiListFragment extends BasePoiSearchFragment implements HSZEventManager.HSZEventHandler
{
	/**
	 * Handler message codes for a redraw and for share data; handleMessage uses the literal codes
	 * 0 for an error text and 1 for a page of rows.
	 */
	private final int HANDLER_REFUSH_LIST = 3;
	private final int HANDLER_UPDATE_SHARE = 4;
	public PoiListMainActivity activity;//附近list和搜索list都有关联的activity
	public FrameLayout containerRoot;//根目录
	public LinearLayout containerFilter;//过滤布局
	public FrameLayout containerExtraFilter;//过滤额外布局遮罩，用于额外的过滤选择器，如排序，附近等。
	protected HSZFooterView viewFooter;
	public HSZSimpleListView list;
	private AdapterImpl adapter = new AdapterImpl();
	private PoiListFilterModule module = new PoiListFilterModule();//过滤模块
	private boolean isAllFilterType;//用于评分显示用
	/**
	 * Caps how many rows getSourceData copies out.
	 */
	private final int MAX_DATA_LIMIT = 20;//数据限制在20个
	private TextView txtLocation;
	private View btnLocationUpdate,barLocation;
	private PoiListItem currentItemData;
	private Animation animRotate;//旋转动画
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// root survives view recreation, so inflating and wiring happen once; later calls only
		// register the event handler again.
		if(root==null)
		{
			root=inflater.inflate(R.layout.poi_list, container, false);
			Resources res=getResources();
			
			initLoading();
			animRotate = AnimationUtils.loadAnimation(host.getApplicationContext(), R.anim.rotate_360);
			containerRoot=(FrameLayout) root.findViewById(R.id.rooter_view);
			containerFilter=(LinearLayout) root.findViewById(R.id.filter_container);
			containerExtraFilter=(FrameLayout) root.findViewById(R.id.container_extra);

			viewFooter=new HSZFooterView(host);
			ImageView emptyView=HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result_default);
			viewFooter.setEmptyView(emptyView);
			viewFooter.setAdapter(adapter);

			list=(HSZSimpleListView) root.findViewById(R.id.list);
			list.setDivider(new ColorDrawable(res.getColor(R.color.grey_lv5)));
			list.setDividerHeight(res.getDimensionPixelOffset(R.dimen.padding_small));
			list.setFooterDividersEnabled(false);
			list.addFooterView(viewFooter);
			list.setAdapter(adapter);

			barLocation=root.findViewById(R.id.location_bar);
			txtLocation=(TextView) root.findViewById(R.id.location);
			btnLocationUpdate=root.findViewById(R.id.location_request);
			btnLocationUpdate.setOnClickListener(onClickListener);
			
			// activity is assigned only when the host is a PoiListMainActivity; if it is not,
			// activity stays null and the next statement throws.
			if(!isDetached())
			{
				if(host!=null)
				{
					if(host instanceof PoiListMainActivity)
						activity=(PoiListMainActivity) host;
				}
			}
			
            // The location bar shows only when the activity wants geo data and has no geo value
            // yet.
            boolean needOpenLocation=activity.isNeedGeo&&activity.geo==null;
			ViewTools.setViewVisibility(barLocation,needOpenLocation?View.VISIBLE:View.GONE);
			module.onCreate(this);
			module.initFilterBarView();
		}
		
		// Registered on every view creation and removed in onDestroyView, so events reach handle()
		// only while the view exists.
		BaseApplication.addEventHandler(this);
		return root;
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		module.updateFilterBar(activity.getSelectedPoiType());
		updateLoaction();
		obtainData(1);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		//不保存状态
	}
	
	@Override
	public void onResume()
	{
		// currentItemData is the row last tapped to open its detail; on return only its favourite
		// state is queried again, with tag 1.
		if(currentItemData!=null)
		{
			favorCheckController.queryFavoriteState(new String[]{
				String.valueOf(currentItemData.id)					
			},1);			
		}
		super.onResume();
	}
	
	@Override
	public void onDestroyView()
	{
		BaseApplication.removeEventHandler(this);
		module.hideAllLayer();
		super.onDestroyView();
	}
	
	@Override
	public boolean onBackPressed()
	{
		// Back is consumed only while the filter module has a layer open; closing it is left to
		// the module.
		return module.hasLayerShowing();
	}
	
	public ArrayList<PoiAddBean> getSourceData()
	{
		// Copies at most MAX_DATA_LIMIT rows from the start: 35 rows give the first 20, 7 rows
		// give all 7.
		synchronized(adapter)
        {
            ArrayList<PoiAddBean> source =new ArrayList<PoiAddBean>();
			int lenSize = adapter.getCount()<MAX_DATA_LIMIT?adapter.getCount():MAX_DATA_LIMIT;
            for(int i=0;i<lenSize;i++)
                source.add(adapter.get(i).toPoiAddBean());
			return source;
		}
	}
	
	@Override
    public void changeSearchQuery(int index)
	{}
	
	/**
	 * Pages are numbered from 1; page 1 shows the full loading view and, when it arrives, replaces
	 * the rows.
	 */
	private void obtainData(final int page)
	{
		// With no network, no request is made, no loading indicator is shown and the footer is reset.
		if(!App.PHONE.isNetworkAvailable()){
			adapter.loaded();
			viewFooter.setState(0);
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return;
		}
		PoiTypeFilter selectType=activity.getSelectedPoiType();
		// No selected type maps to 0, which also sets isAllFilterType for the rank display in
		// rows.
		final int poiType = selectType==null ? 0 : selectType.poiType;
		isAllFilterType=poiType==0;
		TreeMap<String, String> extraParams=PoiSearchBuildRequestParams.builderListFilterParams(activity.isNeedGeo,activity.location,selectType);
		// The nearby POI id is sent only when it is positive.
		if(activity.nearPoiId > 0)
			extraParams.put("poiid",String.valueOf(activity.nearPoiId));
		RequestParams params= HTTP.obtainPoiList(activity.requestFromType,null, String.valueOf(activity.cityId),
				String.valueOf(poiType),extraParams,page,PoiListItemView.getCoverSize(host));
		// When HTTP.obtainPoiList returns null, nothing is sent.
		if(params!=null) {
            Request req=params.toRequestBuilder().build();
			if(page==1)
			{
				// Loading is keyed by the request tag; later pages show progress through footer
				// state 2 instead.
				host.showLoading(req.tag().toString());
			}
			App.http.newCall(req).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try{
						// Results go through handler messages: code 1 carries the wrapper, code 0
						// carries an error text with the page in arg2.
						PoiListItem.PoiListDataWrapper temp=json2data((JSONObject) data,page);
						if(temp!=null)
                            handler.sendMessage(handler.obtainMessage(1, 0,0,temp));
						else if(!host.isFinishing())
							handler.sendMessage(handler.obtainMessage(0, 0,page,getString(R.string.err_obtain_data)));
						// Share data is read only from the first page; a missing "share" object
						// posts null, which hides the share button.
						if(page==1)
						{
	                    	if(host instanceof PoiListMainActivity){
	                            JSONObject shareData = ((JSONObject) data).optJSONObject("share");
	                            ShareData share = null;
	                            if(shareData != null)
	                            	share = new ShareData(shareData);
	                            handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_SHARE,share));
							}
						}
					}catch(Exception e){
						ELog.e(e);
						e.printStackTrace();
						if(!host.isFinishing())
							handler.sendMessage(handler.obtainMessage(0, 0,page,getString(R.string.err_obtain_data)));
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// Errors with code -99998 post nothing, so no toast appears and this path does
					// not dismiss the loading view.
					if(code!=-99998) {
						handler.sendMessage(handler.obtainMessage(0, 0,page, msg));
					}

				}
			});
		}
	}
	@Override
	public boolean handle(HSZEventManager.HSZEvent event)
	{
		if (module != null)
		{
			// A true result from the module means the filters changed, so the list reloads from
			// page 1.
			boolean needUpdateListData = module.handle(event);
		 	if (needUpdateListData)
		 		obtainData(1);
		}
		return false;
	}
	/**
	 * A missing "list" array returns null, and then an error is posted for that page. isClear is
	 * true only for page 1: the first page replaces the rows and later pages append.
	 */
	private PoiListItem.PoiListDataWrapper json2data(JSONObject data,int page)
	{
		try
		{
            PoiListItem.PoiListDataWrapper pagedData=null;
            JSONArray list=data.getJSONArray("list");
            List<PoiListItem> res=new ArrayList<PoiListItem>();
            // A nextPage of -1 stops further footer loads in AdapterImpl.onFooterLoad.
            int nextPage = Tools.getInt(data, "nextPage");

            for(int i=0;i<list.length();i++)
                res.add(new PoiListItem(list.optJSONObject(i),null));

            pagedData=new PoiListItem.PoiListDataWrapper(page, nextPage, 0, page == 1 ? true : false, res);
            
			return pagedData;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Messages are dropped once the host is gone or finishing, but are still reported as
		// handled.
		if(host!=null&&!host.isFinishing())
		{
            if(msg.what == 0)
            {
				host.dismissLoading();
				adapter.loaded();
				viewFooter.setState(0);
				showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			}
            else if(msg.what == 1)
            {
				host.dismissLoading();
				PoiListItem.PoiListDataWrapper tempData=(PoiListItem.PoiListDataWrapper) msg.obj;

				if(tempData!=null)
				{
					List<PoiListItem> temp=tempData.data;
                    synchronized(adapter)
                    {
                        // Page 1 carries isClear and replaces the rows; a page 3 response is
                        // appended after the existing ones.
                        if(tempData.isClear)
                        	adapter.clear();
                        adapter.addAll(temp);
                        adapter.page=tempData.page;
                        adapter.nextPage=tempData.nextPage;
						adapter.notifyDataSetChanged();
                        adapter.loaded();
                        viewFooter.setState(0);
                    }
					// Favourite state is queried only for the ids of this page, with tag 2.
					int size = tempData.data.size();
					String[] ids = new String[size];
					for(int i=0;i<size;i++) {
						PoiListItem item = tempData.data.get(i);
						ids[i] = String.valueOf(item.id);
					}
					if(ids.length>0){
						favorCheckController.queryFavoriteState(ids,2);						
					}
				}
			}
            else if(msg.what == HANDLER_REFUSH_LIST)
            {
                synchronized(adapter)
                {
					adapter.notifyDataSetChanged();
				}
			}
			else if(msg.what == HANDLER_UPDATE_SHARE){
				ShareData shareData = (ShareData) msg.obj;
				// This cast holds because share messages are posted only when the host is a
				// PoiListMainActivity.
				PoiListMainActivity mainActivity = ((PoiListMainActivity) host);
				if(mainActivity != null){
					mainActivity.shareData = shareData;
					ViewTools.setViewVisibility(mainActivity.btnShare,shareData == null ? View.GONE : View.VISIBLE);
				}
			}

		}
		return true;
	}

    /**
     * obj is the tag passed to queryFavoriteState: 2 marks a page batch, 1 marks the single tapped
     * row.
     */
    private FavorCheckController favorCheckController=new FavorCheckController(new FavorCheckController.FavorCheckCallback()
    {
        @Override
        public void onFavorCheckDone(boolean succ,Set<Integer> check_id_favor,Set<Integer> all_id_list,
                Object obj)
        {
            if(succ)
            {
				if((Integer)obj == 2){
                    synchronized(adapter)
                    {
						List<PoiListItem> temp=adapter.getAll();
						if(temp!=null||temp.size()!=0)
						{
							for(int i=0;i<temp.size();i++)
	                        {
								PoiListItem o=adapter.get(i);
								// Rows whose id is outside all_id_list keep their current flag, so
								// earlier pages are left as they were.
								if(all_id_list.contains(o.id))
	                                o.isFavorites=check_id_favor.contains(o.id);
							}
	                        handler.sendEmptyMessage(HANDLER_REFUSH_LIST);
						}
					}
				}else if((Integer)obj == 1){
					if(currentItemData!=null){
						currentItemData.isFavorites=check_id_favor.contains(currentItemData.id);
						handler.sendEmptyMessage(HANDLER_REFUSH_LIST);
					}
				}
            }
		}
	});
	private class AdapterImpl extends HSZAbstractListViewAdapter<PoiListItem>
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PoiListItemView item;
			// Recycled views are reused as PoiListItemView; the row's item is set as the tag so
			// the shared click listener can find it.
			if (convertView == null)
				item = new PoiListItemView(host);
			else
				item = (PoiListItemView) convertView;
            item.setOnClickListener(onClickListener);
			item.update(get(position),isAllFilterType,activity.requestFromType);
			item.setTag(get(position));
			return item;
		}
		
		@Override
		public void onFooterLoad()
		{
            // A nextPage of -1 means no more pages; otherwise the footer shows loading and the
            // next page is requested, for example page 3 after page 2.
            if(nextPage==-1)
				return;
			super.onFooterLoad();
			viewFooter.setState(2);
			int page=this.page+1;
			PoiListFragment.this.obtainData(page);
		}
	}

	/**
	 * Shared by the location button and every row view; it tells them apart by identity and by the
	 * row's tag.
	 */
	private final View.OnClickListener onClickListener=new SyncOnClickListener() {
        @Override
        public void handleEvent(View v) {
            if(v == btnLocationUpdate){
                btnLocationUpdate.startAnimation(animRotate);
                // Takes the current location from BaseApplication, updates the label and reloads
                // page 1 with it.
                activity.location = BaseApplication.getLocation();
				updateLoaction();
				obtainData(1);
            }else {
				PoiListItem data=(PoiListItem) v.getTag();
				if(data!=null) {
					// Remembered so that onResume can refresh this row's favourite flag after the
					// detail screen closes.
					PoiListFragment.this.currentItemData=data;
					PoiDetailActivity.start(PoiListFragment.this.host,data.id,1);
					host.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_none);
					PoiListStatistics.onPoiListItemClick(activity.getApplicationContext(),activity.requestFromType,String.valueOf(data.id));
				}
			}
        }
    };

	private void updateLoaction(){
		// With no location, the label is left as it was.
		if (activity.location!= null)
			txtLocation.setText(getResources().getString(R.string.ambitus_location_label) + activity.location.getAddress());
	}

}
