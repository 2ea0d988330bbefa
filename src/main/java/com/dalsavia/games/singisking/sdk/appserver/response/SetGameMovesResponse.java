/*
 * Jackson mapping for the reply after game moves are sent. The payload may carry rewards (coins, a
 * badge change and a list of power-ups), a personalization question with its options, an unlocked
 * playlist, and the user's level change. Each part is a nested object that stays null when its key
 * is absent, so code reading it needs a null check on each.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetGameMovesResponse {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserLevelData {
		
		public int level_id;
		public int delta;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class OptionData {
		
		public int id;
		public String value;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PersonalizationData {
		
		public int id;
		public String question;
		/**
		 * Options here are a direct array, unlike the options.option[] wrapping in the game
		 * replies.
		 */
		public OptionData[] option;

	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnlockedPlaylist {
		
		public int id;
		public String name;
		public String url;
		public int price;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnlockData {
		public UnlockedPlaylist playlist;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Coins {
		
		public int quantity;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BadgeReward {
		public int id;
		public int delta;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpReward {
		public String type;
		public int quantity;
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpRewardWrapper {	
		/**
		 * Rewards are an array under powerups.powerup, so several power-up types can be granted at
		 * once, each with a quantity.
		 */
		public PowerUpReward[] powerup;
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RewardData {
		public Coins coins;
		public BadgeReward badge;
		public PowerUpRewardWrapper powerups;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public RewardData rewards;
		public PersonalizationData personalization;
		public UnlockData unlock;
		public UserLevelData userlevel;
	}

	public APIStatus status;
	public Payload body;
}
