/*
 * Keeps one JposEntryList as the working set and moves it to and from jpos.xml in the Context's
 * files directory through the XercesRegPopulator. openFile and saveFile build the file path on
 * every call, so JavaPOSContext must hold a Context before either runs. newFile and the add and
 * remove methods touch memory only; nothing reaches disk until saveFile.
 */
package com.fenvilia.config.simple.editor;

import java.io.File;
import java.io.FileNotFoundException;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.simple.xml.XercesRegPopulator;

/**
 * Holds the configured entries in memory and loads and saves them, through the XercesRegPopulator,
 * in the configuration file in the app's files directory (Context from JavaPOSContext).
 */
public class JposEntryManager {
	/** Name of the configuration file in the app's files directory. */
	static final String FILE_NAME = "jpos.xml";

	private final JposEntryList jposEntryList = new JposEntryList();
	private final XercesRegPopulator regPopulator = new XercesRegPopulator();

	/**
	 * Replaces the entries in memory with those of the saved file.
	 * @throws FileNotFoundException if no file has been saved
	 */
	public void openFile() throws Exception {
		File file = getFile();
		// Checked before clear(), so a missing file leaves the entries in memory as they were; a
		// load that throws after clear() leaves the list empty.
		if (!file.isFile()) {
			throw new FileNotFoundException("No configuration file: " + file);
		}
		jposEntryList.clear();
		for (JposEntry entry : regPopulator.load(file)) {
			jposEntryList.add(entry);
		}
	}

	/** Starts a new, empty set of entries in memory; the saved file is left as it is. */
	public void newFile() {
		jposEntryList.clear();
	}

	/** Writes the entries in memory to the file. */
	public void saveFile() throws Exception {
		regPopulator.save(jposEntryList.getEntries(), getFile());
	}

	public JposEntryList getJposEntryList() {
		return jposEntryList;
	}

	public void addJposEntry(JposEntry entry) {
		jposEntryList.add(entry);
	}

	public void removeJposEntry(JposEntry entry) {
		jposEntryList.remove(entry);
	}

	private File getFile() {
		return new File(JavaPOSContext.getInstance().getContext().getFilesDir(), FILE_NAME);
	}
}
