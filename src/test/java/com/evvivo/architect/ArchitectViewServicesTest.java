/*
 * Tests ArchitectView's device services on a Robolectric device: manual and provider locations,
 * the AR support checks, compass-accuracy listeners, the flashlight and camera preview frames.
 * Most tests start from resumedView, which runs the full onCreate, onPostCreate and onResume
 * sequence, while the flash and frame tests use a view that has only been constructed. Results are
 * read from the engine log lines collected by Device.engineLog and from shadows of the system
 * services.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import unnamed.NeonCameraView;

/**
 * Jobs 9, 12, 13, 15 and 16: location, device support, compass accuracy, flashlight and camera
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchitectViewServicesTest {

	/**
	 * Runs the lifecycle up to onResume so that the location, sensor and camera services are
	 * started; locationProviders enables or disables GPS and network before the view is built.
	 */
	private static ArchitectView resumedView(final boolean locationProviders) {
		ArchitectView view = Device.createView(locationProviders);
		view.onCreate("some-key");
		view.onPostCreate();
		view.onResume();
		return view;
	}

	@Test
	public void manualLocationReachesEngineWithoutProviders() {
		ArchitectView view = resumedView(false);
		// With the providers disabled, setLocation values reach the engine marked FAKE. The
		// four-argument form carries an altitude, and the three-argument form logs none.
		view.setLocation(47.07, 15.44, 350.0, 5f);
		view.setLocation(47.08, 15.45, 8f);
		String log = Device.engineLog();
		// Coordinates are logged with six decimals, so 47.07 appears as 47.070000.
		assertTrue(log.contains("location 47.070000,15.440000 altitude 350.0 accuracy 5.0 from FAKE"));
		assertTrue(log.contains("location 47.080000,15.450000 accuracy 8.0 from FAKE"));
	}

	@Test
	public void providerFixesReachEngineAndManualLocationIsIgnored() {
		ArchitectView view = resumedView(true);
		// With the providers enabled this manual location is expected to be dropped, so no FAKE
		// line may appear.
		view.setLocation(47.07, 15.44, 5f);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.37);
		fix.setAccuracy(3f);
		shadowOf((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// idle runs the callbacks queued on the main looper, so the simulated fix reaches the
		// engine before the log is read.
		shadowOf(Looper.getMainLooper()).idle();

		String log = Device.engineLog();
		assertFalse(log.contains("FAKE"));
		assertTrue(log.contains("location 48.200000,16.370000 accuracy 3.0 from gps"));
	}

	@Test
	public void deviceSupportNeedsGlEs2CameraAndCompassForGeo() {
		Context context = Device.createView(false).getContext();
		// getSupportedARModeForDevice returns a bit mask, and the AND with GEO isolates the geo
		// bit.
		assertEquals(ArchitectView.ARMode.GEO, ArchitectView.getSupportedARModeForDevice(context) & ArchitectView.ARMode.GEO);
		assertTrue(ArchitectView.isDeviceSupported(context));
		assertFalse(ArchitectView.isLegacyDevice());

		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Without a magnetic field sensor, that is a compass, the GEO bit is cleared.
		shadowOf(sensorManager).removeSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		assertEquals(0, ArchitectView.getSupportedARModeForDevice(context) & ArchitectView.ARMode.GEO);

		// Without the camera feature the device counts as unsupported.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(ArchitectView.isDeviceSupported(context));

		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ConfigurationInfo glEs1 = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in its high 16 bits, so 0x10000 is GL ES 1.0.
		// Below ES 2 the whole mask is 0.
		glEs1.reqGlEsVersion = 0x10000;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(glEs1);
		assertEquals(0, ArchitectView.getSupportedARModeForDevice(context));
	}

	@Test
	public void compassAccuracyReachesRegisteredListenersOnly() {
		ArchitectView view = resumedView(false);
		final List<String> told = new ArrayList<String>();
		ArchitectView.SensorAccuracyChangeListener kept = new ArchitectView.SensorAccuracyChangeListener() {
			@Override
			public void onCompassAccuracyChanged(final int accuracy) {
				told.add("kept " + accuracy);
			}
		};
		ArchitectView.SensorAccuracyChangeListener removed = new ArchitectView.SensorAccuracyChangeListener() {
			@Override
			public void onCompassAccuracyChanged(final int accuracy) {
				told.add("removed " + accuracy);
			}
		};
		view.registerSensorAccuracyChangeListener(kept);
		view.registerSensorAccuracyChangeListener(removed);
		// The unregistered listener must not be told of changes, while the kept one still is.
		view.unregisterSensorAccuracyChangeListener(removed);

		SensorManager sensorManager = (SensorManager) view.getContext().getSystemService(Context.SENSOR_SERVICE);
		// The accuracy change is delivered to every sensor listener registered with the manager,
		// as the system would deliver it.
		for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
			listener.onAccuracyChanged(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		}

		// SENSOR_STATUS_ACCURACY_LOW is 1, so only the line "kept 1" may be recorded.
		assertEquals(List.of("kept 1"), told);
	}

	@Test
	public void flashTurnsTorchOnAndOff() {
		ArchitectView view = Device.createView(false);
		Camera camera = Device.camera(view);
		// setFlashEnabled already works on a view that has only been constructed: true sets torch
		// mode in the camera parameters and false sets it off.
		view.setFlashEnabled(true);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		view.setFlashEnabled(false);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void cameraFramesReachEngineOnceResumed() {
		ArchitectView view = Device.createView(false);
		view.onCreate("some-key");
		view.onPostCreate();
		Camera camera = Device.camera(view);
		// An NV21 frame has one luminance byte per pixel plus half as many chroma bytes. For
		// 640x480 that is 307200 + 153600 = 460800.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		shadowOf(camera).invokePreviewCallback(nv21);
		// Before onResume no frame is handed to the engine.
		assertFalse(Device.engineLog().contains("camera frame"));

		view.onResume();
		shadowOf(camera).invokePreviewCallback(nv21);

		// without NEON only the luminance plane is handed on
		boolean neon = ReflectionHelpers.getField(view, "cameraView") instanceof NeonCameraView;
		// With NEON all 460800 bytes are logged, and without it only the 307200 luminance bytes.
		assertTrue(Device.engineLog().contains("camera frame 640x480, " + (neon ? nv21.length : 640 * 480) + " bytes"));
	}
}
