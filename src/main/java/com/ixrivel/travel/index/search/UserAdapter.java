/*
 * Supplies the users tab: obtainData requests one page of users, parses the res array into
 * UserSearchResult items and passes them to the base class through handler messages. Rows are
 * UserItemView instances from the shine search package, styled once when first made and refilled
 * with each item and the keyword. A click opens UserProfileActivity for the user's id.
 */
package com.ixrivel.travel.index.search;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.shine.search.SearchResult;
import com.ixrivel.travel.shine.search.UserItemView;
import com.ixrivel.travel.shine.search.UserSearchResult;
import com.ixrivel.travel.user.UserProfileActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAdapter extends BaseSearchAdapter<UserSearchResult> implements AdapterView.OnItemClickListener{

	private int itemHeigth;
	private int colorHightlight;
	private int colorWhite;
	/**
	 * Reads resources and the context from the host, so the fragment must be attached, as it is in
	 * SearchTabsFragment.onCreate.
	 */
	public UserAdapter(SearchTabsFragment host) {
		super(host);
		Resources res=host.getResources();
		colorHightlight= ContextCompat.getColor(host.getContext(),R.color.main);
		colorWhite=ContextCompat.getColor(host.getContext(),R.color.white);
		itemHeigth=res.getDimensionPixelSize(R.dimen.shine_search_user_item_height);
	}

	@Override
	protected void obtainData(int page) {
		// A null params means no request at all, and the footer keeps its state.
		RequestParams params=HTTP.obtainUsers(keyword, page);
		if(params!=null){
			// Page 1 clears earlier rows before fetching.
			if(page==1){
				synchronized (this) {
					clear();
				}
			}
			// loading state
			footerState=2;
			viewFooter.setState(footerState);
			OkHttpClient http=App.http;
			Request.Builder builder=params.toRequestBuilder();
			Request request=builder instanceof Request.Builder?NBSOkHttp2Instrumentation.build(builder):builder.build();
			(http instanceof OkHttpClient?NBSOkHttp2Instrumentation.newCall(http, request):http.newCall(request)).enqueue(new JsonHttpResponse(){
				@Override
				protected void onComplete(Object dataObject) {
					// Drops results that arrive after the fragment was removed.
					if(host==null||!host.isAdded())return;
					ELog.i(dataObject.toString());
					try{
						JSONObject json=(JSONObject) dataObject;
						// A missing or non-numeric nextPage throws and is reported as the generic
						// error.
						int next=Integer.parseInt(json.getString("nextPage"));
						// Users are read from res; without it the page is empty.
						JSONArray array=json.optJSONArray("res");
						int size=array==null?0:array.length();
						List<SearchResult>dataList=new ArrayList<SearchResult>(size);
						for(int i=0;i<size;++i){
							dataList.add(new UserSearchResult(array.getJSONObject(i)));
						}
						// Unlike the topic tab, the flag here is always false; total is 0.
						ListDataWrapper<SearchResult>wrapper=new ListDataWrapper<SearchResult>(UserSearchResult.class.getName(), page, next, 0, false, dataList);
						// -2: data loaded
						handler.sendMessage(handler.obtainMessage(-2, wrapper));
					}catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						// -1: error
						handler.sendMessage(handler.obtainMessage(-1, host.getString(R.string.err_obtain_data)));
					}
				}

				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:"+code+" Msg:"+msg+" Exception:"+(e==null?null:e.getMessage()));
					// Code -99998 posts nothing to the handler.
					if(code!=-99998)handler.sendMessage(handler.obtainMessage(-1, msg));
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserSearchResult item=get(position);
		UserItemView view;
		// Colour, background and fixed row height are set only on new views; recycled views keep
		// them.
		if(convertView==null){
			view=new UserItemView(parent.getContext());
			view.colorHightlight=colorHightlight;
			view.setBackgroundColor(colorWhite);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeigth));
		}else view=(UserItemView) convertView;
		view.update(item, keyword);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view,position,this);
		// Skips the footer row, and the check below skips null items.
		if(position<getCount()){
			UserSearchResult item=get(position);
			// Ends the trace before returning, so every enter is matched by one exit.
			if(item==null){
				NBSEventTraceEngine.onItemClickExit();
				return;
			}
			UserProfileActivity.start(host.getContext(),item.id);
		}
		NBSEventTraceEngine.onItemClickExit();
	}

}
