package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evvivo.architect.PlatformCamera;

import java.io.IOException;

/**
 * Shows the camera preview and hands each preview frame to the engine's camera.
 */
public abstract class CameraView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CameraView.class.getSimpleName();

	/**
	 * Owned by this view. After release() the camera must not be used.
	 */
	private final Camera camera;
	private final SurfaceView previewView;
	/**
	 * Must be set before setFlashEnabled or the first preview frame that has a platform camera,
	 * since both read it.
	 */
	private Camera.Parameters parameters;
	private PlatformCamera platformCamera;

	/**
	 * @param context
	 *            the Activitys context
	 * @param camera
	 *            the opened camera, owned by this view from now on
	 */
	public CameraView(final Context context, final Camera camera) {
		this.camera = camera;
		previewView = new SurfaceView(context);
		previewView.getHolder().addCallback(this);
	}

	/**
	 * @return the view showing the camera preview
	 */
	public View getPreviewView() {
		return previewView;
	}

	/**
	 * @param parameters
	 *            the camera's parameters (preview size, flash)
	 */
	public void setCameraParameters(final Camera.Parameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * Adds a view to the preview's parent, right above the preview.
	 * 
	 * @param view
	 *            the view to add
	 */
	public void addViewToLayout(final View view) {
		// The preview must already have a parent. Index + 1 draws the view right above the preview
		// and below any later siblings.
		ViewGroup parent = (ViewGroup) previewView.getParent();
		parent.addView(view, parent.indexOfChild(previewView) + 1);
	}

	/**
	 * @param platformCamera
	 *            the engine's camera, which gets the preview frames
	 */
	public void setPlatformCamera(final PlatformCamera platformCamera) {
		this.platformCamera = platformCamera;
	}

	/**
	 * @param isFlashOn
	 *            true for the torch, false for no flash
	 */
	public void setFlashEnabled(final boolean isFlashOn) {
		parameters.setFlashMode(isFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		// The whole parameters object is written back, so any other change made to it takes effect
		// here too.
		camera.setParameters(parameters);
	}

	/**
	 * Starts the preview and its frames.
	 */
	public void onResume() {
		// The callback is set before the preview starts so the first frame is delivered. onPause
		// reverses this order.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	/**
	 * Stops the preview and its frames.
	 */
	public void onPause() {
		camera.setPreviewCallback(null);
		camera.stopPreview();
	}

	/**
	 * Releases the camera.
	 */
	public void release() {
		camera.release();
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// Frames before setPlatformCamera are dropped.
		if (platformCamera != null) {
			// The size comes from the parameters, not from the data, so they must match the
			// preview size the camera uses.
			Camera.Size size = parameters.getPreviewSize();
			frameAvailable(platformCamera, data, size.width, size.height);
		}
	}

	/**
	 * Hands a preview frame to the engine's camera.
	 * 
	 * @param platformCamera
	 *            the engine's camera
	 * @param frame
	 *            the NV21 frame
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 */
	protected abstract void frameAvailable(PlatformCamera platformCamera, byte[] frame, int width, int height);

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		try {
			// Without a preview display the preview shows nothing. A failure is only logged.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "Cannot show the camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		// the preview keeps the size set in the camera parameters
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// the camera is stopped in onPause
	}
}
