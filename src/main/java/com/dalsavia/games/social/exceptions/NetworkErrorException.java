package com.dalsavia.games.social.exceptions;

/**
 * The server could not resolve the user.
 */
public class NetworkErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkErrorException(String message) {
		super(message);
	}
}
