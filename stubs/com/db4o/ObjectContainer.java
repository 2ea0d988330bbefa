// Stand-in for the db4o object container interface (the members the app calls).
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

public interface ObjectContainer {

	/** Adds the object, or updates it when this very instance is already stored. */
	void store(Object obj);

	/** Removes this very instance; an object that was never stored is ignored. */
	void delete(Object obj);

	void commit();

	/** All stored instances of the class and its subclasses, in insertion order; never null. */
	<T> ObjectSet<T> query(Class<T> clazz);

	ExtObjectContainer ext();

	boolean close();
}
