/*
 * Loads one journey's detail, price flags, favorite state and offline-package info over HTTP for
 * the host JourneyDetailActivity, and applies each result to the host through a Handler. Each
 * request builds its parameters through HTTP, stops silently when they come back null, and
 * enqueues an OkHttp call whose callbacks only parse data and post messages or runnables;
 * handleMessage then changes the host's views. A detail result delivered as HANDLER_UPDATE stores
 * host.journey and, when showSpotView is set, chains obtainPriceData, which writes into that
 * journey, so the price request depends on the detail arriving first. Error code 10 from the
 * detail, price or favorite request leads to the login token-invalid handling. Shared state lives
 * on the host: journey, downloadTask and productId.
 */
package com.ixrivel.travel.journey.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.account.center.journey.MyJourneyItem;
import com.ixrivel.travel.download.DownloadProgressEvent;
import com.ixrivel.travel.download.JourneyDownloadTask;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.rn.OrderActivity;

import elmevan.http.RequestParams;
import elmevan.system.BaseApplication;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.util.FileTools;
import elmevan.util.Tools;

import org.json.JSONObject;

public class JourneyDetailModule
		extends Module<JourneyDetailActivity>
		implements Handler.Callback {

	/**
	 * Message codes sent by the request callbacks and matched in handleMessage; each value must
	 * stay distinct from the others.
	 */
	private final int HANDLER_TOKEN_INVALID = -1;

	private final int HANDLER_TOAST = 1;
	private final int HANDLER_UPDATE = 2;
	private final int HANDLER_UPDATE_FAVORITE_STATE = 3;
	private final int HANDLER_START_DOWNLOAD = 4;
	private final int HANDLER_OBTAIN_PRICE_SUCCESS = 5;
	private final int HANDLER_OPEN_PRODUCT = 6;
	/**
	 * Created with this module as its callback, so every message runs handleMessage on the looper
	 * of the thread that constructed the module.
	 */
	private final Handler handler;

	/**
	 * Values accepted by favorite(); any other action value makes it query the current favorite
	 * state instead of changing it.
	 */
	public final int FAVORITE_ACTION_ADD = 1;
	public final int FAVORITE_ACTION_REMOVE = 2;

	public JourneyDetailModule() {
		// Handler(Callback) binds to the current thread's Looper, so the module must be
		// constructed on a thread that has one, normally the UI thread.
		handler = new Handler(this);
	}

	@Override
	public void onCreate(JourneyDetailActivity host) {
		super.onCreate(host);
	}

	/**
	 * Fetches the total price and the show-button and show-price flags, stores them on
	 * host.journey, then signals HANDLER_OBTAIN_PRICE_SUCCESS so the order and price views
	 * refresh. If host.journey is still null, the assignment throws inside the try and the user
	 * sees the obtain-data toast.
	 */
	public void obtainPriceData() {
		// When offline, only a toast is shown; no request is sent and no loading state is touched.
		if(!App.PHONE.isNetworkAvailable()) {
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}
		else {
			// The token is null when nobody is logged in; if HTTP returns null parameters, nothing
			// is sent.
			final RequestParams params = HTTP.getJourneyDetailPrice(App.SELF == null ? null : App.SELF.getToken(),
					host.id
			);
			if(params == null) return;
			Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			Call call = NBSOkHttp2Instrumentation.newCall(App.http, request);
			call.enqueue(new JsonHttpResponse() {
						@Override
						protected void onComplete(Object data) {
							ELog.i(data.toString());
							try {
								JSONObject json =(JSONObject)data;
								int price=Tools.getInt(json, "totalPrice");
								boolean isRecommondGood =Tools.getBoolean(json, "showButton");
								boolean isShowPrice =Tools.getBoolean(json, "showPrice");
								// These fields are written on the callback's thread; the views
								// read them only after the success message reaches handleMessage.
								host.journey.isAllowOrder=isRecommondGood;
								host.journey.isShowPrice=isShowPrice;
								host.journey.totalPrice=price;
								handler.sendEmptyMessage(HANDLER_OBTAIN_PRICE_SUCCESS);
							}catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
								if(!host.isFinishing()) {
									handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
								}
							}
						}

						@Override
						protected void onError(int code, String message, Exception e) {
							ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
							// Code 10 goes to token-invalid handling, -99998 is only logged, and
							// every other code shows the server message as a toast.
							if(code == 10) {
								handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
							}
							else if(code != -99998) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, message));
							}
						}

					}
			);
		}
	}

	/**
	 * Shows loading and disables the main and order views, then either opens the product page or
	 * builds a JourneyDetail for HANDLER_UPDATE. A parse failure or a request error finishes the
	 * host.
	 */
	public void obtainData() {
		if(!App.PHONE.isNetworkAvailable()) {
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
		}
		else {
			host.showLoading();
			host.updateViewState(false);
			host.updateOrderViewState(false);
			final RequestParams params = HTTP.getJourneyDetail(App.SELF == null ? null : App.SELF.getToken(),
					host.id,
					host.coverSize,
					null,
					null
			);
			if(params == null) return;
			Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			Call call = NBSOkHttp2Instrumentation.newCall(App.http, request);
			call.enqueue(new JsonHttpResponse() {
						@Override
						protected void onComplete(Object data) {
							ELog.i(data.toString());
							try {
								JSONObject json =(JSONObject)data;
								// The isSuperjourney object is optional; when it is absent, the
								// response is treated as a plain journey.
								JSONObject tmpJson = json.optJSONObject("isSuperjourney");
								boolean isJourneyProduct =false;
								String productId=null;
								if(tmpJson!=null){
									isJourneyProduct =Tools.getBoolean(tmpJson, "boolSuperjourney");
									productId=tmpJson.optString("superjourneyId");
								}
								// The product page opens only when both the flag and
								// host.showSpotView are true. For example, boolSuperjourney true
								// with showSpotView false still builds the normal detail.
								if(isJourneyProduct&&host.showSpotView){
									handler.sendMessage(handler.obtainMessage(HANDLER_OPEN_PRODUCT, productId));
								}
								else{
									JourneyDetail journey=new JourneyDetail((JSONObject)data,null,host.showSpotView);
									handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, journey));

								}
							}catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
								if(!host.isFinishing()) {
									handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
								}
								// The host is finished after any parse failure, whether or not the
								// toast was sent.
								host.finish();
							}
						}

						@Override
						protected void onError(int code, String message, Exception e) {
							ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
							if(code == 10) {
								handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
							}
							else if(code != -99998) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, message));
							}
							// Every request error closes the detail screen, including the
							// token-invalid case.
							host.finish();
						}

					}
			);
		}
	}

	/**
	 * Expects App.SELF to be set, because the token is read below without a null check. The
	 * callback is built first so that it and the request share the same final action.
	 */
	public void favorite(final int action, String type) {
		final String journeyId = String.valueOf(host.id);
		JsonHttpResponse response = new JsonHttpResponse() {

			@Override
			protected void onComplete(Object jsonData) {
				ELog.i("Data:" + jsonData.toString());
				// Stays null for the query action, so handleMessage refreshes the icon without
				// showing a toast.
				String toast = null;
				try {
					if(action == FAVORITE_ACTION_ADD) {
						host.journey.isFavorite = true;
						toast = host.getString(R.string.add_favorite_success);
					}
					else if(action == FAVORITE_ACTION_REMOVE) {
						host.journey.isFavorite = false;
						toast = host.getString(R.string.remove_favorite_success);
					}
					else {
						// For a query, the journey counts as a favorite only when the field equals
						// the string "1"; a missing field throws, is logged, and the state message
						// is still sent.
						JSONObject json = (JSONObject)jsonData;
						host.journey.isFavorite = "1".equals(json.getString("isFavorite"));
					}
				}
				catch(Exception exception) {
					ELog.e(exception);
					exception.printStackTrace();
				}
				// Sent even after an exception, so the favorite view always resyncs with
				// host.journey.
				handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_FAVORITE_STATE, toast));
			}

			@Override
			protected void onError(int code, String message, Exception e) {
				ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
				if(code == 10) {
					handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
				}
				else if(code != -99998) {
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, message));
				}
			}

		};
		RequestParams params;
		if(action == FAVORITE_ACTION_ADD) {
			params = HTTP.addFavorite(journeyId, type, App.SELF.getToken());
		}
		else if(action == FAVORITE_ACTION_REMOVE) {
			params = HTTP.removeFavorite(journeyId, type, App.SELF.getToken());
		}
		else {
			params = HTTP.isFavorite(journeyId, type, App.SELF.getToken());
		}
		if(params == null) return;
		Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
		Call call = NBSOkHttp2Instrumentation.newCall(App.http, request);
		call.enqueue(response);
	}
	/**
	 * Fetches offline-package metadata and reconciles it with host.downloadTask, optionally
	 * requesting a download afterwards. It does nothing when offline, and errors are only logged.
	 */
	protected void obtianOfflineInfo(final boolean isStarDownLoad){
		if(App.PHONE.isNetworkAvailable()) {
			final RequestParams params = HTTP.obtianOfflineInfo(host.id, App.SELF == null ? null : App.SELF.getToken());
			if(params == null) return;
			Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
			Call call = NBSOkHttp2Instrumentation.newCall(App.http, request);
			call.enqueue(new JsonHttpResponse() {
						@Override
						protected void onComplete(Object data) {
							ELog.i(data.toString());
							try {
								JSONObject jsonObject=(JSONObject)data;
								long length = Tools.getLong(jsonObject, "size");//下载包长度
								String signature = jsonObject.optString("hash");//检验下载包的hash
								String version = jsonObject.optString("updateTime");//下载包版本号
								String url = jsonObject.optString("downurl");//下载地址
								String extras = MyJourneyItem.dataToJson(host.journey.getMyJourneyData());
								// The user id is 0 when nobody is logged in.
								JourneyDownloadTask remoteTask = new JourneyDownloadTask(host.id,
										url,
										version,
										signature,
										length,
										App.SELF == null ? 0 : App.SELF.getId(),
										extras
								);
								// With no local task, the remote one is adopted and the download
								// UI is enabled on the handler's thread.
								if(host.downloadTask == null) {
									host.downloadTask = remoteTask;
									handler.post(new Runnable() {

										@Override
										public void run() {
											host.setDownloadable(true);
											host.updateDownload(host.downloadTask, host.isBeyondBoundary);
										}

									});
								}
								else if(!host.downloadTask.version.equals(remoteTask.version)) {//当前本地的版本和远端的版本不一致，说明有更新，应该重置下载
									// When the version differs, the stored task row and its old
									// files are removed before the task is replaced, and a
									// progress event announces the new task. When the version is
									// the same, the existing task is kept and the UI is not
									// touched.
									ELog.d("Version changed from " + host.downloadTask.version + " to " + remoteTask.version);
									JourneyDownloadTask.delete(host.id, App.DB);
									if(host.downloadTask.targetDir.exists()) {//删除本地旧文件
										FileTools.deleteAllFiles(host.downloadTask.targetDir);
									}
									host.downloadTask = remoteTask;
									DownloadProgressEvent eventProgress = new DownloadProgressEvent(
											8,
											remoteTask
									);
									BaseApplication.dispatchEvent(eventProgress);
									handler.post(new Runnable() {

										@Override
										public void run() {
											host.setDownloadable(true);
											host.updateDownload(host.downloadTask, host.isBeyondBoundary);
										}

									});
								}
								// Sent whether or not the task changed; the handler downloads only
								// when host.downloadTask is non-null.
								if(isStarDownLoad){
									handler.sendEmptyMessage(HANDLER_START_DOWNLOAD);
								}
							}catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
							}
						}

						@Override
						protected void onError(int code, String message, Exception e) {
							ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (e == null ? null : e.getMessage()));
						}
					}
			);
		}
	}

	/**
	 * Dismisses loading for every message type before dispatching on what. It returns false only
	 * when a product message has an empty id.
	 */
	@Override
	public boolean handleMessage(Message message) {
		host.dismissLoading();
		if(message.what == HANDLER_TOAST) {
			host.showToast((String)message.obj, Toast.LENGTH_SHORT);
		}
		else if(message.what == HANDLER_UPDATE_FAVORITE_STATE) {
			if(message.obj instanceof String) host.showToast((String)message.obj, Toast.LENGTH_SHORT);
			host.updateFavorite();
		}
		else if(message.what == HANDLER_UPDATE) {
			// The journey is replaced even with null; a null value just skips the view updates.
			host.journey = (JourneyDetail)message.obj;
			if(host.journey != null)  {
				// Price data is fetched only in spot view; otherwise ordering is disabled with a
				// zero price and the order views refresh at once.
				if(host.showSpotView){
					obtainPriceData();
				}else{
					host.journey.isAllowOrder=false;
					host.journey.isShowPrice=false;
					host.journey.totalPrice=0;
					host.updateOrderViewState(true);
					host.updatePriceState();
				}
				//如果被显示的攻略是自己的  在第一次打开页面时更新UI
				if(host.isJourneyAuthor()){
					// Download is enabled only for the author when no offline directory exists
					// yet; for every other user it is disabled.
					if(!host.hasOfflineDir()){
						host.setDownloadable(true);
						host.updateDownload(host.downloadTask, host.isBeyondBoundary);
					}
				}else{
					host.setDownloadable(false);
				}
				host.updateViewState(true);
				host.update();
			}
		}else if(message.what == HANDLER_OPEN_PRODUCT) {
				// The id is stored before the emptiness check, and an empty id leaves the
				// container unchanged.
				host.productId=(String) message.obj;
				if(TextUtils.isEmpty(host.productId))return false;
				host.containerRoot.removeAllViews();
				// -1 is MATCH_PARENT, so the root view fills the emptied container in both
				// directions.
				host.containerRoot.addView(host.reactRootView, -1, -1);
				Bundle productBundle = OrderActivity.getProductDetailBundle(host.productId,-1);
				// Unmounting first tears down any application already running in this root view
				// before the product page starts.
				host.reactRootView.unmountReactApplication();
				// 启动APP
				host.reactRootView.startReactApplication(host.reactInstanceManager, "OrderMain",productBundle);
		}
		else if(message.what == HANDLER_OBTAIN_PRICE_SUCCESS) {
				host.updateOrderViewState(true);
				host.updatePriceState();
		}else if(message.what==HANDLER_START_DOWNLOAD){
				if(host.downloadTask!=null)host.download();
		}
		else if(message.what == HANDLER_TOKEN_INVALID) {
			LoginActivity.handleTokenInvalid();
		}
		return true;
	}

}
