package com.dalsavia.games.social;

/**
 * Callbacks of a SocialNetwork. Implementations deliver them on the main thread.
 */
public interface SocialNetworkListener {

	void onLogin(SocialNetwork network);

	void onLogout(SocialNetwork network);

	void onUpdateUser(SocialNetwork network);

	void onNewPermission(SocialNetwork network);

	void onError(SocialNetwork network, Exception e);
}
