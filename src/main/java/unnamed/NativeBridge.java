package unnamed;

/**
 * A Java object that is backed by a native counterpart, reached through its handle.
 */
public interface NativeBridge {

	/**
	 * Creates the native counterpart.
	 * 
	 * @return the handle of the native counterpart
	 */
	long createNative();

	/**
	 * Destroys the native counterpart.
	 * 
	 * @param nativeHandle
	 *            the handle returned by {@link #createNative()}
	 */
	void destroyNative(long nativeHandle);
}
