/*
 * Runs the fetching, sharing, weather and city-message work for an IndexCityFragment, reading and
 * writing the host's public fields such as data, cityId and the layer views. obtainData picks a
 * country or city request from host.isCountry(). Its network callback passes either the parsed
 * DestinationData or a toast message to handleMessage through a Handler, which stores the data on
 * the host and calls host.update(). The host must call onCreate, then initSharePanel and
 * initWeatherPanel, before share, updateWeather or showWeatherPanel can use the views built there.
 * As an event handler it answers DestinationEvent menu taps by opening a city message panel or a
 * POI list.
 */
package com.ixrivel.travel.destination.index.city;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.ixrivel.travel.App;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.destination.detail.CityCurrentMessagePanelView;
import com.ixrivel.travel.destination.detail.DestinationData;
import com.ixrivel.travel.destination.detail.DestinationEvent;
import com.ixrivel.travel.destination.detail.MenuItemData;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.platform.ShareController;
import com.ixrivel.travel.poi.list.PoiListMainActivity;
import com.ixrivel.travel.widget.SharePanelView;

import elmevan.event.HSZEventManager;
import elmevan.http.RequestParams;
import elmevan.system.ELog;
import elmevan.system.Module;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionModule extends Module<IndexCityFragment> implements Handler.Callback, HSZEventManager.HSZEventHandler {
	
	/**
	 * Menu item type that opens the city message panel; in handle, any type other than this one
	 * and "poi" is ignored.
	 */
	public static final String TYPE = "activity";
	
	/**
	 * Message codes read by handleMessage: HANDLER_TOAST carries a string resource id or any other
	 * object whose text is shown, and HANDLER_UPDATE carries a DestinationData.
	 */
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	
	/**
	 * Built with this module as its callback and no explicit Looper, so it is bound to the Looper
	 * of the thread that constructs the module, which is the thread that constructs the fragment;
	 * network results reach the host through it.
	 */
	private final Handler handler = new Handler(this);
	
	private ShareController controllerShare;
	private CityCurrentMessagePanelView viewCityCurrentMessagePanel;
	private CenterLayerView layerCityCurrentMessage;
	private SharePanelView viewSharePanel;
	private WeatherPanelView weatherPanelView;
	
	/**
	 * Runs when the share layer hides and shows the MainActivity tab bar again, undoing what
	 * share() does; it does nothing once there is no host or activity.
	 */
	private final BaseLayerView.OnHideListener onShareHideListener = new BaseLayerView.DefaultOnHideListener(){
		@Override
		public void onHide() {
			MainActivity activity;
			if(host == null){
				activity = null;
			}else{
				activity = (MainActivity) host.getActivity();
			}
			if(activity != null){
				activity.setTabContainerVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onCreate(IndexCityFragment host) {
		super.onCreate(host);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// A message that arrives after the host is gone or while its activity is finishing is
		// dropped, so a late reply never touches dead views.
		if(host == null || host.getBaseActivity() == null || host.getBaseActivity().isFinishing()){
			return true;
		}
		switch (msg.what) {
			case HANDLER_TOAST:
				host.dismissLoading();
				// Resource ids come as Integer so showToast resolves the string; anything else,
				// such as a server message, is shown through its toString().
				if(msg.obj instanceof Integer){
					host.showToast(((Integer) msg.obj).intValue(), Toast.LENGTH_SHORT);
				}else{
					host.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
				}
				break;
			case HANDLER_UPDATE: {
				host.dismissLoading();
				// The data is stored before update(), which rebuilds the whole page from
				// host.data.
				host.data = (DestinationData) msg.obj;
				host.update();
				break;
			}
		}
		return false;
	}
	
	@Override
	public boolean handle(HSZEventManager.HSZEvent event) {
		if(event instanceof DestinationEvent){
			DestinationEvent destinationEvent = (DestinationEvent) event;
			// Only action 1 is acted on, yet every event, of any type or action, is reported as
			// handled.
			switch(destinationEvent.eventAction){
				case 1:
					Bundle bToPass = destinationEvent.extras;
					if(bToPass != null){
						MenuItemData item = bToPass.getParcelable("data");
						// On a country page menu items are ignored.
						if(item != null && !host.isCountry()) {
							if(TYPE.equals(item.type)){
								showCityCurrentMessage(item.url);
							}else if("poi".equals(item.type)){
								// For "poi" items the url field holds a number, which is parsed
								// and passed to the POI list together with the current cityId.
								PoiListMainActivity.start(host.getContext(), "interestList", host.cityId, Integer.parseInt(item.url), false, null, 0);
							}
						}
					}
					break;
			}
		}
		return true;
	}
	
	public void initWeatherPanel() {
		weatherPanelView = new WeatherPanelView(host.getContext());
		weatherPanelView.setBackgroundColor(Color.YELLOW);
		// The layer starts hidden and is revealed later by showWeatherPanel.
		host.layerWeather.setVisibility(View.GONE);
		host.layerWeather.setTargetView(weatherPanelView);
	}
	
	public void updateWeather(){
		// Skips when no data has arrived or the forecast is empty, so the panel keeps its previous
		// contents.
		if (host.data == null || host.data.futureWeather.size() == 0) {
			return;
		}
		weatherPanelView.update(host.data.chineseName, host.data.englishName, host.data.timestamp, host.data.currentWeather, host.data.futureWeather);
	}
	
	public void showWeatherPanel() {
		// Expects host.data to be loaded; an empty forecast keeps the panel closed.
		if (host.data.futureWeather.size() == 0) {
			return;
		}
		host.showLayer(host.layerWeather);
	}
	
	public void initSharePanel() {
		// The panel is given this controller, so the data that share() adds to it later is what
		// the panel uses.
		controllerShare = new ShareController(host.getBaseActivity());
		viewSharePanel = new SharePanelView(host.getBaseActivity());
		viewSharePanel.setController(controllerShare);
		host.layerShare.setTargetView(viewSharePanel);
		host.layerShare.setOnHideListener(onShareHideListener);
		viewSharePanel.setLayerView(host.layerShare);
	}
	
	public void share(){
		// Without loaded share data nothing happens, and the layer does not open.
		if(host.data != null && host.data.share != null){
			String title = host.data.share.title;
			String content = host.data.share.content;
			String url = host.data.share.url;
			String imageUrl;
			// A share image already in the image loader's disk cache is shared as a local file
			// path; otherwise the cover URL is used.
			File imageFile = ImageLoader.getInstance().getDiskCache().get(host.data.share.imageUrl);
			if(imageFile.exists()){
				imageUrl = imageFile.getAbsolutePath();
			}else{
				imageUrl = host.data.coverUrl;
			}
			// Country pages report "countryindex" with the country id, and city pages report
			// "cityindex" with the city id.
			String type = host.isCountry() ? "countryindex" : "cityindex";
			controllerShare.setFrom(host.isCountry() ? "destination" : "city", host.isCountry() ? String.valueOf(host.countryId) : String.valueOf(host.cityId), type);
			controllerShare.addWeiboData(title, content, url, imageUrl);
			controllerShare.addQQSessionData(title, content, url, imageUrl, 0);
			controllerShare.addQZoneData(title, content, url, imageUrl, 0);
			controllerShare.addWeixinSessionData(title, content, url, imageUrl, 0);
			controllerShare.addWeixinCircleData(content, content, url, imageUrl, 0);
			host.showLayer(host.layerShare);
			// The tab bar is hidden while the share layer is up; onShareHideListener shows it
			// again.
			MainActivity activity;
			if(host == null){
				activity = null;
			}else{
				activity = (MainActivity) host.getActivity();
			}
			if(activity != null){
				activity.setTabContainerVisibility(View.GONE);
			}
		}
	}
	
	private void initCityCurrentMessagePanel() {
		// Built on first use and added over the whole activity content, so it covers the tabs as
		// well as the fragment.
		layerCityCurrentMessage = new CenterLayerView(host.getBaseActivity());
		layerCityCurrentMessage.setBackgroundResource(R.color.transparent_black_30p);
		layerCityCurrentMessage.setPlayAnimation(true);
		layerCityCurrentMessage.setVisibility(View.GONE);
		host.getBaseActivity().addContentView(layerCityCurrentMessage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewCityCurrentMessagePanel = new CityCurrentMessagePanelView(host.getBaseActivity());
		viewCityCurrentMessagePanel.setLayerView(layerCityCurrentMessage);
		Resources res = host.getResources();
		// The panel height is the screen height less the padding at top and bottom, and the panel
		// is centred: a 1920 px screen with 48 px padding gives 1920 - 96 = 1824 px.
		int height = res.getDisplayMetrics().heightPixels - res.getDimensionPixelSize(R.dimen.destination_detail_city_panel_padding) * 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layerCityCurrentMessage.setTargetView(viewCityCurrentMessagePanel, params);
	}
	
	private void showCityCurrentMessage(String string) {
		// An empty url shows nothing and leaves the panel uncreated.
		if (!TextUtils.isEmpty(string)) {
			if (layerCityCurrentMessage == null) {
				initCityCurrentMessagePanel();
			}
			viewCityCurrentMessagePanel.update(string);
			host.showLayer(layerCityCurrentMessage);
		}
	}
	
	public void obtainData() {
		// Without a network a toast is shown directly, and no loading indicator starts.
		if (!App.PHONE.isNetworkAvailable()) {
			host.showToast(R.string.err_network, Toast.LENGTH_SHORT);
			return ;
		}
		RequestParams requestParams;
		// When App.SELF is null the request carries a null token.
		String token = App.SELF == null ? null : App.SELF.getToken();
		if (host.isCountry()) {
			requestParams = HTTP.getCountry(token, host.countryId, host.coverSize, host.coverItemSize);
		} else {
			requestParams = HTTP.getCity(token, host.cityId, host.coverSize, host.coverItemSize);
		}
		// A null RequestParams skips the request, so no loading indicator is shown.
		if (requestParams != null) {
			Request request = NBSOkHttp2Instrumentation.build(requestParams.toRequestBuilder());
			host.showLoading(request.tag().toString());
			NBSOkHttp2Instrumentation.newCall(App.http, request).enqueue(new JsonHttpResponse() {
				@Override
				protected void onComplete(Object data) {
					try {
						ELog.i(data.toString());
						JSONObject json = (JSONObject) data;
						// A parse failure takes the toast path below and leaves the page as it
						// was.
						DestinationData destinationData = new DestinationData(json);
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, destinationData));
					} catch (JSONException e) {
						e.printStackTrace();
						// The string is resolved by the handler, after its guards have run.
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, Integer.valueOf(R.string.err_obtain_data)));
					}
				}
				
				@Override
				protected void onError(int code, String message, Exception exception) {
					ELog.e("Error:" + code + " Msg:" + message + " Exception:" + (exception == null ? null : exception.getMessage()));
					// a cancelled request shows no toast
					if (code == -99998){
						return;
					}
					// The message text is shown as the toast, and handleMessage also dismisses the
					// loading indicator.
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, message));
				}
			});
		}
	}
}
