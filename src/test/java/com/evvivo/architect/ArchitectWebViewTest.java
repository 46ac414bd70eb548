/*
 * Tests how ArchitectView drives its ArchitectWebView: loading a world and its listener, the
 * JavaScript bridge, running JavaScript, URL handling and clearing the cache. Before each test a
 * view is taken through onCreate and onPostCreate, and the WebViewClient it installed is fetched
 * from the web view's shadow so the tests can fire page events by hand. The assertions read the
 * last loaded URL, the activities started and the engine log.
 */
package com.evvivo.architect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 6, 7, 8 and 14: the world in the web view, its listeners, JavaScript, URLs and cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchitectWebViewTest {

	private ArchitectView view;
	private ArchitectWebView webView;
	/**
	 * This is the client the view installed on the web view; calling it directly simulates page
	 * errors, finished loads and link clicks.
	 */
	private WebViewClient client;

	@Before
	public void createView() {
		view = Device.createView(false);
		view.onCreate("some-key");
		view.onPostCreate();
		// Index 3 is the web view in the child stack that the lifecycle test checks.
		webView = (ArchitectWebView) view.getChildAt(3);
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void loadTellsListenerWhetherWorldLoaded() throws Exception {
		final List<String> events = new ArrayList<String>();
		view.registerWorldLoadedListener(new ArchitectView.ArchitectWorldLoadedListener() {
			@Override
			public void worldWasLoaded(final String url) {
				events.add("loaded " + url);
			}

			@Override
			public void worldLoadFailed(final int errorCode, final String description, final String failingUrl) {
				events.add("failed " + errorCode + " " + failingUrl);
			}
		});
		String url = "https://example.com/world.html";
		view.load(url);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// An error followed by onPageFinished for the same URL must produce only a failed event.
		// ERROR_HOST_LOOKUP is -2, which is the value in the expected event.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
		client.onPageFinished(webView, url);

		view.load("world/index.html");
		url = "file:///android_asset/world/index.html";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		client.onPageFinished(webView, url);

		assertEquals(Arrays.asList("failed -2 https://example.com/world.html", "loaded " + url), events);
	}

	@Test
	public void worldMessageReachesEngine() {
		((ArchitectWebView) shadowOf(webView).getJavascriptInterface("architectCore")).call("{\"poi\":1}");
		assertTrue(Device.engineLog().contains("JS bridge message {\"poi\":1}"));
	}

	@Test
	public void javaScriptRunsInPage() {
		view.callJavascript("world.start()");
		// JavaScript is run by loading a javascript: URL. destroyObjects and onLowMemory call
		// functions on the page's architect object the same way.
		assertEquals("javascript:world.start()", shadowOf(webView).getLastLoadedUrl());
		view.destroyObjects();
		assertEquals("javascript:architect.destroyObjects()", shadowOf(webView).getLastLoadedUrl());
		view.onLowMemory();
		assertEquals("javascript:architect.onLowMemory()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void urlListenerConsumesItsUrlsAndOthersGoToTheOs() {
		view.registerUrlListener(new ArchitectView.ArchitectUrlListener() {
			@Override
			public boolean urlWasInvoked(final String uriString) {
				return uriString.startsWith("architect://");
			}
		});
		Activity activity = (Activity) view.getContext();

		// A URL the listener accepts makes shouldOverrideUrlLoading return true, and no activity
		// is started.
		assertTrue(client.shouldOverrideUrlLoading(webView, "architect://selected?id=3"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A URL the listener declines goes to the system as an ACTION_VIEW intent whose data is
		// that URL.
		client.shouldOverrideUrlLoading(webView, "https://example.com/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
	}

	@Test
	public void versionAndCache() throws Exception {
		assertEquals("1.0.0", view.getVersionNumber());
		File cacheDir = view.getContext().getCacheDir();
		assertEquals(cacheDir.getAbsolutePath(), ArchitectView.getCacheDirectoryAbsoluteFilePath(view.getContext()));
		File fresh = new File(cacheDir, "core/fresh.js");
		File old = new File(cacheDir, "old.png");
		// old gets a modification time of 0, so the cleanup is checked on an old top-level file as
		// well as on a fresh file inside core.
		assertTrue(fresh.createNewFile() && old.createNewFile() && old.setLastModified(0));

		view.clearAppCache();

		// clearAppCache removes both files, whatever their age or subdirectory.
		assertFalse(fresh.exists() || old.exists());
	}
}
