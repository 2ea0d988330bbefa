package com.dalsavia.games.storage;

/**
 * A storage operation failed or was given an invalid key or value.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
