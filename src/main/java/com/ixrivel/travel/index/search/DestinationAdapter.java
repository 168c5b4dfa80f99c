/*
 * Search-result adapter for destinations and POIs matching keyword. obtainData requests a page,
 * parses the rows into DestinationItem objects and posts them as a -2 message. For POI rows it
 * then asks for the favourite state, marks the matching items and posts a redraw. A click opens a
 * country or city destination screen, or a POI detail screen.
 */
package com.ixrivel.travel.index.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.detail.PoiDetailActivity;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class DestinationAdapter extends BaseSearchAdapter<DestinationItem>
{

	DestinationAdapter(SearchTabsFragment host)
	{
		super(host);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent)
	{
		DestinationItemView itemView;
		if(convertView == null)
		{
			itemView = new DestinationItemView(parent.getContext());
			// Every row gets the same fixed height, taken from a dimension resource.
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, host.getResources().getDimensionPixelSize(R.dimen.full_search_tabs_picture_size)));
		}
		else
			itemView = (DestinationItemView) convertView;

		itemView.update(position, get(position), keyword);

		return itemView;
	}

	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores clicks on positions past the data, such as a footer row.
		if(position >= getCount())
			return;

		DestinationItem itemData = get(position);
		// A country row opens the destination screen with city id 0; city rows pass their own city
		// id.
		if("country".equals(itemData.type))
		{
			DestinationActivity.start(host.getActivity(), itemData.countryId, 0);
		}
		else if("city".equals(itemData.type))
		{
			DestinationActivity.start(host.getActivity(), itemData.countryId, itemData.cityId);
		}
		else if("poi".equals(itemData.type))
		{
			PoiDetailActivity.start(host.getActivity(), itemData.poiId, 1);
		}
	}

	@Override
	protected void obtainData(int page)
	{
		// Sends a null token when no user is signed in; a null params result stops the load.
		RequestParams params = HTTP.searchDestinationsAndPois(App.SELF == null ? null : App.SELF.getToken(), this.keyword, page);
		if(params == null)
			return;

		// Page 1 clears old results at once. Its wrapper also has isClear set, so the handler
		// replaces rather than appends.
		if(page == 1) synchronized(DestinationAdapter.this)
		{
			DestinationAdapter.this.clear();
		}

		// Footer state 2 while the request runs; handleMessage sets it back to 0.
		footerState = 2;
		this.viewFooter.setState(this.footerState);

		App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse()
		{
			@Override
			protected void onComplete(Object dataObject)
			{
				if(DestinationAdapter.this.host == null || !DestinationAdapter.this.host.isAdded())
					return;

				ELog.i(dataObject.toString());

				try
				{
					final JSONObject jResponse = (JSONObject) dataObject;
					final int nextPage = Tools.getInt(jResponse, "nextPage");
					final int total = Tools.getInt(jResponse, "totalCount");
					final JSONArray jDatas = jResponse.optJSONArray("res");
					// A missing "res" array is treated as an empty page.
					final int length = jDatas == null ? 0 : jDatas.length();

					// Collects the ids of POI rows only, for the favourite query below.
					final List<Integer> ids = new ArrayList<Integer>();
					final List<DestinationItem> dataSource = new ArrayList<DestinationItem>(length);
					for(int i = 0; i < length; i++)
					{
						final DestinationItem item = new DestinationItem(jDatas.getJSONObject(i));
						dataSource.add(item);
						if("poi".equals(item.type))
							ids.add(item.poiId);
					}

					// isClear is true only for page 1. For example, page 1 with no rows makes the
					// handler show the empty view.
					final ListDataWrapper<DestinationItem> wrapper = new ListDataWrapper<DestinationItem>(DestinationItem.class.getName(), page, nextPage, total, page == 1, dataSource);
					// The favourite callback searches items already in the adapter, so it depends
					// on this page having been added by then.
					DestinationAdapter.this.handler.sendMessage(DestinationAdapter.this.handler.obtainMessage(-2, wrapper));

					final int size = ids.size();
					if(size > 0)
					{
						String[] outIds = new String[size];
						for(int i = 0; i < size; i++)
							outIds[i] = String.valueOf(ids.get(i));

						queryFavoriteState(outIds);
					}
				}
				catch(Exception e)
				{
					ELog.e(e);
					e.printStackTrace();
					// Any parse failure shows one generic error toast rather than the server text.
					DestinationAdapter.this.handler.sendMessage(DestinationAdapter.this.handler.obtainMessage(-1, host.getString(R.string.err_obtain_data)));
				}
			}

			@Override
			protected void onError(int code, String msg, Exception exception)
			{
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));

				// Code -99998 produces no toast; every other error code shows its message.
				if(code != -99998)
					DestinationAdapter.this.handler.sendMessage(DestinationAdapter.this.handler.obtainMessage(-1, msg));
			}
		});
	}

	private void queryFavoriteState(String[] ids)
	{
		// Favourites are only fetched for a signed-in user with a network connection.
		if(App.SELF == null || !App.PHONE.isNetworkAvailable())
			return;

		RequestParams params = HTTP.queryFavoriteState(App.SELF.getToken(), ids, "yp_poi");
		if(params == null)
			return;

		App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse()
		{
			@Override
			protected void onComplete(Object dataObject)
			{
				if(DestinationAdapter.this.host == null || DestinationAdapter.this.host.isDetached())
					return;

				ELog.i(dataObject.toString());

				try
				{
					final JSONArray jArray = (JSONArray) dataObject;
					final int length = jArray.length();
					if(length > 0)
					{
						int id;
						DestinationItem item;
						for(int i = 0; i < length; i++)
						{
							// Each entry is read as a string and parsed to int; a non-numeric
							// entry throws, and the catch below stops marking the rest. Only the
							// first POI item with that id is marked, so a POI listed twice gets
							// the flag on one row.
							id = Integer.parseInt(jArray.getString(i));
							for(int j = 0; j < DestinationAdapter.this.getCount(); j++)
							{
								item = DestinationAdapter.this.get(j);
								if(item.poiId == id && "poi".equals(item.type))
								{
									item.isFavorite = true;
									break;
								}
							}
						}

						// Code 2 is HANDLER_FAVORITE_STATE, which redraws the list so the
						// favourite tags show.
						DestinationAdapter.this.handler.sendEmptyMessage(2);
					}
				}
				catch(Exception e)
				{
					ELog.e(e);
					e.printStackTrace();
				}
			}

			@Override
			protected void onError(int code, String msg, Exception exception)
			{
				ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (exception == null ? null : exception.getMessage()));

				// Code 10 posts -3, which handleMessage only uses to reset the footer.
				if(code == 10)
					DestinationAdapter.this.handler.sendEmptyMessage(-3);
			}
		});
	}
}
