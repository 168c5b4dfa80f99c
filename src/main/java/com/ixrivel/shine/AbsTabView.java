/*
 * Provides a paged list view whose subclasses fetch data in obtainData and report back only by
 * posting messages to handler. handleMessage then runs on the handler's Looper thread. It updates
 * the adapter, shows a toast or handles an invalid token, and then stops the parent's swipe
 * refresh. When the footer is reached, it loads page + 1 unless nextPage is -1. The request in
 * flight is kept in req, so abort or hiding the loading layer can cancel it.
 */
package com.ixrivel.shine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixrivel.data.ListDataWrapper;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbsTabView<T extends Parcelable> extends HSZSimpleListView<T> implements Handler.Callback {
	
	/**
	 * These are the message codes handleMessage understands. Any other code only ends the swipe
	 * refresh.
	 */
	protected final int HANDLER_TOKEN_INVALID = -1;
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	
	/**
	 * Handler(Callback) binds to the Looper of the thread that builds the view, so the view must
	 * be built on a thread that has one.
	 */
	protected final Handler handler = new Handler(this);
	
	/**
	 * Holds the screen width and 0, set in init.
	 */
	protected int coverSize[];
	
	protected HSZFooterView footer;

	/**
	 * Cleared by abort, by the hide listener, and by subclass callbacks when their response
	 * arrives.
	 */
	protected RequestWrapper req;
	
	protected boolean isForceUpdate;
	
	private BaseLayerView layerLoading;
	
	public AbsTabView(Context context) {
		super(context);
		init(context);
	}

	public AbsTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Called from inside every constructor, before any subclass field initializers run. An
	 * override must not depend on fields that have initializers.
	 */
	protected void init(Context context){
		coverSize = new int[] { context.getResources().getDisplayMetrics().widthPixels, 0 };
		
		setVerticalScrollBarEnabled(false);
		adapter = new ListAdapterImpl();
		footer = new HSZFooterView(context);
		footer.setVisibility(View.GONE);
		footer.setAdapter(adapter);
		// This blank footer, home_tag_height tall, leaves space below the last row.
		View footerEmpty = new View(context);
		footerEmpty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.home_tag_height)));
		addFooterView(footer, null, true);
		addFooterView(footerEmpty, null, true);
		// Footers are added before setAdapter, which older Android versions require.
		setAdapter(adapter);
	}
	
	/**
	 * Restores saved paging state and appends the saved items to whatever the adapter already
	 * holds. A null wrapper is ignored.
	 */
	public void onRetainInstanceState(ListDataWrapper<T> wrapper){
		if (wrapper == null){
			return;
		}
		synchronized(adapter){
			adapter.page = wrapper.page;
			adapter.nextPage = wrapper.nextPage;
			adapter.addAll(wrapper.data);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Context c = this.getContext();
		BaseActivity activity = c instanceof BaseActivity ? (BaseActivity)c : null;
		// Returns true so the message counts as handled. This path also skips the refresh reset
		// below.
		if (activity == null || activity.isDestroy()){
			return true;
		}
		if (msg.what == HANDLER_TOAST){
			dismissLoading();
			// A failed or offline footer load ends its loading state here. A page-1 failure leaves
			// the footer as it was.
			if (adapter.isFooterLoading()){
				adapter.loaded();
				footer.setState(0);
			}
			BaseActivity.showToast(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == HANDLER_UPDATE){
			dismissLoading();
			ListDataWrapper<T> wrapper = (ListDataWrapper<T>)msg.obj;
			synchronized(adapter){
				adapter.nextPage = wrapper.nextPage;
				adapter.page = wrapper.page;
				// A clearing wrapper, as on a refresh, drops the old rows. Otherwise the new page
				// is appended.
				if (wrapper.isClear){
					adapter.clear();
				}
				update(wrapper.data);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				if (wrapper.page == 1){
					setSelection(0);
				}
			}
			footer.setState(0);
		} else if (msg.what == HANDLER_TOKEN_INVALID){
			dismissLoading();
			LoginActivity.handleTokenInvalid();
		}
		// The parent must be a SwipeListView, or this cast throws. This block runs for every
		// message that gets this far.
		SwipeListView<Parcelable> swipe = (SwipeListView<Parcelable>)this.getParent();
		if (swipe.isRefreshing()){
			swipe.setRefreshing(false);
		}
		return true;
	}
	
	/**
	 * Can be overridden to change how a new page is merged into the adapter.
	 */
	protected void update(List<T> data){
		adapter.addAll(data);
	}
	
	public boolean isEmpty(){
		return adapter.isEmpty();
	}
	
	public void updateItemInfo(Object... params){}
	
	public boolean isForceUpdate(){
		return isForceUpdate;
	}
	
	public void setForceUpdate(boolean isForceUpdate){
		this.isForceUpdate = isForceUpdate;
	}
	
	public void showLoading(){
		// The layer is shown only if one was set and it is neither animating nor already shown.
		// The listener is attached so that hiding the layer cancels the request.
		if (layerLoading != null && !layerLoading.isPlaying() && !layerLoading.isShown()){
			layerLoading.setOnHideListener(onHideListener);
			layerLoading.show();
		}
	}
	
	public void dismissLoading(){
		// A dismiss that arrives while the layer is animating does nothing.
		if (layerLoading != null && !layerLoading.isPlaying() && layerLoading.getVisibility() == View.VISIBLE){
			layerLoading.hide();
		}
	}
	
	/**
	 * Returns true only when a tagged request was cancelled. req is cleared whenever a tag
	 * existed, even if cancel throws.
	 */
	public boolean abort(){
		Object o = req != null && req.request != null ? req.request.tag() : null;
		if (o != null){
			try {
				App.http.cancel(req.request.tag());
				return true;
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				req = null;
			}
		}
		return false;
	}
	
	public void setLoadingLayer(BaseLayerView loading){
		layerLoading = loading;
	}
	
	public BaseLayerView getLoadingLayer(){
		return layerLoading;
	}
	
	public abstract boolean obtainData(final int page, final boolean isClear);
	
	protected abstract View getView(int position, View convertView, ViewGroup parent);
	
	protected abstract List<T> json2data(JSONArray array) throws JSONException;
	
	public abstract ListDataWrapper<T> getDataWrapper();
	
	/**
	 * On hide, it cancels the outstanding request and detaches itself. With no request in flight,
	 * it stays attached.
	 */
	private final BaseLayerView.OnHideListener onHideListener = new BaseLayerView.OnHideListener(){
		public void onPreHide(){}
		public void onHide(){
			Object o = req != null && req.request != null ? req.request.tag() : null;
			if (o != null){
				try {
					App.http.cancel(req.request.tag());
					layerLoading.setOnHideListener(null);
				} catch(Exception e){
					e.printStackTrace();
				} finally {
					req = null;
				}
			}
		}
	};
	
	private class ListAdapterImpl extends HSZAbstractListViewAdapter<T> {
		public View getView(int position, View convertView, ViewGroup parent) {
			return AbsTabView.this.getView(position, convertView, parent);
		}
		/**
		 * A nextPage of -1 means there are no more pages. Otherwise, after page 3 has loaded, this
		 * sets footer state 2 and calls obtainData(4, false) to append.
		 */
		public void onFooterLoad() {
			if (nextPage == -1){
				return;
			}
			super.onFooterLoad();
			AbsTabView.this.footer.setState(2);
			AbsTabView.this.obtainData(page + 1, false);
		}
	}
}
