/*
 * Drives the plan screen's step indicator bar and loads the lists its steps pick from. onCreate
 * must run first: it finds the five indicator views and spaces them evenly, and updateIndicator
 * later recolours them for the current phase. obtainCountries and obtainRoundtripCityOptions send
 * asynchronous HTTP requests and write parsed results into lists owned by the host activity,
 * locking each list while it is rebuilt. Country results are announced through the optional
 * PlanCallback. Roundtrip city results are not announced; they only fill the list and default the
 * depart and back cities.
 */
package com.ixrivel.travel.plantrip;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.plantrip.country.CountryPhaseFragment;
import com.ixrivel.travel.plantrip.country.PlanCountryGroup;
import com.ixrivel.travel.plantrip.tripbuild.RoundtripCityItem;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.Tools;
import elmevan.util.ViewTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanModule extends Module<PlanActivity> {

    /**
     * No-op base listener, so a subclass overrides only the events it needs.
     */
    public static class PlanCallback {

        public void onGetCityDestinationSuccess() {
        }

        public void onGetCountriesSuccess() {
        }

        public void onError(String errMsg) {
        }

    }

    /**
     * May stay null; every notification below checks it first.
     */
    public PlanCallback callback;

    /**
     * Both set in onCreate; updateIndicator needs them before it can run.
     */
    View containerPhase;
    TextView[] txtPhases;

    public void setPlanCallBack(PlanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(PlanActivity activity) {
        super.onCreate(activity);
        Resources res = activity.getResources();
        int paddingSuper = res.getDimensionPixelSize(R.dimen.padding_super);
        int sizePhase = res.getDimensionPixelSize(R.dimen.avatar_size_micro_micro);
        // Splits the width left after both paddings and five circles into four equal gaps.
        // Example: width 1080, padding 30, circle 60 gives (1080 - 60 - 300) / 4 = 180. Integer
        // division can leave the last circle up to 3 px short of the right padding.
        int gapPhase = (res.getDisplayMetrics().widthPixels - (paddingSuper << 1) - sizePhase * MAX_PHASES) / (MAX_PHASES - 1);
        containerPhase = activity.findViewById(R.id.phase_bar);
        txtPhases = new TextView[MAX_PHASES];
        txtPhases[0] = (TextView) activity.findViewById(R.id.first);
        txtPhases[1] = (TextView) activity.findViewById(R.id.second);
        txtPhases[2] = (TextView) activity.findViewById(R.id.third);
        txtPhases[3] = (TextView) activity.findViewById(R.id.fourth);
        txtPhases[4] = (TextView) activity.findViewById(R.id.fifth);
        for (int i = 0; i < MAX_PHASES; ++i) {
            // The cast requires each indicator to sit directly inside a FrameLayout.
            FrameLayout.LayoutParams paramsPhase = (FrameLayout.LayoutParams) txtPhases[i].getLayoutParams();
            // Example with the numbers above: i = 2 gives 30 + 120 + 360 = 510, and i = 4 gives
            // 990, so the last circle ends at 1050, exactly at the right padding.
            paramsPhase.leftMargin = paddingSuper + i * sizePhase + i * gapPhase;
            txtPhases[i].setLayoutParams(paramsPhase);
        }
    }

    /**
     * Also sizes txtPhases and divides the gap, so it must be at least 2 and must match the five
     * view lookups in onCreate.
     */
    private final int MAX_PHASES = 5;

    /**
     * Fills circles up to and including the mapped index. Example: phase 3 gives index 2, so the
     * first three circles turn black with white text and the last two stay white with black text.
     */
    public void updateIndicator(int phase) {
        // Phases 1 and 2 share the second indicator; unknown phases hide the bar
        int index = -1;
        if (phase == 0) {
            index = 0;
        } else if (phase == 1 || phase == 2) {
            index = 1;
        } else if (phase == 3) {
            index = 2;
        } else if (phase == 4) {
            index = 3;
        } else if (phase == 5) {
            index = 4;
        }

        if (index < 0) {
            ViewTools.setViewVisibility(containerPhase, View.GONE);
        } else {
            ViewTools.setViewVisibility(containerPhase, View.VISIBLE);
            Resources res = host.getResources();
            int colorWhite = res.getColor(R.color.white);
            int colorBlack = res.getColor(R.color.text_black);
            for (int i = 0; i < MAX_PHASES; ++i) {
                if (i <= index) {
                    txtPhases[i].setBackgroundResource(R.drawable.circle_black_tag);
                    txtPhases[i].setTextColor(colorWhite);
                } else {
                    txtPhases[i].setBackgroundResource(R.drawable.circle_white_tag);
                    txtPhases[i].setTextColor(colorBlack);
                }
            }
        }
    }

    /**
     * isLetters picks the target. True rebuilds host.cacheCountries and fires
     * onGetCountriesSuccess; false rebuilds host.cacheDestinations and fires
     * onGetCityDestinationSuccess. With no network only a toast is shown and no callback fires. If
     * the host is finishing, or HTTP.obtainOnlineCountries1 returns null, nothing happens.
     */
    public void obtainCountries(final boolean isLetters) {
        if (!App.PHONE.isNetworkAvailable()) {
            host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
        } else if (!host.isFinishing()) {
            // Asks for square pictures of the size CountryPhaseFragment uses.
            int pictureSize = CountryPhaseFragment.getPictureSize(host.getResources());
            RequestParams params
                    = HTTP.obtainOnlineCountries1(isLetters, new int[]{pictureSize, pictureSize});
            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                Request req;
                // For a non-null builder the instance check is true, so the request is built
                // through the instrumentation wrapper.
                if (!(builder instanceof Request.Builder)) {
                    req = builder.build();
                } else {
                    req = NBSOkHttp2Instrumentation.build(builder);
                }
                // The loading indicator is shown only on the first phase and is keyed by the
                // request tag.
                if (host.phase == 0) {
                    host.showLoading(req.tag().toString());
                }
                OkHttpClient http = App.http;
                Call call;
                // As with the builder, a non-null client makes the call through the
                // instrumentation wrapper.
                if (!(http instanceof OkHttpClient)) {
                    call = http.newCall(req);
                } else {
                    call = NBSOkHttp2Instrumentation.newCall(http, req);
                }
                call.enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        String log = data.toString();
                        ELog.i(log);
                        // Any parse failure lands in the catch and is reported as err_obtain_data.
                        // That includes a reply without a hot or visaFree object, because
                        // optJSONObject then yields null and the next call throws.
                        try {
                            JSONObject json = (JSONObject) data;
                            PlanCountryGroup hotGroup = null;
                            PlanCountryGroup freeGroup = null;
                            JSONObject hot = json.optJSONObject("hot");
                            JSONArray array = hot.optJSONArray("list");
                            // A missing or empty list leaves the group null, so it is not added to
                            // the cache.
                            if (array != null && array.length() > 0) {
                                hotGroup = new PlanCountryGroup(hot);
                            }
                            JSONObject free = json.optJSONObject("visaFree");
                            array = free.optJSONArray("list");
                            if (array != null && array.length() > 0) {
                                freeGroup = new PlanCountryGroup(free);
                            }
                            array = json.optJSONArray("countryList");
                            // Each countryList entry becomes one group in server order. A missing
                            // list yields an empty result, which still replaces the cache.
                            ArrayList<PlanCountryGroup> countries = new ArrayList<PlanCountryGroup>();
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); ++i) {
                                    countries.add(new PlanCountryGroup(array.optJSONObject(i)));
                                }
                            }
                            if (isLetters) {
                                // Cleared and refilled under the list's own lock, with the hot
                                // group first and then the lettered groups.
                                synchronized (host.cacheCountries) {
                                    host.cacheCountries.clear();
                                    if (hotGroup != null) {
                                        host.cacheCountries.add(hotGroup);
                                    }
                                    host.cacheCountries.addAll(countries);
                                }
                                if (callback != null) {
                                    callback.onGetCountriesSuccess();
                                }
                            } else {
                                synchronized (host.cacheDestinations) {
                                    host.cacheDestinations.clear();
                                    host.cacheDestinations.addAll(countries);
                                    // Unlike the countries branch, this callback runs while the
                                    // lock is still held. Java locks are reentrant, so a listener
                                    // on this thread can still read cacheDestinations.
                                    if (callback != null) {
                                        callback.onGetCityDestinationSuccess();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(host.getString(R.string.err_obtain_data));
                            }
                        }
                    }

                    @Override
                    protected void onError(int error, String msg, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                        // Error code -99998 is not reported to the callback
                        if (error != -99998 && !host.isFinishing()) {
                            if (callback != null) {
                                callback.onError(host.getString(R.string.err_obtain_data));
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Loads departure city options in two passes. The first reads the local cache synchronously,
     * so the list is usable at once. The second runs when the network is up and replaces the list
     * with the server's reply. Each pass defaults departCityId and backCityId to the first city
     * only while they are still 0. Example: the cache lists city 12 first and the server lists 7
     * first; both ids become 12 and stay 12. Failures are only logged and no callback fires.
     */
    public void obtainRoundtripCityOptions() {
        String cache = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FROM_CITY, true);
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONArray array = NBSJSONArrayInstrumentation.init(cache);
                int size = array.length();
                synchronized (host.cacheRoundtripCities) {
                    host.cacheRoundtripCities.clear();
                    for (int i = 0; i < size; ++i) {
                        JSONObject item = array.getJSONObject(i);
                        host.cacheRoundtripCities.add(new RoundtripCityItem(Tools.getInt(item, "id"), item.optString("cityName")));
                    }
                }
                // An id of 0 counts as no city chosen yet; an empty list leaves both ids
                // unchanged.
                if (host.cacheRoundtripCities.size() > 0) {
                    RoundtripCityItem defaultItemData = host.cacheRoundtripCities.get(0);
                    if (host.departCityId == 0) {
                        host.departCityId = defaultItemData.id;
                        host.departCityName = defaultItemData.name;
                    }
                    if (host.backCityId == 0) {
                        host.backCityId = defaultItemData.id;
                        host.backCityName = defaultItemData.name;
                    }
                }
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
            }
        }
        // Runs whether or not a cache was found, and even when the cached data failed to parse,
        // because that exception is caught above.
        if (App.PHONE.isNetworkAvailable()) {
            RequestParams params = HTTP.obtainRoundtripCities();
            if (params != null) {
                Request.Builder builder = params.toRequestBuilder();
                Request req;
                if (!(builder instanceof Request.Builder)) {
                    req = builder.build();
                } else {
                    req = NBSOkHttp2Instrumentation.build(builder);
                }
                OkHttpClient http = App.http;
                Call call;
                if (!(http instanceof OkHttpClient)) {
                    call = http.newCall(req);
                } else {
                    call = NBSOkHttp2Instrumentation.newCall(http, req);
                }
                call.enqueue(new JsonHttpResponse() {

                    @Override
                    protected void onComplete(Object data) {
                        String log = data.toString();
                        ELog.i(log);
                        try {
                            JSONObject json = (JSONObject) data;
                            JSONArray array = json.optJSONArray("fromCity");
                            // A missing fromCity array gives size 0, so the list is cleared to
                            // empty, dropping the cached cities while the chosen ids stay.
                            int size = array == null ? 0 : array.length();
                            synchronized (host.cacheRoundtripCities) {
                                host.cacheRoundtripCities.clear();
                                JSONObject item;
                                for (int i = 0; i < size; ++i) {
                                    item = array.getJSONObject(i);
                                    host.cacheRoundtripCities.add(new RoundtripCityItem(Tools.getInt(item, "id"),
                                            item.optString("cityName")));

                                }
                            }
                            if (host.cacheRoundtripCities.size() > 0) {
                                RoundtripCityItem defaultItemData = host.cacheRoundtripCities.get(0);
                                if (host.departCityId == 0) {
                                    host.departCityId = defaultItemData.id;
                                    host.departCityName = defaultItemData.name;
                                }
                                if (host.backCityId == 0) {
                                    host.backCityId = defaultItemData.id;
                                    host.backCityName = defaultItemData.name;
                                }
                            }
                        } catch (Exception e) {
                            ELog.e(e);
                            e.printStackTrace();
                        }

                    }

                    // Only logged; the list keeps whatever the cache pass put there.
                    @Override
                    protected void onError(int error, String msg, Exception e) {
                        ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
                    }

                });
            }
        }

    }

}
