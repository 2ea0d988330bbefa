// Stand-in for db4o's embedded object container: works on the shared in-memory list of one database file.
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

class MemoryContainer implements ExtObjectContainer {

	/** Shared by every container opened on the same file; also the lock. */
	private final List<Object> objects;
	private volatile boolean closed;

	MemoryContainer(List<Object> objects) {
		this.objects = objects;
	}

	public void store(Object obj) {
		synchronized (objects) {
			if (indexOf(obj) < 0) {
				objects.add(obj);
			}
		}
	}

	public void delete(Object obj) {
		synchronized (objects) {
			int i = indexOf(obj);
			if (i >= 0) {
				objects.remove(i);
			}
		}
	}

	public void commit() {
	}

	public <T> ObjectSet<T> query(Class<T> clazz) {
		Result<T> result = new Result<T>();
		synchronized (objects) {
			for (Object o : objects) {
				if (clazz.isInstance(o)) {
					result.add(clazz.cast(o));
				}
			}
		}
		return result;
	}

	public ExtObjectContainer ext() {
		return this;
	}

	public boolean close() {
		closed = true;
		return true;
	}

	public boolean isClosed() {
		return closed;
	}

	/** Position of this very instance, or -1. */
	private int indexOf(Object obj) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}

	/** A snapshot of a query, iterated through its own cursor. */
	@SuppressWarnings("serial")
	private static class Result<T> extends ArrayList<T> implements ObjectSet<T> {

		private int cursor;

		public boolean hasNext() {
			return cursor < size();
		}

		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return get(cursor++);
		}
	}
}
