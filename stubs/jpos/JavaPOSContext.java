package jpos;

import android.content.Context;

/**
 * Stand-in for the maker's JavaPOS addition that cannot be had: the process-wide holder of the
 * Android Context that the configuration and the transports use.
 */
public final class JavaPOSContext {
	private static final JavaPOSContext instance = new JavaPOSContext();

	private volatile Context context;

	private JavaPOSContext() {
	}

	public static JavaPOSContext getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the Context last set, or null before any
	 */
	public Context getContext() {
		return context;
	}
}
