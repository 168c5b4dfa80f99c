/*
 * Builds a city-list request from a Query, sends it asynchronously on the shared App.http client,
 * turns the JSON reply into PlanCity objects and reports through SearchPoiCallback. The callback
 * is held only weakly, so if nothing else holds it, the reply is silently dropped. A query with
 * both lat and lng asks for cities within dist of that point. Any other query lists the whole
 * country.
 */
package com.ixrivel.travel.plantrip.city;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySearchController {
    private WeakReference<SearchPoiCallback> callback = null;

    /**
     * lat and lng are boxed so that null means no location; page only labels the result and is not
     * sent.
     */
    public static class Query {
        public String countryId;
        public Float lat = null;
        public Float lng = null;
        public float dist = 0;
        public int page = 1;
    }

    public CitySearchController(SearchPoiCallback cb) {
        callback = new WeakReference<SearchPoiCallback>(cb);
    }

    public SearchPoiCallback getCallback() {
        return callback == null ? null : callback.get();
    }

    public void searchPoi(final Query query) {
        double[] pt = null;
        float dist = 0;
        if (query.lat != null && query.lng != null) {
            pt = new double[]{ query.lat.floatValue(), query.lng.floatValue() };
            // A dist of zero or less is sent as 0.
            if(query.dist > 0){
                dist = query.dist;
            }
        }

        RequestParams params = null;
        if(pt == null){
            // countryId must be a numeric string here, or Integer.valueOf throws before any
            // request is made.
            params = HTTP.obtainCities(Integer.valueOf(query.countryId), null);
        }else{
            params = HTTP.getCityListFilter(query.countryId,pt,dist);
        }

        if(params != null){
            OkHttpClient http = App.http;
            Request request = params.toRequestBuilder().build();
            Call call = http.newCall(request);
            call.enqueue(new JsonHttpResponse() {
                @Override
                protected void onComplete(Object data) {
                    SearchPoiCallback _cb = getCallback();
                    if (_cb != null) {
                        try {
                            JSONObject json = (JSONObject) data;
                            final int nextPage = Tools.getInt(json, "nextPage");
                            final int curPage = query.page;
                            final int total = 0;
                            final List<PlanCity> dataSource = new ArrayList<PlanCity>();
                            // The reply's "cities" array is used, with "list" as the fallback; if
                            // neither exists, array is null and the catch below reports
                            // err_obtain_data.
                            JSONArray array = (json.has("cities") ? json.optJSONArray("cities") : json.optJSONArray("list"));
                            for (int i = 0; i < array.length(); i++) {
                                PlanCity city = new PlanCity(array.optJSONObject(i));
                                // Cities with a zero lat or lng are dropped, since they can't be
                                // placed on the map.
                                if(city.lat != 0 && city.lng != 0)
                                    dataSource.add(city);
                            }
                            // total is always 0, and the first-page flag is true only when the
                            // query's page is 1.
                            ListDataWrapper<PlanCity> list = new ListDataWrapper<PlanCity>(PlanCity.class.getName(),
                                    curPage,
                                    nextPage,
                                    total,
                                    (curPage == 1),
                                    dataSource);
                            _cb.onSearchPoiSucc(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ELog.e(e);
                            _cb.onError(R.string.err_obtain_data);
                        }
                    }
                }

                @Override
                protected void onError(int code, String msg, Exception e) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null: e.getMessage()));
                    SearchPoiCallback _cb = getCallback();
                    if (_cb != null) {
                     _cb.onError(msg);
                    }
                }

            });
        }
    }

    /**
     * A concrete class with empty methods, so callers override only the events they need.
     */
    public static class SearchPoiCallback {
        public void onSearchPoiSucc(ListDataWrapper<PlanCity> list) {
        }

        public void onError(String errMsg) {
        }

        public void onError(int msg) {
        }
    }
}
