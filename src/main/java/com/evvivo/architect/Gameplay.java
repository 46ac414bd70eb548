/*
 * Wraps a native gameplay engine by forwarding each interface call to a native method of the same
 * name, passing the handle that the constructor gets from createNative. The handle is final, so
 * each instance stays bound to one native object for its whole life. onDestroy shuts the engine
 * down and then releases that handle, so it is the last call to make; connectNative links this
 * engine to another native object by its handle.
 */
package com.evvivo.architect;

import android.content.Context;

import unnamed.NativeBridge;

/**
 * Java wrapper around the native gameplay engine
 *  
 */
class Gameplay implements GameplayInterface, NativeBridge {

	private final Context context;
	/**
	 * Opaque native pointer, passed as the first argument of every private native call below.
	 */
	private final long nativeHandle;

	public Gameplay(final Context context) {

		this.context = context;
		// Created as soon as the object is built, so the native library must already be loaded;
		// otherwise the native call throws UnsatisfiedLinkError.
		this.nativeHandle = createNative();
	}

	@Override
	public void KeyPressed(final int keyCode) {
		KeyPressed(nativeHandle, keyCode);
	}

	@Override
	public void onDrawFrame() {
		onDrawFrame(nativeHandle);
	}

	@Override
	public void setResourcePath(final String resourcePath) {
		setResourcePath(nativeHandle, resourcePath);
	}

	@Override
	public void orientationChanged(final int orientation) {
		orientationChanged(nativeHandle, orientation);
	}

	@Override
	public void onSurfaceChanged(final int width, final int height) {
		onSurfaceChanged(nativeHandle, width, height);
	}

	@Override
	public void onSurfaceCreated() {
		onSurfaceCreated(nativeHandle);
	}

	@Override
	public void onPause() {
		onPause(nativeHandle);
	}

	@Override
	public void onResume() {
		onResume(nativeHandle);
	}

	@Override
	public void onDestroy() {
		// The engine is shut down first, while the handle is still valid, and only then is the
		// native object freed.
		onDestroy(nativeHandle);
		destroyNative(nativeHandle);
	}

	@Override
	public float getCullingDistance() {
		return getCullingDistance(nativeHandle);
	}

	@Override
	public void setCullingDistance(final float maxDistanceMeters) {
		setCullingDistance(nativeHandle, maxDistanceMeters);
	}

	@Override
	public void setFieldOfView(final float theta) {
		setFieldOfView(nativeHandle, theta);
	}

	@Override
	public void setFarClippingPlane(final float distance) {
		setFarClippingPlane(nativeHandle, distance);
	}

	/**
	 * The three values go to native code unchanged and in the same z0, y0, x0 order.
	 */
	@Override
	public void setDistanceBasedScalingParameters(final float z0, final float y0, final float x0) {
		setDistanceBasedScalingParameters(nativeHandle, z0, y0, x0);
	}

	@Override
	public void connectNative(final long nativeArchitectView) {
		// Hands the native engine the handle of another native object, here named architect view,
		// so the two native sides can reach each other.
		setNativeArchitectView(nativeHandle, nativeArchitectView);
	}
	
	@Override
	native public long createNative();

	@Override
	native public void destroyNative(long nativeHandle);

	private native void setDistanceBasedScalingParameters(long nativeHandle, float z0, float y0, float x0);

	private native void setFarClippingPlane(long nativeHandle, float distance);

	private native void setFieldOfView(long nativeHandle, float theta);

	private native void setCullingDistance(long nativeHandle, float maxDistanceMeters);

	private native float getCullingDistance(long nativeHandle);

	private native void onDestroy(long nativeHandle);

	private native void onResume(long nativeHandle);

	private native void onPause(long nativeHandle);

	private native void onSurfaceCreated(long nativeHandle);

	private native void SetTouch(long nativeHandle, float x, float y, boolean down);

	private native void KeyPressed(long nativeHandle, int keyCode);

	private native void onDrawFrame(long nativeHandle);

	private native void setResourcePath(long nativeHandle, String resourcePath);

	private native void orientationChanged(long nativeHandle, int orientation);

	private native void onSurfaceChanged(long nativeHandle, int width, int height);

	private native void setNativeArchitectView(long nativeHandle, long nativeArchitectView);

}
