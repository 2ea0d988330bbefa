/*
 * Jackson mapping of a game creation reply: a status, then a payload with the game id, a challenge
 * holding moves and player details, and the trivia round of questions, each tied to a song and a
 * set of options. These nested classes mirror the ones in ActiveChallengeResponse but are separate
 * types, so a value cannot be moved between the two without copying. This player record carries
 * only the id, name, avatar and xp. Every class skips unknown keys.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameCreateResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpData {
		/**
		 * Declared as a double, so fractional time values survive.
		 */
		public double time;
		public String type;
		public String data;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpDataWrapper {
		/**
		 * One object rather than a list, so each answer holds at most one power-up.
		 */
		public PowerUpData powerup;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AnswerData {
		public int question_id;
		public double time_taken;
		public int chosen_option;
		public int points_scored;
		/**
		 * Stays null when an answer's JSON has no powerups key.
		 */
		public PowerUpDataWrapper powerups;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GameMovesData {
		public AnswerData[] answer;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlayerData {
		public String id;
		public String name;
		public String avatar_url;
		public int xp;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class OptionData {
		public int id;
		public String value;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class OptionDataWrapper {
		/**
		 * Options arrive as options.option[], one level below the question.
		 */
		public List<OptionData> option;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SongData {
		public int id;
		public String url;
		public int bitrate;
		public String title;
		public String album;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class QuestionData {
		public int id;
		public SongData song;
		public String optionsettype;
		public int correctoption;
		public OptionDataWrapper options;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlaylistData {
		public int id;
		public String name;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Trivia {
		public PlaylistData playlist;
		/**
		 * The list keeps the question order of the JSON array.
		 */
		public ArrayList<QuestionData> question;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ChallengeData {
		public GameMovesData moves;
		public PlayerData player;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public ChallengeData challenge;
		public String game_id;
		public Trivia trivia;
	}
	
	public APIStatus status;
	public Payload body;
}
