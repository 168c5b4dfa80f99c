/*
 * Shows a paged list of nearby places, filtered by distance, type and order ids around a lat/lng
 * point. Filters, page numbers and loaded items come from the arguments or saved state in
 * onCreate. onViewCreated either fetches page 1 or replays the restored items into the adapter.
 * obtainData queues an OkHttp request, and its callback parses the reply in json2data. The outcome
 * goes to handler as message 1 (page in arg1, next page in arg2, items in obj) or message 0 (error
 * text in obj), and handleMessage applies it to the adapter. Scrolling to the footer asks for the
 * next page until next page is -1.
 */
package com.ixrivel.travel.nearby;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Poi;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.InterestItemView;

import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边
 */
public class NearListFragment extends BaseFragment
{
	
	protected HSZFooterView viewFooter;
	private HSZSimpleListView<Poi> listView;
	private AdapterImpl adapter;
	
	// Arguments参数
	private String distId;
	private String typeId;
	private String orderId;
	
	// 状态参数
	private int page;
	/**
	 * -1 means no further page. Together with page 1 and an empty list it marks a fragment that
	 * has loaded nothing yet.
	 */
	private int nextPage;
	/**
	 * Holds only the items restored in onCreate. Items loaded later go straight into the adapter,
	 * and onSaveInstanceState saves the adapter's items.
	 */
	private ArrayList<Poi> data;
	private double lat;
	private double lng;
	
	/**
	 * These defaults (page 1, next page -1, empty list) are exactly the state that makes
	 * onViewCreated fetch the first page.
	 */
	public NearListFragment()
	{
		adapter = new AdapterImpl();
		page = 1;
		nextPage = -1;
		data = new ArrayList<>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null)
		{
			Bundle bundle = getArguments();
			if(bundle != null)
			{
				distId = bundle.getString("param1");
				typeId = bundle.getString("param2");
				orderId = bundle.getString("param3");
				page = bundle.getInt("index", 1);
				nextPage = bundle.getInt("param4");
				data = bundle.getParcelableArrayList("list");
				lat = bundle.getDouble("location", 0);
				lng = bundle.getDouble("param5", 0);
			}
		}else
		{
			distId = savedInstanceState.getString("param1");
			typeId = savedInstanceState.getString("param2");
			orderId = savedInstanceState.getString("param3");
			page = savedInstanceState.getInt("index");
			nextPage = savedInstanceState.getInt("param4");
			ArrayList<Poi> temp = savedInstanceState.getParcelableArrayList("list");
			// An empty or missing saved list leaves the constructor's empty list in place. With
			// page 1 and next page -1, the view then fetches page 1 again.
			if(temp != null && temp.size() > 0)
			{
				data.clear();
				data.addAll(temp);
			}
			lat = savedInstanceState.getDouble("location", 0);
			lng = savedInstanceState.getDouble("param5", 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString("param1", distId);
		outState.putString("param2", typeId);
		outState.putString("param3", orderId);
		outState.putInt("index", page);
		outState.putInt("param4", nextPage);
		// The adapter holds every page appended since creation, so it is saved instead of the data
		// field.
		outState.putParcelableArrayList("list", adapter.getAll());
		outState.putDouble("location", lat);
		outState.putDouble("param5", lng);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// The built frame is kept in root and returned again when the view is recreated, so the
		// list, adapter and footer survive.
		if(root != null)
		{
			return root;
		}
		
		FrameLayout frame = new FrameLayout(host);
		Resources res = getResources();
		int padding = res.getDimensionPixelSize(R.dimen.padding_large);
		
		viewFooter = new HSZFooterView(host);
		ImageView emptyView = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result_default);
		viewFooter.setEmptyView(emptyView);
		viewFooter.setAdapter(adapter);
		
		listView = new HSZSimpleListView<Poi>(host);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(padding);
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(viewFooter);
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The list starts one padding below a strip of travel_nearby_filter_height, so it does not
		// overlap whatever the parent places there.
		params.topMargin = padding + res.getDimensionPixelSize(R.dimen.travel_nearby_filter_height);
		params.leftMargin = padding;
		params.rightMargin = padding;
		frame.addView(listView, params);
		
		root = frame;
		initLoading();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Only the untouched initial state triggers a network load. Any restored state, such as
		// page 2 with next page 3, is copied into the adapter without a request.
		if((page == 1) && (nextPage == -1) && (data != null)
				&& (data.size() == 0))
		{
			obtainData(1);
		}else
		{
			// Adapter page fields are read and written under the adapter's lock, the same lock the
			// public getters take.
			synchronized(adapter)
			{
				adapter.page = page;
				adapter.nextPage = nextPage;
				adapter.clear();
				adapter.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 获取当前页码
	 * @return 返回列表当前页码
	 */
	public int getCurrentPage()
	{
		if(adapter != null)
		{
			synchronized(adapter)
			{
				return adapter.page;
			}
		}
		return 1;
	}
	
	/**
	 * 获取下一页页码
	 * @return 返回下一页页码
	 */
	public int getNextPage()
	{
		if(adapter != null)
		{
			synchronized(adapter)
			{
				return adapter.nextPage;
			}
		}
		return -1;
	}
	
	/**
	 * 获取列表数据列表
	 * @return 返回列表数据列表
	 */
	public ArrayList<Poi> getListData()
	{
		if(adapter != null)
		{
			synchronized(adapter)
			{
				return adapter.getAll();
			}
		}
		return null;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what) 
		{
		case 1: //获取数据成功
		{
			dismissLoading();
			@SuppressWarnings("unchecked")
			List<Poi> pois = (List<Poi>) msg.obj;
			// These locals shadow the fields. The fields are updated through this.page and
			// this.nextPage below.
			int page = msg.arg1;
			int nextPage = msg.arg2;
			
			synchronized(adapter)
			{
				// Page 1 replaces the list, and any later page is appended. For example, a page-2
				// reply with next page 3 adds its items, and the footer then asks for page 3.
				if(page == 1) //获取第一页需要清空Adapter
				{
					adapter.clear();
				}
				adapter.page = page;
				adapter.nextPage = nextPage;
				this.page = page;
				this.nextPage = nextPage;
				adapter.addAll(pois);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
			}
			break;
		}
		case 0: //获取数据错误
		{
			dismissLoading();
			viewFooter.setState(0);
			// msg.obj is the error text that json2data or onError put into the message.
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
			break;
		}
		}
		return true;
	}
	
	/**
	 * 设置筛选项数据
	 * @param selectedNearId 距离ID
	 * @param selectedTypeId 类别ID
	 * @param selectedOrderId 排序ID
	 */
	public void setFilterData(String selectedNearId, String selectedTypeId, String selectedOrderId)
	{
		distId = selectedNearId;
		typeId = selectedTypeId;
		orderId = selectedOrderId;
		// A new filter restarts at page 1. Old items stay visible until the reply arrives and
		// handleMessage clears the adapter.
		obtainData(1);
	}
	
	/**
	 * 解析Json格式数据
	 * @param obj Json数据
	 * @param page 获取的数据页
	 */
	private void json2data(JSONObject obj, int page)
	{
		try
		{
			// A reply without a "list" key posts no message at all.
			if(obj.has("list"))
			{
				List<Poi> pois = new ArrayList<>();
				// optInt gives 0 when "nextPage" is absent. Only -1 stops onFooterLoad from asking
				// for more.
				int nextPage = obj.optInt("nextPage");
				
				JSONArray array = obj.getJSONArray("list");
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject temp = array.getJSONObject(i);
					Poi poi = new Poi(temp, null);
					pois.add(poi);
				}
				// What 1 marks success, with the requested page in arg1, the next page in arg2 and
				// the parsed items in obj, as handleMessage reads them.
				handler.sendMessage(handler.obtainMessage(1, page, nextPage, pois));
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any parse failure becomes a what-0 message carrying the generic obtain-data error
			// text.
			handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
		}
	}
	
	/**
	 * 获取数据
	 * @param page 获取的数据页
	 */
	private void obtainData(final int page)
	{
		// Only the first page shows the loading indicator. Later pages rely on the footer state
		// set in onFooterLoad.
		if(page == 1)
		{
			showLoading();
		}
		
		// req holds the request in flight and is cleared in both callbacks once it ends.
		req = HTTP.obtainNearListData(lat, lng, distId, typeId, orderId, page);
		OkHttpClient http = App.http;
		Request request = req.request;
		(http instanceof OkHttpClient
				? NBSOkHttp2Instrumentation.newCall(http, request)
				: http.newCall(request)).enqueue(new JsonHttpResponse()
		{
			@Override
			protected void onComplete(Object data)
			{
				// The callback changes no views. Results reach the list only through handler
				// messages processed in handleMessage.
				ELog.i(data.toString());
				try
				{
					json2data((JSONObject) data, page);
					req = null;
				}catch(Exception e)
				{
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
					req = null;
				}
			}
			
			@Override
			protected void onError(int code, String msg, Exception e)
			{
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
				// An error with code -99998 is logged but posts no message, so it shows no toast.
				if(code != -99998)
				{
					handler.sendMessage(handler.obtainMessage(0, msg));
				}
				req = null;
			}
		});
	}
	
	private class AdapterImpl extends HSZAbstractListViewAdapter<Poi>
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Poi itemData = get(position);
			InterestItemView itemView = null;
			
			// A recycled row is reused and refilled by update, and a new InterestItemView is built
			// only when there is none.
			if(convertView == null)
			{
				itemView = new InterestItemView(host);
				itemView.setActivity(host);
			}else
			{
				itemView = (InterestItemView) convertView;
			}
			
			itemView.update(itemData);
			return itemView;
		}
		
		@Override
		public void onFooterLoad()
		{
			// page and nextPage here are the adapter's own fields, set in handleMessage. For
			// example, after page 2 with next page 3, this requests page 3, and next page -1 stops
			// paging.
			if(nextPage != -1)
			{
				viewFooter.setState(2);
				obtainData(page + 1);
			}
		}

	}

}
