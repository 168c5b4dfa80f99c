/*
 * Holds one continent and its countries, parsed from server JSON and carried in Parcels, along
 * with a static loader that fetches all continents and announces them as an application event.
 * obtainData queues the request; on success json2data builds one ContinentOption per array entry,
 * and each one builds its own CountryOption list. The result is sent as a LoadDataComplateEvent
 * through BaseApplication.dispatchEvent. Failures are only logged, so listeners get no event in
 * that case.
 */
package com.ixrivel.travel.plan;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContinentOption implements Parcelable {
    
    public final String name;
    public final ArrayList<CountryOption> countries;
    
    /**
     * Reads "title" as the name and "list" as the countries. A missing list gives an empty country
     * list, while a malformed entry throws JSONException.
     */
    public ContinentOption(JSONObject json) throws JSONException {
        name = json.optString("title");
        JSONArray array = json.optJSONArray("list");
        int size = array == null ? 0 : array.length();
        countries = new ArrayList<CountryOption>(size);
        for (int i = 0; i < size; i++) {
            countries.add(new CountryOption(array.getJSONObject(i)));
        }
    }
    
    /**
     * Fields are read in the same order that writeToParcel writes them: the name, then the country
     * list.
     */
    protected ContinentOption(Parcel in) {
        name = in.readString();
        countries = in.createTypedArrayList(CountryOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(countries);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object o) {
        // Two continents are equal when their hash codes match, which for non-empty names means
        // the names hash alike. With an empty name, the Object identity hash is used instead.
        return o instanceof ContinentOption && hashCode() == o.hashCode();
    }
    
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(name) ? super.hashCode() : name.hashCode();
    }
    
    /**
     * Does nothing when the network is unavailable or no request parameters are built. Nothing is
     * returned, and results arrive only as the dispatched event.
     */
    public static void obtainData() {
        if (App.PHONE.isNetworkAvailable()) {
            RequestParams params = HTTP.obtainContinentsAndCountries();
            if (params != null) {
                OkHttpClient http = App.http;
                Request.Builder requestBuilder = params.toRequestBuilder();
                Request request;
                if (!(requestBuilder instanceof Request.Builder)) {
                    request = requestBuilder.build();
                } else {
                    request = NBSOkHttp2Instrumentation.build(requestBuilder);
                }
                Call call = !(http instanceof OkHttpClient) ? http.newCall(request)
                        : NBSOkHttp2Instrumentation.newCall(http, request);
                
                call.enqueue(new JsonHttpResponse() {
                    
                    @Override
                    protected void onComplete(Object dataObject) {
                        String jsonString = dataObject.toString();
                        ELog.i(jsonString);
                        try {
                            // The response body is cast to a top-level JSON array; any cast or
                            // parse failure is caught and logged without dispatching.
                            ArrayList<ContinentOption> dataSource = json2data((JSONArray) dataObject);
                            
                            BaseApplication.dispatchEvent(new LoadDataComplateEvent(dataSource));
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }
                    }
    
                    @Override
                    protected void onError(int code, String msg, Exception e) {
                        // Request errors are logged only; no event is sent.
                        ELog.e("Error:" + code + " Msg:" +msg + " Exception:" + (e == null ? null : e.getMessage()));
                    }
                });
            }
        }
    }
    
    private static ArrayList<ContinentOption> json2data(JSONArray array) throws Exception {
        final int size = array == null ? 0 : array.length();
        ArrayList<ContinentOption> dataSource = new ArrayList<ContinentOption>(size);
        for (int i = 0; i < size; i++) {
            dataSource.add(new ContinentOption(array.getJSONObject(i)));
        }
        return dataSource;
    }
    
    /**
     * Event carrying the loaded continents. It is built with event code 10 and parcels its list
     * after the base event fields.
     */
    public static class LoadDataComplateEvent extends HSZEventManager.HSZEvent {
        
        public static final Parcelable.Creator<LoadDataComplateEvent> CREATOR = new Parcelable.Creator<LoadDataComplateEvent>() {

            @Override
            public LoadDataComplateEvent[] newArray(int size) {
                return new LoadDataComplateEvent[size];
            }

            @Override
            public LoadDataComplateEvent createFromParcel(Parcel source) {
                return new LoadDataComplateEvent(source);
            }
        };
        
        public final ArrayList<ContinentOption> dataSource;
        
        public LoadDataComplateEvent(ArrayList<ContinentOption> dataSource) {
            super(10);
            this.dataSource = dataSource;
        }

        protected LoadDataComplateEvent(Parcel in) {
            // Base fields are read first, then the list, matching writeToParcel.
            super(in);
            this.dataSource = in.createTypedArrayList(ContinentOption.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedList(dataSource);
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
    }
    
    /**
     * One selectable country. isSelected is neither parsed nor parceled, so it starts false after
     * either constructor.
     */
    public static class CountryOption implements Parcelable {
        public final int id;
        public final String chineseName;
        public final String englisthName;
        public boolean isSelected;
        
        public CountryOption(JSONObject json) throws JSONException {
            id = Tools.getInt(json, "id");
            // optString returns an empty string for a missing name, which is the case where the
            // city phase falls back from the Chinese to the English name.
            chineseName = json.optString("cnName");
            englisthName = json.optString("enName");
        }

        protected CountryOption(Parcel in) {
            id = in.readInt();
            chineseName = in.readString();
            englisthName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(chineseName);
            dest.writeString(englisthName);
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public boolean equals(Object o) {
            // Equality by id: hashCode returns id, so comparing id with the other object's
            // hashCode compares the two ids.
            return o instanceof CountryOption && id == o.hashCode();
        }
        
        @Override
        public int hashCode() {
            return id;
        }
        
        public static final Creator<CountryOption> CREATOR = new Creator<CountryOption>() {

            @Override
            public CountryOption createFromParcel(Parcel in) {
                return new CountryOption(in);
            }

            @Override
            public CountryOption[] newArray(int size) {
                return new CountryOption[size];
            }
        };
    }
    
    public static final Creator<ContinentOption> CREATOR = new Creator<ContinentOption>() {

        @Override
        public ContinentOption createFromParcel(Parcel in) {
            return new ContinentOption(in);
        }

        @Override
        public ContinentOption[] newArray(int size) {
            return new ContinentOption[size];
        }
    };
}
