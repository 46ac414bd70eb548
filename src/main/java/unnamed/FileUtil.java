package unnamed;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Deletes a file, or a directory with all it holds.
	 * 
	 * @param file
	 *            the file or directory to delete
	 */
	public static void deleteRecursively(final File file) {
		// A plain file lists as null. Children go first because a directory that still holds
		// anything cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
