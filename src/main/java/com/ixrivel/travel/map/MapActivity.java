/*
 * Shows one location on an osmdroid map, centred at zoom 15 and marked with a pin icon. On first
 * creation the coordinates come from the intent extras that start puts in. After recreation they
 * come from the bundle that onSaveInstanceState writes under the same keys. The title bar's left
 * image closes the activity.
 */
package com.ixrivel.travel.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import org.osmdroid.api.IMapController;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapActivity extends BaseActivity implements View.OnClickListener
{
	protected GeoPoint target;
	protected MapView map;

	protected TitleBar barTitle;
	
	private float latitude;
	private float longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		if(savedInstanceState == null)
		{
			Intent intent = getIntent();
			// A missing extra defaults to 0, so an intent without coordinates centres the map at
			// latitude 0, longitude 0.
			latitude = intent.getFloatExtra("param1", 0);
			longitude = intent.getFloatExtra("param2", 0);
		}else
		{
			latitude = savedInstanceState.getFloat("param1");
			longitude = savedInstanceState.getFloat("param2");
		}

		target = new GeoPoint(latitude, longitude);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);
		
		new MapBoxTileSource().retrieveMapBoxMapId(this);
		ITileSource tileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;

		map = (MapView) findViewById(R.id.map);
		map.setTileSource(tileSource);
		map.setMultiTouchControls(true);

		IMapController mapController = map.getController();
		mapController.setZoom(15);
		mapController.setCenter(target);
		
		Marker m = new Marker(map);
		m.setIcon(getResources().getDrawable(R.drawable.icon_location_marker));
		m.setPosition(target);
		// Anchor (0.5, 1.0) places the bottom centre of the icon on the target, so the pin's tip
		// marks the point.
		m.setAnchor(0.5f, 1.0f);
		map.getOverlays().add(m);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The keys must match those read in onCreate, and the values are floats, matching getFloat
		// there.
		outState.putFloat("param1", latitude);
		outState.putFloat("param2", longitude);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v)
	{
		NBSEventTrace.onClickEvent(v);
		// The reference comparison works because the same left image view got this listener in
		// onCreate.
		if(v == barTitle.getLeftImageView())
		{
			finish();
		}
	}
	
	/**
	 * 启动地图页面
	 * @param context 上下文
	 * @param latitude 目的地纬度
	 * @param longitude 目的地经度
	 */
	public static void start(Context context, float latitude, float longitude)
	{
		Intent intent = new Intent(context, MapActivity.class);
		// The values are put as floats, which getFloatExtra in onCreate needs. A double extra
		// under the same key would be read as the default 0.
		intent.putExtra("param1", latitude);
		intent.putExtra("param2", longitude);
		context.startActivity(intent);
	}
}
