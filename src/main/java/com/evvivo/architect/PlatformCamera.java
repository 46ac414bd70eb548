package com.evvivo.architect;

/**
 * The engine's side of the camera: gets the preview frames.
 */
public class PlatformCamera {

	/**
	 * Fixed at construction: every frame goes to this one native view.
	 */
	private final long nativeHandle;

	/**
	 * @param nativeHandle
	 *            handle of the native architect view
	 */
	public PlatformCamera(final long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * Hands a camera frame to the engine.
	 * 
	 * @param frame
	 *            the frame's bytes
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 */
	public void frameAvailable(final byte[] frame, final int width, final int height) {
		// The frame is passed on as given. Each camera view decides how many bytes it holds.
		frameAvailable(nativeHandle, frame, width, height);
	}

	/**
	 * Tells the engine that no more frames come.
	 */
	public void release() {
		release(nativeHandle);
	}

	private native void frameAvailable(long nativeHandle, byte[] frame, int width, int height);

	private native void release(long nativeHandle);
}
