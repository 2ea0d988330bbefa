package com.dalsavia.games.social.exceptions;

/**
 * The social network is not logged in, or its login state is invalid.
 */
public class IllegalLoginStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalLoginStateException(String message) {
		super(message);
	}
}
