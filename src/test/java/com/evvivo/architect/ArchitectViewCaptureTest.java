/*
 * Robolectric tests that drive an ArchitectView through screen capture and culling distance. Each
 * test gets a view from Device, runs onCreate and onPostCreate, and drains the main looper. The
 * capture tests then call awaitCapture before checking the bitmap the callback stored or the bytes
 * written to a file. The callback keeps the bitmap and the thread it arrived on in shared fields,
 * which the assertions read.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 10 and 11: screen capture and culling distance, through the 3D view and the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchitectViewCaptureTest {

	private ArchitectView view;
	/**
	 * A one-element array lets the anonymous callback store the bitmap; it stays null until a
	 * capture arrives.
	 */
	private final Bitmap[] captured = new Bitmap[1];
	private Thread capturedOn;
	private final ArchitectView.CaptureScreenCallback callback = new ArchitectView.CaptureScreenCallback() {
		@Override
		public void onScreenCaptured(final Bitmap arCamFrame) {
			captured[0] = arCamFrame;
			capturedOn = Thread.currentThread();
		}
	};

	@Before
	public void createView() {
		view = Device.createView(false);
		view.onCreate("some-key");
		view.onPostCreate();
		// Runs whatever setup posted to the main looper before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waits until the GL thread has run what was queued, then runs what it posted to the UI thread
	private void awaitCapture() throws InterruptedException {
		// GLSurfaceView runs queued events in order, so this latch counts down only after the
		// capture queued before it has run.
		CountDownLatch done = new CountDownLatch(1);
		((Gameplay3dView) view.getChildAt(2)).queueEvent(done::countDown);
		// Fails instead of hanging if the GL thread stalls.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void captureCamGivesFrameOfViewSize() throws Exception {
		view.captureScreen(ArchitectView.CaptureScreenCallback.CAPTURE_MODE_CAM, callback);
		awaitCapture();
		// Without this, a zero-size view would let the size checks below pass trivially.
		assertTrue(view.getWidth() > 0);
		assertEquals(view.getWidth(), captured[0].getWidth());
		assertEquals(view.getHeight(), captured[0].getHeight());
	}

	@Test
	public void captureCamAndWebViewGivesComposite() throws Exception {
		// Robolectric's web view leaves its frame to a browser engine it lacks: give it the frame
		// a device's web view has, the whole view
		ReflectionHelpers.setField(View.class, view.getChildAt(3), "mRight", view.getWidth());
		ReflectionHelpers.setField(View.class, view.getChildAt(3), "mBottom", view.getHeight());
		view.captureScreen(ArchitectView.CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW, callback);
		awaitCapture();
		// The composite must reach the callback on the UI thread.
		assertEquals(Looper.getMainLooper().getThread(), capturedOn);
		assertEquals(view.getWidth(), captured[0].getWidth());
		assertEquals(view.getHeight(), captured[0].getHeight());
	}

	@Test
	public void captureToStreamWritesPng() throws Exception {
		File file = File.createTempFile("capture", ".png");
		FileOutputStream out = new FileOutputStream(file);
		view.captureScreen(ArchitectView.CaptureScreenCallback.CAPTURE_MODE_CAM, out);
		awaitCapture();
		out.close();
		byte[] signature = new byte[4];
		new FileInputStream(file).read(signature);
		// ISO-8859-1 maps each byte to one char, so 0x89 survives as the PNG signature's first
		// character.
		assertEquals("\u0089PNG", new String(signature, "ISO-8859-1"));
	}

	@Test
	public void captureRefusesOtherModes() {
		try {
			// fail() is reached only if mode 2 is accepted.
			view.captureScreen(2, callback);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void cullingDistanceGoesThroughEngine() {
		assertEquals(Float.MAX_VALUE, view.getCullingDistance(), 0f);
		view.setCullingDistance(250f);
		assertEquals(250f, view.getCullingDistance(), 0f);
		// The log shows the value reached the engine, not just a Java field.
		assertTrue(Device.engineLog().contains("culling distance 250.0"));
	}
}
