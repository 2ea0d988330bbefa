/*
 * Abstract base for a played game, holding its mode, which starts as SELF_PLAYER, a game ID that
 * stays -1 until setGameID runs, and its moves data.
 */
package com.dalsavia.games.singisking;

import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;

public abstract class PlayerGame {
	
	public enum GameMode {
		SELF_PLAYER, CHALLENGE_PLARER
	}
	
	GameMode mode = GameMode.SELF_PLAYER;
	
	long gameID = -1;
	
	MovesData moves;
	
	GameMode getGameMode() {
		return mode;
	}
	
	long getGameID() {
		return gameID;
	}
	
	void setGameID(long id) {
		gameID = id;
	}
	
	void setGameMode(GameMode gameMode) {
		this.mode = gameMode;
	}
}
