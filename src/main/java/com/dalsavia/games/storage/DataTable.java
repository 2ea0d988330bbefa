package com.dalsavia.games.storage;

/**
 * Tables of the local store: USER holds "U_" user rows, USER_GAME holds "GU_" game-user rows.
 */
public enum DataTable {
	USER, USER_GAME
}
