package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evvivo.architect.ArchitectView.ArchitectUrlListener;
import com.evvivo.architect.ArchitectView.ArchitectWorldLoadedListener;

import java.io.File;

import unnamed.ArchitectRenderer;

/**
 * The web view running the architect world, on top of the camera and the 3D view. The world
 * reaches the engine through the JavaScript interface "architectCore".
 */
public class ArchitectWebView extends WebView implements IArchitectCallbackListener {

	// version of this SDK
	private static final String ARCHITECT_VERSION = "1.0.0";

	private static final String ASSET_URL = "file:///android_asset/";
	/**
	 * 86,400,000 ms. Being a long makes numDays * DAY_MILLIS multiply in long, so large day counts
	 * do not overflow int.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final ArchitectView architectView;
	private long nativeHandle;
	private ArchitectUrlListener urlListener;
	private ArchitectWorldLoadedListener worldLoadedListener;
	// true once the current load reported an error
	private boolean loadFailed = false;

	private FrameLayout htmlContainerView;
	private ServiceManager serviceManager;
	private ArchitectRenderer videoManager;
	private float horizontalFov;
	private float verticalFov;

	/**
	 * @param context
	 *            the Activitys context
	 * @param architectView
	 *            the view holding this one
	 */
	public ArchitectWebView(final Context context, final ArchitectView architectView) {
		super(context);
		this.architectView = architectView;
		// The world cannot run without JavaScript. The transparent background lets the camera and
		// 3D layers below show through.
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		// The page reaches call() as architectCore.call(...). Only methods marked
		// @JavascriptInterface are exposed.
		addJavascriptInterface(this, "architectCore");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Every navigation stops here, so the world page stays loaded. A URL the listener
				// does not take opens in another app through ACTION_VIEW.
				if (urlListener == null || !urlListener.urlWasInvoked(url)) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// Set before onPageFinished, which still fires for a failed load, so a failure is
				// not also reported as loaded.
				loadFailed = true;
				if (worldLoadedListener != null) {
					worldLoadedListener.worldLoadFailed(errorCode, description, failingUrl);
				}
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				if (!loadFailed && worldLoadedListener != null) {
					worldLoadedListener.worldWasLoaded(url);
				}
			}
		});
	}

	/**
	 * Hands a message of the architect world to the engine. Called by the world's JavaScript.
	 * 
	 * @param message
	 *            the message
	 */
	@JavascriptInterface
	public void call(final String message) {
		// Runs on the web view's JavaScript thread, not on the UI thread.
		callCore(nativeHandle, message);
	}

	/**
	 * @param nativeHandle
	 *            handle of the native architect view
	 */
	public void connectNative(final long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * @param urlListener
	 *            gets the URLs the page invokes
	 */
	public void registerUrlHandler(final ArchitectUrlListener urlListener) {
		this.urlListener = urlListener;
	}

	/**
	 * @param worldLoadedListener
	 *            told when a world loaded or failed
	 */
	public void registerWorldLoadedHandler(final ArchitectWorldLoadedListener worldLoadedListener) {
		this.worldLoadedListener = worldLoadedListener;
	}

	/**
	 * @param url
	 *            URL of the world to load
	 */
	public void loadArchitectFileFromUrl(final String url) {
		// Cleared so that an error from the previous load does not hide the success of this one.
		loadFailed = false;
		loadUrl(url);
	}

	/**
	 * @param fileName
	 *            path of the world in the app's assets
	 */
	public void loadArchitectFileFromAssets(final String fileName) {
		loadArchitectFileFromUrl(ASSET_URL + fileName);
	}

	@Override
	public void callJavaScript(final String javaScript) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + javaScript);
			}
		});
	}

	/**
	 * Destroys all objects of the world.
	 */
	public void destroyObjects() {
		callJavaScript("architect.destroyObjects()");
	}

	/**
	 * Tells the world that memory is low.
	 */
	public void onLowMemory() {
		callJavaScript("architect.onLowMemory()");
	}

	/**
	 * Resumes the page.
	 */
	public void onResumeArchitect() {
		onResume();
	}

	/**
	 * Pauses the page.
	 */
	public void onPauseArchitect() {
		onPause();
	}

	/**
	 * Destroys this web view.
	 */
	public void onDestroy() {
		destroy();
	}

	/**
	 * @return the SDK's version
	 */
	public String getArchitectVersion() {
		return ARCHITECT_VERSION;
	}

	/** @param htmlContainerView the layout below the camera preview for the world's html elements */
	public void setHtmlContainerView(final FrameLayout htmlContainerView) {
		this.htmlContainerView = htmlContainerView;
	}

	/** @param serviceManager the services of the view */
	public void setServiceManager(final ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	/** @param videoManager the renderer of the 3D view */
	public void setVideoManager(final ArchitectRenderer videoManager) {
		this.videoManager = videoManager;
	}

	/**
	 * @param horizontalFov
	 *            the camera's horizontal view angle in degrees
	 * @param verticalFov
	 *            the camera's vertical view angle in degrees
	 */
	public void setCameraFov(final float horizontalFov, final float verticalFov) {
		this.horizontalFov = horizontalFov;
		this.verticalFov = verticalFov;
	}

	/**
	 * @param context
	 *            the app's context
	 * @return the root of the SDK's cache
	 */
	public static File getCacheDirectoryRoot(final Context context) {
		return context.getCacheDir();
	}

	/**
	 * Deletes the cached files last modified more than the given number of days ago.
	 * 
	 * @param context
	 *            the app's context
	 * @param numDays
	 *            age in days of the files to keep, 0 deletes all
	 */
	public static void clearCache(final Context context, final int numDays) {
		// numDays = 7 keeps files modified within the last 604,800,000 ms. numDays = 0 puts the
		// cut-off at now, so every file goes.
		clearDirectory(getCacheDirectoryRoot(context), System.currentTimeMillis() - numDays * DAY_MILLIS);
	}

	private static void clearDirectory(final File directory, final long oldestKept) {
		File[] files = directory.listFiles();
		// listFiles gives null for a missing directory or a read error. Nothing is deleted then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subdirectories are only emptied of old files. The directories themselves stay.
			if (file.isDirectory()) {
				clearDirectory(file, oldestKept);
			} else if (file.lastModified() <= oldestKept) {
				file.delete();
			}
		}
	}

	private native void callCore(long nativeHandle, String message);
}
