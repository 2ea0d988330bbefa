/*
 * Plain holder of a finished game's answers and totals. Its fields are camelCase and carry no
 * Jackson annotation, unlike the reply classes. Each answer links the song and the correct option
 * to the selected option, the score change, the time and any power-up.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

public class GameResultData {
	public static class AnswerData {
		public QuestionData question;
		public int deltaScore;
		public int selectedOptionId;
		public double timeTaken;
		public PowerUpData powerupUsed;
	}
	
	public static class QuestionData {
		public SongData song;
		public GameResultOptionData options;
	}
	
	public static class SongData {
		public int id;
	}
	
	public static class GameResultOptionData {
		public int correctOptionId;
	}
	
	public static class PowerUpData {
		public String type;
		public String data;
		public double timeUsed;
	}
	
	public AnswerData[] answers;
	public int xpEarned;
	public int coinsEarned;
}
