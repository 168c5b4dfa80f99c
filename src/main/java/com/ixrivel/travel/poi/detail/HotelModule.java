/*
 * Handles hotel room interactions on the POI detail screen. It listens for PoiEvent clicks, shows
 * a room detail panel over the activity, and fetches a room list or an order code over HTTP.
 * Network callbacks never touch views themselves; they post messages to a Handler owned by this
 * module, and handleMessage then updates host.roomView, shows a toast, or finishes the host with a
 * result. Ordering a room hides the panel, requests a code, and rewrites host.paramsJson with that
 * code before returning it to the calling activity.
 */
package com.ixrivel.travel.poi.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomProduct;
import com.ixrivel.travel.poi.detail.hotel.HotelRoomProductDetailPanelView;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.util.StatisticsUtil;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.widget.layer.CenterLayerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelModule extends elmevan.system.Module<PoiDetailActivity> implements Handler.Callback, HSZEventManager.HSZEventHandler {

	/*********************************************************************************************
	 ********************************************* Field *****************************************
	 ********************************************************************************************/
	/*********************************** View *****************************/
	private CenterLayerView viewHotelLayer;
	/**
	 * Both views stay null until the first room click. Once the panel exists, the layer has
	 * already been added to the activity content and is reused.
	 */
	private HotelRoomProductDetailPanelView viewHotelPanel;

	public final int HANDLER_TOKEN_INVALID = -1;
	/**
	 * For a toast message, msg.obj must be the String to show.
	 */
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	/**
	 * These are the room what codes handleMessage acts on, besides HANDLER_TOAST. They must stay
	 * distinct from each other and from the other codes.
	 */
	private final int HANDLER_UPDATE_HOTEL_ROOM = 12;
	private final int HANDLER_UPDATE_HOTEL_ROOM_CODE = 13;
	/**
	 * Built with this module as its callback and bound to the looper of the thread that constructs
	 * the module, so the HTTP callbacks below reach handleMessage on that thread.
	 */
	private final Handler handler = new Handler(this);


	/*********************************************************************************************
	 ********************************************* Function **************************************
	 ********************************************************************************************/
	@Override
	public void onCreate(PoiDetailActivity host) {
		super.onCreate(host);
	}

	/**
	 * 酒店详情框
	 */
	private void showHotelPanView(HotelRoomProduct data) {
		// Null data does nothing, so the layer is neither built nor shown.
		if (data != null) {
			// Only the panel is checked because both views are built together here, which keeps
			// the layer added to the content view just once.
			if (viewHotelPanel == null) {
				viewHotelLayer = new CenterLayerView(host);
				viewHotelLayer.setBackgroundResource(R.color.transparent_black_50p);
				viewHotelLayer.setPlayAnimation(true);
				// The layer starts hidden; host.showLayer below makes it visible.
				viewHotelLayer.setVisibility(View.GONE);
				host.addContentView(viewHotelLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				viewHotelPanel = new HotelRoomProductDetailPanelView(host);
				int paddingSuper = host.getResources().getDimensionPixelSize(R.dimen.padding_super);
				// The panel spans the full width minus padding_super on every side and is centred,
				// with its height following its content.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.setMargins(paddingSuper, paddingSuper, paddingSuper, paddingSuper);
				viewHotelLayer.setTargetView(viewHotelPanel, params);
			}
			// Refreshed on every call, so reopening the panel shows the room that was just
			// clicked.
			viewHotelPanel.update(data);
			host.showLayer(viewHotelLayer);
		}
	}

	private void obtainHotelRoomCode(final HotelRoomProduct data, int poiId, String jsonParams, long endTime) {
		// With no network only a toast appears. If HTTP returns no params, nothing is sent and
		// nothing is shown.
		if (!App.PHONE.isNetworkAvailable()) {
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			RequestParams params = HTTP.getPoiHotelRoomCode(poiId, endTime, jsonParams);
			if (params != null) {
				App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						try {
							ELog.i(dataObject.toString());
							// The string form of the whole response is used as the code.
							String code = dataObject.toString();
							if (code != null) {
								// Packed as [room, code]. handleMessage rejects any array whose
								// length is not 2 and reads the items in this order.
								Object[] params = new Object[2];
								params[0] = data;
								params[1] = code;
								handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_HOTEL_ROOM_CODE, params));
							}
						} catch (Exception e) {
							e.printStackTrace();
							// No toast is posted once the host is finishing, so a late reply does
							// not act on a closing screen.
							if (!host.isFinishing()) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
							}
						}
					}

					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						// Errors with code -99998 are logged but not shown to the user.
						if (code != -99998) {
							if (!host.isFinishing()) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
							}
						}
					}
				});
			}
		}
	}

	// 获取酒店房间信息
	protected void obtainHotelRoomData(int poiId, long startTime) {
		if (!App.PHONE.isNetworkAvailable()) {
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
		} else {
			RequestParams params = HTTP.getPoiHotelRoomProductListData(poiId, startTime);
			if (params != null) {
				App.http.newCall(params.toRequestBuilder().build()).enqueue(new JsonHttpResponse() {
					@Override
					protected void onComplete(Object dataObject) {
						try {
							ELog.i(dataObject.toString());
							// A response that is not an array fails this cast and lands in the
							// catch, which shows the generic error toast.
							JSONArray array = (JSONArray) dataObject;
							ArrayList<HotelRoomProduct> data = new ArrayList<>();
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									data.add(new HotelRoomProduct(array.optJSONObject(i)));
								}
							}
							// An empty array still sends an empty list. handleMessage ignores it,
							// so the room view keeps what it showed before.
							handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_HOTEL_ROOM, data));
						} catch (Exception e) {
							e.printStackTrace();
							if (!host.isFinishing()) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, host.getString(R.string.err_obtain_data)));
							}
						}
					}

					@Override
					protected void onError(int code, String msg, Exception e) {
						ELog.e("Error:" + code + " Msg:" + msg + " Exception:" + (e == null ? null : e.getMessage()));
						if (code != -99998) {
							if (!host.isFinishing()) {
								handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
							}
						}
					}
				});
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_TOAST) {
			host.showToast((String) msg.obj, Toast.LENGTH_SHORT);
		} else if (msg.what == HANDLER_UPDATE_HOTEL_ROOM) {
			ArrayList<HotelRoomProduct> data = (ArrayList<HotelRoomProduct>) msg.obj;
			if (data != null && data.size() > 0) {
				host.roomView.update(data);
			}
		} else if (msg.what == HANDLER_UPDATE_HOTEL_ROOM_CODE) {
			Object[] params = (Object[]) msg.obj;
			// A malformed payload is consumed without any action.
			if (params == null || params.length != 2) {
				return true;
			}
			HotelRoomProduct data = (HotelRoomProduct) params[0];
			String hotelCode = (String) params[1];
			try {
				// Every key of host.paramsJson is copied, the value under "key" is swapped for the
				// new code, and each value is URL-encoded as UTF-8. For example,
				// {"key":"old","q":"a b"} with code "C1" becomes {"key":"C1","q":"a+b"}.
				JSONObject json = new JSONObject(host.paramsJson);
				JSONObject paramsItem = new JSONObject();
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next().toString();// 得到json里面的键值
					String value;
					if ("key".equals(key)) {
						value = hotelCode;
					} else {
						value = json.optString(key);
					}
					paramsItem.put(key, URLEncoder.encode(value, "UTF-8"));// 进行编码
				}
				// 返回页面刷新
				Intent intent = new Intent();
				// The result carries the POI id as a string, the rebuilt params, the host's start
				// and end times, and the chosen room's description and price.
				intent.putExtra("id", String.valueOf(host.id));
				intent.putExtra("param1", paramsItem.toString());
				intent.putExtra("param2",host.startTime);
				intent.putExtra("param3",host.endTime);
				intent.putExtra("param4",data.roomTypeDescrible);
				intent.putExtra("param5",data.price);
				host.setResult(Activity.RESULT_OK, intent);
				// 关闭当前页面
				host.finish();
			} catch (Exception e) {
				// A bad paramsJson or an encoding failure is only logged; no result is set and the
				// page stays open.
				e.printStackTrace();
			}
		}
		// Every handled code returns false except the malformed case above.
		return false;
	}

	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		if (event instanceof PoiEvent) {
			PoiEvent poiEvent = (PoiEvent) event;
			int eventAction = poiEvent.eventAction;
			int type = poiEvent.type;
			Bundle extra = poiEvent.extras;
			// type 2: room item clicked; type 5: order clicked; action 3: click
			if (type == 2 && eventAction == 3) {
				HotelRoomProduct data = extra.getParcelable("data");
				if (data == null) {
					return false;
				}
				showHotelPanView(data);
				StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.show_room_detail, "id", String.valueOf(host.id));
				// Only this branch reports the event as consumed.
				return true;
			} else if (type == 5 && eventAction == 3) {
				// The panel is hidden before the null check, so an order click closes it even when
				// no room data comes with it.
				host.hideLayer(viewHotelLayer);
				HotelRoomProduct data = extra.getParcelable("data");
				if (data == null) {
					return false;
				}
				// Sends the host's id and end time along with the room's own jsonPrams.
				obtainHotelRoomCode(data, host.id, data.jsonPrams, host.endTime);
				StatisticsUtil.statistics(StatisticsBuilder.PoiDetail.room_order, "id", String.valueOf(host.id));

			}
		}
		// The order branch ends here too, so it returns false even after sending its request.
		return false;
	}
}
