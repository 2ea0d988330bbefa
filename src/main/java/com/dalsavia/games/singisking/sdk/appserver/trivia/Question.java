/*
 * Read-only view of a trivia question: its id, the playlist and song it is about, its choices, and
 * an answer check by choice id.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.Song;

/**
 * @Immutable
 * 
 */
public interface Question {
	public int getId();

	public Playlist getPlaylist();

	public Song getSong();

	public OptionSet getOptions();

	public boolean isCorrectOption(int answerId);
}
