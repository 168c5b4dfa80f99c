/*
 * Runs one request for a subclass and delivers the parsed result of type T to callback. obtainData
 * first asks getFromCache. On a hit, the result goes to callback at once. Otherwise buildRequest's
 * params go to the shared OkHttp client, and the reply is parsed, cached and posted back through
 * mHandler. onBegin and onEnd bracket each attempt: they disable the bound button and show a
 * loading view on an activity or fragment host. Subclasses must supply buildRequest, parse and
 * callback, and turn caching on by overriding getCacheId.
 */
package com.ixrivel.travel.util;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.squareup.okhttp.Call;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.exception.YPApiException;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseHttpUtil<T> {

    /**
     * A no-argument Handler uses the Looper of the thread that builds this object. Construct it on
     * the thread that should receive onEnd and callback, usually the main thread, because network
     * replies are posted here.
     */
    private final Handler mHandler = new Handler();

    /**
     * The activity, fragment or other object the request belongs to. Only BaseActivity and
     * BaseFragment hosts get a loading view, and getTag reads this value to build the tag.
     */
    protected final Object host;

    protected boolean showLoading = false;

    protected boolean showToast = true;

    protected View button;

    /**
     * Holds only the most recent call, so cancel stops only the latest obtainData request.
     */
    private Call call;

    public BaseHttpUtil(Object __host) {
        host = __host;
    }

    /**
     * Chained setters. Set them before obtainData, since onBegin and onEnd read showLoading on
     * each run.
     */
    public BaseHttpUtil setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }

    public BaseHttpUtil setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public void bindButton(View button) {
        this.button = button;
    }

    /**
     * On a cache hit, callback runs synchronously on the caller's thread and onEnd follows it. On
     * a miss, the request is enqueued, and onEnd runs before callback on mHandler's thread. The
     * early exits for no network or a null request toast err_network and call onEnd, but never
     * callback.
     */
    public void obtainData(final Map<String, Object> params) {
        onBegin();
        final T result = getFromCache(params);
        if (result != null) {
            callback(result, null);
            onEnd();
        } else {
            if (!App.PHONE.isNetworkAvailable()) {
                if (showToast) {
                    ToastUtil.show(R.string.err_network);
                }
                onEnd();
                return;
            }

            final RequestParams req = buildRequest(params);

            if (req == null) {
                if (showToast) {
                    ToastUtil.show(R.string.err_network);
                }
                onEnd();
                return;
            }

            call = App.http.newCall(req.toRequestBuilder().build());
            call.enqueue(new JsonHttpResponse() {
                // Only releases the UI through onEnd; callback is not called on this path.
                @Override
                protected void onJumpOut() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onEnd();
                        }
                    });
                }

                // Parsing comes before saving, so a body that parse rejects is never cached. Any
                // exception from parse or from saving is passed to callback with a null result.
                @Override
                protected void onComplete(Object body) {
                    try {
                        ELog.i(body.toString());
                        T result = parse(body.toString());
                        saveToCache(body.toString(), params);
                        cb(result, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        cb(null, ex);
                    }
                }

                // With no exception, the server code and message become a YPApiException so cb can
                // toast the message. Code -99998 is handled like onJumpOut: onEnd is posted and
                // callback is skipped.
                @Override
                protected void onError(int code, String msg, Exception ex) {
                    if (code != -99998) {
                        if (ex == null) {
                            cb(null, new YPApiException(code, msg));
                        } else {
                            cb(null, ex);
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onEnd();
                            }
                        });
                    }
                }

                // Every reply path that reaches callback goes through here. Only a YPApiException
                // message is toasted, and only when showToast is set. The toast is guarded so a
                // failure there cannot stop onEnd and callback from running.
                void cb(final T result, final Exception ex) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (ex != null) {
                                    if (ex instanceof YPApiException) {
                                        if (showToast)
                                            ToastUtil.ypShow(App.ACTIVITIES.getCurrent(), ((YPApiException) ex).msg);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            onEnd();
                            BaseHttpUtil.this.callback(result, ex);
                        }
                    });
                }
            });

        }
    }

    protected abstract void callback(T result, Exception ex);

    protected abstract T parse(String body) throws Exception;

    /**
     * Maximum age of a cached body for getFromCache: 24 hours, which is 86,400,000 ms.
     */
    protected long getCacheTime() {
        return TimeUnit.HOURS.toMillis(24);
    }

    /**
     * A null or empty id disables caching: getFromCache returns null and saveToCache writes
     * nothing.
     */
    protected String getCacheId(Map<String, Object> params) {
        return null;
    }

    protected abstract RequestParams buildRequest(Map<String, Object> params);

    /**
     * Disables the bound button so it cannot start a second request until onEnd re-enables it. Any
     * exception from the host is printed and ignored.
     */
    protected void onBegin() {
        try {
            if (button != null) {
                button.setEnabled(false);
            }
            if (showLoading && host != null) {
                if (host instanceof BaseActivity) {
                    ((BaseActivity) host).showLoading(getTag());
                } else if (host instanceof BaseFragment) {
                    ((BaseFragment) host).showLoading(getTag());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void onEnd() {
        try {
            if (button != null) {
                button.setEnabled(true);
            }
            if (showLoading && host != null) {
                if (host instanceof BaseActivity) {
                    ((BaseActivity) host).dismissLoading();
                } else if (host instanceof BaseFragment) {
                    ((BaseFragment) host).dismissLoading();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw body string with the current time. Failures are only printed, so a cache
     * error never reaches callback.
     */
    protected void saveToCache(String data, Map<String, Object> params) {
        try {
            String cacheId = getCacheId(params);
            if (!TextUtils.isEmpty(cacheId)) {
                Cache cache = new Cache(cacheId, data, System.currentTimeMillis());
                Cache.insert(cache, App.DB);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example with the default 24-hour limit: a body saved 23 hours ago is parsed and returned,
     * while one saved 25 hours ago is ignored and the request goes to the network. A parse error
     * also yields null and falls back to the network.
     */
    protected T getFromCache(Map<String, Object> params) {
        try {
            T result = null;
            String cacheId = getCacheId(params);
            if (!TextUtils.isEmpty(cacheId)) {
                Cache cache = Cache.findById(cacheId, App.DB);
                if (cache != null && !TextUtils.isEmpty(cache.getContent())) {
                    if (System.currentTimeMillis() - cache.getTimestamp() < getCacheTime()) {
                        result = parse(cache.getContent());
                    }
                }
            }
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void cancel() {
        try {
            if (call != null)
                call.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Activity hosts supply their own http tag. Other hosts use their class name plus hashCode.
     * With no host, this util's own class name plus hashCode is used.
     */
    protected String getTag() {
        return host != null ? host instanceof BaseActivity ? ((BaseActivity) host).getHttpTag() : (host.getClass().getName() + host.hashCode()) : getClass().getName() + hashCode();
    }
}
