/*
 * Builds POI network requests, sends them through App.http and parses the JSON replies into model
 * objects. searchPoiCase loads the POI type filters for a city, and searchPoi loads one page of
 * POIs described by a Query. Both deliver results through a SearchPoiCallback held only weakly, so
 * a caller that has been collected simply receives nothing. Transport errors reach the callback as
 * the server's message string. Parse failures reach it as the err_obtain_data string resource.
 */
package com.ixrivel.travel.journey.edit.addpoi;

import android.text.TextUtils;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.journey.edit.addpoi.model.PoiAddBean;
import com.ixrivel.travel.poi.list.PoiTypeFilter;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearchController {
    private String requestFromType;
    /**
     * A weak reference, so an in-flight request does not keep the callback's owner alive.
     */
    private WeakReference<SearchPoiCallback> callback = null;

    public PoiSearchController(String requestFromType, SearchPoiCallback callback) {
        this.requestFromType = requestFromType;
        this.callback = new WeakReference<SearchPoiCallback>(callback);
    }

    public SearchPoiCallback getCallback() {
        // Returns null once the referent has been collected; every response handler checks for
        // that and drops the result.
        return this.callback == null ? null : this.callback.get();
    }

    /**
     * The extras are not read here; they are handed back unchanged to onGetSearchPoiCaseSucc so
     * the caller can match the reply to its request.
     */
    public void searchPoiCase(final String cityId, double[] location, final Object... extras) {
        RequestParams requestParams = HTTP.getPoiListFilter(cityId, location, this.requestFromType);
        // When no request parameters can be built, no call is made and the callback is never
        // notified.
        if (requestParams != null) {
            App.http.newCall(requestParams.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
                protected void onError(int errorCode, String message, Exception exception) {
                    ELog.e(new StringBuilder().append("Error:").append(errorCode).append(" Msg:").append(message).append(" Exception:").append(exception == null ? null : exception.getMessage()).toString());
                    SearchPoiCallback callback = PoiSearchController.this.getCallback();
                    if (callback != null) {
                        callback.onError(message);
                    }
                }

                protected void onComplete(Object result) {
                    SearchPoiCallback callback = PoiSearchController.this.getCallback();
                    if (callback != null) {
                        try {
                            ELog.i(result.toString());
                            // A null result or one that is not a JSONArray throws here; the catch
                            // below turns it into err_obtain_data.
                            JSONArray array = (JSONArray) result;
                            ArrayList<PoiTypeFilter> poiCase = new ArrayList<PoiTypeFilter>();
                            // An empty array still reaches the callback, as an empty list.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    // optJSONObject gives null for an entry that is not an object,
                                    // and that null goes straight into the PoiTypeFilter
                                    // constructor.
                                    poiCase.add(new PoiTypeFilter(array.optJSONObject(i)));
                                }
                            }
                            callback.onGetSearchPoiCaseSucc(cityId, poiCase, extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ELog.e(e);
                            callback.onError(R.string.err_obtain_data);
                        }
                    }
                }
            });
        }
    }

    public void searchPoi(final Query query, final Object extra) {
        TreeMap<String, String> extras;
        if (query.extraParams != null) {
            // The caller's own map is reused, so the token, coordinates, sort and keyword added
            // below are written into query.extraParams and stay there for the next search.
            extras = query.extraParams;
        } else {
            extras = new TreeMap<String, String>();
        }
        if (App.SELF != null) {
            // loginToken is sent only while a user is signed in.
            extras.put("loginToken", App.SELF.getToken());
        }
        Float lat = query.lat;
        Float lng = query.lng;
        // Coordinates go out only as a pair. dist depends on them too: a query with dist but no
        // location sends no dist.
        if (!(lat == null || lng == null)) {
            // Always six decimals, e.g. 31.2304f gives "31.230400" and 0.5 gives "0.500000". The
            // decimal separator is always a dot.
            DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
            extras.put("lat", format.format(lat));
            extras.put("lng", format.format(lng));
            if (query.dist > 0.0f) {
                // Sent only when positive; for example, 5.0f becomes "5.0".
                extras.put("dist", String.valueOf(query.dist));
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so neither sends a sort or kw parameter.
        if (!TextUtils.isEmpty(query.sort)) {
            extras.put("sort", query.sort);
        }
        if (!TextUtils.isEmpty(query.keywords)) {
            extras.put("kw", query.keywords);
        }
        // poitype is always sent as text, so the default 0 goes out as "0".
        RequestParams requestParams = HTTP.obtainPoiList(this.requestFromType, query.countryIds, query.cityIds, String.valueOf(query.poitype), extras, query.page, query.coverSize);
        if (requestParams != null) {
            App.http.newCall(requestParams.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
                protected void onError(int errorCode, String message, Exception exception) {
                    ELog.e(new StringBuilder().append("Error:").append(errorCode).append(" Msg:").append(message).append(" Exception:").append(exception == null ? null : exception.getMessage()).toString());
                    SearchPoiCallback callback = PoiSearchController.this.getCallback();
                    if (callback != null) {
                        callback.onError(message);
                    }
                }

                protected void onComplete(Object result) {
                    SearchPoiCallback callback = PoiSearchController.this.getCallback();
                    if (callback != null) {
                        try {
                            JSONObject object = (JSONObject) result;
                            // page echoes the request, while nextPage comes from the server's
                            // reply.
                            int page = query.page;
                            int nextPage = Tools.getInt(object, "nextPage");
                            List<PoiAddBean> list = new ArrayList<PoiAddBean>();
                            // When "list" is missing, jsonArray is null and the loop below throws,
                            // which is reported as err_obtain_data.
                            JSONArray jsonArray = object.optJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new PoiAddBean(jsonArray.optJSONObject(i)));
                            }
                            String className = PoiAddBean.class.getName();
                            boolean isFirstPage = query.page == 1;
                            // isFirstPage is true only for page 1. The caller's extra and the
                            // requested poitype are returned alongside the page.
                            callback.onSearchPoiSucc(new ListDataWrapper<PoiAddBean>(className, page, nextPage, 0, isFirstPage, list), extra, query.poitype);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ELog.e(e);
                            callback.onError(R.string.err_obtain_data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every method has an empty default body, so a subclass overrides only the events it needs.
     * The String onError carries a server message, and the int onError carries a string resource
     * id.
     */
    public static class SearchPoiCallback {
        public void onError(String errorMsg) {
        }

        public void onError(int stringRes) {
        }

        public void onGetSearchPoiCaseSucc(String cityId, ArrayList<PoiTypeFilter> arrayList, Object... extras) {
        }

        public void onSearchPoiSucc(ListDataWrapper<PoiAddBean> listDataWrapper, Object object, int poiType) {
        }
    }

    /**
     * A null lat or lng means no location is sent, a dist of 0 means no distance limit is sent,
     * and page counts from 1.
     */
    public static class Query {
        public int[] coverSize;
        public String countryIds;
        public String cityIds;
        public String keywords;
        public String sort;
        public TreeMap<String, String> extraParams;
        public Float lat = null;
        public Float lng = null;
        public float dist = 0.0f;
        public int poitype = 0;
        public int page = 1;
    }


}
