// Stand-in for db4o's embedded object container: one session on the stored objects of one database file.
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * As in db4o, the file keeps the state each object had when it was stored, and a session hands out
 * its own instance of each stored object: storing an instance of this session again updates its
 * stored state, a new instance is added. A new session (after the app restarts) sees what was
 * stored, not the objects of an earlier one.
 */
class MemoryContainer implements ExtObjectContainer {

	/** The stored states of one file, shared by every container opened on it; also the lock. */
	private final List<Object> stored;
	/** This session's instances and their stored states, both ways. */
	private final Map<Object, Object> stateOf = new IdentityHashMap<Object, Object>();
	private final Map<Object, Object> instanceOf = new IdentityHashMap<Object, Object>();
	private volatile boolean closed;

	MemoryContainer(List<Object> stored) {
		this.stored = stored;
	}

	public void store(Object obj) {
		synchronized (stored) {
			Object state = copy(obj, new IdentityHashMap<Object, Object>());
			int i = indexOf(stateOf.get(obj));
			if (i >= 0) {
				instanceOf.remove(stored.set(i, state));
			} else {
				stored.add(state);
			}
			stateOf.put(obj, state);
			instanceOf.put(state, obj);
		}
	}

	public void delete(Object obj) {
		synchronized (stored) {
			int i = indexOf(stateOf.remove(obj));
			if (i >= 0) {
				instanceOf.remove(stored.remove(i));
			}
		}
	}

	public void commit() {
	}

	public <T> ObjectSet<T> query(Class<T> clazz) {
		Result<T> result = new Result<T>();
		synchronized (stored) {
			for (Object state : stored) {
				if (clazz.isInstance(state)) {
					Object obj = instanceOf.get(state);
					if (obj == null) {
						obj = copy(state, new IdentityHashMap<Object, Object>());
						instanceOf.put(state, obj);
						stateOf.put(obj, state);
					}
					result.add(clazz.cast(obj));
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

	private int indexOf(Object state) {
		for (int i = 0; state != null && i < stored.size(); i++) {
			if (stored.get(i) == state) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A deep copy of the app's own objects, arrays and java.util collections; anything else (strings,
	 * numbers, enums, platform objects) is kept as the same instance.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object obj, Map<Object, Object> copies) {
		if (obj == null || copies.containsKey(obj)) {
			return obj == null ? null : copies.get(obj);
		}
		Class<?> type = obj.getClass();
		try {
			if (type.isArray()) {
				Object copy = Array.newInstance(type.getComponentType(), Array.getLength(obj));
				copies.put(obj, copy);
				for (int i = 0; i < Array.getLength(obj); i++) {
					Array.set(copy, i, copy(Array.get(obj, i), copies));
				}
				return copy;
			}
			if ((obj instanceof Collection || obj instanceof Map) && type.getName().startsWith("java.util.")) {
				Object copy = type.getDeclaredConstructor().newInstance();
				copies.put(obj, copy);
				if (obj instanceof Collection) {
					for (Object element : ((Collection) obj).toArray()) {
						((Collection) copy).add(copy(element, copies));
					}
				} else {
					for (Map.Entry entry : ((Map<?, ?>) obj).entrySet()) {
						((Map) copy).put(copy(entry.getKey(), copies), copy(entry.getValue(), copies));
					}
				}
				return copy;
			}
			if (!isAppClass(type)) {
				return obj;
			}
			Object copy = UNSAFE.allocateInstance(type);
			copies.put(obj, copy);
			for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(copy, copy(field.get(obj), copies));
					}
				}
			}
			return copy;
		} catch (ReflectiveOperationException e) {
			return obj;
		}
	}

	/** A class of the app whose superclasses are the app's too. */
	private static boolean isAppClass(Class<?> type) {
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			if (!c.getName().startsWith("com.dalsavia.") || c.isEnum()) {
				return false;
			}
		}
		return true;
	}

	private static final sun.misc.Unsafe UNSAFE;
	static {
		try {
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
