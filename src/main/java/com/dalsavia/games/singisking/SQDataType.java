package com.dalsavia.games.singisking;

/**
 * Holder of the value types shared by challenges and their notifications. The constant names
 * travel in push payloads, so peers must agree on them.
 */
public class SQDataType {

	/**
	 * Outcome of a challenge, seen from the player who receives it: CH_WIN means the receiver won.
	 */
	public enum ChallengeState {
		CH_NEW,
		CH_WIN,
		CH_LOSE
	}

	/**
	 * Network of the user a challenge comes from.
	 */
	public enum SocialType {
		BSB,
		FB
	}
}
