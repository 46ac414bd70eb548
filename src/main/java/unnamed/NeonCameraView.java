package unnamed;

import android.content.Context;
import android.hardware.Camera;

import com.evvivo.architect.PlatformCamera;

/**
 * Camera view for CPUs with NEON: the engine converts the whole NV21 frame itself.
 */
public class NeonCameraView extends CameraView {

	/**
	 * @param context
	 *            the Activitys context
	 * @param camera
	 *            the opened camera
	 */
	public NeonCameraView(final Context context, final Camera camera) {
		super(context, camera);
	}

	@Override
	protected void frameAvailable(final PlatformCamera platformCamera, final byte[] frame, final int width, final int height) {
		// The whole NV21 frame, 1.5 x width x height bytes, is handed on without a copy.
		platformCamera.frameAvailable(frame, width, height);
	}
}
