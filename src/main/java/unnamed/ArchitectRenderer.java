package unnamed;

import android.app.Activity;

import com.evvivo.architect.ArchitectView.CaptureScreenCallback;
import com.evvivo.architect.ArchitectWebView;

/**
 * Render listener of the 3D view and video manager of the web view.
 */
public class ArchitectRenderer {

	private final Activity activity;
	private final RenderHelper renderHelper;
	private final ArchitectWebView webView;

	/**
	 * @param activity
	 *            the Activity showing the view
	 * @param renderHelper
	 *            reads the drawn frames
	 * @param webView
	 *            the web view of the architect world
	 */
	public ArchitectRenderer(final Activity activity, final RenderHelper renderHelper, final ArchitectWebView webView) {
		this.activity = activity;
		this.renderHelper = renderHelper;
		this.webView = webView;
	}

	/**
	 * Reads the frame just drawn and hands it to the callback. Must run on the GL thread.
	 * 
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 * @param callback
	 *            gets the frame
	 */
	public void captureFrame(final int width, final int height, final CaptureScreenCallback callback) {
		// The callback runs on the calling thread, the GL thread when called from
		// Gameplay3dView.captureScreen.
		callback.onScreenCaptured(renderHelper.readPixels(width, height));
	}
}
