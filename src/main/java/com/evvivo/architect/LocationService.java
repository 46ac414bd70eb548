package com.evvivo.architect;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Hands the device's location to the engine: from the GPS and network providers when one is
 * enabled, else from the app (manual location).
 */
public class LocationService implements LocationListener {

	// minimal time between two provider updates
	private static final long UPDATE_MILLIS = 1000;

	private final LocationManager locationManager;
	private long nativeHandle;
	private boolean manualLocationEnabled = false;

	/**
	 * @param context
	 *            the Activitys context
	 */
	public LocationService(final Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @param nativeHandle
	 *            handle of the native architect view; nothing is sent before
	 */
	public void connectNative(final long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * Requests updates from the enabled providers, or enables manual location when there is none.
	 */
	public void onResume() {
		// Starts true and is cleared by the first enabled provider, so manual location holds only
		// when both GPS and network are off.
		manualLocationEnabled = true;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// At most one update per second, with 0 m minimum distance, so updates come even
				// when standing still. Both providers may feed this listener.
				locationManager.requestLocationUpdates(provider, UPDATE_MILLIS, 0, this);
				manualLocationEnabled = false;
			}
		}
	}

	/**
	 * Stops the provider updates.
	 */
	public void onPause() {
		// Removes the registrations of both providers.
		locationManager.removeUpdates(this);
	}

	/**
	 * @return true if the app sets the location, as no provider was enabled
	 */
	public boolean isManualLocationEnabled() {
		return manualLocationEnabled;
	}

	/**
	 * Hands a location without altitude to the engine.
	 */
	public void updateLocation(final double latitude, final double longitude, final String provider, final float accuracy, final long time) {
		updateLocationWithAltitude(latitude, longitude, Double.NaN, provider, accuracy, time);
	}

	/**
	 * Hands a location to the engine.
	 */
	public void updateLocationWithAltitude(final double latitude, final double longitude, final double altitude, final String provider,
			final float accuracy, final long time) {
		// 0 means not connected. Locations before connectNative are dropped.
		if (nativeHandle != 0) {
			setLocation(nativeHandle, latitude, longitude, altitude, provider, accuracy, time);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// A missing altitude becomes NaN, not 0, which would read as sea level.
		updateLocationWithAltitude(location.getLatitude(), location.getLongitude(), location.hasAltitude() ? location.getAltitude() : Double.NaN,
				location.getProvider(), location.getAccuracy(), location.getTime());
	}

	// altitude is NaN when unknown
	private native void setLocation(long nativeHandle, double latitude, double longitude, double altitude, String provider, float accuracy, long time);
}
