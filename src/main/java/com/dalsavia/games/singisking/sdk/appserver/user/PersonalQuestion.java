package com.dalsavia.games.singisking.sdk.appserver.user;

/**
 * A personalisation question from a game result, with its id and options.
 */
public class PersonalQuestion {

	private String question;
	private int id;
	private PersonalOption[] optionset;

	public PersonalQuestion(String question, int id) {
		this.question = question;
		this.id = id;
	}

	public void setOptionset(PersonalOption[] optionset) {
		this.optionset = optionset;
	}
}
