/*
 * Jackson mapping of an active-challenge reply: a status, then a payload naming the game and the
 * challenge, the opponent's recorded moves and player details, and the trivia round of songs with
 * multiple-choice options. Every class sets ignoreUnknown, so extra JSON keys are skipped instead
 * of failing the read, while missing keys leave Java defaults of null or 0. Field names match the
 * JSON keys exactly, underscores included, because no property renaming is declared.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveChallengeResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpData {
		/**
		 * Declared as a double, so fractional values are kept, unlike the int time in
		 * AnswerPollResponse.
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
		public PowerUpDataWrapper powerups;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class GameMovesData {
		/**
		 * The answers sit under an answer key inside moves, so the JSON shape is moves.answer[].
		 */
		public AnswerData[] answer;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlayerData {
		public String id;
		public String name;
		public String avatar_url;
		public int level;
		public int badge;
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
		public String challenge_id;
		public Trivia trivia;
	}
	
	public APIStatus status;
	public Payload body;
}
