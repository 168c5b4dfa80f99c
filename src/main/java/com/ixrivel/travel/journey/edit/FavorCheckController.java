package com.ixrivel.travel.journey.edit;

import android.os.Handler;
import android.os.Looper;

import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.ELog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Asks which of some POIs the signed-in user holds as favourites. The callback runs on the main
 * thread with the ids found favoured, all the ids asked about, and the tag given with the
 * question; succ is false when the answer could not be had (no user, no network, an error).
 */
public class FavorCheckController {

    public interface FavorCheckCallback {
        void onFavorCheckDone(boolean succ, Set<Integer> favorIds, Set<Integer> allIds, Object tag);
    }

    private final FavorCheckCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FavorCheckController(FavorCheckCallback callback) {
        this.callback = callback;
    }

    public void queryFavoriteState(String[] ids, final Object tag) {
        final Set<Integer> allIds = new HashSet<Integer>();
        for (String id : ids) {
            allIds.add(Integer.valueOf(id));
        }
        if (App.SELF == null || !App.PHONE.isNetworkAvailable()) {
            done(false, new HashSet<Integer>(), allIds, tag);
            return;
        }
        RequestParams params = HTTP.queryFavoriteState(App.SELF.getToken(), ids, "yp_poi");
        App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

            @Override
            protected void onComplete(Object data) {
                Set<Integer> favorIds = new HashSet<Integer>();
                try {
                    JSONArray array = (JSONArray) data;
                    for (int i = 0; i < array.length(); i++) {
                        favorIds.add(Integer.valueOf(array.getString(i)));
                    }
                    done(true, favorIds, allIds, tag);
                } catch (Exception e) {
                    ELog.e(e);
                    done(false, favorIds, allIds, tag);
                }
            }

            @Override
            protected void onError(int code, String msg, Exception e) {
                ELog.e("Error:" + code + " Msg:" + msg);
                done(false, new HashSet<Integer>(), allIds, tag);
            }
        });
    }

    private void done(final boolean succ, final Set<Integer> favorIds, final Set<Integer> allIds, final Object tag) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                callback.onFavorCheckDone(succ, favorIds, allIds, tag);
            }
        });
    }
}
