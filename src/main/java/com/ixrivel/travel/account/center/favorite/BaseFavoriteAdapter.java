/*
 * Base for favorite-list adapters: subclasses implement obtainData to request one page and post
 * the parsed result to handler, which calls back into handleMessage here. While the host fragment
 * is attached, handleMessage shows an error toast for what -1 or merges a ListDataWrapper page for
 * what -2. It then refreshes the host and resets its footer. onFooterLoad pages forward with page
 * + 1, and onCreate loads the row sizes that the subclasses' getView relies on.
 */
package com.ixrivel.travel.account.center.favorite;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.CommonParams;
import elmevan.widget.list.HSZAbstractListViewAdapter;

abstract class BaseFavoriteAdapter<T extends BaseFavoriteItem> extends HSZAbstractListViewAdapter<T> implements Handler.Callback, CommonParams{

    /**
     * Created with this adapter as callback and no Looper, so its messages run on the thread that
     * constructs the adapter.
     */
    protected final Handler handler = new Handler(this);
    protected BaseFavoriteFragment host;
    protected int colorDivider, heightDivider;
    protected boolean isRequestComplated;
    protected final String typeName;
    /**
     * Both entries get the same size, and row height reads index 0, which stays 0 until onCreate
     * runs.
     */
    final int[] pictureSize = new int[2];
    
    BaseFavoriteAdapter(BaseFavoriteFragment host,String typeName){
        this.host = host;
    	this.typeName = typeName;
        
    }

    protected void onCreate() {
        Resources res = host.getResources();
        pictureSize[0] = pictureSize[1] = res
                                        .getDimensionPixelSize(R.dimen.picture_size_banner_wide);
        colorDivider = res.getColor(R.color.divider);
        heightDivider = res.getDimensionPixelSize(R.dimen.divider);
    }

    @Override
    public void onFooterLoad() {
        // A nextPage of -1 marks the last page; when offline, reaching the footer starts no
        // request.
        if (nextPage != -1) {
            if (App.PHONE.isNetworkAvailable()) {
                super.onFooterLoad();
                obtainData(page + 1);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the fragment is gone the message is dropped but is still reported as handled.
        if (host != null && !host.isDetached()) {
            // -1: error text to show, -2: loaded page of data
            if (msg.what == -1) {
                BaseActivity.showToast(host.getActivity(), (CharSequence) msg.obj,
                                                    Toast.LENGTH_SHORT);
            } else if (msg.what == -2) {
                @SuppressWarnings("unchecked")
                ListDataWrapper<T> data = (ListDataWrapper<T>) msg.obj;
                // An empty first page clears every row; an empty later page keeps the loaded rows.
                // nextPage is taken from the result, while page and total keep their old values.
                if (data.data.isEmpty()) {
                    synchronized (this) {
                        nextPage = data.nextPage;
                        if (data.isClear) {
                            clear();
                        }
                    }
                } else {
                    synchronized (this) {
                        page = data.page;
                        nextPage = data.nextPage;
                        total = data.total;
                        if (data.isClear) {
                            clear();
                        }
                        addAll(data.data);
                        notifyDataSetChanged();
                        loaded();
                    }
                }
            }
            // Runs for both message kinds, so the host refreshes and the footer returns to state 0
            // after errors as well as results.
            synchronized(this){
                host.update();
            }
            host.viewFooter.setState(0);
        }
        return true;
    }

    protected abstract void obtainData(int page);

    protected abstract void onSaveInstanceState(Bundle outState);

    protected abstract void onRestoreInstanceState(Bundle savedInstanceState);
}
