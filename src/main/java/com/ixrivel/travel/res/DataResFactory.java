/*
 * Downloads the configuration JSON, checks its MD5 if one is given, rebuilds the place table and
 * caches the POI-type data. download reads the whole body through a DigestInputStream, so the hash
 * is computed as the text is read. It then parses "cityData" into PlaceDataRes rows, inserted in
 * batches of 500, and stores "poiTypeData" as the "configpoitype" cache entry. isReady counts as
 * ready only when both of those are present. The configuration version is recorded after a
 * successful run and cleared after three failed attempts.
 */
package com.ixrivel.travel.res;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据资源入口
 */
public class DataResFactory
{
    private DataResFactory()
    {
        
    }
    
    /**
     * Writes two lowercase hex digits per byte. Masking with 0xff turns a signed byte such as -1
     * into 255, which prints as "ff".
     */
    private static String toHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
    
    /**
     * 是否可以启动
     */
    public static boolean isReady()
    {
        // Ready needs at least one place row and a non-empty "configpoitype" cache entry. download
        // writes both.
        Cache cache = Cache.findById("configpoitype", App.DB);
        
        return (PlaceDataRes.getCount(App.DB) > 0 && cache != null && !TextUtils.isEmpty(cache.getContent()));
    }
    
    public static void download(String url, String md5, String version) throws Exception
    {
        ELog.i("Download:" + url);
        
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // retry counts attempts that end in a JSONException. Tracing it: attempt 1 fails, 1 >= 3
        // is false and retry becomes 2; attempt 2 fails, 2 >= 3 is false and retry becomes 3;
        // attempt 3 fails, 3 >= 3 is true, so the loop stops after three attempts. Other
        // exceptions, such as I/O errors, leave the method at once, after the finally block has
        // run.
        int retry = 1;
        
        // 解析失败时重新下载，超过次数后放弃
        while (true)
        {
            try
            {
                conn = (HttpURLConnection) NBSInstrumentation.openConnection((new URL(url)).openConnection());
                conn.connect();
                
                MessageDigest digest = MessageDigest.getInstance("MD5");
                is = new DigestInputStream(conn.getInputStream(), digest);
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                
                String line = null;
                StringBuilder content = new StringBuilder();
                // readLine drops line breaks, so content joins the lines without them. The digest
                // is taken beneath the reader, so it still covers every byte read, newlines
                // included.
                while ((line = br.readLine()) != null)
                {
                    content.append(line);
                }
                
                br.close();
                br = null;
                
                // A null or empty md5 skips the check. Otherwise the trimmed value is compared
                // with the computed hash, ignoring case. A mismatch is thrown as a JSONException
                // so it takes the same retry path as a parse error.
                if (!TextUtils.isEmpty(md5) && !md5.trim().equalsIgnoreCase(toHex(digest.digest())))
                {
                    throw new JSONException("MD5 mismatch: " + url);
                }
                
                JSONObject root = NBSJSONObjectInstrumentation.init(content.toString());
                
                // 数据
                JSONArray data = root.getJSONArray("cityData");
                int length = data.length();
                // Each attempt clears the table before inserting, so a retry after a partial
                // insert does not duplicate rows.
                PlaceDataRes.deleteAll(App.DB);
                
                // One PlaceDataRes is reused throughout. parse overwrites it with each element
                // just before it is appended to the builder.
                PlaceDataRes res = new PlaceDataRes();
                PlaceDataRes.InsertSqlBuilder builder = new PlaceDataRes.InsertSqlBuilder();
                for (int i = 0; i < length; i++)
                {
                    res.parse(data.getJSONObject(i));
                    builder.append(res);
                    
                    // Rows are flushed every 500. For example, 1234 rows give two full batches
                    // inside the loop and a final 234 in the block after it.
                    if (builder.getCount() >= 500)
                    {
                        builder.end();
                        PlaceDataRes.insert(builder.toString(), App.DB);
                        
                        builder.reset();
                    }
                }
                
                if (builder.getCount() > 0)
                {
                    builder.end();
                    PlaceDataRes.insert(builder.toString(), App.DB);
                    builder.reset();
                }
                
                // poiType
                data = root.getJSONArray("poiTypeData");
                // data is declared as a JSONArray and getJSONArray never returns null, so the
                // instrumented toString branch is the one that runs. Its text is what gets cached.
                content = new StringBuilder(!(data instanceof JSONArray) ? data.toString() : NBSJSONArrayInstrumentation.toString(data));
                
                Cache cache = new Cache("configpoitype", content.toString(), System.currentTimeMillis());
                Cache.insert(cache, App.DB);
                
                // The version is saved only after both data sets are stored. A later check with
                // the same server version can then skip the download.
                Config.setConfigVersion(version);
                
                ELog.w("Count:" + PlaceDataRes.getCount(App.DB));
                break;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                
                if (retry++ >= 3)
                {
                    // Clearing the version makes the next check see an empty local version and
                    // download again.
                    Config.setConfigVersion(null);
                    ELog.i("Retry:" + retry);
                    break;
                }
            }
            finally
            {
                // The finally block runs after every attempt: before a retry, on break and when an
                // exception escapes. br is set to null after its normal close, so it is not closed
                // a second time here.
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
                
                if (isr != null)
                {
                    try
                    {
                        isr.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
                
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
                
                if (conn != null)
                {
                    try
                    {
                        conn.disconnect();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }
}
