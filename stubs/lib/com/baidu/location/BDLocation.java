package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix. */
public class BDLocation {

	private final double latitude, longitude;
	private final float radius;
	private final String addrStr;

	BDLocation(double latitude, double longitude, float radius, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** The address, or null when there is none. */
	public String getAddrStr() {
		return addrStr;
	}
}
