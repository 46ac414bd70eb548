package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the splash screen and the watermark icon of an unlicensed SDK.
 */
public class SplashManager {

	// how long the splash screen stays
	private static final long SPLASH_MILLIS = 2000;

	/**
	 * Adds the splash screen, which fills the view and goes after two seconds, and the icon,
	 * which stays in the bottom right corner.
	 * 
	 * @param context
	 *            the Activitys context
	 * @param parent
	 *            the view to show them in
	 * @param showIcon
	 *            whether to show the icon
	 * @param showSplash
	 *            whether to show the splash screen
	 */
	public static void show(final Context context, final ViewGroup parent, final boolean showIcon, final boolean showSplash) {
		if (showSplash) {
			final ImageView splash = createImage(context, "splash.png");
			// Added after the existing children, so it covers them.
			parent.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Runs on the UI thread after 2000 ms and removes only the splash.
			parent.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.removeView(splash);
				}
			}, SPLASH_MILLIS);
		}
		if (showIcon) {
			// Added after the splash, so the icon stays visible above it during the two seconds.
			parent.addView(createImage(context, "icon.png"), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
	}

	private static ImageView createImage(final Context context, final String name) {
		ImageView image = new ImageView(context);
		// The name resolves against this class's package on the class path, not in the app's
		// assets.
		image.setImageBitmap(BitmapFactory.decodeStream(SplashManager.class.getResourceAsStream(name)));
		return image;
	}
}
