/*
 * Fetches the shared search-condition parameters from the server and caches each one under a
 * condition key, retrying until a good response arrives. start() schedules a single timer task
 * that runs at once and then every 30 seconds. Each run goes ahead only when the network is up. It
 * then makes a blocking request on the timer's own thread, and on code 0 copies each field of
 * "data" into the caches and cancels the timer. Any other outcome leaves the timer running for the
 * next attempt: no network, an HTTP failure, a nonzero code or an exception.
 */
package com.ixrivel.travel.data.condition;

import com.squareup.okhttp.Response;
import com.ixrivel.filter.DefaultItemData;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ObtainCommonParamsTask {

    /**
     * The timer thread is a daemon, so a pending retry does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            ELog.e("");
            if (App.PHONE.isNetworkAvailable()) {
                try {
                    RequestWrapper req = HTTP.getCommonParams();
                    // execute() blocks the timer thread until the response arrives, so the next
                    // scheduled run cannot overlap this one.
                    Response resp = App.http.newCall(req.request).execute();
                    if (resp.isSuccessful()) {
                        String str = resp.body().string();
                        ELog.i(str);
                        JSONObject json = new JSONObject(str);
                        int code = Tools.getInt(json, "code");
                        if (code == 0) {
                            JSONObject j = json.getJSONObject("data");
                            // getString throws when a key is absent. Any cache updated above the
                            // failing key keeps its new value, and the whole set is fetched again
                            // on the next run.
                            DefaultItemData.updateCache("cond_fromcity", j.getString("fromCity"));
                            Destination.updateCache(j.getString("toCity"));
                            // 起价
                            DefaultItemData.updateCache("cond_price", j.getString("price"));
                            // 出行天数
                            DefaultItemData.updateCache("cond_days", j.getString("travelDays"));
                            // 出行次数
                            DefaultItemData.updateCache("cond_times", j.getString("times"));
                            DefaultItemData.updateCache("cond_together", j.getString("together"));
                            // 旅游类型
                            DefaultItemData.updateCache("cond_traveltype", j.getString("travelType"));
                            // 航班类型
                            DefaultItemData.updateCache("cond_flight_type", j.getString("flightType"));
                            // 宾馆星级
                            DefaultItemData.updateCache("cond_hotel_star", j.getString("hotelStar"));
                            DefaultItemData.updateCache("cond_bright_spot", j.getString("brightSpot"));
                            DefaultItemData.updateCache("cond_trip_type", j.getString("tripType"));
                            DefaultItemData.updateCache("cond_order", j.getString("sortColumn"));
                            // 节日
                            DefaultItemData.updateCache("cond_festival", j.getString("months"));
                            // stop retrying once the parameters are cached
                            timer.cancel();
                        }
                    } else {
                        // On a non-success status the body is never read, so it is closed here to
                        // release the connection.
                        resp.body().close();
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
            }
        }
    };

    public void start() {
        // Starts with no delay and then repeats every 30000 ms. A java.util.Timer accepts a given
        // TimerTask only once, and cannot schedule after cancel(), so call this once per instance.
        timer.scheduleAtFixedRate(task, 0L, 30000L);
    }
}
