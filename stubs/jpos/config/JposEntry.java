package jpos.config;

import java.util.Enumeration;

/**
 * Stand-in for the JavaPOS config loader's (JCL) JposEntry, which is not served: one configured
 * logical device, a logical name and its named properties.
 */
public interface JposEntry {
	String getLogicalName();

	Object getPropertyValue(String propName);

	Object addProperty(String propName, Object propValue);

	Object modifyPropertyValue(String propName, Object propValue);

	Enumeration<String> getPropertyNames();
}
