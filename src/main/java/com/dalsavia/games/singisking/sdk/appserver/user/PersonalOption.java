/*
 * Holds an option's display text and numeric id, set once in the constructor and read only through
 * the trivia Option interface.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Option;

/**
 * One answer option of a personalisation question.
 */
public class PersonalOption implements Option {

	private String value;
	private int id;

	public PersonalOption(String value, int id) {
		this.value = value;
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getValue() {
		return value;
	}
}
