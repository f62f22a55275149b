package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData (not served by any registry): a position;
 * latitude and longitude stay Double.MIN_VALUE until there is a fix.
 */
public class LocationData {

	public double latitude = Double.MIN_VALUE;
	public double longitude = Double.MIN_VALUE;
	public float accuracy;
	public float direction;
}
