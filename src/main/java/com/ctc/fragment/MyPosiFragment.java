/*
 * Shows a map centred on the location held by the application object and re-centres it every two
 * minutes. onCreate gets the shared map manager, initialising it through the application if it is
 * still null, then reads the location. onCreateView sets up the map and starts a runnable that
 * repeatedly messages the handler. Each message runs getLongLat and then refreshMap. Coordinates
 * are kept as degrees × 1e6 because GeoPoint takes integer microdegrees.
 */
package com.ctc.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ctc.control.MainActivity;

import ktc.CTC_Driver.CtcApplication;
import ktc.CTC_Driver.R;

/**
 * 地图模块
 *
 */
public class MyPosiFragment extends CustomFragment {
	
	private MainActivity main;
	private View view=null;
	
	public BMapManager bmapMan = null;
	public MapView mapView = null;
	
	private Runnable runnable;
	
	/**
	 * Default centre in degrees × 1e6, used until the application supplies a real location.
	 */
	private double longitude = 116404000;
	private double latitude = 39915000;

	private LocationData locData = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.v("CtcMapActivity","刷新位置");
			getLongLat();
			refreshMap();
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main=(MainActivity) getActivity();
		bmapMan = ((CtcApplication) main.getApplication()).mBMapManager;
		if(bmapMan==null){
			((CtcApplication) main.getApplication()).initEngineManager(main.getApplicationContext());
			bmapMan=((CtcApplication) main.getApplication()).mBMapManager;
		}
		getLongLat();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_myposi,null);
		initView();
		initListener();
		return view;
	}
	
	private void initView(){
		mapView=(MapView) view.findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController(); 
		// GeoPoint takes latitude first, and the casts truncate to whole microdegrees.
		GeoPoint point = new GeoPoint((int)latitude, (int)longitude);  
		
		mapController.setCenter(point);
		mapController.setZoom(14); 
	}
	
	private void initListener(){
		
		// Each run sends one message and reschedules itself 120000 ms later. The first refresh
		// therefore happens at once, and later ones follow every two minutes until onDestroy
		// removes the callback.
		runnable=new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				handler.postDelayed(this, 1000*60*2); 
			}
		};
		handler.post(runnable);
		
	}
	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		mapView.destroy();
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	private void getLongLat() {
		locData = ((CtcApplication) main.getApplication()).locData; 
		
		// Double.MIN_VALUE marks a missing coordinate, and each axis keeps its previous value in
		// that case. A latitude of 39.9 is stored as 39900000.
		if(locData.latitude != Double.MIN_VALUE){
			latitude = locData.latitude * 1e6;
		}
		if(locData.longitude != Double.MIN_VALUE)
			longitude = locData.longitude * 1e6;
	}

	private void refreshMap(){
		// Each refresh builds a new overlay from the latest locData, adds it to the map and then
		// pans to the stored point.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mapView);
		myLocationOverlay.setData(locData);
		// 设置定位图标
		myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.car_icon));
		// 添加定位图层
		mapView.getOverlays().add(myLocationOverlay);
		// 修改定位数据后刷新图层生效
		mapView.refresh();
		MapController mapController= mapView.getController(); 
		GeoPoint point = new GeoPoint((int)latitude, (int)longitude);  
		mapController.animateTo(point);
	}
}
