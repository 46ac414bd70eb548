package com.evvivo.architect;

/**
 * The calls the 3D view makes on the native gameplay engine.
 */
public interface GameplayInterface {

	void KeyPressed(int keyCode);

	void onDrawFrame();

	void setResourcePath(String resourcePath);

	void orientationChanged(int orientation);

	void onSurfaceChanged(int width, int height);

	void onSurfaceCreated();

	void onPause();

	void onResume();

	void onDestroy();

	float getCullingDistance();

	void setCullingDistance(float maxDistanceMeters);

	/**
	 * @param theta
	 *            the horizontal field of view in degrees
	 */
	void setFieldOfView(float theta);

	void setFarClippingPlane(float distance);

	void setDistanceBasedScalingParameters(float z0, float y0, float x0);

	/**
	 * @param nativeArchitectView
	 *            the handle of the native architect view this engine draws for
	 */
	void connectNative(long nativeArchitectView);
}
