// Stand-in for the db4o per-class configuration; cascade settings are accepted and ignored.
package com.db4o.config;

public class ObjectClass {

	public ObjectField objectField(String fieldName) {
		return new ObjectField();
	}

	public void cascadeOnUpdate(boolean flag) {
	}

	public void cascadeOnDelete(boolean flag) {
	}

	public void cascadeOnActivate(boolean flag) {
	}
}
