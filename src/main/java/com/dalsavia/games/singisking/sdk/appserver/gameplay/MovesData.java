/*
 * Looks up the Answer recorded for a given Question.
 */
package com.dalsavia.games.singisking.sdk.appserver.gameplay;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;

public interface MovesData {
    public Answer getAnswer(Question q);
}
