/*
 * Runs ExampleActivity end to end on the Robolectric device and prints what happens instead of
 * asserting. It sets up the device, then lets the activity create the view, load its world and
 * resume. It prints the children before and after the two-second delay, sets a location and
 * culling distance, and captures the screen to target/capture.png. Finally it takes the activity
 * through pause, stop and destroy and prints the engine log.
 */
package com.evvivo.architect.example;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example app on the Robolectric device: prints the view's children, what reached the
 * engine stand-in, and writes a screen capture to target/capture.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// false leaves the location providers off, so the setLocation call below is used.
		Device.setUp(false);
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ArchitectView view = controller.get().getArchitectView();
		System.out.println("children of the view, bottom to top:");
		print(view);
		System.out.println("world loaded from " + shadowOf((WebView) view.getChildAt(3)).getLastLoadedUrl());
		// Idling two seconds runs the delayed removal of the splash before the second print.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("after two seconds:");
		print(view);

		view.setLocation(47.07, 15.44, 4f);
		view.setCullingDistance(500f);
		System.out.println("culling distance " + view.getCullingDistance());
		File capture = new File("target/capture.png");
		FileOutputStream out = new FileOutputStream(capture);
		view.captureScreen(ArchitectView.CaptureScreenCallback.CAPTURE_MODE_CAM, out);
		// the capture runs on the 3D view's GL thread: wait for the event queued after it
		CountDownLatch captured = new CountDownLatch(1);
		((GLSurfaceView) view.getChildAt(2)).queueEvent(captured::countDown);
		// The GL thread runs queued events in order, so once the latch counts down the capture
		// queued before it has finished; the wait is capped at ten seconds.
		captured.await(10, TimeUnit.SECONDS);
		// The stream is closed only after the capture has had its chance to write to it.
		out.close();
		System.out.println("screen captured to " + capture + ", " + capture.length() + " bytes");
		// ExampleActivity forwards the pause and destroy calls to the view, which stops its
		// services and releases the camera.
		controller.pause().stop().destroy();
		// The engine lines are printed after destroy, so they include the teardown calls too.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArchitectEngine")) {
			System.out.println("engine: " + item.msg);
		}
	}

	private static void print(final ViewGroup view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			System.out.println("  " + child.getClass().getSimpleName());
		}
	}
}
