/*
 * Polls the server clock on a daemon timer, starting at once and repeating every 30 seconds, until
 * one response carries code 0. It then stores server time minus local time in
 * App.SERVER_TIME_OFFSET and cancels the timer. Ticks do nothing while the network is unavailable,
 * and start must be called only once, since rescheduling a cancelled or already scheduled task
 * throws IllegalStateException.
 */
package com.ixrivel.travel;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.http.HTTP;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainServerTimeTask {

    private Timer timer = new Timer(true);
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (App.PHONE.isNetworkAvailable()) {
                try {
                    RequestParams params = HTTP.getServerTime();
                    // Returning here skips the count increment below.
                    if (params == null) return;
                    OkHttpClient http = App.http;
                    Call call = http.newCall(params.toRequestBuilder().build());
                    Response resp = call.execute();
                    if (resp.isSuccessful()) {
                        String jsonString = resp.body().string();
                        ELog.w("Count:" + count + " Data:" + jsonString);
                        JSONObject root = new JSONObject(jsonString);
                        int code = Tools.getInt(root, "code");
                        if (code == 0) {
                            JSONArray rows = root.optJSONArray("data");
                            // The first array element is seconds as text; "100" becomes 100000 ms,
                            // and a positive offset means the server clock is ahead.
                            long server = Long.parseLong(rows.getString(0)) * 1000L;
                            App.SERVER_TIME_OFFSET = server - System.currentTimeMillis();
                            timer.cancel();
                            return;
                        }
                    } else {
                        // Closes the unread body so the connection is released.
                        resp.body().close();
                    }
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                }
                // count tallies failed online attempts and is used only in the log line.
                count++;
            }
        }
    };
    private int count;

    public void start() {
        timer.scheduleAtFixedRate(task, 0, 1000 * 30L);
    }
}
