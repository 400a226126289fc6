package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader, which is not served as a jar: it loads the native library
 * of the served org.openpnp:opencv for this machine.
 */
public class OpenCVLoader {

	/**
	 * @return whether the native library loaded
	 */
	public static boolean initDebug() {
		try {
			nu.pattern.OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
