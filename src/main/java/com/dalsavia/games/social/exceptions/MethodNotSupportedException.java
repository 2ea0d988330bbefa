package com.dalsavia.games.social.exceptions;

/**
 * The social network does not support this operation.
 */
public class MethodNotSupportedException extends Exception {

	private static final long serialVersionUID = 1L;

	public MethodNotSupportedException(String message) {
		super(message);
	}
}
