/*
 * Keeps the entries in a Vector, whose methods lock on it. Add, remove and clear are
 * package-private, so only this package changes the list; other code can only read it.
 */
package com.fenvilia.config.simple.editor;

import java.util.Enumeration;
import java.util.Vector;

import jpos.config.JposEntry;

/**
 * The entries JposEntryManager holds in memory, in the order they were added.
 */
public class JposEntryList {
	private final Vector<JposEntry> entries = new Vector<JposEntry>();

	/**
	 * @return the entries, in order
	 */
	public Enumeration<JposEntry> getEntries() {
		return entries.elements();
	}

	public int size() {
		return entries.size();
	}

	void add(JposEntry entry) {
		entries.add(entry);
	}

	void remove(JposEntry entry) {
		entries.remove(entry);
	}

	void clear() {
		entries.clear();
	}
}
