package com.evvivo.architect;

/**
 * What the native engine calls on the Java side.
 */
public interface IArchitectCallbackListener {

	/**
	 * Runs the given JavaScript in the architect world.
	 * 
	 * @param javaScript
	 *            the script to run
	 */
	void callJavaScript(String javaScript);
}
