/*
 * Callbacks for loading game-user data: the loaded key-value pairs, or GU_ERROR on failure.
 */
package com.dalsavia.games.storage;

import java.util.Map;

/**
 * Results of loading game-user data.
 */
public interface StorageListener {

	public enum StorageError {
		GU_ERROR
	}

	void onGameUserDataLoaded(Map<String, String> keyValue);

	void onError(StorageError error);
}
