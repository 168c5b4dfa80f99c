/*
 * Asks the server for resource metadata on a background thread and starts the configuration
 * download when it is needed. start submits work only when the phone reports a network connection.
 * While the work runs, the static isInitializing flag is true. The task sends the request with
 * OkHttp, and if the response's "code" is 0 it passes "data" to check. check compares the stored
 * version with "update" and calls DataResFactory.download with the "json" URL and "jsonMd5".
 */
package com.ixrivel.travel.res;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.http.HTTP;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取资源
 */
public class ObtainResourcesTask
{
    /**
     * Static, so it is shared by every instance. It is set when a runnable begins and cleared in
     * its finally block, even after an early return or an exception.
     */
    private static boolean isInitializing = false;
    
    public static boolean isInitializing()
    {
        return ObtainResourcesTask.isInitializing;
    }
    
    /**
     * 校验资源是否可用
     * 
     * @param json
     * @throws JSONException
     */
    private void check(JSONObject json) throws JSONException
    {
        String localVersion = Config.getConfigVersion();
        String downloadUrl = json.getString("json");
        String serverVersion = json.getString("update");
        String serverMD5 = json.optString("jsonMd5");
        
        // A download runs when there is no local version, when the server's version differs, or
        // when the local data is incomplete. A matching version therefore still re-downloads if
        // the place table or cache entry is missing. getString throws if "json" or "update" is
        // absent, and start's handler catches that.
        if ((TextUtils.isEmpty(localVersion)) || (!localVersion.equals(serverVersion)) || (!DataResFactory.isReady()))
        {
            downloadConfigFile(downloadUrl, serverVersion, serverMD5);
        }
    }
    
    /**
     * Exceptions that escape download end here and are only printed. These include I/O errors,
     * which download does not retry.
     */
    private void downloadConfigFile(String url, String version, String md5)
    {
        try
        {
            DataResFactory.download(url, md5, version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void start()
    {
        if (App.PHONE.isNetworkAvailable())
        {
            App.THREAD.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    isInitializing = true;
                    
                    try
                    {
                        RequestParams params = HTTP.obtainResources();
                        // A null request ends the task early. The finally block still clears
                        // isInitializing.
                        if (params == null)
                        {
                            return;
                        }
                        
                        OkHttpClient client = App.http;
                        Request.Builder builder = params.toRequestBuilder();
                        // builder is declared as a Request.Builder, so the instrumented build is
                        // the branch taken. The same holds for newCall below.
                        Request request = !(builder instanceof Request.Builder) ? builder.build() : NBSOkHttp2Instrumentation.build(builder);
                        
                        Call call = !(client instanceof OkHttpClient) ? client.newCall(request) : NBSOkHttp2Instrumentation.newCall(client, request);
                        Response resp = call.execute();
                        
                        // A successful body is consumed by string(), which closes it. The failure
                        // branch closes the body explicitly to release the connection. Success
                        // with a code other than 0 does nothing further.
                        if (resp.isSuccessful())
                        {
                            String jsonString = resp.body().string();
                            ELog.i(jsonString);
                            
                            JSONObject root = NBSJSONObjectInstrumentation.init(jsonString);
                            if (Tools.getInt(root, "code") == 0)
                            {
                                ObtainResourcesTask.this.check(root.getJSONObject("data"));
                            }
                        }
                        else
                        {
                            resp.body().close();
                        }
                    }
                    catch (Exception e)
                    {
                        ELog.e(e);
                        e.printStackTrace();
                    }
                    finally
                    {
                        isInitializing = false;
                    }
                }
            });
        }
    }
}
