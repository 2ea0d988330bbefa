package com.dalsavia.games.social.exceptions;

/**
 * A required SDK setting is missing or invalid.
 */
public class IncompleteConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteConfigException(String message) {
		super(message);
	}
}
