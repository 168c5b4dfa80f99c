/*
 * Base for paged search-result lists. A footer load asks the subclass for the next page, and
 * subclasses post results to the shared Handler, which applies them. Message -1 shows a toast, -2
 * carries a ListDataWrapper page and HANDLER_FAVORITE_STATE only redraws. Subclasses must set
 * keyword and viewFooter before messages arrive.
 */
package com.ixrivel.travel.index.search;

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

abstract class BaseSearchAdapter<T extends Parcelable> extends HSZAbstractListViewAdapter<T> implements AdapterView.OnItemClickListener, Handler.Callback, CommonParams
{
	protected SearchTabsFragment host;
	String keyword;
	protected final int HANDLER_FAVORITE_STATE = 2;
	protected final Handler handler = new Handler(this);
	HSZFooterView viewFooter;
	int footerState;

	BaseSearchAdapter(SearchTabsFragment host)
	{
		this.host = host;
	}

	@Override
	public void onFooterLoad()
	{
		// A nextPage of -1 means the server has no more pages; without a network the load is
		// skipped too.
		if(this.nextPage == -1 || !App.PHONE.isNetworkAvailable())
			return;

		super.onFooterLoad();

		// page is only advanced when a -2 message is applied, so footer loads made before then
		// request the same page again.
		obtainData(this.page + 1);
	}

	protected abstract void obtainData(int page);

	@Override
	public boolean handleMessage(Message msg)
	{
		// Results that arrive after the host fragment is gone are dropped; returning true still
		// marks the message handled.
		if(this.host == null || this.host.isDetached())
			return true;

		if(msg.what == -1)
			this.host.showToast((CharSequence) msg.obj, Toast.LENGTH_SHORT);
		else if(msg.what == -2)
		{
			final ListDataWrapper<T> wrapper = (ListDataWrapper<T>) msg.obj;
			// An empty page that should replace the list shows the empty view. An empty page
			// appended to existing rows goes to the else branch and only updates the counters.
			if(wrapper.data.isEmpty() && wrapper.isClear)
			{
				synchronized(BaseSearchAdapter.this)
				{
					BaseSearchAdapter.this.clear();
				}

				this.host.showEmptyView();
			}
			else
			{
				synchronized(BaseSearchAdapter.this)
				{
					BaseSearchAdapter.this.page = wrapper.page;
					BaseSearchAdapter.this.nextPage = wrapper.nextPage;
					BaseSearchAdapter.this.total = wrapper.total;
					if(wrapper.isClear)
						BaseSearchAdapter.this.clear();

					addAll(wrapper.data);

					notifyDataSetChanged();

					loaded();
				}

				this.host.showListView();
			}
		}
		else if(msg.what == HANDLER_FAVORITE_STATE)
			notifyDataSetChanged();

		// Every message that gets past the host check resets the footer, including codes not
		// matched above such as -3.
		this.footerState = 0;
		this.viewFooter.setState(this.footerState);

		return true;
	}
}
