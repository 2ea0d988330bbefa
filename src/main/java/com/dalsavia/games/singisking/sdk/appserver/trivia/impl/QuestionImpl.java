/*
 * Bundles a question id with its song, playlist and option set, and hands answer checks to the
 * option set. Equality and hashing use the id alone.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia.impl;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.entity.Song;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.PlaylistImpl;
import com.dalsavia.games.singisking.sdk.appserver.entity.impl.SongImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;

public class QuestionImpl implements Question {
	private int id;
	private PlaylistImpl playlist;
	private SongImpl song;
	private OptionSetImpl options;

	public QuestionImpl(int id, PlaylistImpl p, SongImpl song, OptionSetImpl opt) {
		this.id = id;
		playlist = p;
		this.song = song;
		options = opt;
	}

	public QuestionImpl() {
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public Song getSong() {
		return song;
	}

	/**
	 * Narrows the return type to OptionSetImpl, so callers holding a QuestionImpl get the concrete
	 * set.
	 */
	@Override
	public OptionSetImpl getOptions() {
		return options;
	}

	@Override
	public boolean isCorrectOption(int answerId) {
		// Needs a non-null option set; after the no-argument constructor this field is null.
		return options.isCorrectOption(answerId);
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two questions with the same id are equal even if their songs or options differ, which
		// agrees with hashCode returning the id.
		if (!(obj instanceof QuestionImpl)) {
			return false;
		}
		QuestionImpl q = (QuestionImpl)obj;
		return (q.getId()==id);
	}
}
