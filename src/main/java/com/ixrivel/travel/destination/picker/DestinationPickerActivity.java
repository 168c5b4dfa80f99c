/*
 * Lets the user pick a destination from a list and opens the country or city screen for it. The
 * list comes from the local Cache under the "search" key, or from the network when no entry
 * exists, is parsed into Destination objects, wrapped in a DestinationSingleChoose and handed to
 * the picker view. That wrapper is the saved state, so a re-created activity skips both cache and
 * network. Network results reach the UI through handler messages (what 0 is error text, 1 the
 * parsed list).
 */
package com.ixrivel.travel.destination.picker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.tehui.home.filter.FilterDestiationView;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.city.CityActivity;
import com.ixrivel.travel.country.CountryActivity;
import com.ixrivel.travel.data.condition.Destination;
import com.ixrivel.travel.data.condition.DestinationItem;
import com.ixrivel.travel.data.condition.DestinationSingleChoose;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 地理信息的选择
 */
public class DestinationPickerActivity extends BaseActivity implements View.OnClickListener
{
    private TitleBar barTitle;
    private FilterDestiationView viewPicker;
    
    /**
     * The wrapper currently shown by the picker; rebuilt by update and saved across re-creation.
     */
    private DestinationSingleChoose source;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_destination);
        dialogLoading = new LoadingDialog(this, true, this);
        
        barTitle = (TitleBar)findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        
        viewPicker = (FilterDestiationView)findViewById(R.id.picker);
        viewPicker.setItemOnclickListener(this);
        
        if (savedInstanceState == null)
        {
            // A cache entry that fails to parse is only printed, which leaves the picker empty
            // with no network fallback.
            Cache cache = Cache.findById(Cache.getCacheId("search", null), App.DB);
            if (cache == null || TextUtils.isEmpty(cache.getContent()))
            {
                obtainData();
            }
            else
            {
                try
                {
                    JSONArray array = new JSONArray(cache.getContent());
                    List<Destination> data = new ArrayList<Destination>();
                    for (int i = 0, num = array.length(); i < num; i++)
                    {
                        data.add(new Destination(array.getJSONObject(i), false));
                    }
                    
                    update(data);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            
            // A saved wrapper is shown as is; without one the list is fetched from the network,
            // not from the cache.
            source = savedInstanceState.getParcelable("data");
            if (source == null)
            {
                obtainData();
            }
            else
            {
                viewPicker.updata(source);
            }
        }
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelable("data", source);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onClick(View v)
    {
        if (v == barTitle.getLeftImageView())
        {
            finish();
        }
        else if (v instanceof TextView)
        {
            int position = (Integer)v.getTag();
            DestinationItem currentDes = viewPicker.getOnePositionMessage(position);
            if (currentDes != null)
            {
                viewPicker.setSelected(position);
                // Parent id and data id arrive as strings and are parsed to ints; equal values
                // mark a country entry, so parent 12 with data 12 opens CountryActivity for 12,
                // while parent 12 with data 40 opens city 40 of country 12.
                int countryId = Integer.valueOf(currentDes.getParentId());
                int cityId = Integer.valueOf(currentDes.getDataId());
                
                if (countryId == cityId)
                {
                    // country
                    Intent intent = new Intent(this, CountryActivity.class);
                    intent.putExtra("id", countryId);
                    intent.putExtra("title", currentDes.getText());
                    startActivity(intent);
                }
                else
                {
                    // city
                    CityActivity.start(this, countryId, currentDes.getText(), cityId);
                }
            }
        }
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        dismissLoadingDialog();
        
        switch (msg.what)
        {
        case 0:
            showToast((String)msg.obj, Toast.LENGTH_SHORT);
            break;
        
        case 1:
            // Message 1 carries the List<Destination> built in onComplete.
            update((ArrayList)msg.obj);
            break;
        }
        return true;
    }
    
    private void update(List<Destination> data)
    {
        // A new wrapper is created for every list, so any earlier selection state is discarded.
        source = new DestinationSingleChoose();
        source.setListData(data);
        viewPicker.updata(source);
    }
    
    /**
     * Without network only a toast is shown and the loading dialog never opens.
     */
    private void obtainData()
    {
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        
        dialogLoading.show();
        
        req = HTTP.obtainSearchData();
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()){
            
            @Override
            protected void onComplete(Object data)
            {
                ELog.i("Data:" + data.toString());
                
                try
                {
                    List<Destination> dataSource = new ArrayList<Destination>();
                    JSONArray array = (JSONArray)data;
                    for (int i = 0; i < array.length(); i++)
                    {
                        dataSource.add(new Destination(array.getJSONObject(i), false));
                    }
                    
                    // The raw JSON is cached only after every entry parsed, and before the list is
                    // posted; if the insert throws, the error message is sent instead of the data.
                    Cache.insert(new Cache(Cache.getCacheId("search", null), data.toString(), System.currentTimeMillis()), App.DB);
                    handler.sendMessage(handler.obtainMessage(1, dataSource));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                }
            }
            
            @Override
            protected void onError(int errorCode, String errMsg, Exception e)
            {
                ELog.e("Error:" + errorCode + " Msg:" + errMsg + " Exception:" + (e == null ? null : e.getMessage()));
                
                // -99998: request cancelled, no toast
                if (errorCode != -99998)
                {
                    handler.sendMessage(handler.obtainMessage(0, errMsg));
                }
                
                req = null;
            }
        });
    }
}
