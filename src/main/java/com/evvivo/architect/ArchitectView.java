package com.evvivo.architect;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.StorageUtil;
import unnamed.CameraView;
import unnamed.NeonCameraView;
import unnamed.JavaCameraView;
import unnamed.FileUtil;
import unnamed.SplashManager;
import unnamed.ArchitectRenderer;
import unnamed.RenderHelper;
import unnamed.NativeBridge;

/**
 * Main view glueing the JavascriptEngine & 3D Plugin together. This class also
 * initializes various service components (Location, Camera, Orientation).
 */
public class ArchitectView extends FrameLayout implements NativeBridge {
	// log tag
	private static final String TAG = ArchitectView.class.getSimpleName();

	// local debug variables
	private static boolean debugBuild = false;

	// directories and filenames
	private static final String LIBRARY_FILE_NAME = "libarchitect.so";
	private static final String CORE_DIR_NAME = "core";

	private String origin = ArchitectConfig.ORIGIN_DEFAULT;
	
	// camera fields
	private CameraView cameraView = null;
	private PlatformCamera platformCamera = null;

	// tracking URL
	private static final String TRACKING_URL = "https://sdktracking.example";

	private ArchitectWebView webView;
	private ViewState viewState;
	private Activity activity;

	/**
	 * static flag being set to true if the .so has successfully been loaded
	 */
	static boolean nativeLoaded;

	/**
	 * Service manager for various services (location, orientation, etc)
	 */
	private ServiceManager serviceManager;

	/**
	 * The gameplay 3d plugin. Render your 3D objects in this view
	 */
	private Gameplay3dView gameplayView;

	private boolean neonSupported = false;
	private AssetManager assets;

	private long nativeHandle;

	// exception object used for delayed initialization failures
	private Throwable initError = null;

	// boolean indicating whether initialization failed or not
	private boolean initFailed = false;

	/**
	 * Create a new instance of the ArchitectView by providing the
	 * attributeset. Note that this surface has to be added to the layout of
	 * your {@link Activity} you proceed with further initialization.
	 * 
	 * @param context
	 *            the Activitys context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the default style
	 */
	@SuppressWarnings("javadoc")
	public ArchitectView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	/**
	 * Create a new instance of the ArchitectView by providing the
	 * attributeset. Note that this surface has to be added to the layout of
	 * your {@link Activity} you proceed with further initialization.
	 * 
	 * @param context
	 *            the Activitys context
	 * @param attrs
	 *            the attribute set
	 */
	@SuppressWarnings("javadoc")
	public ArchitectView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Create a new instance of the ArchitectView. Note that this surface has
	 * to be added to the layout of your {@link Activity} you proceed with
	 * further initialization.
	 * 
	 * @param context
	 *            the Activitys context
	 */
	@SuppressWarnings("javadoc")
	public ArchitectView(final Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Load the native library
	 * 
	 * @param context
	 */
	private boolean loadNativeLibrary(final Context context) {

		try {

			neonSupported = hasNeonSupport();

			Properties p = new Properties();
			// A missing sdk.properties or build.internal property throws here. It is caught below
			// and treated as a release build.
			p.load(context.getClass().getResourceAsStream("/sdk.properties"));

			if (p.getProperty("build.internal").equals(String.valueOf(true))) {
				System.loadLibrary("architect");
				nativeLoaded = true;
				return true;
			}

		} catch (Exception ex) {
			Log.w(TAG, "Cannot open properties file or load architect library in debug mode, ");
			Log.w(TAG, "assume this is a release build.");
		}
		
		// release mode - extract the library matching the cpu from the
		// classpath into the data directory and load it from there
		try {
			ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);

			// ensure neon support flag is set correctly
			neonSupported = hasNeonSupport();

			String libAbi = "";

			// check x86
			String platform = System.getProperty("os.arch").substring(0, 3).toUpperCase();
			if (platform.equals("X86") || platform.equals("I68")) {
				neonSupported = true;
				libAbi = "x86";
			} else {
				// ARM CPUs use the v7a library only when /proc/cpuinfo lists "neon"; otherwise the
				// plain armeabi build is used.
				libAbi = neonSupported ? "armeabi-v7a" : "armeabi";
			}

			File tmpLib = new File(applicationInfo.dataDir, LIBRARY_FILE_NAME);

			copyAsset(tmpLib, applicationInfo.dataDir, "/libs/" + libAbi + "/" + LIBRARY_FILE_NAME);

			// The extracted file can be deleted right after loading because the loaded library
			// stays mapped in the process.
			System.load(tmpLib.getAbsolutePath());
			tmpLib.delete();

			nativeLoaded = true;

			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}

		// lib not loaded
		return false;

	}

	/**
	 * Copies a classpath resource to dstFile in 8 KB chunks. If the resource does not exist,
	 * nothing is written and the method returns silently.
	 */
	private void copyAsset(File dstFile, String dstDirectory, String srcFileName) throws FileNotFoundException, IOException {
		InputStream inputstream = ArchitectWebView.class.getResourceAsStream(srcFileName);

		if (inputstream == null) {
			return;
		}

		OutputStream outputstream = new FileOutputStream(dstFile);
		byte[] buffer = new byte[8192];
		int read = 0;
		while ((read = inputstream.read(buffer)) > -1) {
			outputstream.write(buffer, 0, read);
		}
		outputstream.close();
		inputstream.close();
	}

	/**
	 * Scans /proc/cpuinfo for the text "neon" on any line. A read error keeps whatever was found
	 * before it, and x86 always counts as supported.
	 */
	private static boolean hasNeonSupport() throws IOException {

		boolean neonFound   = false;
		String  cpuInfoPath = "/proc/cpuinfo";
		Scanner scanner     = new Scanner(new FileInputStream(cpuInfoPath));

		try {
			while(scanner.hasNextLine()) {
				if (!neonFound && scanner.findInLine("neon") != null) {
					neonFound = true;
				}
				scanner.nextLine();
			}
		}
		catch(Exception e) {
			// ignored, whatever was read so far is used
		}
		finally {
			scanner.close();
		}

		String platform = System.getProperty("os.arch").substring(0, 3).toUpperCase();
		if (platform.equals("X86") || platform.equals("I68")) {
			neonFound = true;
		}

		return neonFound;
	}

	/**
	 * Counts entries named cpu0 to cpu9 only, since the pattern allows a single digit. If listing
	 * fails, including when listFiles returns null, it falls back to 1.
	 */
	private int getCpuCoreCount() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				return Pattern.matches("cpu[0-9]", pathname.getName());
			}
		}

		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// Default to 1 core
			return 1;
		}
	}

	/**
	 * Failures here are not thrown from the constructor. They are stored in initFailed and
	 * initError and rethrown by onCreate, so the view can still be inflated from a layout.
	 */
	private void initialize(final Context context) {

		// ensure native library is loaded
		if (!loadNativeLibrary(context)) {
			initFailed = true;
			initError = new RuntimeException("Architect native Library could not be loaded");
			return;
		}

		// The context must be an Activity; any other context makes this cast throw.
		activity = (Activity) getContext();

		Camera.Parameters parameters;
		Camera camera;

		try {
			// The camera is opened once here and handed to the camera view. If no camera can be
			// opened, initialization is marked failed.
			camera = Camera.open();
			parameters = camera.getParameters();
		} catch (Exception ex) {
			Log.e(TAG, "Exception while getting Camera Parameters", ex);
			initFailed = true;
			initError = ex;
			return;
		}

		gameplayView = new Gameplay3dView(context);
		gameplayView.setZOrderMediaOverlay(true);
		gameplayView.setCameraParameters(parameters);

		// create the native camera view
		if (neonSupported) {
			cameraView = new NeonCameraView(context, camera);
		} else {
			cameraView = new JavaCameraView(context, camera);
		}

		cameraView.setCameraParameters(parameters);

		// assume the context being an Activity
		serviceManager = new ServiceManager(activity, cameraView);

		serviceManager.setOrientationListener(new OrientationEventListener(context) {
			@Override
			public void onOrientationChanged(final int orientation) {
				gameplayView.updateOrientation();
			}
		});

		webView = new ArchitectWebView(context, this);

		// renderer of the 3d view, also used as video manager of the web view
		ArchitectRenderer renderer = new ArchitectRenderer(activity, new RenderHelper(), webView);

		gameplayView.setRenderListener(renderer);

		FrameLayout htmlContainerView = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		htmlContainerView.setLayoutParams(params);

		webView.setHtmlContainerView(htmlContainerView);

		webView.setServiceManager(serviceManager);
		webView.setVideoManager(renderer);

		// Children are added in z-order: the html container at the bottom, then the camera
		// preview, then the 3D view placed by the camera view, then the web view on top.
		if (parameters != null) {
			webView.setCameraFov(parameters.getHorizontalViewAngle(), parameters.getVerticalViewAngle());

			// Add the layout which will bear the html 
			this.setBackgroundColor(Color.BLACK);
			// Clearing first means no children remain from an earlier layout before the fixed
			// stacking order is built.
			this.removeAllViews();
			this.addChildView(htmlContainerView);
			this.addChildView(cameraView.getPreviewView());
			cameraView.addViewToLayout(this.gameplayView);
			this.addChildView(webView);
		} else {
			initFailed = true;
			initError = new RuntimeException("Could not get camera parameters");
			return;
		}

	}

	/**
	 * Adds a view at the end of the child list. When the view has no layout params, it uses this
	 * FrameLayout's defaults.
	 */
	private void addChildView(final View view)
	{	
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		if (params == null) {
			params = generateDefaultLayoutParams();
			if (params == null) {
				throw new IllegalArgumentException("generateDefaultLayoutParams() cannot return null");
			}
		}
		
		this.addView(view, -1, params );
	}
	

	/**
	 * Sets a new location to be used by the service manager
	 * 
	 * Only needs to be called if automatic location update strategy is not used
	 * 
	 * @param latitude
	 *            latitude in decimal degrees
	 * @param longitude
	 *            longitude in decimal degrees
	 * @param altitude
	 *            altitude
	 * @param accuracy
	 *            accuracy in meters
	 */
	public void setLocation(final double latitude, final double longitude, final double altitude, final float accuracy) {

		if (serviceManager == null || serviceManager.getLocationService() == null) {
			return;
		}

		// Locations passed in are only used when manual location is enabled in the location
		// service; otherwise the call is ignored.
		if (serviceManager.getLocationService().isManualLocationEnabled()) {
			serviceManager.getLocationService().updateLocationWithAltitude(latitude, longitude, altitude, "FAKE", accuracy, System.currentTimeMillis());
		}
	}

	/**
	 * Sets a new location to be used by the service manager
	 * 
	 * Only needs to be called if automatic location update strategy is not used
	 * 
	 * @param latitude
	 *            latitude in decimal degrees
	 * @param longitude
	 *            longitude in decimal degrees
	 * @param accuracy
	 *            accuracy in meters
	 */
	public void setLocation(final double latitude, final double longitude, final float accuracy) {

		if (serviceManager == null || serviceManager.getLocationService() == null) {
			return;
		}

		if (serviceManager.getLocationService().isManualLocationEnabled()) {
			serviceManager.getLocationService().updateLocation(latitude, longitude, "FAKE", accuracy, System.currentTimeMillis());
		}
	}

	/**
	 * Listener for URL invocations
	 * 
	 */
	public interface ArchitectUrlListener {
		/**
		 * Called when an URL was invoked in the webpage.
		 * 
		 * @return true, if URL was consumed and shall not get forwarded to OS,
		 *         false if it shall also get delivered to the OS
		 * @param uriString
		 *            uri which was invoked
		 */
		boolean urlWasInvoked(String uriString);
	}
	
	/**
	 * Listener for life-cycle events concerning world loading state
	 * 
	 */
	public interface ArchitectWorldLoadedListener {
		/**
		 * Called when the architect script of the webpage was successfully loaded 
		 * 
		 * @param url
		 *            url of the loaded world
		 */
		public void worldWasLoaded(String url);
		
		/**
		 * Called when architect failed to load a world (script)
		 * 
		 * @param errorCode
		 *            the error code
		 * @param description
		 *            the error message
		 * @param failingUrl
		 *            the url that failed to load
		 */
		public void worldLoadFailed(int errorCode, String description, String failingUrl);
	}

	/**
	 * Register a new listener for intreceptions of invoked URIs
	 * 
	 * @param urlListener
	 */
	public void registerUrlListener(final ArchitectUrlListener urlListener) {
		if (webView != null) {
			webView.registerUrlHandler(urlListener);
		}
	}
	
	/**
	 * Register a listener for state changes of the architect world
	 * 
	 * @param persistentWorldLoadListener
	 */
	public void registerWorldLoadedListener(final ArchitectWorldLoadedListener persistentWorldLoadListener) {
		if (webView != null) {
			webView.registerWorldLoadedHandler(persistentWorldLoadListener);
		}
	}

	/**
	 * Wrapper call for {@code onCreate(ArchitectConfig)}, with the default
	 * architectConfig.
	 */
	public void onCreate(String sdkKey) {
		onCreate(new ArchitectConfig(sdkKey));
	}

	/**
	 * This method must be called when this element is created. This method
	 * comprises the major part of initialization of Evvivo SDK.
	 */
	public void onCreate(final ArchitectConfig architectConfig) {
		
		// initialization delayed exception handling
		if(initFailed) {
			Log.e(TAG, "delayed exception from constructor", initError);
			throw new RuntimeException(initError);
		}
		
		// without a key the view is emptied
		if (architectConfig == null || architectConfig.getKey() == null) {
			Log.e(TAG, "App key not set. Switch to failsave state");
			removeAllViews();
			return;
		}

		String sdkKey = architectConfig.getKey();
		origin = architectConfig.getOrigin();
		viewState = ViewState.constructed;
		String packageName = getContext().getPackageName();

		// The key is handed to native code before any of the license-dependent flags below are
		// read.
		setKey(nativeHandle, packageName, sdkKey);

		// show splash if enabled
		SplashManager.show(getContext(), this, getShowIcon(nativeHandle), getShowSplash(nativeHandle));

		// Tracking runs at most once per device. The stored device hash suppresses later requests
		// until it no longer matches.
		if (getDoTracking(nativeHandle) && !hasTrackedDevice()) {
			// An invisible throwaway WebView with JavaScript enabled sends the request. It is
			// never attached to the layout.
			WebView trackingWebView = new WebView(getContext());
			trackingWebView.setVisibility(INVISIBLE);
			trackingWebView.getSettings().setJavaScriptEnabled(true);
			trackingWebView.setWebViewClient(new WebViewClient());
			String url = TRACKING_URL + "?key=" + getContext().getPackageName() + "&type=" + getLicenseType(nativeHandle) + "&version="
					+ getVersionNumber() + "&origin=" + origin + "&email=" + getCustomerMail(nativeHandle);

			trackingWebView.loadUrl(url);
			storeTrackingFlag();
		}
	}

	/**
	 * Hashes ANDROID_ID, or brand plus model when no id is available. The int hashCode is widened
	 * to long.
	 */
	private long getDeviceHash() {
		String deviceID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		if (deviceID == null || deviceID.trim().equals("")) {
			deviceID = Build.BRAND + Build.MODEL;
		}

		return ("wiki" + deviceID + "tude").hashCode();
	}

	private void storeTrackingFlag() {
		// store the preference;
		SharedPreferences settings = getContext().getSharedPreferences("WTTRACKED", Context.MODE_PRIVATE);
		settings.edit().putLong("value", getDeviceHash()).commit();
	}

	private boolean hasTrackedDevice() {
		SharedPreferences settings = getContext().getSharedPreferences("WTTRACKED", Context.MODE_PRIVATE);
		// 0 is the default when nothing has been stored yet.
		return settings.getLong("value", 0) == getDeviceHash();
	}

	/**
	 * This method needs to be called directly after
	 * {@link ArchitectView#onCreate(String)} and can only be called after the object has been constructed.
	 */
	public void onPostCreate() {

		// Must follow onCreate, which sets the constructed state; any other state, including a
		// second call, throws.
		if (viewState != ViewState.constructed) {
			throw new IllegalStateException("This method only has to be called right after the object has been constructed");
		} else {
			viewState = ViewState.onPostCreate;
		}

		this.assets = this.getResources().getAssets();

		// The native handle is only created here, and all native connections below depend on it.
		// That is why this call has to precede onResume.
		nativeHandle = createNative();
		platformCamera = new PlatformCamera(nativeHandle);
		if ( cameraView != null ) {
			cameraView.setPlatformCamera(platformCamera);
		}

		File coreDir = new File(StorageUtil.getStorageDirectory(getContext()), CORE_DIR_NAME);

		// Only one directory level is created, so the storage directory itself must already exist.
		if (!coreDir.exists()) {
			coreDir.mkdir();
		}

		createARchitectCore(nativeHandle, webView, assets, coreDir.getAbsolutePath());
		connectNatives();

		gameplayView.onNativeConnected();
	}

	private void connectNatives() {
		webView.connectNative(nativeHandle);
		gameplayView.connectNative(nativeHandle);
		serviceManager.connectNative(nativeHandle);
	}

	/**
	 * This method must be called when this element gets reactivated.
	 */
	public void onResume() {

		// onResume accepts any prior state; onPause, however, requires this state.
		viewState = ViewState.onResume;

		gameplayView.onResume();
		serviceManager.onResume();
		webView.onResumeArchitect();
	}

	/**
	 * This method must be called when this element becomes inactive.
	 */
	public void onPause() {

		if (viewState != ViewState.onResume) {
			throw new IllegalStateException("onResume() needs to be called before this method is called in the appropriate lifecycle method");
		} else {
			viewState = ViewState.onPause;
		}

		webView.onPauseArchitect();
		serviceManager.onPause();
		gameplayView.onPause();

	}

	/**
	 * This method must be called when this element will be completely
	 * destroyed.
	 */
	public void onDestroy() {

		// remove view for javascript layer before tearing everything down
		removeView(webView);
		webView.onDestroy();
		serviceManager.onDestroy();
		gameplayView.release();
		platformCamera.release();

		// This removes the whole storage directory, including the core directory created in
		// onPostCreate.
		deleteCacheDirectory();

		// Listener registration after this point throws, because the service manager is gone.
		serviceManager = null;

		// The engine is destroyed before the native view that owns it. The caller blocks in join
		// until both are done.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				destroyEngine(nativeHandle);
				destroyNative(nativeHandle);
			}
		});

		try {
			t.start();
			if (t.isAlive()) {
				t.join();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Could not join pause/destroy thread, please check life-cycle calls");
		}
	}

	/**
	 * Deletes the cache directory
	 * 
	 */
	private void deleteCacheDirectory() {
		try {
			FileUtil.deleteRecursively(StorageUtil.getStorageDirectory(this.activity));
		} catch (Exception ex) {
			Log.e("Evvivo SDK onDestroy", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Calls the provided JavaScript string by actually executing it in the
	 * embedded WebView.
	 * 
	 * @param javaScript
	 *            calls the provided JavaScript string by actually executing it
	 *            in the embedded WebView
	 */
	public void callJavascript(final String javaScript) {
		webView.callJavaScript(javaScript);
	}

	/**
	 * Loads a specified url or filepath defined in the architectConfig. It is
	 * also important to note that the load call is asynchronous.
	 * 
	 * @param urlOrFilename
	 *            a specified url or filepath.
	 * @throws IOException
	 *             if load fails, an IOException is thrown.
	 */
	public void load(final String urlOrFilename) throws IOException {

		// Anything starting with "http" (so https too) or "file:" is treated as a URL; everything
		// else is an asset path.
		if (urlOrFilename.startsWith("http") || urlOrFilename.startsWith("file:")) {
			webView.loadArchitectFileFromUrl(urlOrFilename);
		} else {
			webView.loadArchitectFileFromAssets(urlOrFilename);
		}
	}

	/**
	 * Destroys all plugin objects
	 */
	public void destroyObjects() {
		webView.destroyObjects();

	}

	/**
	 * Calls low memory to notify the JS
	 */
	public void onLowMemory() {
		webView.onLowMemory();
	}

	/**
	 * Gets the web view cache directory
	 * 
	 * @param context
	 * @return the web view cache absolute path
	 */
	public static String getCacheDirectoryAbsoluteFilePath(final Context context) {
		return ArchitectWebView.getCacheDirectoryRoot(context).getAbsolutePath();
	}

	/**
	 * @param context
	 * @return the supported {@link ARMode} flags, 0 if the device is not supported
	 */
	public static int getSupportedARModeForDevice(final Context context) {

		// opengl version must be at least 2.0
		if (getOpenGlVersion(context) < 0x20000) {
			return 0;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return 0;
		}

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return 0;
		}

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// check if minimal magnetic sensor is available
		int compassAvailable = 0;
		if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			compassAvailable = 1;
		}

		// check if location providers are available
		int locationAvailable = 0;
		if (locationManager != null && locationManager.getAllProviders() != null && locationManager.getAllProviders().size() > 0) {
			locationAvailable = 1;
		}

		int supportedMode = 0;

		try {
			if (hasNeonSupport()) {
				supportedMode |= ArchitectView.ARMode.IR;
			}
		} catch (IOException e) {
		    Log.e(TAG, "Can't get cpu cpabilities for this device. IR not supported.");
		}

		// device must have location provider and compass for GEO mode
		if (locationAvailable == 1 && compassAvailable == 1) {
			supportedMode |= ArchitectView.ARMode.GEO;
		}

		return supportedMode;
	}

	public static boolean isDeviceSupported(final Context context) {
		return getSupportedARModeForDevice(context) != 0;
	}

	private static float getOpenGlVersion(final Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
	}

	private static boolean isDebuggable(final ApplicationInfo applicationInfo) {
		return applicationInfo != null && (ApplicationInfo.FLAG_DEBUGGABLE == (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	/**
	 * Check if this is one of a few legacy devices running API level 8
	 * 
	 * @return true for the listed API level 8 models, false for all else
	 */
	public static boolean isLegacyDevice() {

		// True only on API level 8 for the three listed model prefixes.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && Build.MODEL != null && (Build.MODEL.startsWith("LG-P500") || Build.MODEL.startsWith("GT-S5830") || Build.MODEL.startsWith("LG-P920"));
	}

	/**
	 * Bit flags that can be combined with OR.
	 */
	public interface ARMode {
		public static final int IR = 1;
		public static final int GEO = 2;
	}

	/**
	 * Simple enum keeping the view state, needed to be handled in the
	 * appropriate Lifecycle calls
	 * 
	 */
	static enum ViewState {

		/**
		 * Order of the normal lifecycle. Only constructed, onPostCreate, onResume and onPause are
		 * assigned in this class.
		 */
		constructed, onPostCreate, onResume, onPause, onDestroy;

		/**
		 * Get all possible states
		 * 
		 * @return all possible states
		 */
		public static ViewState[] getAllStates() {
			// A copy is returned so callers cannot alter the shared values array.
			return values().clone();
		}

		/**
		 * Returns the enum constant specified from the argument assuming
		 * targetState equals enum string
		 * 
		 * @return the enum constant
		 * @throws IllegalArgumentException if target not equals any enum string
		 */
		public static ViewState fromName(final String targetState) {
			// The name must match a constant exactly, including case.
			return Enum.valueOf(ViewState.class, targetState);
		}
	}

	public interface SensorAccuracyChangeListener {
		void onCompassAccuracyChanged(int accuracy);
	}

	public void registerSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		this.serviceManager.registerSensorAccuracyChangeListener(listener);
	}

	public void unregisterSensorAccuracyChangeListener(final SensorAccuracyChangeListener listener) {
		this.serviceManager.unregisterSensorAccuracyChangeListener(listener);
	}

	public String getVersionNumber() {
		// Without a loaded native library the web view may not exist, so a placeholder is
		// returned.
		return nativeLoaded ? webView.getArchitectVersion() : "N.A.";
	}

	/**
	 * Set the distance from which geo positioned objects get culled
	 * 
	 * @param cullingDistanceMeters
	 */
	public void setCullingDistance(final float cullingDistanceMeters) {
		if (gameplayView != null) {
			gameplayView.setCullingDistance(cullingDistanceMeters);
		}
	}

	/**
	 * 
	 * @return culling distance
	 */
	public float getCullingDistance() {
		if (gameplayView != null) {
			return gameplayView.getCullingDistance();
		} else {
			// Without a 3D view there is no culling limit, reported as Float.MAX_VALUE.
			return Float.MAX_VALUE;
		}
	}

	/**
	 * Clears the cache for the current Architect SDK
	 */
	public void clearAppCache() {
		// clear whole content in cache directory
		ArchitectWebView.clearCache(activity, 0);
	}

	public static class ArchitectConfig {

		public static final String ORIGIN_PHONEGAP = "phonegap";
		public static final String ORIGIN_TITANIUM = "titanium";
		public static final String ORIGIN_MARMALADE = "marmalade";
		public static final String ORIGIN_XAMARIN = "xamarin";
		public static final String ORIGIN_DEFAULT = "native";

		private String key;
		private String origin;

		protected String getOrigin() {
			// An unknown or null origin falls back to "native".
			return isValidOrigin() ? origin : ORIGIN_DEFAULT;
		}

		private boolean isValidOrigin() {
			List<String> validOrigins = new ArrayList<String>();
			validOrigins.add(ORIGIN_PHONEGAP);
			validOrigins.add(ORIGIN_TITANIUM);
			validOrigins.add(ORIGIN_MARMALADE);
			validOrigins.add(ORIGIN_XAMARIN);
			validOrigins.add(ORIGIN_DEFAULT);
			return origin != null && validOrigins.contains(origin);
		}

		public void setOrigin(String origin) {
			this.origin = origin;
		}

		public ArchitectConfig(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String sdkKey) {
			this.key = sdkKey;
		}

	}

	@Override
	native public long createNative();

	@Override
	native public void destroyNative(long nativeHandle);

	private native void createARchitectCore(long nativeHandle, IArchitectCallbackListener javaCallback, AssetManager assetManager, String coreDirectory);

	private native void destroyEngine(long nativeHandle);

	private native void setKey(long nativeHandle, String appName, String key);

	private native String getLicenseType(long nativeHandle);

	private native String getCustomerMail(long nativeHandle);

	private native boolean getShowIcon(long nativeHandle);

	private native boolean getShowSplash(long nativeHandle);

	private native boolean getDoTracking(long nativeHandle);

	/**
	 * Capture the current screen as PNG.
	 *
	 * @param mode
	 *            either CaptureScreenCallback.CAPTURE_MODE_CAM or CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW
	 * @param outputStream
	 *            The handle to an output stream to write the captured data to
	 * @throws IllegalArgumentException
	 *             Throws an IllegalArgumentException if the provided mode parameter is not allowed
	 */
	public void captureScreen(final int mode, final FileOutputStream outputStream) throws IllegalArgumentException {

		captureScreen( mode, new CaptureScreenCallback() {

			@Override
			public void onScreenCaptured(Bitmap bitmap) {
				// PNG is lossless, so the quality value (always 100 here) does not change the
				// written data. Nothing is written when capturing failed and a null bitmap
				// arrives.
				if ( bitmap != null && getContext() != null ) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
			}
		});
	}

	/**
	 * Captues the AR view. Choose with use paramter whether you want to include the camera image overlayed with GL
	 * objects (CaptureScreenCallback.CAPTURE_MODE_CAM) or whether we also want to include html elements
	 * (CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW). The image will be provided to your
	 * CaptureScreenCallback.onScreenCaptured(Bitmap)
	 * 
	 * @param mode either CaptureScreenCallback.CAPTURE_MODE_CAM or CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW
	 * @param callback your callback to handle the final image
	 * @throws IllegalArgumentException is thrown if an argument other than the specified values is given
	 * 
	 */
	public void captureScreen(final int mode, final CaptureScreenCallback callback) throws IllegalArgumentException {

		// Only the two CAPTURE_MODE_* values are accepted; any other value throws before anything
		// is captured.
		if (mode == CaptureScreenCallback.CAPTURE_MODE_CAM) {

			this.gameplayView.captureScreen(callback);

		} else if (mode == CaptureScreenCallback.CAPTURE_MODE_CAM_AND_WEBVIEW) {

			// hold data returned from cam
			CaptureScreenCallback internalCallback = new CaptureScreenCallback() {

				@Override
				public void onScreenCaptured(final Bitmap arCamFrame) {

					// Without a web view nothing is delivered to the callback in this mode.
					if (webView != null) {
						// draw the camera frame and the web view on top of it on the ui thread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The composite is sized and configured like the camera frame.
									// The web view overlay is drawn at its origin on top of it, so
									// any part outside the frame is clipped.
									Bitmap compositeBitmap = Bitmap.createBitmap(arCamFrame.getWidth(), arCamFrame.getHeight(), arCamFrame.getConfig());
									Canvas canvas = new Canvas(compositeBitmap);
									canvas.drawBitmap(arCamFrame, new Matrix(), null);

									Bitmap webviewOverlayBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);

									Canvas webviewCanvas = new Canvas(webviewOverlayBitmap);
									// Laying the web view out at its current size before drawing
									// makes it render into the offscreen canvas with the same
									// bounds it has on screen.
									webView.layout(0, 0, webView.getWidth(), webView.getHeight());
									webView.draw(webviewCanvas);

									canvas.drawBitmap(webviewOverlayBitmap, new Matrix(), null);

									callback.onScreenCaptured(compositeBitmap);
								} catch (Exception e) {
									// if we cannot capture the screen we still deliver a result, even if the result is null then
									Log.w(TAG, "Can't capture screen - will return null", e);
									callback.onScreenCaptured(null);
								}
							}
						});
					}
				}
			};

			gameplayView.captureScreen(internalCallback);

		} else {
			throw new IllegalArgumentException("captureMode must be listed in CaptureScreenCallback.CAPTURE_MODE_*");
		}

	}

	/**
	 * Callback to be notified once the screen is captured
	 */
	public interface CaptureScreenCallback {
		/**
		 * Used to capture the camera image.
		 */
		int CAPTURE_MODE_CAM					 = 0;
		/**
		 * Used to capture the camera image with AR content and a transparent rendered web page on top
		 */
		int CAPTURE_MODE_CAM_AND_WEBVIEW = 1;
		/**
		 * 
		 * @param arCamFrame the captured image, null if capturing failed
		 */
		void onScreenCaptured(Bitmap arCamFrame);
	}

	/**
	 * Set to true to enable flashlight
	 * 
	 * @param isFlashOn
	 */
	public void setFlashEnabled(final boolean isFlashOn) {
		cameraView.setFlashEnabled(isFlashOn);
	}

}
