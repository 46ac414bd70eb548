/*
 * Checks ArchitectView's lifecycle on a Robolectric device prepared by Device.createView:
 * construction, onCreate, onPostCreate, onResume and onPause, and onDestroy, each test with a
 * fresh view. The assertions read the view's child stack, the lines the engine writes that
 * Device.engineLog collects, and Robolectric shadows of the camera, location and sensor managers
 * and the web view. The tests call the view in the order it requires: onCreate, then onPostCreate,
 * then onResume and onPause, then onDestroy. Calling onPostCreate twice, or onPause before
 * onResume, is expected to throw IllegalStateException.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Jobs 1 to 5: the view's creation and lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchitectViewLifecycleTest {

	@Test
	public void constructionLoadsEngineOpensCameraAndStacksChildren() {
		ArchitectView view = Device.createView(false);

		// The four base children are checked by index from bottom to top, and the other tests rely
		// on index 3 being the web view.
		assertEquals(4, view.getChildCount());
		assertEquals(FrameLayout.class, view.getChildAt(0).getClass());
		assertEquals(SurfaceView.class, view.getChildAt(1).getClass());
		assertTrue(view.getChildAt(2) instanceof Gameplay3dView);
		assertTrue(view.getChildAt(3) instanceof ArchitectWebView);
		// the 3D view took the opened camera's view angle through the loaded engine
		assertTrue(Device.engineLog().contains("field of view 60.0"));
		// The camera opened during construction must still be held here; Device.camera reads it
		// through the view's cameraView field.
		assertFalse(shadowOf(Device.camera(view)).isReleased());
	}

	@Test
	public void onCreateRefusesKeyShowsSplashAndWatermarkAndStoresTracking() {
		ArchitectView view = Device.createView(false);
		// The WTTRACKED preference starts at zero, so a nonzero value after onCreate shows that
		// onCreate stored it.
		assertEquals(0, view.getContext().getSharedPreferences("WTTRACKED", 0).getLong("value", 0));

		view.onCreate(new ArchitectView.ArchitectConfig("some-key"));

		assertTrue(Device.engineLog().contains("licence key refused"));
		// Even with the key refused, onCreate adds two ImageViews above the four base children,
		// which makes six.
		assertEquals(6, view.getChildCount());
		assertTrue(view.getChildAt(4) instanceof ImageView);
		assertTrue(view.getChildAt(5) instanceof ImageView);
		assertTrue(view.getContext().getSharedPreferences("WTTRACKED", 0).getLong("value", 0) != 0);
		// Advancing the main looper by two seconds runs the delayed posts, and these remove the
		// splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the splash is gone, the watermark stays
		assertEquals(5, view.getChildCount());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) view.getChildAt(4).getLayoutParams()).gravity);
	}

	@Test
	public void onCreateWithoutKeyEmptiesView() {
		ArchitectView view = Device.createView(false);
		// The cast selects the String overload of onCreate, because a bare null would be ambiguous
		// with the ArchitectConfig overload.
		view.onCreate((String) null);
		// Without a key every child is removed, including the four added at construction.
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void onPostCreateCreatesCoreOnce() {
		ArchitectView view = Device.createView(false);
		view.onCreate("some-key");
		view.onPostCreate();

		// onPostCreate makes a core directory under the app cache dir and passes its absolute path
		// to the engine with the web view as callback listener, as the expected log line shows.
		File core = new File(view.getContext().getCacheDir(), "core");
		assertTrue(core.isDirectory());
		assertTrue(Device.engineLog().contains("core created in " + core.getAbsolutePath() + ", callback listener ArchitectWebView"));
		try {
			// A second onPostCreate must throw, so fail() is reached only if it returns normally.
			view.onPostCreate();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void onResumeAndOnPauseStartAndStopServices() {
		// Passing true enables both the GPS and the network provider, so onResume can register a
		// location listener on each.
		ArchitectView view = Device.createView(true);
		view.onCreate("some-key");
		view.onPostCreate();
		try {
			// onPause before onResume is rejected with IllegalStateException.
			view.onPause();
			fail();
		} catch (IllegalStateException expected) {
		}
		Camera camera = Device.camera(view);
		LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		SensorManager sensorManager = (SensorManager) view.getContext().getSystemService(Context.SENSOR_SERVICE);
		// The view's private serviceManager is the sensor listener, so it is read by reflection to
		// check registration.
		ServiceManager serviceManager = ReflectionHelpers.getField(view, "serviceManager");
		ArchitectWebView webView = (ArchitectWebView) view.getChildAt(3);

		view.onResume();
		assertTrue(shadowOf(camera).isPreviewing());
		// Exactly one update listener per provider is expected, not one shared across them.
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(shadowOf(sensorManager).hasListener(serviceManager));
		assertTrue(shadowOf(webView).wasOnResumeCalled());

		view.onPause();
		assertFalse(shadowOf(camera).isPreviewing());
		// After onPause no location listener remains on any provider.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertFalse(shadowOf(sensorManager).hasListener(serviceManager));
		assertTrue(shadowOf(webView).wasOnPauseCalled());
	}

	@Test
	public void onDestroyReleasesEverythingAndDeletesStorage() throws Exception {
		ArchitectView view = Device.createView(false);
		view.onCreate("some-key");
		view.onPostCreate();
		ArchitectWebView webView = (ArchitectWebView) view.getChildAt(3);
		File cached = new File(view.getContext().getCacheDir(), "core/world.js");
		// A file inside core lets the test check that onDestroy removes the whole directory and
		// not just its contents.
		assertTrue(cached.createNewFile());

		view.onDestroy();

		// indexOfChild returns -1 once the web view has been taken out of the view.
		assertEquals(-1, view.indexOfChild(webView));
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(shadowOf(Device.camera(view)).isReleased());
		assertFalse(cached.getParentFile().exists());
	}
}
