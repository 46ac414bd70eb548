package com.evvivo.architect;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.evvivo.architect.ArchitectView.CaptureScreenCallback;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.ArchitectRenderer;

/**
 * The 3D layer: a translucent GL surface over the camera preview, drawn by the native gameplay
 * engine.
 */
public class Gameplay3dView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private final Gameplay gameplay;
	private ArchitectRenderer renderListener;
	/**
	 * Volatile because it is written on the UI thread and read on the GL thread in onDrawFrame.
	 */
	private volatile boolean nativeConnected = false;

	/**
	 * @param context
	 *            the Activitys context
	 */
	public Gameplay3dView(final Context context) {
		super(context);
		gameplay = new Gameplay(context);
		setEGLContextClientVersion(2);
		// 8 bits per channel including alpha, a 16-bit depth buffer, and no stencil. The alpha and
		// the translucent holder let the preview show where nothing is drawn.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Must come after the EGL settings, because GLSurfaceView rejects them once a renderer is
		// set.
		setRenderer(this);
	}

	/**
	 * @param parameters
	 *            the camera's parameters, whose view angle the 3D scene takes
	 */
	public void setCameraParameters(final Camera.Parameters parameters) {
		gameplay.setFieldOfView(parameters.getHorizontalViewAngle());
	}

	/**
	 * Tells the engine the display's current rotation.
	 */
	public void updateOrientation() {
		gameplay.orientationChanged(((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
	}

	/**
	 * @param renderListener
	 *            reads the drawn frames
	 */
	public void setRenderListener(final ArchitectRenderer renderListener) {
		this.renderListener = renderListener;
	}

	/**
	 * @param nativeHandle
	 *            handle of the native architect view to draw for
	 */
	public void connectNative(final long nativeHandle) {
		gameplay.connectNative(nativeHandle);
	}

	/**
	 * Frames are drawn from now on.
	 */
	public void onNativeConnected() {
		nativeConnected = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		gameplay.onResume();
	}

	@Override
	public void onPause() {
		// The engine pauses before the GL thread stops. This is the reverse of onResume.
		gameplay.onPause();
		super.onPause();
	}

	/**
	 * Destroys the native engine.
	 */
	public void release() {
		gameplay.onDestroy();
	}

	/**
	 * @param cullingDistanceMeters
	 *            distance beyond which objects are not drawn
	 */
	public void setCullingDistance(final float cullingDistanceMeters) {
		gameplay.setCullingDistance(cullingDistanceMeters);
	}

	/**
	 * @return distance beyond which objects are not drawn
	 */
	public float getCullingDistance() {
		return gameplay.getCullingDistance();
	}

	/**
	 * Draws a frame on the GL thread and hands it to the callback.
	 * 
	 * @param callback
	 *            gets the frame
	 */
	public void captureScreen(final CaptureScreenCallback callback) {
		// Queued so the draw and the read run on the GL thread with the context current.
		// renderListener must be set first.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// Draws a fresh frame so that the read gets this frame's pixels.
				onDrawFrame(null);
				renderListener.captureFrame(getWidth(), getHeight(), callback);
			}
		});
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		gameplay.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		gameplay.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(final GL10 gl) {
		// Until onNativeConnected, frames are left empty.
		if (nativeConnected) {
			gameplay.onDrawFrame();
		}
	}
}
