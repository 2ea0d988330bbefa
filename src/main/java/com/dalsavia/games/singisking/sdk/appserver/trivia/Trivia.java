package com.dalsavia.games.singisking.sdk.appserver.trivia;

/**
 * @Immutable
 * 
 * Aggregation of different entities together to create a trivia questions.
 */

public interface Trivia extends Iterable<Question> {
	public Question[] getQuestions();

	/**
	 * Serializes the whole aggregate, questions included.
	 */
	public String toXML();
}
