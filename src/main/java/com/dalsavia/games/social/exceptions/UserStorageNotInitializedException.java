package com.dalsavia.games.social.exceptions;

/**
 * No BSB user is stored locally yet, so user-scoped storage cannot be used.
 */
public class UserStorageNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserStorageNotInitializedException(String message) {
		super(message);
	}
}
