package com.dalsavia.games.singisking;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;

import java.util.List;

/**
 * Interface for reward related events.
 *
 */
public interface OnRewardListener {
	/**
	 * Interface for get badge event.
	 * @param fifty
	 * @param ts
	 * @param dd
	 * @param exp
	 * @param coins
	 * @param badgeId
	 */
	public void onBadgeGot(int fifty, int ts, int dd, int exp, int coins, int badgeId);
	/**
	 * Interface for userlevel up event.
	 * @param level
	 * @param exp
	 */
	public void onLevelUp(int level, int exp);
	/**
	 * Interface for unlocking a playlist.
	 * @param plList
	 */
	public void onUnlockPlaylist(List<Playlist> plList);
}
