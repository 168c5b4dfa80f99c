/*
 * Drives the Baidu location SDK. The constructor configures a LocationClient for high-accuracy
 * fixes every five minutes, with the address included by default. registerListener hooks the
 * BaiduLocationListener in and starts the client, and unregisterListener reverses both steps.
 * requestLocation adds an immediate SDK request on top of the base behaviour.
 */
package elmevan.location.baidu;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import elmevan.location.HSZLocationManager;

import java.util.concurrent.TimeUnit;

public class BaiduLocationManager extends HSZLocationManager{
	protected LocationClient client;
	
	public BaiduLocationManager(Context context) {
		this(context, true);
	}
	
	public BaiduLocationManager(Context context, boolean isNeedAddress) {
		super(context);
		listener = new BaiduLocationListener(context, null);
		
		/* 设置百度定位客户端参数 */
		client = new LocationClient(context);//定位SDK的核心类
		LocationClientOption option = new LocationClientOption();//定位的相关配置 
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		// TimeUnit gives 300000 ms, which fits easily in the int cast.
		option.setScanSpan((int) TimeUnit.MINUTES.toMillis(5));//定时定位间隔5分钟
		option.setIsNeedAddress(isNeedAddress);
		option.setNeedDeviceDirect(true);		
		client.setLocOption(option);
	}

	@Override
	public void registerListener() {
		registerReceiver();
		
		// The cast holds because the constructor assigns a BaiduLocationListener.
		client.registerLocationListener((BDLocationListener)listener);
		client.start();
	}

	@Override
	public void unregisterListener() {
		unregisterReceiver();
		
		client.unRegisterLocationListener((BDLocationListener)listener);
		client.stop();
	}
	
	@Override
	public void requestLocation() {
		super.requestLocation();
		client.requestLocation();
	}

}
