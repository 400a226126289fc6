/*
 * Holds one process-wide set, stored as the caller's own reference and replaced whole under the
 * class lock; the private constructor prevents instances.
 */
package com.fenvilia.config.util;

import java.util.Set;

/**
 * The network addresses of the printers this process has claimed.
 */
public final class BXLNetwork {
	private static Set<CharSequence> searchedAddress;

	private BXLNetwork() {
	}

	public static synchronized void setSearchedAddress(Set<CharSequence> addressSet) {
		searchedAddress = addressSet;
	}
}
