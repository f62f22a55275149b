package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay (not served by any registry): the layer
 * showing one's own position, which MapView draws as a dot at its centre.
 */
public class MyLocationOverlay extends Overlay {

	LocationData data;
	Drawable marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
