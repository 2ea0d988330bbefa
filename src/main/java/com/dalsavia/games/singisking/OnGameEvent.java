package com.dalsavia.games.singisking;

/**
 * Interface for encapsulating a game event.
 *
 */
public interface OnGameEvent {
	/**
	 * Interface for class implementing a game event.
	 * @param event
	 */
	public void gameEventCalled(GameEvent event);
}
