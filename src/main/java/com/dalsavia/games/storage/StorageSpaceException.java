package com.dalsavia.games.storage;

/**
 * The local store has reached its size limit (BGS_maximum_disk_size). Not a StorageException: callers catch the two apart.
 */
public class StorageSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageSpaceException(String message) {
		super(message);
	}
}
