// Stand-in for the db4o per-field configuration; indexes are accepted and ignored.
package com.db4o.config;

public class ObjectField {

	public void indexed(boolean flag) {
	}
}
