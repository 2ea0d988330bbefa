/*
 * Callback through which a timer delivers its GameEvent.
 */
package com.dalsavia.games.singisking;

public interface OnTimerEvent {
	public void TimerEvent(GameEvent event);
}
