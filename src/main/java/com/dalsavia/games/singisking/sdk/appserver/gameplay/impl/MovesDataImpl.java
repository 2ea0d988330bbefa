/*
 * Looks up the player's answer to a question in the map given at construction, and returns null
 * for a question that is not in the map. The lookup relies on Question's equals and hashCode.
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay.impl;

import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;

import java.util.HashMap;

public class MovesDataImpl implements MovesData {
	private HashMap<Question, Answer> answerMap;

	public MovesDataImpl(HashMap<Question, Answer> answerMap) {
		this.answerMap = answerMap;
	}
	
	@Override
	public Answer getAnswer(Question q) {
		return this.answerMap.get(q);
	}
}
