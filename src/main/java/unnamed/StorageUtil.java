package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files.
 */
public class StorageUtil {

	/**
	 * @param context
	 *            the app's context
	 * @return the directory of the SDK's files, the app's cache directory
	 */
	public static File getStorageDirectory(final Context context) {
		// The same directory that ArchitectWebView.clearCache empties, so files kept here can be
		// deleted by it.
		return context.getCacheDir();
	}
}
