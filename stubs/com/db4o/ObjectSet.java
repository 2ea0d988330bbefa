// Stand-in for the db4o query result: a list that is also an iterator over itself.
package com.db4o;

import java.util.Iterator;
import java.util.List;

public interface ObjectSet<T> extends List<T>, Iterator<T> {
}
