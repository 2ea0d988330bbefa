/*
 * Read-only view of one answer choice: a numeric id and its text.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia;

/**
 * @Immutable
 * 
 */
public interface Option {
	public int getId();

	public String getValue();
}
