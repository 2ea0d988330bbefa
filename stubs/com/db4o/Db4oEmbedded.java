// Stand-in for db4o's embedded database factory: an in-memory object store per database file, kept for the life of the process.
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db4oEmbedded {

	/** The stored states of the objects of each database file, by canonical path. */
	private static final Map<String, List<Object>> STORES = new HashMap<String, List<Object>>();

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/**
	 * Opens the store of this file, creating the file when it is missing. A missing file means the
	 * database was deleted, so whatever was kept for its path is dropped.
	 */
	public static synchronized ObjectContainer openFile(EmbeddedConfiguration config, String path) {
		if (path == null) {
			throw new NullPointerException("database path is null");
		}
		try {
			File file = new File(path);
			String key = file.getCanonicalPath();
			if (!file.exists()) {
				STORES.remove(key);
				file.createNewFile();
			}
			List<Object> objects = STORES.get(key);
			if (objects == null) {
				objects = new ArrayList<Object>();
				STORES.put(key, objects);
			}
			return new MemoryContainer(objects);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
