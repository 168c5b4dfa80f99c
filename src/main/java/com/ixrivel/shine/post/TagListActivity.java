/*
 * Lists posts for a single tag, which is read from the launching intent's "value" extra and saved
 * and restored under the same key. Each page load requests that tag's posts and, on the callback,
 * parses the JSON and sends either the parsed page as message 1 or an error text as message 0 to
 * handler.
 */
package com.ixrivel.shine.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.ELog;
import elmevan.widget.list.multicolumns.MultiColumnsWrapper;

import org.json.JSONObject;

/**
 * 帖子标签列表
 */
public class TagListActivity extends AbsPostActivity {
    
    // data
    private Tag tag;
    
    /**
     * tag.text is read with no null check here, so tag must already be set by initParams or
     * onRetainInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        btnAction.setVisibility(View.GONE);
        
        txtTitle.setText(tag.text);
    }
    
    @Override
    protected void initParams(Intent intent) {
        this.tag = intent.getParcelableExtra("value");
    }
    
    @Override
    protected void onRetainInstanceState(Bundle instanceState) {
        tag = instanceState.getParcelable("value");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("value", tag);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * If the base check fails or there is no tag, the activity finishes and false is returned
     * instead of loading.
     */
    @Override
    protected boolean obtainData(final int page) {
        if (super.obtainData(page) && tag != null) {
            req = HTTP.obtainMyPostsByTag(tag.id, page, coverSize);
            App.http.newCall(req.request).enqueue(new JsonHttpResponse() {
                
                @Override
                protected void onComplete(Object dataObject) {
                    ELog.i(dataObject.toString());
                    try {
                        JSONObject jsonData = (JSONObject) dataObject;
                        MultiColumnsWrapper<SimplePost> wrapper = json2data(jsonData, page);
                        handler.sendMessage(handler.obtainMessage(1, wrapper));
                        // req is cleared on every outcome, success, parse failure or error alike.
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // Any failure while parsing is shown as the generic data-loading error
                        // rather than the exception text.
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }
                
                @Override
                protected void onError(int error, String msg, Exception exception) {
                    ELog.e("Error:" + error + " Msg:" + msg + " Exception:" + (exception==null ? null : exception.getMessage()));
                    // -99998: request canceled
                    if (error != -99998) {
                        handler.sendMessage(handler.obtainMessage(0, msg));
                    }
                    req = null;
                }
            });
            return true;
        } else {
            finish();
            return false;
        }
    }
    
}
