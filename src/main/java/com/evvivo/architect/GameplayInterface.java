package com.evvivo.architect;

/**
 * The calls the 3D view makes on the native gameplay engine.
 */
public interface GameplayInterface {

	/** Hands a pressed key to the engine. */
	void KeyPressed(int keyCode);

	/** Draws a frame. Called on the GL thread. */
	void onDrawFrame();

	/** Sets where the engine finds its resources. */
	void setResourcePath(String resourcePath);

	/** Tells the engine the display's rotation. */
	void orientationChanged(int orientation);

	/** Tells the engine the GL surface's new size. */
	void onSurfaceChanged(int width, int height);

	/** Tells the engine the GL surface was created. */
	void onSurfaceCreated();

	/** Pauses the engine. */
	void onPause();

	/** Resumes the engine. */
	void onResume();

	/** Destroys the engine and its native counterpart. */
	void onDestroy();

	/** Returns the distance in meters beyond which objects are not drawn. */
	float getCullingDistance();

	/** Sets the distance in meters beyond which objects are not drawn. */
	void setCullingDistance(float maxDistanceMeters);

	/**
	 * @param theta
	 *            the horizontal field of view in degrees
	 */
	void setFieldOfView(float theta);

	/** Sets the distance of the far clipping plane. */
	void setFarClippingPlane(float distance);

	/** Sets how objects scale with their distance. */
	void setDistanceBasedScalingParameters(float z0, float y0, float x0);

	/**
	 * @param nativeArchitectView
	 *            the handle of the native architect view this engine draws for
	 */
	void connectNative(long nativeArchitectView);
}
