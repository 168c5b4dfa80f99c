/*
 * Shows the signed-in user's travel lists from the server and deletes one after the user confirms.
 * onCreate builds the title bar, delete dialog, footer and list, then either fetches the lists or
 * restores them from the saved "data" entry. obtainData and deleteTravelList send requests whose
 * callbacks post messages to handler, and handleMessage then fills or trims the adapter, shows an
 * error toast, or logs out on code 10. The item waiting for deletion is kept as the tag of the
 * dialog's OK button: showDeleteDialog sets it, and every way of closing the dialog clears it.
 */
package com.ixrivel.travel.account.center;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.MyFavoriteTravelListItem;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.RequestWrapper;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTravelListActivity extends BaseActivity implements View.OnClickListener,DialogInterface.OnCancelListener {

	protected TitleBar barTitle;

	protected HSZFooterView viewFooter;
	protected HSZSimpleListView<MyFavoriteTravelListItem> list;
	protected ConfirmDialog dialogDelete;
	
	protected final ListAdapterImpl adapter = new ListAdapterImpl();

	/**
	 * Message code for a finished delete; the other codes used here are 0 for an error text, 1 for
	 * a loaded list and 10 for an invalid token.
	 */
	private final int HANDLER_DELETE_SUCCESS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_base_list);

        
		initLoading();
		
		dialogDelete = new ConfirmDialog(this,true,this);
		dialogDelete.getContent().setText(R.string.delete_tip);
		// Both buttons go to onClick, which tells them apart by comparing view identity.
		dialogDelete.getOk().setOnClickListener(this);
		dialogDelete.getCancel().setOnClickListener(this);
        
        barTitle = (TitleBar)findViewById(R.id.title_bar);
		barTitle.getTitleView().setText(R.string.my_list);
		barTitle.getLeftImageView().setOnClickListener(this);

		viewFooter = new HSZFooterView(this);
		ImageView empty = new ImageView(this);
		empty.setImageResource(R.drawable.result_default);
		viewFooter.setEmptyView(empty);
		viewFooter.setAdapter(adapter);
		// The footer stays hidden while the list is empty until a load or delete finishes, so the
		// empty image is not shown before any data arrives.
		viewFooter.setHideIfEmpty(true);
		
		list = (HSZSimpleListView)findViewById(R.id.list);
		list.setDivider(new ColorDrawable(getResources().getColor(
				R.color.grey_lv1)));
		list.setDividerHeight(1);

		// The footer is added before setAdapter is called in both branches below, which older
		// ListView versions require.
		list.addFooterView(viewFooter);
		list.setFooterDividersEnabled(false);
		
		// A fresh start loads from the server; a restored one reuses the saved items and loads
		// again only if none were saved.
		if (savedInstanceState == null) {
			list.setAdapter(adapter);
			
			obtainData();
		} else {
			ArrayList<MyFavoriteTravelListItem> tmp = savedInstanceState.getParcelableArrayList("data");
			
			adapter.addAll(tmp);

			list.setAdapter(adapter);

			if (tmp == null || tmp.isEmpty()) {
				obtainData();
			}
		}
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// The whole list is kept here so onCreate can rebuild it from "data"; only an empty list
		// is asked for from the server again.
		outState.putParcelableArrayList("data", adapter.getAll());
		
		super.onSaveInstanceState(outState);
	}
    
    /**
     * Each array element must be a JSON object, or getJSONObject throws; items keep server order,
     * so an array of three objects gives a list of three items.
     */
    protected ArrayList<MyFavoriteTravelListItem> json2data(JSONArray json) throws JSONException {
		int length = json.length();
		ArrayList<MyFavoriteTravelListItem> tmp = new ArrayList<MyFavoriteTravelListItem>(length);
		for (int i = 0; i < length; i++) {
			tmp.add(new MyFavoriteTravelListItem( json.getJSONObject(i) ));
		}
		return tmp;
	}
	
	protected void obtainData() {
		
		// Network is checked before login; with no signed-in user the login screen opens and
		// nothing is requested.
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(this);
		}
		else {
			showLoading();
			// The pending load is kept in req, and every callback branch sets it back to null.
			req = HTTP.getMyTravelList(App.SELF.getToken());
			OkHttpClient http = App.http;
			Request request = req.request;
			(!(http instanceof OkHttpClient) ? http.newCall(request)
					: NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					try {
						// A response that is not a JSONArray fails the cast, and that case also
						// falls to the catch below, which posts the generic error text.
						ArrayList<MyFavoriteTravelListItem> tmp = json2data((JSONArray) data);
						
						// Success
						handler.sendMessage(handler.obtainMessage(1, tmp));
						req = null;
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, getString(R.string.err_obtain_data)));
						req = null;
					}
				}
				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code == -99998) {
						// Nothing
					} else {
						handler.sendMessage(handler.obtainMessage(0,msg));
					}
					req = null;
				}
			});
		}
	}
	
	protected void deleteTravelList(final MyFavoriteTravelListItem itemData) {
		if (!App.PHONE.isNetworkAvailable()) {
			showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else if (App.SELF == null) {
			showToast(R.string.please_login, Toast.LENGTH_SHORT);
			LoginActivity.start(this);
		}
		else {
			// This local req hides the field, so a delete never replaces or clears the pending
			// load request.
			RequestWrapper req = HTTP.deleteTravelList(App.SELF.getToken(), itemData.getId());
			OkHttpClient http = App.http;
			Request request = req.request;
			(!(http instanceof OkHttpClient) ? http.newCall(request)
					: NBSOkHttp2Instrumentation.newCall(http, request)).enqueue(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					
					// The item object itself is posted so that handleMessage removes that same
					// entry from the adapter.
					handler.sendMessage(handler.obtainMessage(HANDLER_DELETE_SUCCESS, itemData));
				}
				@Override
				protected void onError(int code, String msg, Exception e) {
					ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
					// An invalid token logs out; other delete failures are shown to the user and
					// the item stays in the list.
					if (code == 10) {
						handler.sendEmptyMessage(10);
					} else if (code != -99998) {
						handler.sendMessage(handler.obtainMessage(0, msg));
					}
				}
			});
		}
	}

    @Override
	public boolean handleMessage(Message msg) {
		// Loading is dismissed for every message, including delete results and the logout case.
		dismissLoading();
		
		if (msg.what == 0) {
			showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
		} else if (msg.what == 1){
			
			ArrayList<MyFavoriteTravelListItem> tmp = (ArrayList<MyFavoriteTravelListItem>) msg.obj;

			synchronized (adapter) {
				adapter.nextPage = -1;
				adapter.addAll(tmp);
				adapter.notifyDataSetChanged();
				adapter.loaded();
				
				// Once data has loaded, the footer stays visible even with no items, so an empty
				// result shows the empty image.
				viewFooter.setHideIfEmpty(false);
				viewFooter.setState(0);
			}

		} else if (msg.what == HANDLER_DELETE_SUCCESS) {
			MyFavoriteTravelListItem item = (MyFavoriteTravelListItem) msg.obj;

			// A null item brings no toast and no change to the list.
			if (item != null) {
				showToast(getResources().getString(R.string.tip_delete_success), Toast.LENGTH_SHORT);

				synchronized (adapter) {
					adapter.remove(item);
					adapter.notifyDataSetChanged();
					adapter.loaded();

					viewFooter.setHideIfEmpty(false);
					viewFooter.setState(0);
				}
			}
		} else if (msg.what == 10) {
			// Token is no longer valid: log out and close this page
			LoginActivity.handleTokenInvalid();
			finish();
		}
		
		// Every message is reported as handled, including codes not matched above.
		return true;
	}
	
	protected class ListAdapterImpl extends HSZAbstractListViewAdapter<MyFavoriteTravelListItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TravelListItemView item;
			// Recycled rows are cast directly, which relies on this adapter creating every row
			// view.
			if(convertView == null) {
				 item = new TravelListItemView(parent.getContext());
				 item.setHost(MyTravelListActivity.this);
			} else {
				item = (TravelListItemView) convertView;
			}
			item.update(get(position));
			
			return item;
		}
		
	}
	
	protected void showDeleteDialog(MyFavoriteTravelListItem item) {
		// A second call while the dialog is open replaces the pending item, so confirming deletes
		// only the most recent one.
		dialogDelete.getOk().setTag(item);
		if (!dialogDelete.isShowing()) {
			dialogDelete.show();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v == barTitle.getLeftImageView()) {
			finish();
		} else if (v == dialogDelete.getOk()) {
			// The tag is read before it is cleared below; deleteTravelList then runs its own
			// network and login checks.
			MyFavoriteTravelListItem itemData = (MyFavoriteTravelListItem) v.getTag();
			deleteTravelList(itemData);
			dialogDelete.dismiss();
			// Clearing the tag keeps a later confirm from acting on an item chosen earlier.
			dialogDelete.getOk().setTag(null);
		} else if (v == dialogDelete.getCancel()) {
			dialogDelete.dismiss();
			dialogDelete.getOk().setTag(null);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (dialog == dialogDelete) {
			// Covers closing the dialog by back press or outside touch, where neither button's
			// click runs.
			dialogDelete.getOk().setTag(null);
		}
	}
	
}
