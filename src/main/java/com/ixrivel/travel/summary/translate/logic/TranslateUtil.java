/*
 * Sends text for translation over HTTP and hands the joined result to a TranslateCallback.
 * translate packs the three strings into a map and passes it to BaseHttpUtil.obtainData. The
 * buildRequest override reads them back by the same keys to build the request. The parse override
 * joins the translated segments, and the callback override forwards the result and the exception
 * to the TranslateCallback when one is set.
 */
package com.ixrivel.travel.summary.translate.logic;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.util.BaseHttpUtil;

import elmevan.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class TranslateUtil
{
  private final TranslateCallback callback;
  
  private BaseHttpUtil<String> httpUtil = new BaseHttpUtil<String>(null)
  {
    protected void callback(String result, Exception e)
    {
      if (TranslateUtil.this.callback != null) {
        TranslateUtil.this.callback.onTranslateDone(result, e);
      }
    }
    
    protected String parse(String data)
      throws Exception
    {
      JSONObject jsonData = NBSJSONObjectInstrumentation.init(data);
      
      // Concatenate every translated segment of the response
      StringBuilder builder = new StringBuilder();
      // A missing trans_result array gives length 0, so the result is an empty string rather than
      // an error.
      JSONArray jsonArray = jsonData.optJSONArray("trans_result");
      int length = jsonArray == null ? 0 : jsonArray.length();
      for (int i = 0; i < length; i++) {
        // Segments are joined with no separator, so "Hello" and "world" give "Helloworld"; a
        // segment with no "dst" makes getString throw out of parse.
        builder.append(jsonArray.getJSONObject(i).getString("dst"));
      }
      return builder.toString();
    }
    
    protected RequestParams buildRequest(Map<String, Object> params)
    {
      // Keys must match those put in translate; a key that is missing reads as null.
      return HTTP.translation((String)params.get("from"), (String)params.get("to"), (String)params.get("text"));
    }
  };
  
  TranslateUtil(TranslateCallback callback)
  {
    this.callback = callback;
  }
  
  void translate(String from, String to, String text)
  {
    Map<String, Object> params = new HashMap<>();
    params.put("from", from);
    params.put("to", to);
    params.put("text", text);
    this.httpUtil.obtainData(params);
  }
  
  static abstract interface TranslateCallback
  {
    public abstract void onTranslateDone(String result, Exception e);
  }
}
