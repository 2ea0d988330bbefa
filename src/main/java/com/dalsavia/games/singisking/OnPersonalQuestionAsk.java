package com.dalsavia.games.singisking;

import com.dalsavia.games.singisking.sdk.appserver.user.PersonalQuestion;

/**
 * Interface for encapsulating personal question ask call.
 *
 */
public interface OnPersonalQuestionAsk {
	/**
	 * Interface for class implementing the personal question asking event.
	 * @param question
	 */
	public void onAskPersonalQuestion(PersonalQuestion question);
}
