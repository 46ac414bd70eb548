/*
 * Prepares the Robolectric device before a view is built and gives the tests shared helpers. setUp
 * must run before the view is constructed, because the view reads the camera parameters, GL
 * version, camera feature, compass and location providers. createView calls setUp, then places a
 * new view in a started Activity. The camera and engineLog helpers read state back: the camera
 * through reflection, and the engine's calls through the log tag ArchitectEngine.
 */
package com.evvivo.architect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives the Robolectric device what a real one has: camera view angles, GL ES 2, a camera, a
 * compass, location providers and the location permission.
 */
public class Device {

	public static void setUp(final boolean locationProviders) {
		// The parameters are set on an opened camera, which is then released so the view can open
		// it again. The view then gets view angles of 60 and 45 and a 640x480 preview, which is
		// where "field of view 60.0" in the engine log comes from.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "45");
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		camera.release();

		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		// 0x20000 is GL ES 2.0 in reqGlEsVersion's encoding, with the major version in the high 16
		// bits.
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A single flag switches GPS and network together.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationProviders);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationProviders);
		// Fine location permission is granted so the view can register for location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** A set up device with a new view as an Activity's content, before onCreate. */
	public static ArchitectView createView(final boolean locationProviders) {
		setUp(locationProviders);
		// setup takes the Activity through create, start and resume before the view is made.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArchitectView view = new ArchitectView(activity);
		activity.setContentView(view);
		return view;
	}

	/** The camera the view opened. */
	public static Camera camera(final ArchitectView view) {
		// Reads the camera field of the view's private cameraView field, so renaming either field
		// breaks these tests.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "cameraView"), "camera");
	}

	/** What reached the engine stand-in, one call a line. */
	public static String engineLog() {
		StringBuilder log = new StringBuilder();
		// Each log entry is one engine call, and the messages are joined with newlines so tests
		// can match substrings.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArchitectEngine")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}
}
