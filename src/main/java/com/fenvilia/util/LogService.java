/*
 * Static logging facade that passes each level's call unchanged to android.util.Log, so all
 * services log through this one class under their own tags.
 */
package com.fenvilia.util;

import android.util.Log;

/**
 * Logging front end of the services: every call goes to android.util.Log under the given tag.
 */
public final class LogService {

	/**
	 * The private constructor keeps the class from being instantiated, since it has only static
	 * methods.
	 */
	private LogService() {
	}

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
