package jpos.util;

import jpos.config.JposEntry;

/**
 * Stand-in for the JavaPOS config loader's (JCL) JposEntryUtility, which is not served: only
 * addMissingRequiredProps.
 */
public final class JposEntryUtility {
	private static final String[] REQUIRED_PROPS = { "logicalName", "serviceClass", "serviceInstanceFactoryClass",
			"vendorName", "vendorURL", "deviceCategory", "jposVersion", "productName", "productDescription",
			"productURL" };

	private JposEntryUtility() {
	}

	/**
	 * Adds each required property the entry lacks, as an empty text. Properties present are left
	 * as they are.
	 */
	public static void addMissingRequiredProps(JposEntry entry) {
		for (String name : REQUIRED_PROPS) {
			if (entry.getPropertyValue(name) == null) {
				entry.addProperty(name, "");
			}
		}
	}
}
