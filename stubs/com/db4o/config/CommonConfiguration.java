// Stand-in for the db4o common configuration; items and per-class settings are accepted and ignored.
package com.db4o.config;

public class CommonConfiguration {

	public void add(ConfigurationItem item) {
	}

	public ObjectClass objectClass(Object clazz) {
		return new ObjectClass();
	}
}
