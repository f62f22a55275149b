package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry): while started
 * it hands on the positions Android's LocationManager reports - the last known GPS (else network)
 * position at start and every scan span, and each GPS update - to its
 * listeners on the main thread.
 */
public class LocationClient {

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliverLastKnown();
			if (started && option.getScanSpan() >= 1000)
				handler.postDelayed(this, option.getScanSpan());
		}
	};

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (started)
				deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Geocoder geocoder;

	public LocationClient(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		try {
			if (locationManager != null && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,
						Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: only the last known positions, if readable
		}
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		if (locationManager != null)
			locationManager.removeUpdates(gpsListener);
	}

	private void deliverLastKnown() {
		if (!started || locationManager == null)
			return;
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// no location permission
		} catch (IllegalArgumentException e) {
			// no such provider
		}
		if (location != null)
			deliver(location);
	}

	private void deliver(Location location) {
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
				option.isNeedAddress() ? address(location) : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(bd);
	}

	/** The first address line Geocoder gives for the position, or null. */
	private String address(Location location) {
		try {
			if (!Geocoder.isPresent())
				return null;
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0)
				return null;
			return found.get(0).getAddressLine(0);
		} catch (Exception e) {
			return null;
		}
	}
}
