/*
 * Supplies the topic tab: each row is a TopicItemView with the keyword highlighted, and a click
 * opens the topic's title and url in WebBrowserTopicActivity. obtainData loads one page of topics,
 * and parsed pages reach the base class through handler messages rather than being added from the
 * network callback. getView, onItemClick and the page-1 clear all lock on the adapter itself.
 */
package com.ixrivel.travel.index.search;

import android.view.View;
import android.view.ViewGroup;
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
import com.ixrivel.travel.webbrowser.WebBrowserTopicActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TopicAdapter extends BaseSearchAdapter<TopicItem>implements AdapterView.OnItemClickListener{

	TopicAdapter(SearchTabsFragment host) {
		super(host);
	}
	
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		TopicItemView item;
		if(convertView==null)item=new TopicItemView(parent.getContext());
		else item=(TopicItemView) convertView;
		TopicItem data=get(position);
		item.update(position, data, keyword);
		return item;
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view,position,this);
		// Positions at or past getCount belong to the footer row, so they open nothing.
		if(position<getCount()){
			TopicItem data=get(position);
			WebBrowserTopicActivity.start(host.getActivity(), data.title, data.url, String.valueOf(data.id), null);
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	@Override
	protected void obtainData(int page) {
		// When HTTP returns no params, no request is made and the footer keeps its state.
		RequestParams params=HTTP.searchTopics(keyword, page);
		if(params!=null){
			// Page 1 means a new search, so old rows are dropped before the request goes out.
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
			// The request and the call pass through tracing wrappers before being queued on the
			// shared App client.
			Request request=builder instanceof Request.Builder?NBSOkHttp2Instrumentation.build(builder):builder.build();
			(http instanceof OkHttpClient?NBSOkHttp2Instrumentation.newCall(http, request):http.newCall(request)).enqueue(new JsonHttpResponse(){

				@Override
				protected void onComplete(Object dataObject) {
					// Results that arrive after the fragment has left its activity are dropped.
					if(host==null||!host.isAdded())return;
					ELog.i(dataObject.toString());
					try{
						JSONObject json=(JSONObject) dataObject;
						// nextPage arrives as a string; a missing or non-numeric value throws and
						// is reported as the generic error below.
						int next=Integer.parseInt(json.getString("nextPage"));
						// A missing content array yields an empty page rather than an error.
						JSONArray array=json.optJSONArray("content");
						int size=array==null?0:array.length();
						List<TopicItem>dataList=new ArrayList<TopicItem>(size);
						for(int i=0;i<size;++i){
							dataList.add(new TopicItem(array.getJSONObject(i)));
						}
						// total is passed as 0, and the flag is true only for page 1.
						ListDataWrapper<TopicItem>wrapper=new ListDataWrapper<TopicItem>(TopicItem.class.getName(), page, next, 0, page==1, dataList);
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
					// Errors with code -99998 post nothing to the handler.
					if(code!=-99998)handler.sendMessage(handler.obtainMessage(-1, msg));
				}});
		}
	}

}
