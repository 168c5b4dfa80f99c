/*
 * Loads search results page by page into a list adapter. onFooterLoad asks the subclass's
 * obtainData for the next page, and results come back as Handler messages that handleMessage
 * applies to the list. The footer is set to state 2 while a page is requested and back to 0 after
 * each message handled while the host is attached. setViewFooter must be called before either path
 * runs, since both use viewFooter.
 */
package com.ixrivel.travel.journey.edit.util;

import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;

import elmevan.system.CommonParams;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;

public abstract class BaseSearchAdapter<T extends Parcelable>
		extends HSZAbstractListViewAdapter<T>
		implements AdapterView.OnItemClickListener,
		           Handler.Callback,
		           CommonParams{

	public interface HostInterface {

		void showEmptyView();

		void showListView();

		void showToast(final CharSequence text, final int duration);

		boolean isDetached();
	}

	protected final int HANDLER_FAVORITE_STATE = 2;

	protected String keyword;

	protected HSZFooterView viewFooter;

	protected int footerState;

	/**
	 * Handler(this) binds to the looper of the thread that builds the adapter, so handleMessage
	 * runs on that thread and the adapter must be created on a thread with a looper.
	 */
	protected final Handler handler = new Handler(this);

	protected HostInterface host;

	protected BaseSearchAdapter(HostInterface host) {
		this.host = host;
	}

	@Override
	public void onFooterLoad() {
		// A nextPage of -1 means there is no further page, so no request is made; nothing happens
		// either while the network is down.
		if (nextPage != -1 && App.PHONE.isNetworkAvailable()) {
			super.onFooterLoad();
			footerState = 2;
			viewFooter.setState(footerState);
			obtainData(page + 1);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after the host detaches are dropped and the footer is left alone;
		// true is returned either way, so every message counts as handled.
		if(host != null && !host.isDetached()) {
			// what -1 carries toast text. what -2 carries a ListDataWrapper page result, and an
			// empty first page clears the list and shows the empty view.
			if (msg.what == -1) {
				host.showToast((CharSequence) msg.obj, Toast.LENGTH_SHORT);
			} else if(msg.what == -2){
				final ListDataWrapper<T> wrapper = (ListDataWrapper<T>) msg.obj;
				if (wrapper.data.isEmpty() && wrapper.isClear) {
					synchronized (this) {
						clear();
					}
					notifyDataSetChanged();
					loaded();
					host.showEmptyView();
				} else {
					// An empty page without isClear lands here too, still updating page, nextPage
					// and total while adding nothing.
					synchronized (this) {
						page = wrapper.page;
						nextPage = wrapper.nextPage;
						total = wrapper.total;
						if (wrapper.isClear) {
							clear();
						}
						addAll(wrapper.data);
						notifyDataSetChanged();
						loaded();
					}
					host.showListView();
				}
			} else if (msg.what == HANDLER_FAVORITE_STATE) {
				notifyDataSetChanged();
			}
			// 恢复状态
			footerState = 0;
			viewFooter.setState(footerState);
		}
		return true;
	}

	protected abstract void obtainData(final int page);

	public void setViewFooter(HSZFooterView viewFooter) {
		this.viewFooter = viewFooter;
	}
}
