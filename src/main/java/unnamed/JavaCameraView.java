package unnamed;

import android.content.Context;
import android.hardware.Camera;

import com.evvivo.architect.PlatformCamera;

import java.util.Arrays;

/**
 * Camera view for CPUs without NEON: the luminance plane is cut out in Java.
 */
public class JavaCameraView extends CameraView {

	/**
	 * @param context
	 *            the Activitys context
	 * @param camera
	 *            the opened camera
	 */
	public JavaCameraView(final Context context, final Camera camera) {
		super(context, camera);
	}

	/**
	 * For a 640x480 frame, this copies the first 307,200 bytes and drops the 153,600 bytes of
	 * chroma.
	 */
	@Override
	protected void frameAvailable(final PlatformCamera platformCamera, final byte[] frame, final int width, final int height) {
		// NV21 starts with the width x height luminance bytes
		platformCamera.frameAvailable(Arrays.copyOf(frame, width * height), width, height);
	}
}
