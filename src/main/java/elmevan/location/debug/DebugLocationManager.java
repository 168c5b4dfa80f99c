/*
 * Supplies debug coordinates from a server instead of a device fix. requestLocation runs the base
 * request, then starts a daemon Timer on the App.THREAD executor that polls an HTTP endpoint,
 * keyed by device id, every 30 seconds. A reply with status 0 writes latitude and longitude into
 * the listener's location, fires onUpdateLocation and cancels the timer. A missing network, an
 * exception or a non-success reply simply waits for the next tick.
 */
package elmevan.location.debug;

import android.content.Context;
import android.text.format.DateUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.okhttp2.NBSOkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixrivel.travel.App;
import com.ixrivel.travel.http.HTTP;

import elmevan.http.RequestParams;
import elmevan.location.HSZLocationManager;
import elmevan.system.ELog;
import elmevan.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DebugLocationManager extends HSZLocationManager{

	public DebugLocationManager(Context context) {
		super(context);
		listener = new DebugLocationListener(context, null);
	}

	@Override
	public void registerListener() {
		registerReceiver();
	}

	@Override
	public void unregisterListener() {
		unregisterReceiver();
	}
	
	@Override
	public void requestLocation() {
		super.requestLocation();
		App.THREAD.execute(new Runnable() {
			
			@Override
			public void run() {
				// Each requestLocation call starts its own ObtainLocationTask with its own Timer,
				// so repeated calls poll in parallel until each one gets a status 0 reply.
				new ObtainLocationTask().start();
			}
		});
		/* 发送HTTP请求获取调试用的经纬度位置信息 */
	}
	
	/* 定时请求调试位置，获取成功后停止 */
	private class ObtainLocationTask{
		/**
		 * Passing true makes the timer thread a daemon, so it does not keep the process alive.
		 */
		private Timer timer = new Timer(true);
		
		private TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				if (App.PHONE.isNetworkAvailable()) {
					try {
						RequestParams params = HTTP.getDebugLocationData(App.PHONE.getDeviceId());
						// A null params object skips this tick, and the timer keeps running.
						if (params != null) {
							OkHttpClient http = App.http;
							Request request = NBSOkHttp2Instrumentation.build(params.toRequestBuilder());
							Response resp = NBSOkHttp2Instrumentation.newCall(http, request).execute();
							if (resp.isSuccessful()) {
								String jsonString = resp.body().string();
								ELog.i(jsonString);
								JSONObject root = NBSJSONObjectInstrumentation.init(jsonString);
								int status = Tools.getInt(root, "status");
								if (status == 0) {
									/* 通知更新位置信息 */
									JSONObject data = root.getJSONObject("data");
									listener.getLocation().setLatitude(Tools.getDouble(data, "latitude"));
									listener.getLocation().setLongitude(Tools.getDouble(data, "longitude"));
									listener.onUpdateLocation();
									timer.cancel();
								}
							} else {
								resp.body().close();
							}
						}
					} catch (Exception e) {
						ELog.e(e);
						
						e.printStackTrace();
					}
				}
			}
		};
		
		public void start() {
			timer.scheduleAtFixedRate(task, 0, 30 * DateUtils.SECOND_IN_MILLIS);
		}
	}

}
