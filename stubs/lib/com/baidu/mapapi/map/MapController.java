package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController (not served by any registry): keeps the centre
 * and zoom of its MapView; moving is immediate.
 */
public class MapController {

	private final MapView mapView;
	private GeoPoint center;
	private int zoom;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}
}
