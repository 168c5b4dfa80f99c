/*
 * Drives the offline-destination list for a host activity. It loads saved Offline rows from the
 * local database, indexes them by id and shows them in a list with a footer, then asks the server
 * for their current versions. Server versions land in serverReferences on the HTTP callback and
 * reach the UI through the Handler. Download broadcasts arrive in onReceive and copy progress into
 * the matching shown item. A long press builds a state-dependent menu whose choices either send
 * the item to DownloadService with a new state, ask for confirmation off Wi-Fi, or delete the row
 * and its files. initialize must run before getView and the menu or no-Wi-Fi layer methods, since
 * it creates the list and both layers.
 */
package com.ixrivel.travel.account.center.download;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.DestinationActivity;
import com.ixrivel.travel.destination.download.DownloadService;
import com.ixrivel.travel.destination.download.NoWifiConfirmPanelView;
import com.ixrivel.travel.destination.download.Offline;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;

import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.layer.CenterLayerView;
import elmevan.widget.list.HSZAbstractListViewAdapter;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZSimpleListView;
import elmevan.widget.panel.MenusPanelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class DestinationController{

	/**
	 * Created with the controller because the handler, listeners and initialize all refer to it.
	 */
	private final AdapterImpl adapter = new AdapterImpl();

	private HSZSimpleListView<Offline> list;
	protected HSZFooterView viewFooter;
	private DownloadManagerActivity host;
	private CenterLayerView layerMenus, layerNoWifi;
	private MenusPanelView panelMenus;
	private NoWifiConfirmPanelView viewNoWifiConfirmPanel;

	private String menuItemDownload, menuItemUpdate, menuItemPause, menuItemGoOn, menuItemDelete;

	/**
	 * serverReferences holds the server's copy of each item by id; it is filled from the HTTP
	 * callback and read on a long press, so every access locks on it. dataSourceReferences maps
	 * ids to the same Offline instances the adapter shows, so changing one of them changes its
	 * row.
	 */
	private final SparseArray<Offline> serverReferences = new SparseArray<>(), dataSourceReferences = new SparseArray<>();

	private final int HANDLER_UPDATE_VERSION = 3, HANDLER_DELETE_COMPLATE = 4;
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Refreshes the rows and resets the footer once server versions are stored; a long
			// press reads serverReferences directly, so new versions affect the next menu built.
			if(msg.what == HANDLER_UPDATE_VERSION){
				adapter.notifyDataSetChanged();
				adapter.loaded();
				viewFooter.setState(0);
			}else if(msg.what == HANDLER_DELETE_COMPLATE){
				host.showToast(R.string.delete_successed, Toast.LENGTH_SHORT);
			}
			return true;
		}
	});

	DestinationController(DownloadManagerActivity host){
		this.host = host;
	}
	void initialize() {
		Resources res = host.getResources();
		// Each loaded item is indexed by id so later broadcasts can find the instance the list
		// shows.
		List<Offline> result = Offline.finds(App.DB);
		for(Offline i:result){
			dataSourceReferences.put(i.getId(), i);
		}
		adapter.addAll(result);
		ELog.d("Result:" + result.size());

		ImageView imgEmpty = HSZAbstractListViewAdapter.createImageDefaultEmptyView(host, R.drawable.result_default);
		viewFooter = new HSZFooterView(host);
		viewFooter.setEmptyView(imgEmpty);
		viewFooter.setAdapter(adapter);

		list = new HSZSimpleListView<Offline>(host);
		list.setSelector(android.R.color.transparent);
		list.setCacheColorHint(res.getColor(android.R.color.transparent));
		list.setDivider(res.getDrawable(R.color.divider));
		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.divider));

		list.setOnItemLongClickListener(adapter);
		list.setOnItemClickListener(adapter);
		list.setFooterDividersEnabled(false);
		list.addFooterView(viewFooter);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.loaded();
		viewFooter.setState(0);

		// Both overlay layers start hidden and are added over the host's content, so they cover
		// the list when shown.
		initMenus();
		initNoWifiConfirmPanel();

		// The same locally loaded items are sent for the version check.
		obtainData(result);
	}

	/**
	 * With no network only a toast is shown, and with an empty list no request is made. Ids are
	 * joined with commas and the last comma is cut, e.g. ids 12 and 40 give "12,40," then "12,40".
	 * When obtainOfflinesVersion returns null nothing is sent.
	 */
	void obtainData(List<Offline> dataSource) {
		if(!App.PHONE.isNetworkAvailable()){
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}else{
			if(!dataSource.isEmpty()){
				StringBuilder builder = new StringBuilder();
				for(Offline i:dataSource){
					builder.append(i.getId()).append(',');
				}
				builder.delete(builder.length() - 1, builder.length());
				RequestParams params = HTTP.obtainOfflinesVersion(builder.toString());
				if(params != null){
					App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {

						@Override
						protected void onComplete(Object dataObject) {
							// Each array element becomes an Offline keyed by its id. If any
							// element fails to parse, the loop stops, entries stored before it
							// stay, and no refresh message is sent.
							JSONArray json = (JSONArray)dataObject;
							String jsonString = dataObject.toString();
							ELog.i(jsonString);
							try {
								int length = json.length();
								for(int i = 0; i < length; i++){
									Offline item = new Offline(json.getJSONObject(i));
									synchronized (serverReferences) {
										serverReferences.put(item.getId(), item);
									}
								}
								// The refresh is posted to the handler rather than done here, so
								// the adapter is only touched on the handler's thread.
								handler.sendEmptyMessage(HANDLER_UPDATE_VERSION);
							} catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
							}
						}

						@Override
						protected void onError(int code, String msg, Exception e) {
							ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						}
					});
				}
			}
		}
	}

	/**
	 * Only intents whose action_type matches the download action are handled, and these must carry
	 * a non-null "data" extra. State 4 updates the row and then shows an error toast.
	 */
	void onReceive(Context context, Intent intent) {
		String actionType = intent.getStringExtra("action_type");
		if("com.ixrivel.travel.destination.Download".equals(actionType)){
			Offline data = intent.getParcelableExtra("data");
			update(data);
			if(data.state == 4) { // error
				host.showToast(R.string.err_download, Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * Only state and progress counters are copied, onto the instance the adapter already holds.
	 * Ids not in dataSourceReferences, such as deleted items, are ignored.
	 */
	void update(Offline target) {
		Offline data = dataSourceReferences.get(target.getId());
		if(data != null){
			data.state = target.state;
			data.current = target.current;
			data.currentUncompress = target.currentUncompress;
			data.totalUncompress = target.totalUncompress;
			ELog.d(data.info());
			adapter.notifyDataSetChanged();
			adapter.loaded();
			viewFooter.setState(0);
		}
	}
	View getView() {
		return list;
	}
	private void initMenus() {
		Resources res = host.getResources();

		// Panel width is the screen width less the padding on both sides, e.g. 1080 − 2 × 32 =
		// 1016 px.
		int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		int height = LayoutParams.WRAP_CONTENT;

		// Cached because the menu click handler works out the action by comparing the clicked
		// label with these strings.
		menuItemDownload = res.getString(R.string.download);
		menuItemUpdate = res.getString(R.string.update);
		menuItemPause = res.getString(R.string.download_pause);
		menuItemGoOn = res.getString(R.string.download_restart);
		menuItemDelete = res.getString(R.string.delete);

		panelMenus = new MenusPanelView(host);
		panelMenus.setPaddingHorizontal(res.getDimensionPixelSize(R.dimen.padding_large));
		panelMenus.setItemHeight(res.getDimensionPixelSize(R.dimen.download_manager_destination_menu_item_height));
		panelMenus.setOnItemClickListener(onMenuItemClickListener);

		layerMenus = new CenterLayerView(host);
		layerMenus.setBackgroundResource(R.color.transparent_black_50p);
		layerMenus.setPlayAnimation(true);
		layerMenus.setVisibility(View.GONE);
		layerMenus.setTargetView(panelMenus, width, height);

		host.addContentView(layerMenus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	boolean isMenuShown() {
		return layerMenus.isShown();
	}
	void hideMenu(){
		host.hideLayer(layerMenus);
	}

	private void initNoWifiConfirmPanel() {
		Resources res = host.getResources();

		int width = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
		int height = LayoutParams.WRAP_CONTENT;

		viewNoWifiConfirmPanel = new NoWifiConfirmPanelView(host);
		viewNoWifiConfirmPanel.getOkButton().setOnClickListener(noWifiClickListener);
		viewNoWifiConfirmPanel.getCancelButton().setOnClickListener(noWifiClickListener);

		layerNoWifi = new CenterLayerView(host);
		layerNoWifi.setBackgroundResource(R.color.transparent_black_50p);
		layerNoWifi.setPlayAnimation(true);
		layerNoWifi.setVisibility(View.GONE);
		layerNoWifi.setTargetView(viewNoWifiConfirmPanel, width, height);

		host.addContentView(layerNoWifi, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	boolean isNoWifiShown() {
		return layerNoWifi.isShown();
	}
	void hideNoWifi(){
		host.hideLayer(layerNoWifi);
	}

	private final AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the panel tag that the long press set. An empty label or a
			// missing item just closes the menu.
			String menuItem = panelMenus.get(position);
			Offline itemData = (Offline)panelMenus.getTag();
			if((TextUtils.isEmpty(menuItem) || itemData == null)){
				host.hideLayer(layerMenus);
			}else{
				ELog.d(menuItem + " " + itemData.info());

				if(menuItem.equals(menuItemDelete)){
					host.hideLayer(layerMenus);
					// Only a downloading item is sent to the service with state 7, so that
					// download is told to stop. The item is then removed from both maps, the
					// database (by union id) and the adapter, and its files are removed later by
					// DeleteTask.
					if(itemData.state == 1){ // downloading
						itemData.state = 7; // delete
						Intent intent = new Intent(host.getApplicationContext(), DownloadService.class);
						intent.putExtra("data", itemData);
						host.startService(intent);
					}
					synchronized (serverReferences) {
						serverReferences.remove(itemData.getId());
					}
					dataSourceReferences.remove(itemData.getId());
					Offline.delete(itemData.getUnionId(), App.DB);

					adapter.remove(itemData);
					adapter.notifyDataSetChanged();
					adapter.loaded();
					viewFooter.setState(0);
					App.THREAD.execute(new DeleteTask(itemData));
				}else if(menuItem.equals(menuItemPause)){
					host.hideLayer(layerMenus);
					itemData.state = 5; // pause
					Intent intent = new Intent(host.getApplicationContext(), DownloadService.class);
					intent.putExtra("data", itemData);
					host.startService(intent);
				}else if(menuItem.equals(menuItemDownload) || menuItem.equals(menuItemUpdate) || menuItem.equals(menuItemGoOn)){
					// Download, Update and Go on all start the download with state 1 when on
					// Wi-Fi. Otherwise the item is kept in the confirm panel's tag and the
					// confirmation layer is shown, with the menu layer left open.
					if(App.PHONE.isWifi()){
						host.hideLayer(layerMenus);
						itemData.state = 1; // downloading
						Intent intent = new Intent(host.getApplicationContext(), DownloadService.class);
						intent.putExtra("data", itemData);
						host.startService(intent);
					}else{
						viewNoWifiConfirmPanel.setTag(itemData);
						host.showLayer(layerNoWifi);
					}
				}
			}
		}
	};

	/**
	 * Runs on App.THREAD. It waits one second, ignoring interruption, then deletes the zip file,
	 * the folder named by the item id under DOWNLOAD_PATH and a folder for each comma-separated
	 * child id. Finally it posts the delete message so the toast shows on the handler's thread.
	 */
	private class DeleteTask implements Runnable{

		private Offline data;

		private DeleteTask(Offline data) {
			this.data = data;
		}

		@Override
		public void run() {
			try {
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
			}

			File file = data.getZipFile();
			if(file.exists())
				file.delete();

			file = new File(App.DOWNLOAD_PATH, String.valueOf(data.getId()));
			FileTools.deleteAllFiles(file);

			// E.g. children "5,9" removes folders 5 and 9 under DOWNLOAD_PATH.
			if(!TextUtils.isEmpty(data.children)){
				String[] ids = data.children.split(",");
				for(String i:ids){
					file = new File(App.DOWNLOAD_PATH, i);
					FileTools.deleteAllFiles(file);
				}
			}
			handler.sendEmptyMessage(HANDLER_DELETE_COMPLATE);
		}
	}

	private final View.OnClickListener noWifiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// OK reads the item stored by the menu click and starts it as downloading. Cancel only
			// hides the layer, and the item stays in the tag.
			if(view == viewNoWifiConfirmPanel.getOkButton()){
				host.hideLayer(layerNoWifi);
				Offline itemData = (Offline)viewNoWifiConfirmPanel.getTag();
				itemData.state = 1; // downloading
				Intent intent = new Intent(host.getApplicationContext(), DownloadService.class);
				intent.putExtra("data", itemData);
				host.startService(intent);
			}else if(view == viewNoWifiConfirmPanel.getCancelButton()){
				host.hideLayer(layerNoWifi);
			}
		}
	};

	/**
	 * Feeds DestinationItemView rows and handles taps. getView and the long press both lock on the
	 * adapter, so the menu is built against a stable item list.
	 */
	private class AdapterImpl extends HSZAbstractListViewAdapter<Offline> implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

		@Override
		public synchronized View getView(int position, View convertView, ViewGroup parent) {
			DestinationItemView item;
			// A recycled row is rebound rather than inflated again.
			if(convertView == null){
				item = new DestinationItemView(host);
			}else{
				item = (DestinationItemView)convertView;
			}
			item.update(get(position), App.IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS);
			return item;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			synchronized (this) {
				boolean ret = false;
				// Positions at or past the count belong to the footer and are not consumed.
				if(position < getCount()){
					Offline itemData = get(position);

					// An item in state 2 gets no menu, only a toast, and the press still counts as
					// handled.
					if(itemData.state == 2){ // 解压
						host.showToast(R.string.uncompressing, Toast.LENGTH_SHORT);
						ret = true;
					}else{
						// The panel's own label list is cleared and refilled in place.
						ArrayList<String> menus = panelMenus.getAll();
						menus.clear();

						Offline serverRef;
						synchronized (serverReferences) {
							serverRef = serverReferences.get(itemData.getId());
						}

						// An item with no known server version is checked against version 0.
						boolean shouldUpdate = itemData.shouldUpdate(serverRef == null ? 0 : serverRef.version);
						if(itemData.state == 1){ // 下载
							menus.add(menuItemPause);
						}else if(itemData.state == 3){ // 成功
							// A completed item offers Update only when shouldUpdate holds,
							// otherwise Delete alone.
							if(shouldUpdate){
								menus.add(menuItemUpdate);
							}
						}else{ // 暂停
							// Any other state, such as 4 or 5, gets Go on when shouldRestart or
							// shouldGoOn holds, otherwise Download.
							if(itemData.shouldRestart()){
								menus.add(menuItemGoOn);
							}else if(itemData.shouldGoOn()){
								menus.add(menuItemGoOn);
							}else{
								menus.add(menuItemDownload);
							}
						}
						// Delete is always offered, last. The tag is set before the layer shows so
						// the click handler knows the item.
						menus.add(menuItemDelete);
						panelMenus.setTag(itemData);
						host.showLayer(layerMenus);
						panelMenus.notifyDataSetChanged();
						ret = true;
					}
				}
				return ret;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on the footer is ignored. Any other tap opens the destination by its country
			// and city ids.
			if(position >= getCount()){
				return;
			}
			Offline itemData = get(position);
			DestinationActivity.start(host, itemData.countryId, itemData.cityId);
		}
	}
}
