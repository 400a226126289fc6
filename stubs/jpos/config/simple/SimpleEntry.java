package jpos.config.simple;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;

/**
 * Stand-in for the JavaPOS config loader's (JCL) SimpleEntry, which is not served: an entry that
 * keeps its properties in a table (the populator it belongs to is not needed here).
 */
public class SimpleEntry implements JposEntry {
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SimpleEntry(String logicalName, JposRegPopulator regPopulator) {
		properties.put("logicalName", logicalName);
	}

	@Override
	public String getLogicalName() {
		return (String) properties.get("logicalName");
	}

	@Override
	public Object getPropertyValue(String propName) {
		return properties.get(propName);
	}

	@Override
	public Object addProperty(String propName, Object propValue) {
		return properties.put(propName, propValue);
	}

	@Override
	public Object modifyPropertyValue(String propName, Object propValue) {
		return properties.put(propName, propValue);
	}

	public Enumeration<String> getPropertyNames() {
		return Collections.enumeration(properties.keySet());
	}
}
