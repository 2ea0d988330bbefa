/*
 * Declares the operations of a key-value storage backend: single and bulk writes, each optionally
 * encrypted, writes of whole objects, single and bulk deletes, and reads with a default or over a
 * list or map of keys.
 */
package com.dalsavia.games.storage;

import java.util.List;
import java.util.Map;

/**
 * Key-value storage operations of a storage backend.
 */
public interface IBaseStorage {

	boolean set(String key, String value, boolean is_encrypted)
			throws StorageException, StorageSpaceException;

	boolean set(String key, String value) throws StorageException,
			StorageSpaceException;

	/**
	 * Unlike the single-key and object writes, the bulk writes declare no StorageSpaceException,
	 * only StorageException.
	 */
	boolean mset(Map<String, String> keyValue, boolean is_encrypted)
			throws StorageException;

	boolean mset(Map<String, String> keyValue) throws StorageException;

	boolean set(Object object, boolean is_encrypted) throws StorageException,
			StorageSpaceException;

	boolean set(Object object) throws StorageException, StorageSpaceException;

	void delete(String key) throws StorageException;

	void mdelete(List<String> keys) throws StorageException;

	String get(String key, String Default) throws StorageException;

	Map<String, String> mget(List<String> keys) throws StorageException;

	Map<String, String> mget(Map<String, String> kvmap) throws StorageException;
}
