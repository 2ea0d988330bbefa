/*
 * Describes the choices offered for one trivia question, which choice id is correct, and what kind
 * of value the choices name.
 */
package com.dalsavia.games.singisking.sdk.appserver.trivia;

/**
 * @Immutable
 * 
 */
public interface OptionSet extends Iterable<Option> {
	public enum OptionSetType {
		ARTIST("Artist"), ALBUM("Movie"), ACTOR("Actor"), SINGER("Artist"), MUSIC_DIRECTOR("Music Director"), MIXED(
				"Mixed"), TITLE("Song Name");

		private String name;

		private OptionSetType(String n) {
			name = n;
		}

		@Override
		public String toString() {
			// Returns the upper-cased label rather than the constant name, so SINGER prints ARTIST
			// and ALBUM prints MOVIE.
			return name.toUpperCase();
		}
	}

	public Option[] getOptions();

	public boolean isCorrectOption(int optionId);

	public int getCorrectOption();

	public OptionSetType getType();
}
