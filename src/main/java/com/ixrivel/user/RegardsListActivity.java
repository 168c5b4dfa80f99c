/*
 * Shows a paged list of the topics a user follows on top of AbsUserListActivity. obtainData
 * requests a page, json2data turns it into InfoItem objects, the items are posted to the inherited
 * handler, and update hands them to the adapter and sets the title from the followed total. total
 * and hasSetTitle link the network callback, the title and the saved state, and
 * onSaveInstanceState stores them with the adapter's items so a restore needs no request. Leaving
 * by the back button or the back key returns the total to the caller as the "data" result extra.
 */
package com.ixrivel.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixrivel.shine.topic.InfoItem;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.ELog;
import elmevan.system.db.Cache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegardsListActivity extends AbsUserListActivity<InfoItem>
{
    /**
     * The followed count, taken from totalCount in the first successful response and returned as
     * the result.
     */
    private int total = 0;
    
    /**
     * Once true, later pages leave both total and the title unchanged.
     */
    private boolean hasSetTitle = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both read the user id. A fresh start loads page 1. A restore rebuilds the list from the
        // saved state without a request.
        id = getIntent().getIntExtra("id", 0);
        if( savedInstanceState == null )
        {
            obtainData(1);
        }
        else
        {
            // The keys param1 and param2 must match the ones written in onSaveInstanceState.
            total = savedInstanceState.getInt("param1");
            hasSetTitle = savedInstanceState.getBoolean("param2");
            ArrayList<InfoItem> tmp = savedInstanceState.getParcelableArrayList("data");
            update(tmp);
            // Sets the title after every restore, whatever the flag was. If update has just set
            // it, the same text is written again.
            txtTitle.setText(getString(R.string.my_regards_template).replace("$1", String.valueOf(total)));
        }
    }
    
    @Override
    protected void update(List<InfoItem> data)
    {
        super.update(data);
        if( !hasSetTitle )
        {
            // Example: with total 7, the template's $1 becomes 7. onComplete assigns total before
            // it posts the items, so a fresh load shows the real count.
            txtTitle.setText(getString(R.string.my_regards_template).replace("$1", String.valueOf(total)));
            hasSetTitle = true;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        // Only the back button is handled. Other views' clicks are ignored here.
        if( view == btnBack )
        {
            Intent intent = new Intent();
            intent.putExtra("data", total);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("data", total);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the total.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves all loaded items so that onCreate can rebuild the list on its own.
        outState.putParcelableArrayList("data", adapter.getAll());
        outState.putInt("param1", total);
        outState.putBoolean("param2", hasSetTitle);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Turns each array element, in order, into an InfoItem. An empty array gives an empty list,
     * and an element that is not an object throws JSONException.
     */
    @Override
    protected List<InfoItem> json2data(JSONArray jsonArray) throws JSONException
    {
        LinkedList<InfoItem> tmp = new LinkedList<InfoItem>();
        
        int length = jsonArray.length();
        for( int i = 0; i < length; i ++ )
        {
            InfoItem item = new InfoItem(jsonArray.getJSONObject(i));
            tmp.add(item);
        }
        
        return tmp;
    }
    
    /**
     * Works asynchronously: the callback posts handler messages rather than touching views.
     */
    @Override
    public void obtainData(final int page)
    {
        // When offline it shows a toast and returns. Without a login it also opens the login
        // screen. Only page 1 shows the loading view.
        if( !App.PHONE.isNetworkAvailable() )
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        
        if( App.SELF == null )
        {
            showToast(R.string.please_login, Toast.LENGTH_SHORT);
            LoginActivity.start(this);
            return;
        }
        
        if( page == 1 )
            showLoading();
        
        // The last argument marks whether the list belongs to the logged-in user. req holds the
        // pending call until one of the callbacks clears it.
        req = HTTP.obtainMyRegards(App.SELF.getToken(), page, id, App.SELF.getId() == id);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse()
        {
            @Override
            protected void onComplete(Object jsonData)
            {
                ELog.i(jsonData.toString());
                
                try
                {
                    JSONObject data = (JSONObject)jsonData;
                    
                    JSONArray jsonArray = data.getJSONArray("list");
                    final List<InfoItem> items = json2data(jsonArray);
                    
                    // A non-numeric nextPage throws, which lands in the catch and reports a load
                    // error.
                    final int nextPage = Integer.parseInt(data.getString("nextPage"));
                    
                    // totalCount is read only while the title is unset, so the first response
                    // fixes the total.
                    if( !hasSetTitle )
                    {
                        total = data.getInt("totalCount");
                        
                        if( App.SELF.getId() == id ) //记录自己关注的总数
                        {
                            App.SELF.setRegards(total);
                            // The updated user is cached under "self" with the current time, so
                            // the new followed count persists past this screen.
                            Cache cache = new Cache("self", User.getUserJson(App.SELF), System.currentTimeMillis());
                            Cache.insert(cache, App.DB);
                        }
                    }

                    // Message what 1 carries nextPage in arg1, the requested page in arg2 and the
                    // parsed list in obj.
                    handler.sendMessage(handler.obtainMessage(1, nextPage, page, items));
                    req = null;
                }
                catch(Exception e)
                {
                    ELog.e(e);
                    e.printStackTrace();
                    
                    // Message what 0 carries the text to show as the error.
                    handler.sendMessage( handler.obtainMessage(0, getResources().getString(R.string.err_obtain_data)) );
                    req = null;
                }
            }
            
            @Override
            protected void onError(int error, String msg, Exception e)
            {
                ELog.e("Error:"+error+" Msg:"+msg+" Exception:"+(e==null ? null : e.getMessage()));
                
                // Error -1 sends an empty message with what 10, and -99998 sends nothing. Any
                // other code sends what 0 with the server's message.
                if( error == -1 )
                    handler.sendEmptyMessage(10);
                else if( error != -99998 )
                    handler.sendMessage( handler.obtainMessage(0, msg) );
                req = null;
            }
            
        });
    }
    
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent)
    {
        RegardItemView item;
        // A new row gets the avatar options once. A recycled row is only rebound to the item at
        // this position.
        if( convertView == null )
        {
            item = new RegardItemView(parent.getContext());
            item.setDisplayImageOptions(avatarOptions);
        }
        else
            item = (RegardItemView)convertView;
        InfoItem itemData = adapter.get(position);
        item.update(itemData);
        return item;
    }
    
    /**
     * Opens the list without expecting the total back.
     */
    public static void start(Context context, int id)
    {
        Intent intent = new Intent(context, RegardsListActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
    
    /**
     * Use this form to get the total back in onActivityResult under the given request code.
     */
    public static void start(Activity activity, int id, int code)
    {
        Intent intent = new Intent(activity, RegardsListActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, code);
    }
}
