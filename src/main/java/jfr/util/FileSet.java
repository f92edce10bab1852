package jfr.util;

import java.io.File;
import java.util.Hashtable;

/**
 * The set of files in use during one download. It is shared by all parser threads, so every
 * method is synchronized.
 */
public class FileSet {
	private Hashtable table_files = new Hashtable();

	public synchronized boolean contains(File file) {
		return table_files.containsKey(file);
	}

	public synchronized void add(File file) {
		// Each file maps to itself, so only the keys matter, as in a set.
		table_files.put(file, file);
	}

	public synchronized void remove(File file) {
		table_files.remove(file);
	}
}
