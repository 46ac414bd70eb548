package com.evvivo.architect.example;

import android.app.Activity;
import android.os.Bundle;

import com.evvivo.architect.ArchitectView;

import java.io.IOException;

/**
 * An app's Activity showing an architect world: it creates the view, hands it its key and its
 * world, and forwards its lifecycle to it.
 */
public class ExampleActivity extends Activity {

	private ArchitectView architectView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		architectView = new ArchitectView(this);
		setContentView(architectView);
		// The key is handed over right after setContentView, before onPostCreate creates the core.
		architectView.onCreate("example-key");
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The world can only be loaded once onPostCreate has created the core.
		architectView.onPostCreate();
		try {
			architectView.load("index.html");
		} catch (IOException e) {
			// onPostCreate cannot declare IOException, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		architectView.onResume();
	}

	@Override
	protected void onPause() {
		// The view pauses and is destroyed before the activity does, the reverse of start-up
		// order.
		architectView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		architectView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		architectView.onLowMemory();
	}

	/**
	 * @return the view showing the world
	 */
	public ArchitectView getArchitectView() {
		return architectView;
	}
}
