package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.evvivo.architect.ArchitectView.SensorAccuracyChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CameraView;

/**
 * Runs the services of the view: camera, location, orientation and compass.
 */
public class ServiceManager implements SensorEventListener {

	private final CameraView cameraView;
	private final LocationService locationService;
	private final SensorManager sensorManager;
	/**
	 * Copy-on-write, so listeners can be added or removed while onAccuracyChanged is iterating.
	 */
	private final List<SensorAccuracyChangeListener> accuracyListeners = new CopyOnWriteArrayList<SensorAccuracyChangeListener>();
	private OrientationEventListener orientationListener;

	/**
	 * @param activity
	 *            the Activity showing the view
	 * @param cameraView
	 *            the camera view
	 */
	public ServiceManager(final Activity activity, final CameraView cameraView) {
		this.cameraView = cameraView;
		locationService = new LocationService(activity);
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * @param orientationListener
	 *            told when the device turns
	 */
	public void setOrientationListener(final OrientationEventListener orientationListener) {
		this.orientationListener = orientationListener;
	}

	/**
	 * @return the location service
	 */
	public LocationService getLocationService() {
		return locationService;
	}

	/**
	 * @param listener
	 *            told when the compass accuracy changes
	 */
	public void registerSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		accuracyListeners.add(listener);
	}

	/**
	 * @param listener
	 *            no longer told
	 */
	public void unregisterSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		accuracyListeners.remove(listener);
	}

	/**
	 * @param nativeHandle
	 *            handle of the native architect view
	 */
	public void connectNative(final long nativeHandle) {
		locationService.connectNative(nativeHandle);
	}

	/**
	 * Starts the services.
	 */
	public void onResume() {
		cameraView.onResume();
		locationService.onResume();
		// setOrientationListener must be called before onResume, or this throws.
		orientationListener.enable();
		// Without a magnetometer, no accuracy changes are reported.
		Sensor compass = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (compass != null) {
			sensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Stops the services.
	 */
	public void onPause() {
		// Stops the services in the reverse order of onResume. This removes every sensor
		// registered for this listener.
		sensorManager.unregisterListener(this);
		orientationListener.disable();
		locationService.onPause();
		cameraView.onPause();
	}

	/**
	 * Releases the camera.
	 */
	public void onDestroy() {
		// Only here is the camera released. onPause just stops the preview so that onResume can
		// restart it.
		cameraView.release();
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		// accuracy is one of SensorManager's SENSOR_STATUS_ values. Only the compass is
		// registered, so only its changes arrive.
		for (SensorAccuracyChangeListener listener : accuracyListeners) {
			listener.onCompassAccuracyChanged(accuracy);
		}
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// only the compass accuracy is used here
	}
}
