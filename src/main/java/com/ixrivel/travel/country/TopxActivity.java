/*
 * Shows the lines of a Country as swipeable pages, with a "current / total" counter and a share
 * panel for the page on screen. The Country comes from a parcelable intent extra, from the
 * saved-state bundle, or, for a VIEW link, from the local Cache keyed by the link's id, with a
 * network fetch as fallback. The network callback hands its result back through handler messages
 * (what 0 carries error text, 1 a Country), and handleMessage applies them. update is the one
 * place that clamps currentPosition, picks currentData and refreshes pager and counters, so it
 * must follow every change of country.
 */
package com.ixrivel.travel.country;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.data.Country;
import com.ixrivel.travel.data.Top;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.platform.ShareData;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.PagerAdapter;
import elmevan.widget.ShareView;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

public class TopxActivity extends BaseActivity implements View.OnClickListener
{
    protected TitleBar barTitle;
    protected ViewPager pager;
    protected TextView txtCurrentIndex;
    protected TextView txtAllLinesNum;
    protected final PagerAdapterImpl pagerAdapter = new PagerAdapterImpl();
    private ShareView share;
    private final ShareData shareData = new ShareData();
    private Country country;
    private Top currentData;
    /**
     * Zero-based index of the page shown; saved under the "id" key so a re-created activity
     * returns to the same page.
     */
    private int currentPosition = 0;
    /**
     * Keeps currentPosition, currentData and the counter in step with swipes, so the share button
     * always acts on the visible page.
     */
    private final ViewPager.OnPageChangeListener pageChangerListener = new ViewPager.OnPageChangeListener(){
        
        @Override
        public void onPageSelected(int position)
        {
            currentPosition = position;
            currentData = country.getLines().get(currentPosition);
            txtCurrentIndex.setText(String.valueOf(position + 1));
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state)
        {
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topx);
        dialogLoading = new LoadingDialog(this, true, this);
        
        barTitle = (TitleBar)findViewById(R.id.title_bar);
        barTitle.setBackgroundResource(R.color.white);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setOnClickListener(this);
        
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setBackgroundResource(R.color.background_grey);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangerListener);
        
        txtCurrentIndex = (TextView)findViewById(R.id.index);
        txtAllLinesNum = (TextView)findViewById(R.id.all);
        
        share = (ShareView)findViewById(R.id.share_layer);
        share.setHost(this);
        
        // A fresh launch reads the intent; a re-creation restores the Country and position written
        // by onSaveInstanceState and falls back to the intent only when no Country was saved.
        if (savedInstanceState == null)
        {
            initData(getIntent());
        }
        else
        {
            country = savedInstanceState.getParcelable("data");
            currentPosition = savedInstanceState.getInt("id");
            if (country == null)
            {
                initData(getIntent());
            }
            else
            {
                update();
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // currentPosition is not reset here, so an intent without a page parameter keeps the
        // previous position, which update then clamps to the new list.
        initData(intent);
    }
    
    /**
     * Loads the Country by one of three routes: a null action reads the "data" parcelable extra,
     * ACTION_VIEW with a URI reads cache or network, and any other action, or VIEW without data,
     * leaves everything unchanged.
     */
    private void initData(Intent intent)
    {
        String action = intent.getAction();
        if (action != null)
        {
            if (Intent.ACTION_VIEW.equals(action))
            {
                Uri uri = intent.getData();
                if (uri != null)
                {
                    // "page" is 1-based, so page=3 selects position 2. A missing or non-numeric
                    // parameter is logged, and the id stays 0.
                    int id = 0;
                    try
                    {
                        id = Integer.valueOf(uri.getQueryParameter("id"));
                        currentPosition = Integer.valueOf(uri.getQueryParameter("page")) - 1;
                    }
                    catch (NumberFormatException e)
                    {
                        ELog.e(e);
                    }
                    
                    // The cache key is built from "country" and the id string, the same key
                    // obtainData writes, so a link opened once before can be shown from the
                    // database without a request.
                    Cache cache = Cache.findById(Cache.getCacheId("country", null, String.valueOf(id)), App.DB);
                    if (cache == null || TextUtils.isEmpty(cache.getContent()))
                    {
                        obtainData(id);
                    }
                    else
                    {
                        // A cached entry that no longer parses as a Country is treated like a
                        // cache miss and fetched again.
                        try
                        {
                            JSONObject json = new JSONObject(cache.getContent());
                            country = new Country(json);
                            update();
                        }
                        catch (Exception e)
                        {
                            ELog.e(e);
                            e.printStackTrace();
                            obtainData(id);
                        }
                    }
                }
            }
        }
        else
        {
            country = intent.getParcelableExtra("data");
            update();
        }
    }
    
    private void update()
    {
        // A position outside getLines(), e.g. from a link's page parameter, falls back to the first
        // line.
        if (currentPosition < 0 || currentPosition >= country.getLines().size())
        {
            currentPosition = 0;
        }
        currentData = country.getLines().get(currentPosition);
        // The adapter is notified before setCurrentItem so the pager already knows the new page
        // count when it moves to the position.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPosition);
        txtAllLinesNum.setText(String.valueOf(pagerAdapter.getCount()));
        txtCurrentIndex.setText(String.valueOf(currentPosition + 1));
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys "data" and "id" must match the ones read back in onCreate.
        outState.putParcelable("data", country);
        outState.putInt("id", currentPosition);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onBackPressed()
    {
        // While the share panel is open, back closes only the panel; a second press leaves the
        // activity.
        if (share.isShown())
        {
            share.hide();
        }
        else
        {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (share != null)
        {
            // Every activity result is forwarded to the share view, which uses this activity as
            // its host.
            share.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        // The loading dialog is dismissed for both error and data messages, so a failed fetch
        // never leaves it showing.
        dismissLoadingDialog();
        
        switch (msg.what)
        {
        case 0:
            showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
            break;
        case 1:
            country = (Country)msg.obj;
            update();
            break;
        }
        
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
        // The left title image closes the screen with a cancelled result and the same zoom-out
        // animation used by back.
        if (v == barTitle.getLeftImageView())
        {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        }
        else if (v == barTitle.getRightImageView() && currentData != null)
        {
            String url = currentData.getShareUrl();
            File imgFile = ImageLoader.getInstance().getDiskCache().get(currentData.getCoverUrl());
            
            // shareData is one instance reused for every click, so it is reset before being filled
            // for the current page.
            shareData.reset();
            shareData.timestamp = System.currentTimeMillis();
            shareData.title = currentData.getChineseTitle();
            shareData.content = currentData.getDescription();
            shareData.imagePath = imgFile.exists() ? imgFile.getAbsolutePath() : null;
            shareData.imageUrl = currentData.getCoverUrl();
            shareData.url = url;
            // The shared image is the locally cached cover file when it exists on disk, otherwise
            // the cover URL.
            shareData.imagePaths.add(imgFile.exists() ? shareData.imagePath : shareData.imageUrl);
            
            share.setData(shareData, "topx", String.valueOf(currentData.getPoiId()));
            share.show();
        }
    }
    
    /**
     * Builds a new CountryItemView for each requested position and removes it on destroy, with no
     * view reuse; instantiateItem returns the view itself, which is why isViewFromObject compares
     * by identity.
     */
    private class PagerAdapterImpl extends PagerAdapter
    {
        @Override
        public synchronized int getCount()
        {
            return country == null ? 0 : country.getLines().size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        
        @Override
        public synchronized Object instantiateItem(ViewGroup container, int position)
        {
            // Once the activity is flagged destroyed, no view is created or added and null is
            // returned.
            if (isDestroyed)
            {
                return null;
            }
            
            CountryItemView view = new CountryItemView(TopxActivity.this);
            Top top = country.getLines().get(position);
            view.update(top);
            container.addView(view);
            
            return view;
        }
        
        @Override
        public synchronized void destroyItem(ViewGroup container, int position, Object object)
        {
            synchronized (container)
            {
                container.removeView((View)object);
            }
        }
    }
    
    /**
     * Fetches the Country for the given id from the network and reports back through the handler;
     * with no network it only shows a toast and never opens the loading dialog.
     */
    private void obtainData(int id)
    {
        if (!App.PHONE.isNetworkAvailable())
        {
            showToast(R.string.err_network, Toast.LENGTH_SHORT);
            return;
        }
        
        dialogLoading.show();
        
        int w = getResources().getDisplayMetrics().widthPixels;
        // The screen width is sent for both entries of the sizes array.
        int[] sizes = new int[]{w, w};
        req = HTTP.getCountry(String.valueOf(id), sizes);
        App.http.newCall(req.request).enqueue(new JsonHttpResponse(getApplicationContext()){
            
            @Override
            protected void onComplete(Object data)
            {
                JSONObject json = (JSONObject)data;
                
                ELog.i(data.toString());
                
                Country country = null;
                try
                {
                    // The Country is posted first and the raw JSON cached afterwards, under the
                    // same key initData reads.
                    country = new Country(json);
                    handler.sendMessage(handler.obtainMessage(1, country));
                    Cache cache = new Cache(Cache.getCacheId("country", null, String.valueOf(id)), data.toString(), System.currentTimeMillis());
                    Cache.insert(cache, App.DB);
                }
                catch (Exception e)
                {
                    ELog.e(e);
                    e.printStackTrace();
                    // If parsing fails, country is still null and an error toast is sent; if only
                    // the cache insert fails, the data was already delivered and no toast follows.
                    if (country == null)
                    {
                        handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
                    }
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
