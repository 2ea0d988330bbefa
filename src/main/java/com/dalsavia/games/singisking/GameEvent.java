/*
 * Names the kinds of in-game events, from start, timer and score to power-ups, answers and
 * question completion.
 */
package com.dalsavia.games.singisking;

public enum GameEvent{
    EV_GAME_START,
    EV_TIMER_OVER,
    EV_PROGREE_UPDATE,
    EV_INVALIDATE,
    EV_TIMERCHANGE,
    EV_SCORE_UPDATE,
    EV_PLAYER_TWO_UPDATE,
    EV_POWERUP_ACTIVATE,
    EV_ANS_UPDATE,
    EV_DD_WRONG_ANS,
    EV_USE_POWERUP,
    EV_QUESTION_DONE
}
